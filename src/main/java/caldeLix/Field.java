package caldeLix;

import java.io.Serializable;
import java.util.ArrayList;

import rendering.TextMatrixCreator;

public class Field implements PointValidCheckable, Serializable {

    /**
     * These matrices are indexed [x][y] and are not serialized, so after loading they are null
     * until recreatePoints() rebuilds them from wayCollection and blockingName.
     */
    private transient boolean[][] wayPointMatrix;
    private transient boolean[][] flatWayPointMatrix;
    /**
     * True where no new way point may be placed: the spacing circle around every way point, plus
     * letter walls and enclosed letter areas.
     */
    private transient boolean[][] notFreePointMatrix;

    private ArrayList<Way> wayCollection;
    private Point startPoint;
    private Way goal;

    private int fieldWidth = 1820;
    private int fieldHeight = 920;
    private int scaleFactor = 1;
    /**
     * Each round either delays a current way or branches it into new ways, so more rounds let the
     * labyrinth spread further.
     */
    private final int iterations = 200; //Number of generation rounds

    private int spaceBetweenWays = 10; //Minimum space between different  ways.
    private int minWayLength = 25; //Minimum length of a way.
    private int maxWayLength = 75; //Maximum length of way.

    private boolean isEasyMode = false;

    /**
     * The outer size of the courser.
     */
    public static final int courserOuterSize = 8;

    /**
     * The inner size of the courser.
     */
    public static final int courserInnerSize = 3;

    private String blockingName;

    /**
     * Cached path length to the current goal, so later dead ends can be compared against it.
     */
    private int distanceToGoal;

    private ArrayList<Treasure> treasureList = new ArrayList<>();

    /**
     * Creates a new field with all the dimensions set to standard.
     */
    public Field() {
        generate(null, 0);
    }

    /**
     * Creates a new field with specific views.
     *
     * @param fieldWidth      Width of the field in pixels.
     * @param fieldHeight     Height of the field in pixels.
     * @param scaleFactor     The scale factor of the field.
     * @param labyrinthText   The text to be written with walls in the field.
     * @param isEasyMode      Whether only vertical and horizontal ways should be created.
     * @param numberOfTreasures The number of treasures spawned on the field.
     */
    public Field(int fieldWidth, int fieldHeight, int scaleFactor, String labyrinthText, boolean isEasyMode, int numberOfTreasures) {
        // Width and height are stored already scaled, so the matrices are fieldWidth x fieldHeight
        // pixels; getWidthWithoutScaleFactor() divides again.
        this.fieldWidth = fieldWidth * scaleFactor;
        this.fieldHeight = fieldHeight * scaleFactor;
        this.scaleFactor = scaleFactor;
        // The spacing and length limits scale with the field, so a layout at scale 2 matches one
        // at scale 1 at double the size.
        this.spaceBetweenWays = 10 * scaleFactor;
        this.minWayLength = 15 * scaleFactor;
        this.maxWayLength = 75 * scaleFactor;
        this.isEasyMode = isEasyMode;

        generate(labyrinthText, numberOfTreasures);
    }

