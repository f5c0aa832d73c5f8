package game.utils;

public class LabUtils {

    /**
     * @return the first parameter "i" if it lies between min and max, otherwise min or max
     */
    public static int limitInt(int i, int min, int max) {
        // Example: limitInt(15, 0, 10) gives 10; when min exceeds max, max always wins.
        return Math.min(Math.max(i, min), max);
    }

}
