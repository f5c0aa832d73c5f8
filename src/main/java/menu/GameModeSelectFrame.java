/*
 * Builds the menu screen where the player picks a best-of-ten labyrinth or enters width, height
 * and optional wall text for a custom one. In the single and split screen modes the same screen
 * also edits the local player names. render lays out the Swing components and registers this
 * object as key listener on the buttons and fields, so digits, Enter and Escape act as shortcuts.
 * Both choices pass through applyPlayerNames, which validates and stores the names, before
 * GameController.selectGameMode receives the GameMode; custom sizes are range-checked first.
 * goBack chooses the previous screen from the player mode read at construction.
 */
package menu;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import navigationView.JElementFactory;

public class GameModeSelectFrame implements RenderableFrame, KeyListener {
    // Smallest and largest labyrinth side that the field generator fills.
    private static final int MIN_SIZE = 300;
    private static final int MAX_SIZE = 2000;

    private BaseJFrameWrapper baseJFrameWrapper;
    private GameController gameController;
    /**
     * Read once in the constructor, so this frame keeps the mode it was created with.
     */
    private PlayerMode playerMode;
    /**
     * Both name fields stay null unless render built them; applyPlayerNames skips any field that
     * is null.
     */
    private JTextField playerNameInput;
    private JTextField playerTwoNameInput;
    /**
     * Set by render; selectCustom reads them, so it works only after render has run.
     */
    private JTextField widthInput;
    private JTextField heightInput;
    private JTextField textInput;

    /**
     * @param gameController gameController of this game.
     * Frame for selecting the labyrinth: best of ten or a custom one.
     * */
    public GameModeSelectFrame(GameController gameController) {
        this.gameController = gameController;
        this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
        this.playerMode = gameController.getGameSettings().getPlayerMode();
    }

    @Override
    public void render() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        double height = screenSize.getHeight();
        GameSettings gameSettings = gameController.getGameSettings();

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        // Gaps scale with the screen: on 1920×1080 the top and bottom insets are 1080/40 = 27 px
        // and the left and right insets are 1920/200 = 9 px.
        gbc.insets = new Insets((int) height / 40, (int) width / 200, (int) height / 40, (int) width / 200);
        gbc.gridx = 0;
        gbc.gridy = 0;

        // Names are asked here only for the local modes; network modes took them before.
        if (playerMode == PlayerMode.SINGLE || playerMode == PlayerMode.SPLITSCREEN) {
            JPanel namePanel = JElementFactory.createPanel();
            playerNameInput = createTextField(gameSettings.getPlayerName(), 10);
            namePanel.add(JElementFactory.createLabel(playerMode == PlayerMode.SINGLE ? "Name" : "Player 1"));
            namePanel.add(playerNameInput);
            if (playerMode == PlayerMode.SPLITSCREEN) {
                playerTwoNameInput = createTextField(gameSettings.getPlayerTwoName(), 10);
                namePanel.add(JElementFactory.createLabel("Player 2"));
                namePanel.add(playerTwoNameInput);
            }
            panel.add(namePanel, gbc);
        }

        JButton bestOfTenButton = JElementFactory.createButton("[1] best of ten");
        // The button is a third of the screen width by a tenth of its height, e.g. 640×108 on
        // 1920×1080.
        bestOfTenButton.setPreferredSize(new Dimension((int) width / 3, (int) height / 10));
        bestOfTenButton.addActionListener(evt -> selectBestOfTen());
        // Keys go to the focused component, so each button and text field forwards them to
        // keyPressed as well.
        bestOfTenButton.addKeyListener(this);
        gbc.gridy = 1;
        panel.add(bestOfTenButton, gbc);

        JPanel customPanel = JElementFactory.createPanel();
        // The defaults equal the 800×600 size that the no-argument GameMode uses.
        widthInput = createTextField("800", 5);
        heightInput = createTextField("600", 5);
        textInput = createTextField("", 12);
        customPanel.add(JElementFactory.createLabel("Width"));
        customPanel.add(widthInput);
        customPanel.add(JElementFactory.createLabel("Height"));
        customPanel.add(heightInput);
        customPanel.add(JElementFactory.createLabel("Text (optional)"));
        customPanel.add(textInput);
        gbc.gridy = 2;
        panel.add(customPanel, gbc);

        JButton customButton = JElementFactory.createButton("[2] custom labyrinth");
        customButton.setPreferredSize(new Dimension((int) width / 3, (int) height / 10));
        customButton.addActionListener(evt -> selectCustom());
        customButton.addKeyListener(this);
        gbc.gridy = 3;
        panel.add(customButton, gbc);