    /**
     * Generates the field.
     *
     * @param labyrinthText the text to be written with walls in the field.
     * @param numberOfTreasures The number of treasures spawned on the field.
     */
    public void generate(String labyrinthText, int numberOfTreasures) {
        // reset() must run before blockName(), because blockName() replaces notFreePointMatrix and
        // may change fieldWidth.
        reset();

        if (labyrinthText != null && labyrinthText.length() > 0) {
            blockingName = labyrinthText;
            blockName(labyrinthText);
        }

        // The start is the bottom middle pixel; with letters, fieldWidth has already been replaced
        // by the text width.
        startPoint = new Point(fieldWidth / 2, fieldHeight - 1);

        ArrayList<Way> nextWaysList = new ArrayList<>();
        ArrayList<Way> allWays = new ArrayList<>();
        nextWaysList.add(generateInitialWay(startPoint));
        //Ways that are postponed to a later round.
        ArrayList<Way> delayList = new ArrayList<>();

        for (int i = 0; i < iterations; i++) {
            // The shallow copy lets this round iterate one list while new ways are collected in a
            // fresh nextWaysList.
            ArrayList<Way> currentWaysList = (ArrayList<Way>) nextWaysList.clone();
            nextWaysList = new ArrayList<>();
            //If the delay-list is to big, some ways are brought back to the normal process
            while (delayList.size() > 25) {
                // Only the first 25 delayed entries are candidates, so older delayed ways tend to
                // return before newer ones.
                int randomIndex = (int) (Math.random() * 25);
                currentWaysList.add(delayList.get(randomIndex));
                delayList.remove(randomIndex);
            }
            //If the current ways have been removed to the delayList only ways of the delay
            //list are used.
            if (currentWaysList.size() == 0) {
                // If nothing is left for this round, the whole delay list is used, so generation
                // never stalls while delayed ways remain.
                currentWaysList = delayList;
                delayList = new ArrayList<>();
            }

            int numberOfPoints = currentWaysList.size();
            int pointCounter = 0;
            //Each current way is either delayed or generates new ways.
            for (Way way : currentWaysList) {
                pointCounter++;
                //The last way of a round is never delayed if no new way has been generated in this round yet.
                if (pointCounter == numberOfPoints && nextWaysList.isEmpty()) {
                    generateAndAddWay(way, nextWaysList);
                    generateAndAddWay(way, nextWaysList);
                    addGoalIfDeadEnd(nextWaysList, way, allWays);
                } else {
                    double random = Math.random();
                    // 60% of ways wait; the rest branch into 3 (30%), 2 (30%) or 1 (40%) new ways,
                    // each of which may still fail.
                    if (random < 0.6) {
                        delayList.add(way);
                    } else {
                        random = Math.random();
                        if (random < 0.3) {
                            generateAndAddWay(way, nextWaysList);
                            generateAndAddWay(way, nextWaysList);
                            generateAndAddWay(way, nextWaysList);
                        } else if (random < 0.6) {
                            generateAndAddWay(way, nextWaysList);
                            generateAndAddWay(way, nextWaysList);
                        } else if (random < 1.0) {
                            generateAndAddWay(way, nextWaysList);
                        }
                        //Records the way and may choose it as the goal.
                        addGoalIfDeadEnd(nextWaysList, way, allWays);
                    }
                }
            }
        }

        // goal is only set where a way produced no follow-up way; if no such way appeared, the
        // whole field is generated again from scratch.
        if (goal == null) {
            //If no goal was found, recursively try again until a goal is found.
            generate(labyrinthText, numberOfTreasures);
            return;
        }

        // The goal way is removed so no treasure lands on the goal end point.
        allWays.remove(goal);

        for(int i = 0; i < numberOfTreasures; i++){
            // Each chosen way is removed, so no two treasures share an end point; more treasures
            // than remaining ways would throw.
            int randomTreasureIndex = (int) (Math.random() * allWays.size());
            Treasure treasure = new Treasure(i, allWays.get(randomTreasureIndex).getEndPoint(), generateTreasureType());
            treasureList.add(treasure);
            allWays.remove(randomTreasureIndex);
        }
    }

    private TreasureType generateTreasureType() {
        // Cumulative bounds give SPEED_SELF 30%, SLOW_SELF 10%, SLOW_FIRST 25%, SLOW_OTHERS 15%,
        // CHANGE 10% and SHOW_WAY_TO_GOAL 10%; Math.random() is below 1.0, so the INVERT branch is
        // never reached.
        double random = Math.random();
        if(random < 0.3){
            return TreasureType.SPEED_SELF;
        } else if(random < 0.4){
            return TreasureType.SLOW_SELF;
        } else if(random < 0.65){
            return TreasureType.SLOW_FIRST;
        } else if(random < 0.8){
            return TreasureType.SLOW_OTHERS;
        } else if(random < 0.9){
            return TreasureType.CHANGE;
        } else if(random < 1.0){
            return TreasureType.SHOW_WAY_TO_GOAL;
        } else {
            return TreasureType.INVERT;
        }
    }

