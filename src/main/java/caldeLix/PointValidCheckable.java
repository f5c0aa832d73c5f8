/*
 * Bounds and free-cell test that draw helpers apply to each traced point.
 */
package caldeLix;

public interface PointValidCheckable {

    boolean pointIsValid(Point p);

    int getWidth();

    int getHeight();
}
