/*
 * Stores a 2D vector with its angle in radians, built either from degrees as a unit vector or from
 * given x,y components.
 */
package caldeLix;

public class Vector {
    private double radAngle;
    private double x;
    private double y;

    public Vector(double angle) {
        radAngle = angle/180*Math.PI;
        x = Math.cos(radAngle);
        y = Math.sin(radAngle);
    }

    public Vector(double x, double y) {
        radAngle = Math.atan(y/x);
        // atan alone spans only -pi/2 to pi/2, so negative x gets pi added; for example (-1,0)
        // yields 0 + pi.
        if (x < 0) radAngle += Math.PI;
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getRadAngle() {
        return radAngle;
    }

    public double getLength() {
        return Math.sqrt(x*x + y*y);
    }
}
