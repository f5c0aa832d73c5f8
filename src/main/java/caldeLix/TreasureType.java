/*
 * Effects a treasure can carry; the field picks one per treasure.
 */
package caldeLix;

import java.io.Serializable;

public enum TreasureType implements Serializable {
    SPEED_SELF,
    SLOW_SELF,
    SLOW_FIRST,
    SLOW_OTHERS,
    INVERT,
    CHANGE,
    SHOW_WAY_TO_GOAL;
}
