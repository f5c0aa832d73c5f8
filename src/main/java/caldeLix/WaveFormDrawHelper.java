/*
 * Builds a Way whose points follow a fixed cubic curve from a start point toward the given
 * direction, scaled so the curve's chord equals endRange. The curve is sampled densely and
 * randomly mirrored about its chord. It is then rotated onto the direction, shifted and scaled
 * into field pixels. Repeated pixels are dropped. Any point outside the field, or any invalid
 * point at or beyond startRange - 1 from the start, discards the whole curve, and both createWay
 * variants then return null instead of a Way.
 */
package caldeLix;

import java.io.Serializable;
import java.util.ArrayList;

public class WaveFormDrawHelper implements ConnectFormDrawHelper, Serializable {
    @Override
    public Way createWay(Way previousWay, Vector vector, double startRange, double endRange, PointValidCheckable field) {
        ArrayList<Point> pointCollection = getPointsInRange(previousWay.getEndPoint(), vector, startRange, endRange, field);

        if (pointCollection.isEmpty())
            return null;

        return new Way(pointCollection, this, previousWay);
    }

    @Override
    public Way createWay(Point startPoint, Vector vector, double startRange, double endRange, PointValidCheckable field) {
        ArrayList<Point> pointCollection = getPointsInRange(startPoint, vector, startRange, endRange, field);

        if (pointCollection.isEmpty())
            return null;

        return new Way(pointCollection, this, null);
    }

    private ArrayList<Point> getPointsInRange(Point fromPoint, Vector vector, double startRange, double endRange, PointValidCheckable field) {
        // The template curve's chord runs from (-1.5,-1) to (1.5,1), so its span is (3,2) and its
        // length is sqrt(13), about 3.606.
        Vector functionVector = new Vector(3, 2);
        double functionVectorLength = functionVector.getLength();
        // Multiplies template coordinates so the chord length of sqrt(13) becomes endRange.
        double scaleFactor = endRange / functionVectorLength;
        // Turns the template chord's own angle onto the requested direction.
        double rotationAngle = vector.getRadAngle() - functionVector.getRadAngle();
        double cosRotation = Math.cos(rotationAngle);
        double sinRotation = Math.sin(rotationAngle);
        int startPointX = fromPoint.getxPosition();
        int startPointY = fromPoint.getyPosition();
        double alpha = functionVector.getRadAngle();
        double cos2Alpha = Math.cos(alpha*2);
        double sin2Alpha = Math.sin(alpha*2);
        // A coin flip picks which side of the chord the curve bulges to.
        boolean doMirror = Math.random() > 0.5;

        int lastX = -1;
        int lastY = -1;

        double numberOfPointsFactor = 2;

        ArrayList<Point> pointList = new ArrayList<>();

        // Gives about two samples per pixel of horizontal extent. For example, endRange 26 gives
        // 26/3.606*3*2 ≈ 43.3, which becomes 43 + 1 = 44 samples.
        int numberOfDataPoints = (int)(endRange/functionVectorLength*functionVector.getX()*numberOfPointsFactor)+1;
        for (int i = 0; i < numberOfDataPoints; i++) {
            // Runs rawXvalue from 1 to 4 in equal steps; numberOfDataPoints is at least 1, and a
            // value of 1 makes this 0/0.
            double rawXvalue = ((functionVector.getX() * i)/(numberOfDataPoints - 1) + 1);
            // Centres x on the chord: raw 1 gives -1.5 and raw 4 gives 1.5.
            double xValue = rawXvalue - 1 - functionVector.getX()/2;

            // The cubic gives y = -1 at raw 1 and y = 1 at raw 4, so both ends lie on the chord
            // centred at the origin.
            double yValue = (1. /3)*(rawXvalue)*(rawXvalue)*(rawXvalue) - 2.5*(rawXvalue)*(rawXvalue) +
                            6.166666666666667*(rawXvalue) - 3 - 1 - functionVector.getY()/2;
            if (doMirror) {
                // Reflects across the line through the origin at angle alpha, the chord's own
                // line, so the endpoints stay fixed and only the bulge flips.
                double newXValue = xValue*cos2Alpha + yValue*sin2Alpha;
                double newYValue = -yValue*cos2Alpha + xValue*sin2Alpha;
                xValue = newXValue;
                yValue = newYValue;
            }
            double newXValue = xValue*cosRotation - yValue*sinRotation;
            double newYValue = yValue*cosRotation + xValue*sinRotation;
            // For a unit-length direction this moves the rotated start point, at -sqrt(13)/2 along
            // the direction, onto the origin.
            xValue = newXValue + vector.getX()*functionVectorLength/2;
            yValue = newYValue + vector.getY()*functionVectorLength/2;

            xValue *= scaleFactor;
            yValue *= scaleFactor;

            // The int cast truncates toward zero, so neighbouring samples often land on the same
            // pixel.
            Point point = new Point((startPointX + (int)xValue), (startPointY + (int)yValue));
            Vector pointVector = new Vector(xValue, yValue);

            // Only a change of pixel from the previous sample is checked and stored, so
            // consecutive duplicates are skipped.
            if (lastX != point.getxPosition() || lastY != point.getyPosition()) {
                lastX = point.getxPosition();
                lastY = point.getyPosition();

                if (point.getxPosition() < 0 || point.getxPosition() >= field.getWidth() ||
                        point.getyPosition() < 0   || point.getyPosition() >= field.getHeight())
                    return new ArrayList<>(); //dont generate ways that go outside of the arena

                // pointVector is measured from the start in unrounded pixels, so its length is the
                // sample's distance from fromPoint.
                if (pointVector.getLength() >= startRange - 1) { //points close to the start are not checked
                    if (!field.pointIsValid(point)) {
                        return new ArrayList<>();
                    }
                }
                pointList.add(point);
            }
        }

        return pointList;
    }
}
