/*
 * Runs TestRenderer's main, finds the TestView it shows and inspects the image in its first label:
 * the height must include the border, and enough lit pixels must show that the ways were drawn.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testsupport.Ui;

class TestRendererTest {

    @AfterEach
    void closeWindows() {
        Ui.closeAll();
    }

    @Test
    void showsTheWaypointMatrixWithStartAndGoal() {
        TestRenderer.main(new String[0]);
        // Frame.getFrames also returns disposed frames, so only a showing TestView is taken.
        TestView testView = (TestView) Arrays.stream(Frame.getFrames())
                .filter(frame -> frame instanceof TestView && frame.isShowing()).findFirst().get();
        JLabel label = Ui.findAll(testView.getContentPane(), JLabel.class).get(0);
        BufferedImage image = (BufferedImage) ((ImageIcon) label.getIcon()).getImage();

        // The 1920 x 950 field is drawn with a 50 pixel border.
        assertEquals(950 + 100, image.getHeight());
        int white = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // The mask keeps the lowest, blue byte of the ARGB value; every pixel with full
                // blue is counted.
                if ((image.getRGB(x, y) & 0xff) == 255) white++;
            }
        }
        assertTrue(white > 1000, "ways drawn: " + white);
    }
}
