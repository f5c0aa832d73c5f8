/*
 * Checks that switchPositions hands each of two guided view models the way vector the other was
 * following; assertSame compares identity, so the very instances must be exchanged, not copies.
 */
package navigationView;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import caldeLix.Field;
import network.Player;
import network.WayVector;

class ViewModelTest {

    @Test
    void changingPlacesSwapsTheFollowedWays() {
        // The change treasure swaps two players of a network game, both following their own way.
        Field field = new Field(400, 300, 1, null, false, 0);
        ViewModel one = new ViewModel(field, NavigationMode.GUIDED, 400, 300, false, true, false, new Player());
        ViewModel two = new ViewModel(field, NavigationMode.GUIDED, 400, 300, false, true, false, new Player());
        // Different arguments keep the two vectors apart, so a swap that did nothing would fail.
        WayVector wayOfOne = new WayVector(1, false);
        WayVector wayOfTwo = new WayVector(2, true);
        one.followWayVector(wayOfOne);
        two.followWayVector(wayOfTwo);

        one.switchPositions(two);
        assertSame(wayOfTwo, one.getWayFollowVector());
        assertSame(wayOfOne, two.getWayFollowVector());
    }
}
