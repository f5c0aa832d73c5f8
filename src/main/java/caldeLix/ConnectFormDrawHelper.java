package caldeLix;

public interface ConnectFormDrawHelper {

    /**
     * method to add a way based on the given way fromPtoQ and the vector p, where m is the length parameter of the Way
     *
     * @param fromPtoQ  the way to relate to
     * @param p         the vector to apply
     * @param m         the length parameter
     * @param divLength
     * @return
     */
    public Way createWay(Way fromPtoQ, Vector p, double m, double divLength, PointValidCheckable pointValidCheckable);

    /**
     * method to add a way from the given point p, where the vector fromPtoQ signalizes the direction, and m is the modValue, where the length of the Way is set to
     *
     * @param fromPtoQ  the direction between which to relate
     * @param p         one end of the way
     * @param m         the length parameter, the additional shift which should be applied from the source point until the targetPoint Q
     * @param divLength
     * @return
     */
    public Way createWay(Point p, Vector fromPtoQ, double m, double divLength, PointValidCheckable pointValidCheckable);
}