    /**
     * Must be called right after this way's branches were tried, because an empty nextWaysList
     * then means no new way exists yet this round.
     */
    private void addGoalIfDeadEnd(ArrayList<Way> nextWaysList, Way way, ArrayList<Way> allWays) {
        allWays.add(way);
        if (nextWaysList.isEmpty()) {
            // The first dead end always becomes the goal; a later one replaces it only if its path
            // is longer, and then with a 17% chance.
            if (goal == null || (distanceToGoal < getDistanceToWay(way) && Math.random() < 0.17)) {
                goal = way;
                distanceToGoal = getDistanceToGoal();
            }
        }
    }

    /**
     * The matrix that represents the ways in the field. All ways will be represented by points, if they have the current scaleFactor.
     *
     * @return boolean matrix representing ways.
     */
    public boolean[][] getWayPointMatrix() {
        // Lazy rebuild for fields read back through serialization.
        if (wayPointMatrix == null) {
            recreatePoints();
        }
        return wayPointMatrix;
    }

    /**
     * Returns the width pixel count.
     *
     * @return fieldWidth
     */
    @Override
    public int getWidth() {
        return fieldWidth;
    }

    /**
     * The width of the field without the scale factor.
     * @return fieldWidth / scale factor
     */
    public int getWidthWithoutScaleFactor() {
        return fieldWidth / scaleFactor;
    }

    /**
     * Returns the height pixel count.
     *
     * @return fieldHeight
     */
    @Override
    public int getHeight() {
        return fieldHeight;
    }

    /**
     * The height of the field without the scale factor.
     * @return fieldHeight / scale factor
     */
    public int getHeightWithoutScaleFactor() {
        return fieldHeight / scaleFactor;
    }

