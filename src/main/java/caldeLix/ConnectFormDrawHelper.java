package caldeLix;

/**
 * Implementations build a Way, either continuing from a previous Way or starting at a point.
 * Points closer to the start than minLength are not checked against the given field. maxLength
 * sets the length of the Way.
 */
public interface ConnectFormDrawHelper {

    /**
     * method to add a way based on the given way previousWay and the vector, where maxLength is the length parameter of the Way
     *
     * @param previousWay the way to relate to
     * @param vector      the vector to apply
     * @param minLength   the distance from the start within which points are not checked
     * @param maxLength   the length parameter
     * @return
     */
    public Way createWay(Way previousWay, Vector vector, double minLength, double maxLength, PointValidCheckable field);

    /**
     * method to add a way from the given startPoint, where the vector signalizes the direction, and maxLength is the length the Way is set to
     *
     * @param startPoint  one end of the way
     * @param vector      the direction between which to relate
     * @param minLength   the distance from the start within which points are not checked
     * @param maxLength   the length parameter, the shift which should be applied from the start point until the target point
     * @return
     */
    public Way createWay(Point startPoint, Vector vector, double minLength, double maxLength, PointValidCheckable field);
}
