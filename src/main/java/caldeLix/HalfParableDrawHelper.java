/*
 * Traces a way along the parabola y = x² from (0,0) to (2,4), scaled, rotated and sometimes
 * mirrored, and wraps the points in a Way linked to the previous way or to none. Both createWay
 * overloads return null when getPointsInRange yields no points.
 */
package caldeLix;

import java.io.Serializable;
import java.util.ArrayList;

public class HalfParableDrawHelper implements ConnectFormDrawHelper, Serializable{

    @Override
    public Way createWay(Way previousWay, Vector vector, double minLength, double maxLength, PointValidCheckable field) {
        ArrayList<Point> points = getPointsInRange(previousWay.getEndPoint(), vector, minLength, maxLength, field);

        if(points.isEmpty()){
            return null;
        }

        return new Way(points, this, previousWay);
    }

    @Override
    public Way createWay(Point startPoint, Vector vector, double minLength, double maxLength, PointValidCheckable field) {
        ArrayList<Point> points = getPointsInRange(startPoint, vector, minLength, maxLength, field);

        if(points.isEmpty()){
            return null;
        }

        return new Way(points, this, null);
    }

    private ArrayList<Point> getPointsInRange(Point startPoint, Vector vector, double minLength, double maxLength, PointValidCheckable field) {

        // lengthFactor scales the chord of length √20 ≈ 4.47 up to maxLength.
        Vector baseVector = new Vector(2.0, 4.0);
        double baseVectorLength = baseVector.getLength();
        double lengthFactor = maxLength / baseVectorLength;

        double angle = vector.getRadAngle() - baseVector.getRadAngle();
        double angleCos = Math.cos(angle);
        double angleSin = Math.sin(angle);

        int startPointX = startPoint.getxPosition();
        int startPointY = startPoint.getyPosition();

       double angle2 = baseVector.getRadAngle();
       double cos2 = Math.cos(angle2 * 2);
        double sin2 = Math.sin(angle2 * 2);
        // Reflecting about the chord keeps its ends and flips the bulge; fullMirror, used only
        // without halfMirror, reflects about the perpendicular and swaps the ends. Roughly 0.67
        // half, 0.11 full, 0.22 neither.
        boolean halfMirror = Math.random() > 0.33;

        double angle3 = (baseVector.getRadAngle() + Math.PI / 2) % AngleDistanceCalculator.TWO_PI;
        double cos3 = Math.cos(angle3 * 2);
        double sin3 = Math.sin(angle3  * 2);
        boolean fullMirror = Math.random() > 0.66;

        int lastX = -1;
        int lastY = -1;

        double fineness = 4.0;

        ArrayList<Point> points = new ArrayList<>();

        // maxLength 50 gives (int)(50 / 4.47 * 2 * 4) + 1 = 90 samples.
        int xIterations = (int) (maxLength / baseVectorLength  * baseVector.getX() * fineness) + 1;
        for(int i = 0; i < xIterations; i++) {
            double xVal = baseVector.getX() * i / (xIterations - 1);
            // Maps x to sqrt(2x) from 0.25 up (linear below), keeping 0 and 2 fixed and placing
            // more samples where the curve is steep.
            xVal /= Math.sqrt(Math.max(xVal, 0.25)) / Math.sqrt(2.0);
            double xShifted = xVal - baseVector.getX() / 2.0;
            double yShifted = xVal * xVal - baseVector.getY() / 2.0;
            if(halfMirror) {
                double xRot = xShifted * cos2 + yShifted * sin2;
                double yRot = -yShifted * cos2 + xShifted * sin2;
                xShifted = xRot;
                yShifted = yRot;
            } else if(fullMirror) {
                double xRot = xShifted * cos3 + yShifted * sin3;
                double yRot = -yShifted * cos3 + xShifted * sin3;
                xShifted = xRot;
                yShifted = yRot;
            }
            double xRot = xShifted * angleCos - yShifted * angleSin;
            double yRot = yShifted * angleCos + xShifted * angleSin;
            // Moves the centred curve out along vector by half the chord, so its start lands on
            // the start point when vector has unit length.
            xShifted = xRot + vector.getX() * baseVectorLength / 2;
            yShifted = yRot + vector.getY() * baseVectorLength / 2;
            xShifted *= lengthFactor;
            yShifted *= lengthFactor;
            Point point = new Point(startPointX + (int) xShifted, startPointY + (int) yShifted);
            Vector vectorLen = new Vector(xShifted, yShifted);
            // Only repeats of the previous pixel are skipped.
            if(lastX == point.getxPosition() && lastY == point.getyPosition()){
                continue;
            }
            lastX = point.getxPosition();
            lastY = point.getyPosition();
            if (point.getxPosition() < 0 || point.getxPosition() >= field.getWidth() || point.getyPosition() < 0 || point.getyPosition() >= field.getHeight()) {
                return new ArrayList<>();
            }

            // Points nearer than minLength to the start skip the check, since they may fall in the
            // area the previous way already occupies.
            if (vectorLen.getLength() >= minLength - 1) {
                if(!field.pointIsValid(point)) {
                    return new ArrayList<>();
                }
            }
            points.add(point);
        }

        // The swapped ends mean the trace ran backwards, so it is reversed to begin at the start
        // point.
        if(!halfMirror && fullMirror) {
            ArrayList<Point> inversePoints = new ArrayList<>();

            for (int i = points.size() - 1; i >= 0; i--) {
                inversePoints.add(points.get(i));
            }

            points = inversePoints;
        }
        return points;
    }
}
