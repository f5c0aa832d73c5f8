/*
 * Renders a player-centred view of a labyrinth into an off-screen image and then copies that image
 * onto the component, scaling it when the window size differs. A caller passes the labyrinth
 * metadata, player positions, treasures, the way to the goal and the active effects through one of
 * the two setRenderData overloads, and paintComponent then reads only those stored fields.
 * paintComponent draws in a fixed order (labyrinth, way, treasures, players, goal, names, timer,
 * treasure message), so later layers cover earlier ones. Labyrinth pictures, the treasure icon and
 * text labels are built once and reused from caches held in fields.
 */
package rendering;

import game.utils.LabUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;

import caldeLix.Field;
import caldeLix.Point;
import caldeLix.Treasure;
import caldeLix.TreasureType;
import caldeLix.Way;

import navigationView.PlayerEffect;

import network.CaldeLixMetaData;

/**
 * This JComponent can be used to render a colored labyrinth window to navigate through a colored labyrinth
 * in a JFrame.
 */
public class ColoredLabyrinthComponent extends JComponent {
    /**
     * Stays null until a setRenderData overload runs, and paintComponent dereferences it without a
     * check, so one of those overloads must be called before the first paint.
     */
    private CaldeLixMetaData caldeLixMetaData;
    /**
     * A value of 0 means "not set yet": ensureSizeIsSet then fills it from the component's current
     * size.
     */
    private int sharedWindowWidth = 0, sharedWindowHeight = 0;
    /**
     * Read once from ImageRenderer in the constructor, and applied only when useScaleFactor is
     * true.
     */
    private final int osScaleFactor;
    /**
     * Must contain an entry for currentPlayerNumber, because paintComponent centres the view on
     * that position.
     */
    private HashMap<Integer, Point> playerPositionMap;
    private int currentPlayerNumber;
    private long timeout;
    private ArrayList<Treasure> treasureList;
    private ArrayList<Way> wayToGoal;
    private ArrayList<PlayerEffect> activePlayerEffectList;
    /**
     * A cache with mixed key kinds: the labyrinth object from the metadata, player name plus list
     * index, "Time left: N" strings and treasure message strings. Each key maps to the image
     * rendered for it.
     */
    private HashMap<Object, BufferedImage> bufferedImageMap = new HashMap<Object, BufferedImage>();
    /**
     * treasureImage is scaled once to the size given on its first load; bufferedImage is the
     * off-screen frame that every layer is drawn into.
     */
    private BufferedImage treasureImage, bufferedImage;
    /**
     * True after the overload that takes an explicit shared size, and false after the other one.
     */
    private boolean useScaleFactor = false;

    /**
     * The OS scale factor is fetched here once rather than on each paint.
     */
    public ColoredLabyrinthComponent() {
        this.osScaleFactor = ImageRenderer.getOsScaleFactor();
    }

    /**
     * Use this to update the current main class internal state.
     *
     * @param caldeLixMetaData The CaldeLixMetaData that contains neccesary labyrinth info
     * @param sharedWindowWidth Platform independent width (Apple high dpi...)
     * @param sharedWindowHeight Platform independent height
     * @param playerPositionMap Map that stores the positions of all players
     * @param currentPlayerNumber The player number of the player that views the window
     * @param timeout The timeout of the game. Can be 0 for infinite game.
     * @param treasureList The treasure list with all treasures to render
     * @param wayToGoal The archived way
     * @param activePlayerEffectList The list with all activePlayerEffects
     */
    public void setRenderData(CaldeLixMetaData caldeLixMetaData,int sharedWindowWidth, int sharedWindowHeight,
                              HashMap<Integer, Point> playerPositionMap,
                              int currentPlayerNumber, long timeout, ArrayList<Treasure> treasureList,
                              ArrayList<Way> wayToGoal, ArrayList<PlayerEffect> activePlayerEffectList) {
        // References are stored as given, so a later change to these maps or lists by the caller
        // shows up in the next paint.
        this.caldeLixMetaData = caldeLixMetaData;
        this.sharedWindowWidth = sharedWindowWidth;
        this.sharedWindowHeight = sharedWindowHeight;
        this.playerPositionMap = playerPositionMap;
        this.currentPlayerNumber = currentPlayerNumber;
        this.timeout = timeout;
        this.treasureList = treasureList;
        this.wayToGoal = wayToGoal;
        this.activePlayerEffectList = activePlayerEffectList;
        // The explicit shared size is in platform-independent units, so paintComponent multiplies
        // the component size by osScaleFactor before comparing the two.
        useScaleFactor = true;

        // The frame buffer is reallocated only when the requested size differs from the current
        // buffer, so repeated calls with the same size reuse one image.
        if(bufferedImage == null || bufferedImage.getWidth() != sharedWindowWidth || bufferedImage.getHeight() != sharedWindowHeight) {
            bufferedImage = new BufferedImage(sharedWindowWidth, sharedWindowHeight, BufferedImage.TYPE_INT_ARGB);
        }
    }

