/*
 * Draws a window of the labyrinth centred on the player into an offscreen image, then copies that
 * image to the screen. setRenderData stores the metadata, window size, player position and
 * deadline, and it allocates the offscreen ARGB buffer. Until it has been called, paintComponent
 * draws nothing. Each paint clears the buffer and draws the cached labyrinth image, cropped and
 * shifted so the player's point lands in the centre. It then draws the player and the goal as
 * white rings and a countdown in the top-right corner. Labyrinth images and countdown text images
 * share one cache map.
 */
package rendering;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import caldeLix.Field;

import network.CaldeLixMetaData;

public class SimpleLabyrinthComponent extends JComponent {
    private CaldeLixMetaData caldeLixMetaData;
    private int width;
    private int height;
    private int posX;
    private int posY;
    /**
     * Absolute deadline in epoch milliseconds, compared against the current time; 0 means no
     * countdown is drawn.
     */
    private long timeout;
    /**
     * Holds two kinds of keys: CaldeLix objects mapped to rendered labyrinths, and countdown
     * strings mapped to rendered text. Nothing in this class removes entries.
     */
    private HashMap<Object, BufferedImage> bufferedImageMap = new HashMap<>();
    private BufferedImage bufferedImage;

    public void setRenderData(CaldeLixMetaData caldeLixMetaData, int width, int height, int posX, int posY, long timeout) {
        this.caldeLixMetaData = caldeLixMetaData;
        this.width = width;
        this.height = height;
        this.posX = posX;
        this.posY = posY;
        this.timeout = timeout;
        // The buffer is reused across calls and reallocated only when the window size changes, so
        // repeated calls with the same size keep the same image.
        if (this.bufferedImage == null || this.bufferedImage.getWidth() != width || bufferedImage.getHeight() != height) {
            this.bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // if this.bufferedImage is not initialized yet return immediately and do not paint anything.
        if (this.bufferedImage == null) {
            return;
        }

        Graphics2D graphics2D = this.bufferedImage.createGraphics();

        // Reset BufferedImage
        graphics2D.setColor(Color.BLACK);
        // The buffer is reused between frames, so the previous frame must be overwritten before
        // drawing.
        graphics2D.fillRect(0, 0, width, height);

        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.setRenderingHints(rh);

        // Rendered on the first paint for a given CaldeLix and taken from the cache afterwards.
        BufferedImage labyrinthImage = getLabyrinthImage(this.caldeLixMetaData);

        int widthHalf = width / 2;
        int heightHalf = height / 2;

        // Translate window to position of user
        int leftStart = posX - widthHalf;
        // leftStart and topStart are the labyrinth coordinates of the window's top-left corner.
        // For example, width 800 and posX 1000 give leftStart 600.
        int topStart = posY - heightHalf;
        int labyrinthPartWidthStart = 0;
        int labyrinthPartHeightStart = 0;
        // Cropping starts at the window corner on each axis where it is positive and at 0
        // otherwise. Each crop dimension is limited to what remains of the image, so getSubimage
        // stays inside the image bounds.
        if (leftStart > 0 || topStart > 0) {
            labyrinthPartWidthStart = Math.max(0, leftStart);
            labyrinthPartHeightStart = Math.max(0, topStart);

            labyrinthImage = labyrinthImage.getSubimage(labyrinthPartWidthStart, labyrinthPartHeightStart, Math.min(width, labyrinthImage.getWidth() - labyrinthPartWidthStart), Math.min(height, labyrinthImage.getHeight() - labyrinthPartHeightStart));
        }

        // When that axis was cropped, the crop already begins at the window edge, so it is drawn
        // at 0. Otherwise the image is shifted by -leftStart. For example, posX 100 with width 800
        // gives leftStart -300, so the image is drawn at x 300 and position 100 lands at the
        // centre, 400.
        int startX = labyrinthPartWidthStart > 0 ? 0 : -leftStart;
        int startY = labyrinthPartHeightStart > 0 ? 0 : -topStart;
        graphics2D.drawImage(labyrinthImage, startX, startY, null);

        // Draw player
        int scaleFactor = caldeLixMetaData.getScaleFactor();
        // Radii scale with the metadata's scale factor. Each oval starts one radius before the
        // centre and spans 2r+1 pixels, so it is symmetric around the centre pixel. For example, r
        // 3 gives 7 pixels starting 3 to the left.
        int sizeOfOuterCircle = Field.courserOuterSize * scaleFactor;
        int sizeOfInnerCircle = Field.courserInnerSize * scaleFactor;
        graphics2D.setColor(Color.white);
        graphics2D.fillOval(widthHalf - sizeOfOuterCircle, heightHalf - sizeOfOuterCircle, sizeOfOuterCircle * 2 + 1, sizeOfOuterCircle * 2 + 1);
        graphics2D.setColor(Color.black);
        graphics2D.fillOval(widthHalf - sizeOfInnerCircle, heightHalf - sizeOfInnerCircle, sizeOfInnerCircle * 2 + 1, sizeOfInnerCircle * 2 + 1);

        // Draw Goal
        int goalX = this.caldeLixMetaData.getGoalX();
        int goalY = this.caldeLixMetaData.getGoalY();
        // The goal is drawn only if it lies within half the window plus the outer radius of the
        // player, so a goal partly past the edge still shows. Its screen position is goalX - posX
        // + widthHalf.
        if (Math.abs(goalX - posX) < widthHalf + sizeOfOuterCircle && Math.abs(goalY - posY) < heightHalf + sizeOfOuterCircle) {
            graphics2D.setColor(Color.white);
            graphics2D.fillOval(goalX - posX + widthHalf - sizeOfOuterCircle, goalY - posY + heightHalf - sizeOfOuterCircle, sizeOfOuterCircle * 2 + 1, sizeOfOuterCircle * 2 + 1);
            graphics2D.setColor(Color.black);
            graphics2D.fillOval(goalX - posX + widthHalf - sizeOfInnerCircle, goalY - posY + heightHalf - sizeOfInnerCircle, sizeOfInnerCircle * 2 + 1, sizeOfInnerCircle * 2 + 1);
        }
        // draw timer
        if (this.timeout != 0) {
            // Integer division truncates the remaining milliseconds to whole seconds; for example,
            // 4999 ms left shows 4.
            int secondsLeft = (int) ((this.timeout - new Date().getTime()) / 1000);

            int textNameHeight = 12 * scaleFactor;
            String text = "Time left: " + secondsLeft;
            BufferedImage bufferedImage;
            int textNameWidth;
            // Keyed by the full text, so each distinct seconds value is rendered to an image once
            // and reused on later frames.
            if (this.bufferedImageMap.containsKey(text)) {
                bufferedImage = this.bufferedImageMap.get(text);
                textNameWidth = bufferedImage.getWidth();
            } else {
                // draw timer text to image
                JLabel playerNameLabel = new JLabel(text);
                playerNameLabel.setFont(new Font("Serif", Font.PLAIN, textNameHeight));
                playerNameLabel.setForeground(Color.LIGHT_GRAY);
                textNameWidth = (int) playerNameLabel.getPreferredSize().getWidth();
                // The label is never added to a container, so its bounds are set by hand; paint
                // then covers the measured width and the font height.
                playerNameLabel.setBounds(0, 0, textNameWidth, textNameHeight);
                bufferedImage = new BufferedImage(textNameWidth, textNameHeight, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
                g2D.setColor(Color.BLACK);
                g2D.fillRect(0, 0, textNameWidth, textNameHeight);

                playerNameLabel.paint(g2D);
                this.bufferedImageMap.put(text, bufferedImage);
            }
            // Placed at the top-right, one pixel in from the right edge.
            addPartialImage(graphics2D, bufferedImage, width - textNameWidth - 1, 0, textNameWidth, textNameHeight);
        }
        // The offscreen graphics is released before the finished buffer is copied onto the
        // component's graphics.
        graphics2D.dispose();
        Graphics2D graphicsDisplayLayer = (Graphics2D) g;
        graphicsDisplayLayer.drawImage(this.bufferedImage, 0, 0, null);
    }

    /**
     * Draws outerPoint with its top-left corner at (pointX, pointY). It returns without drawing
     * when the image lies entirely left of or above the origin. For example, pointX -50 with width
     * 40 gives 40 - 50 <= 0.
     */
    private void addPartialImage(Graphics2D graphics2D, BufferedImage outerPoint, int pointX, int pointY, int width, int height) {
        if (pointX < 0 || pointY < 0) {
            int widthStart = Math.max(0, -pointX);
            int heightStart = Math.max(0, -pointY);

            if (width - widthStart <= 0 || height - heightStart <= 0)
                return;
            outerPoint.getSubimage(widthStart, heightStart, width - widthStart, height - heightStart);
        }
        graphics2D.drawImage(outerPoint, pointX, pointY, null);
    }

    /**
     * Converts a given CaldeLixMetaData to a BufferedImage and caches it
     */
    private BufferedImage getLabyrinthImage(CaldeLixMetaData caldeLixMetaData) {
        // if bufferedImage was already rendered return it
        if (this.bufferedImageMap.containsKey(caldeLixMetaData.getCaldeLix())) {
            return this.bufferedImageMap.get(caldeLixMetaData.getCaldeLix());
        } else {    // render bufferedImage
            boolean[][] wayPointMatrix = caldeLixMetaData.getWayPointMatrixNonFlat();

            // The outer index is x and the inner index is y, so the matrix is read as [x][y].
            // wayPointMatrix[0] requires at least one column.
            int width = wayPointMatrix.length;
            int height = wayPointMatrix[0].length;

            // The image size comes from the metadata, not from the matrix, so waypoints beyond
            // that size fall outside the image.
            BufferedImage labyrinthImage = new BufferedImage(caldeLixMetaData.getWidth(), caldeLixMetaData.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics2D = (Graphics2D) labyrinthImage.getGraphics();
            RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics2D.setRenderingHints(rh);
            graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            graphics2D.setColor(Color.white);
            int scaleFactor = caldeLixMetaData.getScaleFactor();
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (wayPointMatrix[x][y]) {
                        // Each waypoint becomes a white disc of radius scaleFactor. Adjacent discs
                        // overlap into the walkable paths on the black background.
                        graphics2D.fillOval(x - scaleFactor, y - scaleFactor, scaleFactor * 2 + 1, scaleFactor * 2 + 1);
                    }
                }
            }
            // The cache key is the CaldeLix object, so a newly received CaldeLix is rendered
            // afresh while the old image stays in the map.
            this.bufferedImageMap.put(caldeLixMetaData.getCaldeLix(), labyrinthImage);
            return labyrinthImage;
        }
    }
}
