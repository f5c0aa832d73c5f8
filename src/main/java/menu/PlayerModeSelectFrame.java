/*
 * First menu screen. Four buttons pick the player mode through GameController.selectPlayerMode,
 * and five check boxes write GameSettings flags in their action listeners. Keys 1 to 4 choose a
 * mode; F, E, T, G and S click the matching box through doClick, so the keyboard runs the same
 * action as the mouse. Escape closes the window. Key shortcuts defer the mode switch to the event
 * queue, while button clicks switch at once.
 */
package menu;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import navigationView.JElementFactory;

public class PlayerModeSelectFrame implements RenderableFrame, KeyListener {
    private BaseJFrameWrapper baseJFrameWrapper;
    private GameController gameController;
    /**
     * Kept as fields so keyPressed can click them; they are null until render runs.
     */
    private JCheckBox fullScreenBox;
    private JCheckBox easyModeBox;
    private JCheckBox treasureModeBox;
    private JCheckBox guidedModeBox;
    private JCheckBox networkSplitscreenBox;

    /**
     * @param gameController gameController of this game.
     * First screen: selects the player mode and holds the settings.
     * */
    public PlayerModeSelectFrame(GameController gameController) {
        this.gameController = gameController;
        this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
    }

    @Override
    public void render() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        double height = screenSize.getHeight();
        GameSettings gameSettings = gameController.getGameSettings();

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Each mode button is a third of the screen width by a twelfth of its height, e.g. 640×90
        // on 1920×1080.
        JButton singleButton = createModeButton("[1] single player", PlayerMode.SINGLE, width, height);
        JButton splitScreenButton = createModeButton("[2] split screen", PlayerMode.SPLITSCREEN, width, height);
        JButton networkButton = createModeButton("[3] network (LAN)", PlayerMode.NETWORK, width, height);
        JButton onlineButton = createModeButton("[4] online", PlayerMode.ONLINE, width, height);

        JButton backButton = JElementFactory.createButton("[ESC] Quit");
        backButton.setPreferredSize(new Dimension((int) width / 6, (int) height / 16));
        // The Quit button closes the wrapper window directly.
        backButton.addActionListener(evt -> baseJFrameWrapper.close());

        // Fullscreen, easy and treasure mode are stored; guided navigation and network split screen
        // last for this session only.
        fullScreenBox = createCheckBox("[F] fullscreen", gameSettings.isUseFullScreen());
        // The choice is stored before the window switches fullscreen on or off.
        fullScreenBox.addActionListener(evt -> {
            gameSettings.setUseFullScreen(fullScreenBox.isSelected());
            gameController.storeSettings();
            baseJFrameWrapper.setFullScreen(fullScreenBox.isSelected());
        });
        easyModeBox = createCheckBox("[E] easy mode", gameSettings.isEasyMode());
        easyModeBox.addActionListener(evt -> {
            gameSettings.setEasyMode(easyModeBox.isSelected());
            gameController.storeSettings();
        });
        treasureModeBox = createCheckBox("[T] treasure mode", gameSettings.isTreasureMode());
        treasureModeBox.addActionListener(evt -> {
            gameSettings.setTreasureMode(treasureModeBox.isSelected());
            gameController.storeSettings();
        });
        guidedModeBox = createCheckBox("[G] guided navigation", gameSettings.isGuidedMode());
        // Changes to guided navigation and network split screen are not passed to storeSettings.
        guidedModeBox.addActionListener(evt -> gameSettings.setGuidedMode(guidedModeBox.isSelected()));
        networkSplitscreenBox = createCheckBox("[S] split screen in network games", gameSettings.isPreferNetworkSplitscreen());
        networkSplitscreenBox.addActionListener(evt -> gameSettings.setPreferNetworkSplitscreen(networkSplitscreenBox.isSelected()));

        JPanel settingsPanel = JElementFactory.createPanel();
        settingsPanel.add(fullScreenBox);
        settingsPanel.add(easyModeBox);
        settingsPanel.add(treasureModeBox);
        settingsPanel.add(guidedModeBox);
        settingsPanel.add(networkSplitscreenBox);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets((int) height / 80, (int) width / 200, (int) height / 80, (int) width / 200);
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(singleButton, gbc);
        gbc.gridy = 1;
        panel.add(splitScreenButton, gbc);
        gbc.gridy = 2;
        panel.add(networkButton, gbc);
        gbc.gridy = 3;
        panel.add(onlineButton, gbc);
        gbc.gridy = 4;
        panel.add(settingsPanel, gbc);

        gbc.gridy = 5;
        gbc.insets = new Insets((int) height / 40, (int) width / 200, (int) height / 40, (int) width / 200);
        panel.add(backButton, gbc);
        baseJFrameWrapper.updateJFrameForMenu(panel, this);
        // Focus goes to the window so the shortcut keys reach this listener.
        baseJFrameWrapper.requestFocus();
    }

    private JButton createModeButton(String text, PlayerMode playerMode, double width, double height) {
        JButton button = JElementFactory.createButton(text);
        button.setPreferredSize(new Dimension((int) width / 3, (int) height / 12));
        // A click selects the mode at once; keys use selectPlayerModeLater instead.
        button.addActionListener(evt -> gameController.selectPlayerMode(playerMode));
        // A focused button receives the keys, so it forwards them to keyPressed.
        button.addKeyListener(this);
        return button;
    }

    private JCheckBox createCheckBox(String text, boolean selected) {
        JCheckBox checkBox = new JCheckBox(text, selected);
        // White text on a non-opaque box, so the panel behind shows through.
        checkBox.setForeground(Color.white);
        checkBox.setOpaque(false);
        checkBox.addKeyListener(this);
        return checkBox;
    }

    /**
     * The next screen may focus a name field; it is shown after the typed digit was delivered
     * here, so the digit does not land in that field.
     */
    private void selectPlayerModeLater(PlayerMode playerMode) {
        SwingUtilities.invokeLater(() -> gameController.selectPlayerMode(playerMode));
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Keys not listed here are ignored.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_1:
                selectPlayerModeLater(PlayerMode.SINGLE);
                break;
            case KeyEvent.VK_2:
                selectPlayerModeLater(PlayerMode.SPLITSCREEN);
                break;
            case KeyEvent.VK_3:
                selectPlayerModeLater(PlayerMode.NETWORK);
                break;
            case KeyEvent.VK_4:
                selectPlayerModeLater(PlayerMode.ONLINE);
                break;
            case KeyEvent.VK_F:
                // doClick toggles the box and fires its action listeners, so a key press saves the
                // setting and switches the display just as a click does.
                fullScreenBox.doClick();
                break;
            case KeyEvent.VK_E:
                easyModeBox.doClick();
                break;
            case KeyEvent.VK_T:
                treasureModeBox.doClick();
                break;
            case KeyEvent.VK_G:
                guidedModeBox.doClick();
                break;
            case KeyEvent.VK_S:
                networkSplitscreenBox.doClick();
                break;
            case KeyEvent.VK_ESCAPE:
                // Escape quits at once, with no confirmation.
                baseJFrameWrapper.close();
                break;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
