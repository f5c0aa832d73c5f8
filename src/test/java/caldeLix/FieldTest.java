/*
 * Checks the labyrinth model from the outside. A generated Field starts at the bottom middle and
 * links its ways into a chain from the first way to the goal. Treasures sit on distinct way ends.
 * The line and angle helpers give the expected geometry.
 */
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
        // For 400 by 300 the start is x = 400 / 2 = 200 on the last row, y = 300 - 1 = 299.
        Field field = new Field(400, 300, 1, null, false, 0);
        assertEquals(new Point(200, 299), field.getStartPoint());
        assertEquals(field.getGoalWay().getEndPoint(), field.getGoal());

        Way way = field.getGoalWay();
        // Walks back from the goal way, and each way must appear in its predecessor's next list.
        // The walk stops at the way without a predecessor, which must be the first way.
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
        // A Set drops duplicates, so a count of 6 proves the treasures lie on six different way
        // ends.
        assertEquals(6, treasurePoints.size());
    }

    @Test
    void linesEndWhereTheirDirectionPointsAndAngleDistancesTakeTheShortWay() {
        // Accepts every point of a 1000 by 1000 area, so createWay is never cut short by an
        // invalid point.
        PointValidCheckable everywhere = new PointValidCheckable() {
            public boolean pointIsValid(Point p) {
                return true;
            }

            public int getWidth() {
                return 1000;
            }

            public int getHeight() {
                return 1000;
            }
        };
        // 30 degrees steps along x, 60 degrees along y; both end 100 points away in their direction.
        for (double angle : new double[]{30, 60}) {
            Vector vector = new Vector(angle);
            Point end = new LineDrawHelper().createWay(new Point(500, 500), vector, 0, 100, everywhere).getEndPoint();
            assertEquals(500 + 100 * vector.getX(), end.getxPosition(), 1.5);
            assertEquals(500 + 100 * vector.getY(), end.getyPosition(), 1.5);
        }
        // -3.5 pi is 0.5 pi, which lies 0.75 pi from 1.75 pi.
        assertEquals(0.75 * Math.PI, AngleDistanceCalculator.getDistanceBetweenRadAngles(-3.5 * Math.PI, 1.75 * Math.PI), 1e-9);
    }
}
