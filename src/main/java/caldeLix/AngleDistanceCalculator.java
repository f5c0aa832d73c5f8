package caldeLix;

/**
 * Helper class for dealing with rotational offsets and distance calculations with angles in radians
 */
public class AngleDistanceCalculator {

    /**
     * Full turn in radians, used to reduce angles into the range 0 up to 2 * Pi.
     */
    public static final double TWO_PI = Math.PI * 2;

    /**
     * method which calculates the distance between two rotational values
     * - respects the wrap-around at 2 * Pi
     *
     * @param valueOneInRadians
     * @param valueTwoInRadians
     * @return
     */
    public static double getDistanceBetweenRadAngles(double valueOneInRadians, double valueTwoInRadians) {

        // reduce the angles modulo 2 * Pi into 0..2 * Pi, also when they lie several turns below zero
        valueOneInRadians = (valueOneInRadians % TWO_PI + TWO_PI) % TWO_PI;
        valueTwoInRadians = (valueTwoInRadians % TWO_PI + TWO_PI) % TWO_PI;

        // Putting the larger angle first makes the difference non-negative, so subtracting 2 * Pi
        // in the second distance gives the way round the other side.
        if(valueOneInRadians < valueTwoInRadians) {
            double switchRad = valueOneInRadians;
            valueOneInRadians = valueTwoInRadians;
            valueTwoInRadians = switchRad;
        }

        double currentDistance1 = Math.abs(valueOneInRadians - valueTwoInRadians);
        // This is the distance across the wrap-around. For example, 6.2 and 0.1 give 6.1 directly
        // and about 0.18 this way, so 0.18 is returned. The result never exceeds Pi.
        double currentDistance2 = Math.abs(valueOneInRadians - valueTwoInRadians - TWO_PI);
        return Math.min(currentDistance1, currentDistance2);
    }
}
