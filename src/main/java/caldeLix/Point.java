/*
 * A pixel position with integer coordinates and value equality. The fields are private and have no
 * setters, so a point never changes after construction. It is Serializable, so it can be written
 * with Java serialization.
 */
package caldeLix;

import java.io.Serializable;
import java.util.Objects;

/**
 * A pixel position in the field.
 */
public class Point implements Serializable {
    private int xPosition;
    private int yPosition;

    public Point(int xPosition, int yPosition) {
        this.xPosition = xPosition;
        this.yPosition = yPosition;
    }

    public int getxPosition() {
        return xPosition;
    }

    public int getyPosition() {
        return yPosition;
    }

    /**
     * Euclidean distance to the given point.
     */
    public double getDistance(Point point) {
        int dX = xPosition - point.xPosition;
        int dY = yPosition - point.yPosition;
        // Both squares are computed in int before the square root. For example, (0,0) to (3,4)
        // gives sqrt(9 + 16) = 5.0.
        return Math.sqrt(dX * dX + dY * dY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point point = (Point) o;
        return xPosition == point.xPosition && yPosition == point.yPosition;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal points always hash alike.
        return Objects.hash(xPosition, yPosition);
    }
}