    /**
     * Use this to update the current main class internal state.
     *
     * @param caldeLixMetaData The CaldeLixMetaData that contains neccesary labyrinth info
     * @param playerPositionMap Map that stores the positions of all players
     * @param currentPlayerNumber The player number of the player that views the window
     * @param timeout The timeout of the game. Can be 0 for infinite game.
     * @param treasureList The treasure list with all treasures to render
     * @param wayToGoal The archived way
     * @param activePlayerEffectList The list with all activePlayerEffects
     */
    public void setRenderData(CaldeLixMetaData caldeLixMetaData,
                              HashMap<Integer, Point> playerPositionMap,
                              int currentPlayerNumber, long timeout, ArrayList<Treasure> treasureList,
                              ArrayList<Way> wayToGoal, ArrayList<PlayerEffect> activePlayerEffectList) {
        // Unlike the other overload, this one leaves sharedWindowWidth and sharedWindowHeight
        // unchanged: they keep an earlier explicit value, or stay 0 until ensureSizeIsSet copies
        // the component size.
        this.caldeLixMetaData = caldeLixMetaData;
        this.playerPositionMap = playerPositionMap;
        this.currentPlayerNumber = currentPlayerNumber;
        this.timeout = timeout;
        this.treasureList = treasureList;
        this.wayToGoal = wayToGoal;
        this.activePlayerEffectList = activePlayerEffectList;
        // Turning the OS factor off here means the component size in pixels is compared directly
        // with the shared size.
        useScaleFactor = false;
        // If both sizes are still 0 and the component has no size yet, no buffer is made at this
        // point.
        ensureSizeIsSet();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The buffer must exist before createGraphics below, which needs a nonzero shared size or
        // component size at paint time.
        ensureSizeIsSet();
        Graphics2D graphics2D = bufferedImage.createGraphics();
        graphics2D.setColor(Color.BLACK);
        // Clears the previous frame to black, because the buffer is reused between paints.
        graphics2D.fillRect(0, 0, sharedWindowWidth, sharedWindowHeight);
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.setRenderingHints(rh);

        //Draw Labyrinth
        BufferedImage labyrinthImage = getLabyrinthImage(caldeLixMetaData);
        // The current player is always drawn at this centre point. A world point (x, y) maps to
        // the screen point (widthHalf + x - currentX, heightHalf + y - currentY).
        int widthHalf = sharedWindowWidth/2, heightHalf = sharedWindowHeight/2;

        // Throws if the map has no entry for the viewing player.
        int currentX = playerPositionMap.get(currentPlayerNumber).getxPosition();
        int currentY = playerPositionMap.get(currentPlayerNumber).getyPosition();
        //Crop labyrinth to player position
        int leftStart = currentX - widthHalf;
        int topStart = currentY - heightHalf;
        int labyrinthPartWidthStart = 0, labyrinthPartHeightStart = 0;
        // Crops when the view's left or top edge lies inside the labyrinth. Example with an
        // 800x600 window and the player at (1000, 200): leftStart = 600 and topStart = -100, so
        // the subimage starts at (600, 0), and below startX = 0 and startY = 100, which puts the
        // labyrinth's top row 100 pixels down the window.
        if(leftStart > 0 || topStart > 0) {
            labyrinthPartWidthStart = Math.max(0, leftStart);
            labyrinthPartHeightStart = Math.max(0, topStart);

            //Use a subimage:
            labyrinthImage = labyrinthImage.getSubimage(labyrinthPartWidthStart, labyrinthPartHeightStart,
                    Math.min(sharedWindowWidth, labyrinthImage.getWidth() - labyrinthPartWidthStart),
                    Math.min(sharedWindowHeight, labyrinthImage.getHeight() - labyrinthPartHeightStart));
        }

        // When the view starts before the labyrinth edge on an axis, the labyrinth is shifted
        // right or down by that overhang. Otherwise the cropped subimage already starts at the
        // view's edge.
        int startX = labyrinthPartWidthStart > 0 ? 0 : -leftStart;
        int startY = labyrinthPartHeightStart > 0 ? 0 : -topStart;

        graphics2D.drawImage(labyrinthImage, startX, startY, null);

        // Marker sizes grow with the metadata scale factor, so they match the labyrinth's line
        // width, which is also built from that factor.
        int scaleFactor = caldeLixMetaData.getScaleFactor();
        int sizeOfOuterCircle = Field.courserOuterSize*scaleFactor;
        int sizeOfInnerCircle = Field.courserInnerSize*scaleFactor;
        // Way dots use radius scaleFactor+1, one pixel wider than the labyrinth path discs of
        // radius scaleFactor, so they stay visible on top of the path.
        int scaleFactorPlusOne = scaleFactor + 1;
        //Draw way to goal
        if(wayToGoal != null) {
            graphics2D.setColor(Color.red);
            // diffX and diffY combine the world-to-screen offset with subtracting the dot radius,
            // giving the oval's top-left corner. Example with scaleFactor 2: radius 3, so each dot
            // is 7 pixels wide and centred on its point.
            int diffX = widthHalf - currentX - scaleFactorPlusOne;
            int diffY = heightHalf - currentY - scaleFactorPlusOne;
            for(Way way : wayToGoal) {
                int counter = 0;
                for(Point point : way.getPointCollection()) {
                    // Only points at even indices of each way are drawn, which halves the number
                    // of dots.
                    if(counter % 2 == 0) {
                        int pointX = point.getxPosition() + diffX;
                        int pointY = point.getyPosition() + diffY;
                        graphics2D.fillOval(pointX, pointY, scaleFactorPlusOne*2+1, scaleFactorPlusOne*2+1);
                    }
                    counter++;
                }
            }
        }

        //Draw treasure
        if(treasureList.size() > 0) {
            // The icon size is twice the outer circle radius, but the image is loaded and scaled
            // only on the first call, so later changes of scale factor keep the first size.
            loadTreasureImage(sizeOfOuterCircle*2);

            // Loops over a clone of the list, so changes to the shared list during the loop do not
            // affect this iteration.
            for (Treasure treasure : (ArrayList<Treasure>) treasureList.clone()) {
                Point point = treasure.getPoint();
                // The icon's top-left corner is the treasure's screen position minus the outer
                // radius, which centres the icon on the treasure.
                int pointX = widthHalf + point.getxPosition() - currentX - sizeOfOuterCircle, pointY = heightHalf + point.getyPosition() - currentY - sizeOfOuterCircle;
                addPartialImage(graphics2D, treasureImage, pointX, pointY, sizeOfOuterCircle*2, sizeOfOuterCircle*2);
            }
        }

        //Draw player positions
        ArrayList<Map.Entry<Integer, Point>> mapList = getEntriesWithCurrentPlayerLast(playerPositionMap, currentPlayerNumber);

        // Other players come first and the viewing player last, so the viewer's marker is painted
        // on top when markers overlap.
        for(Map.Entry<Integer, Point> integerPointEntry : mapList) {
            int playerNumber = integerPointEntry.getKey();
            Point point = integerPointEntry.getValue();
            // pointX and pointY are the top-left corner of the outer disc, not its centre, so the
            // edge checks below compare that corner with the window bounds.
            int pointX = widthHalf + point.getxPosition() - currentX - sizeOfOuterCircle, pointY = heightHalf + point.getyPosition() - currentY - sizeOfOuterCircle;
            // Despite its name this is a diameter, 2*radius+1, which keeps the disc symmetric
            // around the centre pixel.
            int fullCircleRadius = sizeOfOuterCircle*2 + 1;
            graphics2D.setColor(ImageRenderer.getColorByPlayerNumber(playerNumber));
            graphics2D.fillOval(pointX, pointY, fullCircleRadius, fullCircleRadius);

            //Shadow if other player can also be seen.
            if(pointX < 0) {
                //left to of labyrinth
                graphics2D.setColor(ImageRenderer.getColorByPlayerNumber(playerNumber));
                // Players off-screen get a marker clamped to the window edge they lie beyond, half
                // cut off by that edge. The checks are chained with else-if, so a player off both
                // a side and the top or bottom is shown only on the left or right edge.
                graphics2D.fillOval(-sizeOfOuterCircle, LabUtils.limitInt(pointY, 0, sharedWindowHeight-1), fullCircleRadius, fullCircleRadius);
            } else if(pointX > sharedWindowWidth - 1) {
                graphics2D.setColor(ImageRenderer.getColorByPlayerNumber(playerNumber));
                graphics2D.fillOval(sharedWindowWidth - 1 - sizeOfOuterCircle, LabUtils.limitInt(pointY, 0, sharedWindowHeight-1), fullCircleRadius, fullCircleRadius);
            } else if(pointY < 0) {
                //top of labyrinth
                graphics2D.setColor(ImageRenderer.getColorByPlayerNumber(playerNumber));
                graphics2D.fillOval(LabUtils.limitInt(pointX, 0, sharedWindowWidth-1), -sizeOfOuterCircle, fullCircleRadius, fullCircleRadius);
            } else if(pointY > sharedWindowHeight - 1) {
                //bottom of labyrinth
                graphics2D.setColor(ImageRenderer.getColorByPlayerNumber(playerNumber));
                graphics2D.fillOval(LabUtils.limitInt(pointX, 0, sharedWindowWidth-1),sharedWindowHeight - 1 - sizeOfOuterCircle, fullCircleRadius, fullCircleRadius);
            }

            // Net speed effect for this player: a positive value draws a green ring, a negative
            // value a red one, and 0 draws no ring.
            int speedChange = getSpeedChange(activePlayerEffectList, playerNumber);
            // The ring width is capped at 3 steps. Example with scaleFactor 2 and speedChange -2:
            // grow = 4, so a red disc of radius inner+4 is drawn and the black dot shrinks to
            // radius inner-4.
            int circleGrowSize = Math.min(Math.abs(speedChange), 3) * scaleFactor;
            Color circleColor = speedChange > 0 ? Color.green : Color.red;

            //Draw outerPoint circle only if speedChange != 0 (green or red)
            if(circleGrowSize != 0) {
                int currentSize = sizeOfInnerCircle + circleGrowSize;
                pointX = widthHalf + point.getxPosition() - currentX - currentSize;
                pointY = heightHalf + point.getyPosition() - currentY - currentSize;
                graphics2D.setColor(circleColor);
                graphics2D.fillOval(pointX, pointY, currentSize*2+1, currentSize*2+1);
            }

            //Draw actual point
            int currentSize = sizeOfInnerCircle - circleGrowSize;
            // A yellow centre marks a player with an active INVERT effect.
            Color innerPointColor = isInvertedControl(activePlayerEffectList, playerNumber) ? Color.yellow : Color.black;
            pointX = widthHalf + point.getxPosition() - currentX - currentSize;
            pointY = heightHalf + point.getyPosition() - currentY - currentSize;
            graphics2D.setColor(innerPointColor);
            graphics2D.fillOval(pointX, pointY, currentSize*2+1, currentSize*2+1);
        }

        //Draw goal region
        int goalX = caldeLixMetaData.getGoalX(), goalY = caldeLixMetaData.getGoalY();
        // The goal is drawn only when it is within half a window plus one marker radius of the
        // viewer on both axes, so a marker that is partly visible is still drawn. It uses the
        // viewer's own colour, because the view is for that player.
        if(Math.abs(goalX -currentX) < widthHalf + sizeOfOuterCircle && Math.abs(goalY - currentY) < heightHalf + sizeOfOuterCircle) {
            int pointX = widthHalf + goalX - currentX - sizeOfOuterCircle, pointY = heightHalf + goalY - currentY - sizeOfOuterCircle;
            graphics2D.setColor(ImageRenderer.getColorByPlayerNumber(currentPlayerNumber));
            graphics2D.fillOval(pointX, pointY, sizeOfOuterCircle*2+1, sizeOfOuterCircle*2+1);
            pointX = widthHalf + goalX - currentX - sizeOfInnerCircle;
            pointY = heightHalf + goalY - currentY - sizeOfInnerCircle;
            graphics2D.setColor(Color.black);
            graphics2D.fillOval(pointX, pointY, sizeOfInnerCircle*2+1, sizeOfInnerCircle*2+1);
        }

        //Draw player names only one time (without caching, names are constantly resized)
        if(caldeLixMetaData.getPlayerNameList() != null) {
            // The counter is both the player's index in the name list and the colour index, so the
            // name at position i is drawn in the colour of player number i.
            int counter = 0;
            for(String playerName : caldeLixMetaData.getPlayerNameList()) {
                BufferedImage bufferedImage;
                int textNameWidth, textNameHeight = 24;
                // The index is appended to the cache key so that two players with the same name at
                // different positions keep separately coloured images.
                if(bufferedImageMap.containsKey(playerName + counter)) {
                    bufferedImage = bufferedImageMap.get(playerName + counter);
                    textNameWidth = bufferedImage.getWidth();
                } else {
                    JLabel playerNameLabel = new JLabel(playerName);
                    // A JLabel is used only to measure and paint the text into an image. The label
                    // is never added to a container.
                    playerNameLabel.setFont(new Font("Serif", Font.PLAIN, textNameHeight));
                    playerNameLabel.setForeground(ImageRenderer.getColorByPlayerNumber(counter));

                    textNameWidth = (int) playerNameLabel.getPreferredSize().getWidth();

                    playerNameLabel.setBounds(0, 0, textNameWidth, textNameHeight);

                    bufferedImage = new BufferedImage(textNameWidth, textNameHeight, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
                    g2D.setColor(Color.BLACK);
                    g2D.fillRect(0, 0, textNameWidth, textNameHeight);
                    playerNameLabel.paint(g2D);
                    // The image is cached, so each name is measured and rendered only once.
                    bufferedImageMap.put(playerName + counter, bufferedImage);
                }
                // Names are stacked down the left edge, one every 32 pixels (24 height plus an
                // 8-pixel gap).
                addPartialImage(graphics2D, bufferedImage, 0, (textNameHeight + 8) * counter, textNameWidth, textNameHeight);

                counter++;
            }
        }

        //Draw timeout:
        if(timeout != 0) {
            // timeout is an absolute time in epoch milliseconds, compared with the current clock.
            // Integer division truncates, so 2999 ms left shows as 2.
            int secondsLeft = (int)((timeout - new Date().getTime())/1000);
            BufferedImage bufferedImage;
            int textNameWidth, textNameHeight = 24;

            // The text changes once per second, and each distinct value gets its own cached image.
            String text = "Time left: " + secondsLeft;

            if(bufferedImageMap.containsKey(text)) {
                bufferedImage = bufferedImageMap.get(text);
                textNameWidth = bufferedImage.getWidth();
            } else {
                JLabel playerNameLabel = new JLabel(text);
                playerNameLabel.setFont(new Font("Serif", Font.PLAIN, textNameHeight));
                playerNameLabel.setForeground(Color.LIGHT_GRAY);
                textNameWidth = (int) playerNameLabel.getPreferredSize().getWidth();
                playerNameLabel.setBounds(0, 0, textNameWidth, textNameHeight);

                bufferedImage = new BufferedImage(textNameWidth, textNameHeight, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
                g2D.setColor(Color.BLACK);
                g2D.fillRect(0, 0, textNameWidth, textNameHeight);
                playerNameLabel.paint(g2D);
                bufferedImageMap.put(text, bufferedImage);
            }

            // Right-aligned with a 1-pixel margin at the top-right corner.
            addPartialImage(graphics2D, bufferedImage, sharedWindowWidth - textNameWidth - 1, 0, textNameWidth, textNameHeight);
        }

        //Draw active treasure
        String activeTreasureText = getActiveTreasureText(activePlayerEffectList, currentPlayerNumber);
        // null means the viewer has no message that is still showing.
        if(activeTreasureText != null) {
            BufferedImage bufferedImage;
            int textNameWidth, textNameHeight = 32;

            if(bufferedImageMap.containsKey(activeTreasureText)) {
                bufferedImage = bufferedImageMap.get(activeTreasureText);
                textNameWidth = bufferedImage.getWidth();
            } else {
                JLabel playerNameLabel = new JLabel(activeTreasureText);
                playerNameLabel.setFont(new Font("Serif", Font.PLAIN, textNameHeight));
                playerNameLabel.setForeground(Color.orange);
                textNameWidth = (int) playerNameLabel.getPreferredSize().getWidth();
                playerNameLabel.setBounds(0, 0, textNameWidth, textNameHeight);

                bufferedImage = new BufferedImage(textNameWidth, textNameHeight, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
                g2D.setColor(Color.BLACK);
                g2D.fillRect(0, 0, textNameWidth, textNameHeight);
                playerNameLabel.paint(g2D);
                bufferedImageMap.put(activeTreasureText, bufferedImage);
            }

            // A message wider than the window is skipped entirely rather than cropped; otherwise
            // it is centred at the top.
            if(textNameWidth < sharedWindowWidth) {
                addPartialImage(graphics2D, bufferedImage, (sharedWindowWidth - textNameWidth)/2, 0, textNameWidth, textNameHeight);
            }
        }
        // Everything drawn after this point goes to the component's own Graphics, not to the
        // off-screen buffer.
        graphics2D.dispose();

        Graphics2D graphicsDisplayLayer = (Graphics2D) g;

        //Calculate real size (Windows/Linux and Mac)
        int realWindowWidth = getWidth(), realWindowHeight = getHeight();
        //Apply the OS scale factor when the shared size was given explicitly
        if(useScaleFactor) {
            // With an explicit shared size, the component size is converted to the same scaled
            // units before the comparison below.
            realWindowWidth *= osScaleFactor;
            realWindowHeight *= osScaleFactor;
        }

        //Only perform time consuming scaling when sizes are not equal.
        boolean scale = (sharedWindowWidth != realWindowWidth || sharedWindowHeight != realWindowHeight);

        // Example: shared size 800x600 and a component of 400x300 with OS factor 2 gives 800x600,
        // so no transform is needed. A 1000x750 component without the factor scales the frame by
        // 1.25.
        if(scale) {
            AffineTransform at = new AffineTransform();
            // The component's offset in its parent is kept.
            at.translate(graphicsDisplayLayer.getTransform().getTranslateX(), graphicsDisplayLayer.getTransform().getTranslateY());
            // The new transform replaces the existing one. It keeps only the translation, so any
            // scale already on the Graphics is dropped and this ratio alone maps the frame to the
            // window.
            at.scale(((double) realWindowWidth)/sharedWindowWidth, ((double) realWindowHeight)/sharedWindowHeight);
            graphicsDisplayLayer.setTransform(at);
        }

        // The finished frame is copied in one call, so the component only ever shows complete
        // frames.
        graphicsDisplayLayer.drawImage(bufferedImage, 0, 0, null);
    }

    /**
     * Draws the image with its top-left corner at (pointX, pointY). When a coordinate is negative
     * and the image lies wholly beyond the left or top edge (offset at least the width or height),
     * it returns without drawing.
     */
    private void addPartialImage(Graphics2D graphics2D, BufferedImage outerPoint, int pointX, int pointY, int width, int height) {
        if(pointX < 0 || pointY < 0) {
            int widthStart = Math.max(0, -pointX), containedWidth = width;
            int heightStart = Math.max(0, -pointY), containedHeight = height;
            if (containedWidth - widthStart > 0 && containedHeight - heightStart > 0) {
                outerPoint.getSubimage(widthStart, heightStart, containedWidth - widthStart, containedHeight - heightStart);
            } else {
                return;
            }
        }

        graphics2D.drawImage(outerPoint, pointX, pointY, null);
    }

    /**
     * Builds the full-size labyrinth picture once for each labyrinth object from the metadata and
     * returns the cached image afterwards, so a new labyrinth object in the metadata causes a new
     * build.
     */
    private BufferedImage getLabyrinthImage(CaldeLixMetaData caldeLixMetaData) {
        if(bufferedImageMap.containsKey(caldeLixMetaData.getCaldeLix())) {
            return bufferedImageMap.get(caldeLixMetaData.getCaldeLix());
        }

        boolean[][] wayPointMatrix = caldeLixMetaData.getWayPointMatrixNonFlat();
        // The matrix is indexed [x][y], so its outer length is the width; an empty outer array
        // would throw here.
        int width = wayPointMatrix.length, height = wayPointMatrix[0].length;
        // The image size comes from the metadata's width and height, not from the matrix, so cells
        // beyond those bounds are clipped.
        BufferedImage labyrinthImage = new BufferedImage(caldeLixMetaData.getWidth(), caldeLixMetaData.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2D = (Graphics2D) labyrinthImage.getGraphics();
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.setRenderingHints(rh);
        graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics2D.setColor(Color.white);
        int scaleFactor = caldeLixMetaData.getScaleFactor();

        for(int x = 0; x < width; x++) {
            for(int y = 0; y < height; y++) {
                if(wayPointMatrix[x][y]) {
                    // Each way cell becomes a white disc centred on it. Example with scaleFactor
                    // 2: an oval at (x-2, y-2) of size 5, so neighbouring cells merge into a
                    // continuous path.
                    graphics2D.fillOval(x-scaleFactor, y-scaleFactor, scaleFactor*2+1, scaleFactor*2+1);
                }
            }
        }
        bufferedImageMap.put(caldeLixMetaData.getCaldeLix(), labyrinthImage);

        return labyrinthImage;
    }

    /**
     * Adds +1 for each SPEED_SELF effect on the player and -1 for each SLOW_SELF or SLOW_FIRST
     * effect on the player. Each SLOW_OTHERS effect aimed at a different player also counts -1 for
     * this one. Example: one SPEED_SELF on player 1 plus a SLOW_OTHERS on player 2 gives 0 for
     * player 1.
     */
    private int getSpeedChange(ArrayList<PlayerEffect> activePlayerEffectList, int currentPlayerNumber) {
        int speedChange = 0;
        for(PlayerEffect playerEffect : activePlayerEffectList) {
            if(playerEffect.getEffectedPlayerNumber() == currentPlayerNumber) {
                if(playerEffect.getTreasureType() == TreasureType.SPEED_SELF) {
                    speedChange++;
                }

                if(playerEffect.getTreasureType() == TreasureType.SLOW_SELF || playerEffect.getTreasureType() == TreasureType.SLOW_FIRST) {
                    speedChange--;
                }
            } else if(playerEffect.getTreasureType() == TreasureType.SLOW_OTHERS) {
                speedChange--;
            }
        }
        return speedChange;
    }

    /**
     * Fills an unset shared size from the component size, then makes sure the frame buffer matches
     * that size. After the first fill the shared size is never refreshed from later component
     * sizes.
     */
    private void ensureSizeIsSet() {
        if(sharedWindowWidth == 0) {
            sharedWindowWidth = getWidth();
        }
        if(sharedWindowHeight == 0) {
            sharedWindowHeight = getHeight();
        }

        // Before the component is laid out its size is 0, and creating a BufferedImage with a zero
        // dimension would throw.
        if(sharedWindowHeight == 0 || sharedWindowWidth == 0) {
            //State not set, return
            return;
        }

        if(bufferedImage == null || bufferedImage.getWidth() != sharedWindowWidth || bufferedImage.getHeight() != sharedWindowHeight) {
            bufferedImage = new BufferedImage(sharedWindowWidth, sharedWindowHeight, BufferedImage.TYPE_INT_ARGB);
        }
    }

    /**
     * Among effects picked up by the given player whose show-until time is still in the future,
     * chooses the one ending last and returns its message; returns null when there is none.
     */
    private String getActiveTreasureText(ArrayList<PlayerEffect> activePlayerEffectList, int currentPlayerNumber) {
        String latestActiveTreasureText = null;
        long latestTimestamp = 0, currentTime = new Date().getTime();
        for(PlayerEffect playerEffect : activePlayerEffectList) {
            if(playerEffect.getPickUpPlayerNumber() == currentPlayerNumber) {
                if(playerEffect.getShowUntilTime() > currentTime) {
                    // A strict comparison means that when two effects end at the same time, the
                    // one earlier in the list wins.
                    if(playerEffect.getShowUntilTime() > latestTimestamp) {
                        latestTimestamp = playerEffect.getShowUntilTime();

                        // Types without a case leave the text chosen for an earlier effect in
                        // place.
                        switch (playerEffect.getTreasureType()) {
                            case CHANGE:
                                latestActiveTreasureText = "Switch position with other player";
                                break;
                            case INVERT:
                                latestActiveTreasureText = "Inverted directions for 10 seconds";
                                break;
                            case SHOW_WAY_TO_GOAL:
                                latestActiveTreasureText = "See way to goal for 5 seconds";
                                break;
                            case SLOW_OTHERS:
                                latestActiveTreasureText = "Slow others for 15 seconds";
                                break;
                            case SLOW_FIRST:
                                latestActiveTreasureText = "Slow player that's nearest to goal for 30 seconds";
                                break;
                            case SLOW_SELF:
                                latestActiveTreasureText = "Slow yourself for 30 seconds";
                                break;
                            case SPEED_SELF:
                                latestActiveTreasureText = "Speed up yourself for 30 seconds";
                                break;
                        }
                    }
                }
            }
        }
        return latestActiveTreasureText;
    }

    /**
     * True as soon as any INVERT effect targets the player, however many there are.
     */
    private boolean isInvertedControl(ArrayList<PlayerEffect> activePlayerEffectList, int currentPlayerNumber) {
        for(PlayerEffect playerEffect : activePlayerEffectList) {
            if(playerEffect.getEffectedPlayerNumber() == currentPlayerNumber && playerEffect.getTreasureType() == TreasureType.INVERT) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter is the full icon edge length in pixels, not a radius, since the caller passes
     * twice the outer radius.
     */
    private void loadTreasureImage(int sizeOfOuterCircle) {
        if(treasureImage == null) {
            // Resolved from the classpath root through ImageRenderer's class loader.
            URL treasureUrl = ImageRenderer.class.getResource("/resources/treasure.png");
            BufferedImage bufferedImage = null;
            try {
                bufferedImage = ImageIO.read(treasureUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(bufferedImage != null) {
                AffineTransform at = new AffineTransform();
                // Scales width and height separately, so a non-square source is stretched to a
                // square of the requested size.
                at.scale(((double)sizeOfOuterCircle)/bufferedImage.getWidth(), ((double)sizeOfOuterCircle)/bufferedImage.getHeight());
                AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
                // Since treasureImage is still null here, filter creates the destination image
                // itself.
                treasureImage = scaleOp.filter(bufferedImage, treasureImage);
            }
        }
    }

    /**
     * Other players keep the HashMap's iteration order, which is unspecified, and the viewing
     * player's entry is appended last.
     */
    private ArrayList<Map.Entry<Integer, Point>> getEntriesWithCurrentPlayerLast(HashMap<Integer, Point> playerPositionMap, int currentPlayerNumber) {
        ArrayList<Map.Entry<Integer, Point>> mapList = new ArrayList<Map.Entry<Integer, Point>>();
        Map.Entry<Integer, Point> lastAdded = null;
        for(Map.Entry<Integer, Point> integerPointEntry : playerPositionMap.entrySet()) {
            int playerNumber = integerPointEntry.getKey();
            if(currentPlayerNumber != playerNumber) {
                mapList.add(integerPointEntry);
            } else {
                lastAdded = integerPointEntry;
            }
        }

        // When the viewer has no entry, the list holds only the other players.
        if(lastAdded != null) {
            mapList.add(lastAdded);
        }

        return mapList;
    }
}