    /**
     * Returns the way matrix with every way point widened by the scale factor.
     *
     * @return widened ways.
     */
    public boolean[][] getFlatWayPointMatrix() {
        if (wayPointMatrix == null) {
            recreatePoints();
        }
        // The result is cached; reset() clears it, while recreatePoints() does not.
        if (flatWayPointMatrix != null) {
            return flatWayPointMatrix;
        }
        flatWayPointMatrix = new boolean[fieldWidth][fieldHeight];

        int width = scaleFactor;

        for (int x = 0; x < fieldWidth; x++) {
            for (int y = 0; y < fieldHeight; y++) {
                if (wayPointMatrix[x][y]) {
                    for (int xAround = -width; xAround <= width; xAround++) {
                        for (int yAround = -width; yAround <= width; yAround++) {
                            // The +1 rounds the disk out a little; with width 1 it covers the full
                            // 3x3 square (distance squared 2 <= 2).
                            if (xAround * xAround + yAround * yAround <= width * width + 1) {
                                int newX = x + xAround;
                                int newY = y + yAround;
                                if (newX >= 0 && newX < fieldWidth && newY >= 0 && newY < fieldHeight) {
                                    flatWayPointMatrix[newX][newY] = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return flatWayPointMatrix;
    }

    /**
     * Checks whether a point is valid in the context of the field, it is inside the field and is not already
     * blocked by an other object
     * @param p The point to be checked.
     * @return True, if the point is valid, otherwise false.
     */
    @Override
    public boolean pointIsValid(Point p) {
        int x = p.getxPosition();
        int y = p.getyPosition();
        if (x < 0 || x >= fieldWidth || y < 0 || y >= fieldHeight) {
            return false;
        }
        // Out of bounds counts as invalid, so draw helpers can pass any coordinates here.
        return !notFreePointMatrix[x][y];
    }

    /**
     * The start point of the labyrinth
     * @return The start point of the labyrinth
     */
    public Point getStartPoint() {
        return startPoint;
    }

    /**
     * The goal point of the labyrinth
     * @return The goal point of the labyrinth
     */
    public Point getGoal() {
        return goal.getEndPoint();
    }

    /**
     * The way that points to the goal
     * @return The way that points to the goal
     */
    public Way getGoalWay() {
        return goal;
    }

    /**
     * The first way that starts at the start point
     * @return The first way that starts at the start point
     */
    public Way getFirstWay(){
        return wayCollection.get(0);
    }

    /**
     * Generates a single way starting at the end point of the previous way.
     *
     * @param previousWay The previous way
     * @return next way or null, if no way could be found in 100 tries.
     */
    private Way generateWay(Way previousWay) {
        ConnectFormDrawHelper connectForm = getConnectForm();

        int limit = 100;
        int limitCount = 0;
        Way way = null;

        // The limit doubles to 62 degrees for the first branch of a way, keeping the way ahead
        // from bending sharply.
        double minAngle = 0.5410520681182421; //31 degrees
        if(previousWay.getNextWayList().size() == 0) {
            minAngle *= 2;
        }

        // The previous way's direction is taken from its true start.
        double previousWayAngle = previousWay.getRadAngle(scaleFactor, 0, true);

        while (way == null && limitCount < limit) {
            double length = minWayLength + 2 + Math.random() * (maxWayLength - minWayLength);
            double angle;
            if (isEasyMode) {
                angle = (int) (Math.random() * 4) * 90;
            } else {
                angle = Math.random() * 360;
            }
            // 60% of the time, a direction within 60 degrees of the previous way's direction is
            // rejected before drawing, which favors turns.
            if (Math.random() > 0.4 && AngleDistanceCalculator.getDistanceBetweenRadAngles(previousWay.getRadAngle(scaleFactor), Math.toRadians(angle)) < Math.PI / 3) {
                limitCount++;
                continue;
            }
            Vector vector = new Vector(angle);
            way = connectForm.createWay(previousWay, vector, minWayLength, length, this);


            // Easy mode skips the sharpness checks, because right-angle directions would often
            // fail them.
            if (!isEasyMode) {
                //Tries to prevent to sharp ways
                if (way != null) {
                    // Both the full direction and the short direction of the new way must differ
                    // enough from the previous way.
                    if (AngleDistanceCalculator.getDistanceBetweenRadAngles(previousWayAngle, way.getRadAngle(scaleFactor)) < minAngle) {
                        way = null;
                        limitCount++;
                        continue;
                    }
                    if (AngleDistanceCalculator.getDistanceBetweenRadAngles(previousWayAngle, way.getRadAngleShort(scaleFactor)) < minAngle) {
                        way = null;
                        limitCount++;
                        continue;
                    }
                    // Sibling branches from the same end point must also differ by minAngle, so
                    // they do not overlap at the joint.
                    for (Way nextWay : previousWay.getNextWayList()) {
                        if (AngleDistanceCalculator.getDistanceBetweenRadAngles(nextWay.getRadAngle(scaleFactor), way.getRadAngle(scaleFactor)) < minAngle) {
                            way = null;
                            break;
                        }
                        if (AngleDistanceCalculator.getDistanceBetweenRadAngles(nextWay.getRadAngle(scaleFactor), way.getRadAngleShort(scaleFactor)) < minAngle) {
                            way = null;
                            break;
                        }
                    }
                }
            }

            // Every attempt counts, so at most 100 tries are made before null is returned.
            limitCount++;
        }

        if (way == null) {
            return null;
        }

        // Points are marked only once a way is accepted, so rejected attempts leave the occupancy
        // matrices unchanged.
        wayCollection.add(way);
        applyPointsToField(way.getPointCollection());

        return way;
    }

    /**
     * Generates the initial way that starts in the direction from the start point to the middle of the field.
     *
     * @param startPoint The start point.
     * @return The initial way.
     */
    private Way generateInitialWay(Point startPoint) {

        ConnectFormDrawHelper connectForm = getConnectForm();

        double length = minWayLength + 2 + Math.random() * (maxWayLength - minWayLength);
        double angle;
        if (isEasyMode) {
            angle = 270;
        } else {
            // This is 225..315 degrees, centered on 270, which with y growing downward points up
            // into the field.
            angle = 225 + Math.random() * 90;
        }

        Vector vector = new Vector(angle);
        // A first way without room, such as a parabola that bends below the start, fails the
        // generation, which the caller tries again.
        Way way = connectForm.createWay(startPoint, vector, minWayLength, length, this);
        if (way == null) {
            throw new IndexOutOfBoundsException("no room for the first way");
        }
        wayCollection.add(way);
        applyPointsToField(way.getPointCollection());
        return way;
    }

    private ConnectFormDrawHelper getConnectForm() {
        if (isEasyMode) {
            return new LineDrawHelper();
        } else {
            double random = Math.random();
            if (random < 0.35) {
                return new WaveFormDrawHelper();
            } else if (random < 0.7) {
                return new HalfParableDrawHelper();
            } else {
                return new LineDrawHelper();
            }
        }
    }

    /**
     * Marks the given points as way points and all points within spaceBetweenWays around them as occupied.
     *
     * @param pointList List of points to be marked as occupied.
     */
    private void applyPointsToField(ArrayList<Point> pointList) {
        for (Point currentPoint : pointList) {
            int x = currentPoint.getxPosition();
            int y = currentPoint.getyPosition();
            // The point's own cell also falls inside the circle, so every way point is itself
            // marked occupied.
            wayPointMatrix[x][y] = true;

            //Sets the area around a point to occupied.
            //The area has the form of a circle.
            for (int xAround = -spaceBetweenWays; xAround <= spaceBetweenWays; xAround++) {
                for (int yAround = -spaceBetweenWays; yAround <= spaceBetweenWays; yAround++) {
                    if (xAround * xAround + yAround * yAround <= spaceBetweenWays * spaceBetweenWays) {
                        int newX = x + xAround;
                        int newY = y + yAround;
                        if (newX >= 0 && newX < fieldWidth && newY >= 0 && newY < fieldHeight) {
                            notFreePointMatrix[newX][newY] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Generates a new way and adds it to the two ways lists.
     *
     * @param previousWay   The starting point of the new way.
     * @param nextWaysList List of new ways to be added to.
     */
    private void generateAndAddWay(Way previousWay, ArrayList<Way> nextWaysList) {
        Way way = generateWay(previousWay);
        if (way != null) {
            nextWaysList.add(way);
            // Linking previous to next builds the tree that getDistanceToWay walks back through
            // getPreviousWay().
            previousWay.addNextWay(way);
        }
    }

    /**
     * Sets all lists to empty.
     */
    private void reset() {
        wayPointMatrix = new boolean[fieldWidth][fieldHeight];
        notFreePointMatrix = new boolean[fieldWidth][fieldHeight];
        wayCollection = new ArrayList<>();
        flatWayPointMatrix = null;
    }

    /**
     * Returns the number of points between the start point and the goal.
     *
     * @return Area between start and goal in number of points.
     */
    public int getDistanceToGoal() {
        return getDistanceToWay(goal);
    }

    /**
     * Returns the number of points between the start point and the end of a way.
     *
     * @param currentWay The way to check for.
     * @return Area between start and end in number of points.
     */
    public int getDistanceToWay(Way currentWay) {
        int distance = 0;
        // The walk stops at the way starting within 1 pixel of the start point; shared end points
        // between consecutive ways are counted once.
        while (currentWay.getStartPoint().getDistance(startPoint) > 1.0d) {
            distance += currentWay.getPointCollection().size() - 1;
            currentWay = currentWay.getPreviousWay();
        }
        distance += currentWay.getPointCollection().size();
        // Example: ways of 30 and 20 points give 19 + 30 - 1 = 48 steps.
        return distance - 1;
    }

    /**
     * Returns the scale factor, that may have been used when creating the field.
     *
     * @return The scale factor.
     */
    public int getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Returns a list of all ways in the field.
     *
     * @return a list of all ways in the field.
     */
    public ArrayList<Way> getWayCollection() {
        return wayCollection;
    }

    /**
     * list of all treasures on the field
     * @return list of all treasures on the field
     */
    public ArrayList<Treasure> getTreasureList() {
        return treasureList;
    }

    /**
     * Recreates all cluster points. This is necessary after the initial field has been loaded from a file, because
     * all cluster points have not been saved. Depending on the field dimensions will operations take a while.
     */
    public void recreatePoints() {
        // Order matters: blockName() replaces both matrices, so the way points must be applied
        // after it.
        ArrayList<Point> allPoints = new ArrayList<>();

        for (Way way : wayCollection) {
            allPoints.addAll(way.getPointCollection());
        }

        wayPointMatrix = new boolean[fieldWidth][fieldHeight];
        notFreePointMatrix = new boolean[fieldWidth][fieldHeight];

        if(blockingName != null) {
            blockName(blockingName);
        }

        applyPointsToField(allPoints);
    }

    //Labyrinth text related code

    private void blockName(String labyrinthText) {
        // The text matrix sets the field width, so fieldWidth changes whenever text is used.
        TextMatrixCreator textCreator = new TextMatrixCreator(labyrinthText, fieldHeight, scaleFactor);
        notFreePointMatrix = textCreator.getTextMatrix();
        fieldWidth = textCreator.getWidth();
        wayPointMatrix = new boolean[fieldWidth][fieldHeight];
        boolean[][] fillOuterMatrix = new boolean[fieldWidth][fieldHeight];
        ArrayList<Point> currentPoints = new ArrayList<>();
        // Flood fill from the corner finds every free pixel reachable from outside; free pixels it
        // cannot reach are letter interiors.
        currentPoints.add(new Point(0, 0));
        fillOuterMatrix[0][0] = true;
        while (currentPoints.size() > 0) {
            ArrayList<Point> newPoints = new ArrayList<>();
            for (Point point : currentPoints) {
                int x = point.getxPosition() - 1;
                int y = point.getyPosition();
                if (point.getxPosition() > 0 && !notFreePointMatrix[x][y] && !fillOuterMatrix[x][y]) {
                    fillOuterMatrix[x][y] = true;
                    newPoints.add(new Point(x, y));
                }
                x = point.getxPosition() + 1;
                if (point.getxPosition() < fieldWidth - 1 && !notFreePointMatrix[x][y] && !fillOuterMatrix[x][y]) {
                    fillOuterMatrix[x][y] = true;
                    newPoints.add(new Point(x, y));
                }
                x = point.getxPosition();
                y = point.getyPosition() - 1;
                if (point.getyPosition() > 0 && !notFreePointMatrix[x][y] && !fillOuterMatrix[x][y]) {
                    fillOuterMatrix[x][y] = true;
                    newPoints.add(new Point(x, y));
                }
                y = point.getyPosition() + 1;
                if (point.getyPosition() < fieldHeight - 1 && !notFreePointMatrix[x][y] && !fillOuterMatrix[x][y]) {
                    fillOuterMatrix[x][y] = true;
                    newPoints.add(new Point(x, y));
                }
            }
            currentPoints = newPoints;
        }

        for (int x = 0; x < fieldWidth; x++) {
            for (int y = 0; y < fieldHeight; y++) {
                if (!notFreePointMatrix[x][y] && !fillOuterMatrix[x][y]) {
                    // Enclosed interiors are blocked, and about 2.5% of their pixels become way
                    // points as filler.
                    if (Math.random() > 0.975) {
                        wayPointMatrix[x][y] = true;
                    }
                    notFreePointMatrix[x][y] = true;
                }
            }
        }
    }
}
