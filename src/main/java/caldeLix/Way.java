package caldeLix;

import java.io.Serializable;
import java.util.ArrayList;

public class Way implements Serializable {
    private ConnectFormDrawHelper connectForm;
    private ArrayList<Point> pointCollection;
    private Way previousWay;
    private ArrayList<Way> nextWayList = new ArrayList<>();

    private static int idCounter = 0;
    private int id;

    public Way(ArrayList<Point> pointCollection, ConnectFormDrawHelper connectForm, Way previousWay) {
        this.connectForm = connectForm;
        this.pointCollection = pointCollection;
        this.previousWay = previousWay;
        // Ids come from a static, unsynchronized counter and are not restored on deserialization,
        // so they are unique only within one run.
        this.id = idCounter++;
    }

    /**
     * when going backwards or forwards, multiple segments might be added as one way, so it needs to be shortened
     *
     * @param shortenedWay way to copy a part of
     */
    public Way(Way shortenedWay, int currentWayPointIndex, boolean goingBackwards) {
        this.connectForm = shortenedWay.connectForm;
        this.previousWay = shortenedWay.previousWay;
        // The list is shared, not copied, so next ways added to either object show in both.
        this.nextWayList = shortenedWay.nextWayList;
        // The shortened copy keeps the same id as the way it was cut from.
        this.id = shortenedWay.id;

        int numberOfPoints = shortenedWay.pointCollection.size();
        if (numberOfPoints == 0) {
            this.pointCollection = new ArrayList<>();
        }
        else {
            // The end index is exclusive, so the last point is always dropped; going backwards
            // keeps indexes 0 to currentWayPointIndex - 1, going forwards keeps the last
            // currentWayPointIndex points minus the final one.
            this.pointCollection = new ArrayList<>(shortenedWay.pointCollection.subList(goingBackwards ? 0 : Math.max(0, numberOfPoints - 1 - currentWayPointIndex),
                                                                          goingBackwards ? currentWayPointIndex : numberOfPoints - 1));
        }
    }

    public void addNextWay(Way way) {
        nextWayList.add(way);
    }

    public Point getStartPoint() {
        return pointCollection.get(0);
    }

    public Point getEndPoint() {
        return pointCollection.get(pointCollection.size() - 1);
    }

    public double getRadAngle(int scaleFactor) {
        return this.getRadAngle(scaleFactor, 0, false);
    }

    /**
     * sometimes rotation is supposed to be relative to the position - calculates angle
     * in depending on walking direction and depending on radAngle of way
     * @param scaleFactor = 1 by default, depends on scale of labyrinth
     * @param offset = 0 if way is not shortened
     * @param reverse direction in which angle is measured (false = 0-1, true = 1-0)
     * @return current angle
     */
    public double getRadAngle(int scaleFactor, int offset, boolean reverse) {
        int numberOfPoints = pointCollection.size();
        int lastIndex = numberOfPoints - 1;
        offset *= scaleFactor;

        //angle is measured over a third of the way, or a fifth when starting from an offset inside the way
        int step = numberOfPoints / 3;
        int goodStep = 12*scaleFactor;
        // An offset at the very start or end is treated as unshifted.
        if (offset == 0 || offset == lastIndex) {
            //not spun by offset - always from start or end of way
        }
        else {
            //offset - use 1/5 of way, because more attention should be payed to current segment
            step = numberOfPoints / 5;
            goodStep =  6*scaleFactor;
        }

        // Short ways get a fixed minimum step, capped at lastIndex so indexes stay inside the
        // list.
        if (step < goodStep) {
            step = goodStep;
            if (step > lastIndex) {
                step = lastIndex;
            }
        }

        int endIndex = offset + step; //offset is in how many points walked on the way
        if (endIndex > lastIndex) {
            endIndex = lastIndex;
        }
        // Moves the start back when the end was clamped, keeping the measured span equal to step;
        // e.g. 30 points, step 12, offset 25 gives indexes 17 to 29.
        offset = endIndex - step; //recalculated to fit correct amounts

        Point startPoint;
        Point endPoint;
        if (reverse) {
            // Reverse mirrors the indexes so the angle is measured from the end of the way towards
            // its start.
            startPoint = pointCollection.get(lastIndex - offset);
            endPoint = pointCollection.get(lastIndex - endIndex);
        }
        else {
            startPoint = pointCollection.get(offset);
            endPoint = pointCollection.get(endIndex);
        }

        Vector v = new Vector(endPoint.getxPosition() - startPoint.getxPosition(),
                              endPoint.getyPosition() - startPoint.getyPosition());

        return v.getRadAngle();
    }

    public double getRadAngleShort(int scaleFactor) {
        int step = 3*scaleFactor;
        Point startPoint = pointCollection.get(0);
        // Throws when the way has fewer than 3*scaleFactor+1 points.
        Point endPoint = pointCollection.get(step);

        Vector v = new Vector(endPoint.getxPosition() - startPoint.getxPosition(),
                endPoint.getyPosition() - startPoint.getyPosition());

        return v.getRadAngle();
    }

    public ConnectFormDrawHelper getConnectForm() {
        return connectForm;
    }

    public ArrayList<Point> getPointCollection() {
        return pointCollection;
    }

    public Way getPreviousWay() {
        return previousWay;
    }

    public ArrayList<Way> getNextWayList() {
        return nextWayList;
    }

    public int getId() {
        return id;
    }

    public boolean hasPoint(Point checkPoint) {
        for (Point currentPoint : pointCollection) {
            if (currentPoint.equals(checkPoint)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Way> getAllWaysCrossing() {
        // Shallow copy, so adding to the result leaves nextWayList unchanged.
        ArrayList<Way> allWayList = (ArrayList<Way>) this.nextWayList.clone();
        allWayList.add(this);
        if (this.previousWay != null) {
            allWayList.add(this.previousWay);
        }
        return allWayList;
    }

    public ArrayList<Way> getAllWaysBackwards() {
        ArrayList<Way> allWayList = new ArrayList<>();
        if (this.previousWay != null) {
            // Sibling ways branching from the same previous way, without this way, followed by the
            // previous way itself.
            allWayList.addAll(this.previousWay.getNextWayList());
            allWayList.remove(this);
            allWayList.add(previousWay);
        }
        return allWayList;
    }
}
