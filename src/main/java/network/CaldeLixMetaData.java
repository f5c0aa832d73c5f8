/*
 * A Serializable bundle of a labyrinth Field with the navigation mode, the player names, a window
 * size and the best-of-ten flag. The labyrinth getters read through to the stored Field on each
 * call, so they reflect its current state. The remaining values are fixed at construction.
 */
package network;

import java.io.Serializable;
import java.util.ArrayList;

import caldeLix.Field;

import navigationView.NavigationMode;

public class CaldeLixMetaData implements Serializable {
    private static final long serialVersionUID = -8487555976519424413L;
    private Field caldeLix;
    private NavigationMode navigationMode;
    private ArrayList<String> playerNameList;
    /**
     * This is the window size passed in by the creator. It is separate from the labyrinth width
     * and height, which come from the Field.
     */
    private int windowWidth;
    private int windowHeight;
    private boolean isBestOfTenMode;

    public CaldeLixMetaData(Field caldeLix, NavigationMode navigationMode, ArrayList<String> playerNameList,
                                  int windowWidth, int windowHeight, boolean isBestOfTenMode) {
        this.navigationMode = navigationMode;
        this.caldeLix = caldeLix;
        this.playerNameList = playerNameList;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.isBestOfTenMode = isBestOfTenMode;
    }

    /**
     * Both matrix getters read the same Field. This one returns its flat waypoint matrix, and
     * getWayPointMatrixNonFlat returns the plain one.
     */
    public boolean[][] getWayPointMatrix() {
        return caldeLix.getFlatWayPointMatrix();
    }

    public boolean[][] getWayPointMatrixNonFlat() {
        return caldeLix.getWayPointMatrix();
    }

    public int getWidth() {
        return caldeLix.getWidth();
    }

    public int getHeight() {
        return caldeLix.getHeight();
    }

    /**
     * The goal coordinates are taken from the Field's goal object on every call.
     */
    public int getGoalX() {
        return caldeLix.getGoal().getxPosition();
    }

    public int getGoalY() {
        return caldeLix.getGoal().getyPosition();
    }

    public int getScaleFactor() {
        return caldeLix.getScaleFactor();
    }

    public ArrayList<String> getPlayerNameList() {
        return playerNameList;
    }

    public NavigationMode getNavigationMode() {
        return navigationMode;
    }

    public Field getCaldeLix() {
        return caldeLix;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public boolean isBestOfTenMode() {
        return isBestOfTenMode;
    }
}
