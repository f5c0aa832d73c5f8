/*
 * Builds straight ways by stepping along the dominant axis of the direction vector, rejecting the
 * whole way if any point from minLength to maxLength is invalid, then prepending the unchecked
 * stretch from the start point.
 */
package caldeLix;

import java.io.Serializable;
import java.util.ArrayList;

public class LineDrawHelper implements ConnectFormDrawHelper, Serializable {

    @Override
    public Way createWay(Way previousWay, Vector vector, double minLength, double maxLength, PointValidCheckable field) {
        ArrayList<Point> points = getPointsInRange(previousWay.getEndPoint(), vector, minLength, maxLength, field);

        if (points.isEmpty()) {
            return null;
        }

        return new Way(points, this, previousWay);
    }

    @Override
    public Way createWay(Point startPoint, Vector vector, double minLength, double maxLength, PointValidCheckable field) {
        ArrayList<Point> points = getPointsInRange(startPoint, vector, minLength, maxLength, field);

        if (points.isEmpty()) {
            return null;
        }

        return new Way(points, this, null);
    }

    private ArrayList<Point> getPointsInRange(Point startPoint, Vector vector, double minLength, double maxLength, PointValidCheckable field) {
        ArrayList<Point> points = new ArrayList<>();
        double dX = vector.getX();
        double dY = vector.getY();

        int startPointX = startPoint.getxPosition();
        int startPointY = startPoint.getyPosition();

        // Stepping one pixel along the larger component keeps the line gap-free; the other
        // coordinate comes from the slope and is truncated.
        if (Math.abs(dX) > Math.abs(dY)) {
            // Example: dX 0.8, dY 0.6, minLength 15, maxLength 40 gives xMin 12, xMax 32 and 21
            // checked points x = 12..32 with y = 9..24.
            int xMin = (int) (dX * minLength);
            int xMax = (int) (dX * maxLength);
            int xCounts = Math.abs(xMin - xMax);

            for (int xCount = 0; xCount <= xCounts; xCount++) {
                // Steps toward xMax, so a negative dX walks the line leftwards.
                int x = xMin + (xMin < xMax ? xCount : -xCount);
                int y = (int) (x * dY / dX);
                Point toAdd = new Point(startPointX + x, startPointY + y);
                if (!field.pointIsValid(toAdd)) {
                    return new ArrayList<>();
                }
                points.add(toAdd);
            }

            {
                // Points 0..|xMin|-1 between the start and the checked part are added without a
                // check, as they touch the previous way's occupied end; in the example x = 0..11,
                // giving 33 points in all.
                ArrayList<Point> additionalPoints = new ArrayList<>();
                int xMinAbs = Math.abs(xMin);
                for (int xCount = 0; xCount < xMinAbs; xCount++) {
                    int x = xMin < xMax ? xCount : -xCount;
                    int y = (int) (x * dY / dX);
                    Point toAdd = new Point(startPointX + x, startPointY + y);
                    additionalPoints.add(toAdd);
                }
                additionalPoints.addAll(points);
                points = additionalPoints;
            }

        } else {
            // Same scheme with y as the stepping axis; also taken when both components are equal
            // in size.
            int yMin = (int) (dY * minLength);
            int yMax = (int) (dY * maxLength);
            int yCounts = Math.abs(yMin - yMax);

            for (int yCount = 0; yCount <= yCounts; yCount++) {
                int y = yMin + (yMin < yMax ? yCount : -yCount);
                int x = (int) (y * dX / dY);
                Point toAdd = new Point(startPointX + x, startPointY + y);
                if (!field.pointIsValid(toAdd)) {
                    return new ArrayList<>();
                }
                points.add(toAdd);
            }

            {
                ArrayList<Point> additionalPoints = new ArrayList<>();
                int yMinAbs = Math.abs(yMin);
                for (int yCount = 0; yCount < yMinAbs; yCount++) {
                    int y = yMin < yMax ? yCount : -yCount;
                    int x = (int) (y * dX / dY);
                    Point toAdd = new Point(startPointX + x, startPointY + y);
                    additionalPoints.add(toAdd);
                }
                additionalPoints.addAll(points);
                points = additionalPoints;
            }
        }
        return points;
    }
}
