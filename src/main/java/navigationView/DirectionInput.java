/*
 * Holds which of the four direction keys count as pressed, either set directly or derived from a
 * movement angle. The angle constructor splits the circle into four overlapping sectors, so an
 * angle near a diagonal presses two keys. Inputs can be checked against each other for opposing
 * keys, or mirrored.
 */
package navigationView;

import java.io.Serializable;

public class DirectionInput implements Serializable {
    private boolean upPushed = false;
    private boolean downPushed = false;
    private boolean leftPushed = false;
    private boolean rightPushed = false;

    public DirectionInput(boolean upPushed, boolean downPushed, boolean leftPushed, boolean rightPushed) {
        this.upPushed = upPushed;
        this.downPushed = downPushed;
        this.leftPushed = leftPushed;
        this.rightPushed = rightPushed;
    }

    public DirectionInput() {
    }

    public DirectionInput(double radAngle) {
        // Converts radians to degrees in [0, 360) for inputs from -2π upward; -π/2 gives 270, an
        // UP angle, since angles run clockwise from right as in Direction.
        double angle = (radAngle / Math.PI * 180 + 360) % 360;
        // Each sector spans 150° around its axis, so neighbouring sectors overlap by 60°: 45°
        // presses right and down, 90° presses only down, and exactly 15° presses only right
        // because every bound is strict.
        if (angle < 75 || angle > 285) {
            rightPushed = true;
        }
        if (angle < 165 && angle > 15) {
            downPushed = true;
        }
        if (angle < 255 && angle > 105) {
            leftPushed = true;
        }
        if (angle < 345 && angle > 195) {
            upPushed = true;
        }
    }

    public void setUpPushed(boolean upPushed) {
        this.upPushed = upPushed;
    }

    public void setDownPushed(boolean downPushed) {
        this.downPushed = downPushed;
    }

    public void setLeftPushed(boolean leftPushed) {
        this.leftPushed = leftPushed;
    }

    public void setRightPushed(boolean rightPushed) {
        this.rightPushed = rightPushed;
    }

    public boolean isUpPushed() {
        return upPushed;
    }

    public boolean isDownPushed() {
        return downPushed;
    }

    public boolean isLeftPushed() {
        return leftPushed;
    }

    public boolean isRightPushed() {
        return rightPushed;
    }

    public boolean isOppositeKeyPushed(DirectionInput directionInput) {
        // True if any key pressed here has its opposite pressed in the other input, for example
        // RIGHT here and LEFT there.
        return (rightPushed && directionInput.isLeftPushed()) ||
                (leftPushed && directionInput.isRightPushed()) ||
                (downPushed && directionInput.isUpPushed()) ||
                (upPushed && directionInput.isDownPushed());
    }

    /**
     * A DirectionInput down will be inverted to a DirectionInput up
     *
     * @return new DirectionInput with swapped up/down and left/right
     */
    public DirectionInput getOpposite() {
        return new DirectionInput(downPushed, upPushed, rightPushed, leftPushed);
    }
}
