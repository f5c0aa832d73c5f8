package caldeLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FieldTest {

    @Test
    void startsAtTheBottomMiddleAndReachesTheGoalThroughItsWays() {
        Field field = new Field(400, 300, 1, null, false, 0);
        assertEquals(new Point(200, 299), field.getStartPoint());
        assertEquals(field.getGoalWay().getEndPoint(), field.getGoal());

        Way way = field.getGoalWay();
        while (way.getPreviousWay() != null) {
            assertTrue(way.getPreviousWay().getNextWayList().contains(way));
            way = way.getPreviousWay();
        }
        assertEquals(field.getFirstWay(), way);
        assertEquals(field.getStartPoint(), way.getStartPoint());
        assertTrue(field.getDistanceToGoal() > 0);
    }

    @Test
    void putsTreasuresOnDistinctWayEnds() {
        Field field = new Field(800, 600, 1, null, false, 6);
        Set<Point> wayEnds = new HashSet<>();
        for (Way way : field.getWayCollection()) {
            wayEnds.add(way.getEndPoint());
        }
        Set<Point> treasurePoints = new HashSet<>();
        for (Treasure treasure : field.getTreasureList()) {
            assertTrue(wayEnds.contains(treasure.getPoint()));
            assertNotEquals(field.getGoal(), treasure.getPoint());
            treasurePoints.add(treasure.getPoint());
        }
        assertEquals(6, treasurePoints.size());
    }
}
