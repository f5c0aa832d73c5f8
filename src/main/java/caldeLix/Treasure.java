/*
 * Holds a treasure's number, its position on the field and its effect type; all are set once in
 * the constructor and only read afterwards.
 */
package caldeLix;

import java.io.Serializable;

public class Treasure implements Serializable {

    private int id;
    private Point point;
    private TreasureType treasureType;

    public Treasure(int id, Point point, TreasureType treasureType) {
        this.id = id;
        this.point = point;
        this.treasureType = treasureType;
    }

    public int getId(){
        return id;
    }

    public Point getPoint() {
        return point;
    }

    public TreasureType getTreasureType() {
        return treasureType;
    }
}