        JButton backButton = JElementFactory.createButton("[ESC] Back");
        backButton.setPreferredSize(new Dimension((int) width / 6, (int) height / 16));
        backButton.addActionListener(evt -> goBack());
        gbc.gridy = 4;
        // The back button gets a larger vertical gap (height/20) than the rows above it.
        gbc.insets = new Insets((int) height / 20, (int) width / 200, (int) height / 20, (int) width / 200);
        panel.add(backButton, gbc);

        baseJFrameWrapper.updateJFrameForMenu(panel, this);

        // Same as NetworkOptionSelectFrame: a new player can type over the default name at once.
        if (playerNameInput != null && playerNameInput.getText().equals("unknown")) {
            playerNameInput.requestFocus();
            playerNameInput.selectAll();
        }
        else {
            // Otherwise focus goes to the wrapper's window, so digit shortcuts are not typed into
            // a field.
            baseJFrameWrapper.requestFocus();
        }
    }

    private JTextField createTextField(String text, int columns) {
        JTextField textField = new JTextField(text, columns);
        textField.addKeyListener(this);
        return textField;
    }

    /**
     * Takes the names of the local players and stores them; false if one is blank.
     */
    private boolean applyPlayerNames() {
        GameSettings gameSettings = gameController.getGameSettings();
        if (playerNameInput != null) {
            // readPlayerName gives null for a blank name, which aborts the selection.
            String playerName = NetworkOptionSelectFrame.readPlayerName(playerNameInput);
            if (playerName == null) return false;
            gameSettings.setPlayerName(playerName);
        }
        if (playerTwoNameInput != null) {
            String playerTwoName = NetworkOptionSelectFrame.readPlayerName(playerTwoNameInput);
            if (playerTwoName == null) return false;
            gameSettings.setPlayerTwoName(playerTwoName);
        }
        // Settings are stored only when every shown name is valid. If the second name is blank,
        // the first is already set in GameSettings but is not stored.
        gameController.storeSettings();
        return true;
    }

    public void selectBestOfTen() {
        if (!applyPlayerNames()) return;
        gameController.selectGameMode(new GameMode());
    }

    public void selectCustom() {
        int labyrinthWidth;
        int labyrinthHeight;
        try {
            // Both values are parsed in one try, so a failure in either sets both to -1. That
            // value is below MIN_SIZE and reaches the same dialog; for example, "800" and "abc"
            // give -1 and -1.
            labyrinthWidth = Integer.parseInt(widthInput.getText().trim());
            labyrinthHeight = Integer.parseInt(heightInput.getText().trim());
        }
        catch (NumberFormatException e) {
            labyrinthWidth = -1;
            labyrinthHeight = -1;
        }
        // Bounds are inclusive: 300 and 2000 pass, while 299 and 2001 show the dialog.
        if (labyrinthWidth < MIN_SIZE || labyrinthWidth > MAX_SIZE || labyrinthHeight < MIN_SIZE || labyrinthHeight > MAX_SIZE) {
            baseJFrameWrapper.showDialog("Width and height must be whole numbers from " + MIN_SIZE + " to " + MAX_SIZE + ".");
            return;
        }
        // Names are checked after the size, so a bad size shows its dialog without touching the
        // names.
        if (!applyPlayerNames()) return;
        // The text is passed untrimmed; GameMode turns an empty string into null.
        gameController.selectGameMode(new GameMode(labyrinthWidth, labyrinthHeight, textInput.getText()));
    }

    /**
     * Return to the screen the player came from.
     * */
    public void goBack() {
        // NETWORK rebuilds the LAN option screen and ONLINE returns to the online lobby. Every
        // other mode, including null, goes back to player mode selection.
        if (playerMode == PlayerMode.NETWORK) {
            new NetworkOptionSelectFrame(gameController).render();
        }
        else if (playerMode == PlayerMode.ONLINE) {
            gameController.goBackToOnlineLobby();
        }
        else {
            gameController.goBackToPlayerModeSelect();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Digits are typed into a focused text field; Enter leaves the field, which re-enables them.
        boolean isTyping = e.getComponent() instanceof JTextField;
        if (e.getKeyCode() == KeyEvent.VK_1 && !isTyping) {
            selectBestOfTen();
        }
        else if (e.getKeyCode() == KeyEvent.VK_2 && !isTyping) {
            selectCustom();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ENTER && isTyping) {
            // Moves focus to the next focusable component, so the next digit key acts as a
            // shortcut again.
            e.getComponent().transferFocus();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape is not guarded by isTyping, so it leaves the screen even from a text field.
            goBack();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
