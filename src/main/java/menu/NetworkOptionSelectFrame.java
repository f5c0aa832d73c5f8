/*
 * Shows the screen where the player types a name and chooses to host or join a network game.
 * render builds the name field and three buttons, then passes the panel and this listener to the
 * frame wrapper. Button clicks and the 1, 2, Enter and Escape keys lead to selectHostGame,
 * selectJoinGame or goBack. Both selections read the name through readPlayerName and reach the
 * GameController only when the name is usable.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import navigationView.JElementFactory;

public class NetworkOptionSelectFrame implements RenderableFrame, KeyListener{
    private BaseJFrameWrapper baseJFrameWrapper;
    private GameController gameController;
    /**
     * Recreated on each render. The selections and key handling read it, so they rely on render
     * having run.
     */
    private JTextField playerNameInput;

    /**
     * @param gameController gameController of this game.
     * Frame for selecting network mode (host or join).
     * */
    public NetworkOptionSelectFrame(GameController gameController) {
        this.gameController = gameController;
        this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
    }

    @Override
    public void render() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        double height = screenSize.getHeight();

        JPanel panel = new JPanel();

        panel.setLayout(new GridBagLayout());

        // Shown when no name is stored. The same placeholder text later decides whether the field
        // takes focus.
        String playerName = "unknown";
        if(gameController.getGameSettings().getPlayerName() != null){
            playerName = gameController.getGameSettings().getPlayerName();
        }

        playerNameInput = new JTextField(playerName);
        JLabel playerNameLabel = JElementFactory.createLabel("Name");

        JButton hostGameButton = JElementFactory.createButton("[1] host game");

        JButton joinGameButton = JElementFactory.createButton("[2] join game");

        JButton backButton = JElementFactory.createButton("[ESC] Back");

        hostGameButton.setPreferredSize(new Dimension((int) width / 3, (int) height / 8));
        joinGameButton.setPreferredSize(new Dimension((int) width / 3, (int) height / 8));
        backButton.setPreferredSize(new Dimension((int) width / 6, (int) height / 16));

        hostGameButton.addActionListener(evt -> selectHostGame());
        joinGameButton.addActionListener(evt -> selectJoinGame());
        backButton.addActionListener(evt -> goBack());

        JPanel dimensionSelectPanel = JElementFactory.createPanel();
        dimensionSelectPanel.setLayout(new GridBagLayout());
        // The name row has a fixed height of 30 pixels and a third of the screen width.
        dimensionSelectPanel.setPreferredSize(new Dimension((int) width / 3, 30));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        dimensionSelectPanel.add(playerNameLabel, gbc);

        // Gap before the field is width/100 and extra inner width is width/50, e.g. 19 and 38
        // pixels at 1920 wide.
        gbc.insets = new Insets(0, (int) width/100, 0, 0);
        gbc.ipadx = (int) width/50;
        gbc.gridx = 1;
        dimensionSelectPanel.add(playerNameInput, gbc);

        // Fresh constraints so the field's ipadx and zero insets do not carry over to the main
        // panel.
        gbc = new GridBagConstraints();
        gbc.insets = new Insets((int) height / 40, (int) width / 200, (int) height / 40, (int) width / 200);
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(dimensionSelectPanel, gbc);

        gbc.gridy = 1;
        panel.add(hostGameButton, gbc);

        gbc.gridy = 2;
        panel.add(joinGameButton, gbc);

        gbc.gridy = 3;

        // Larger vertical spacing before the back button, height/20 (54 pixels at 1080).
        gbc.insets = new Insets((int) height / 20, (int) width / 200, (int) height / 20, (int) width / 200);
        panel.add(backButton, gbc);
        baseJFrameWrapper.updateJFrameForMenu(panel, this);

        // Key presses made while typing in the field also reach keyPressed, which is why the 1 and
        // 2 shortcuts there check focus.
        playerNameInput.addKeyListener(this);
        // The placeholder is focused and selected, so typing replaces it. This also happens when
        // the stored name is literally "unknown".
        if(playerName.equals("unknown")){
            playerNameInput.requestFocus();
            playerNameInput.selectAll();
        }




    }

    /**
     * Select host game.
     * */
    public void selectHostGame(){
        String playerName = readPlayerName(playerNameInput);
        // A rejected name does nothing, and the screen stays open for another try.
        if(playerName == null) return;
        gameController.selectHostGame(playerName);
    }

    /**
     * Select join game.
     * */
    public void selectJoinGame(){
        String playerName = readPlayerName(playerNameInput);
        if(playerName == null) return;
        gameController.selectJoinGame(playerName);
    }

    /**
     * The name rule of every menu screen: names are cut to 30 characters, then names made only of
     * spaces, or empty, give null and nothing happens.
     * */
    static String readPlayerName(JTextField nameInput){
        String playerName = nameInput.getText();
        // Cut before the blank check. For example, 30 spaces followed by "x" become 30 spaces and
        // then give null.
        if(playerName.length() > 30){
            playerName =  playerName.substring(0,30);
        }
        // Only spaces are removed for the test and the returned name is not trimmed, so " Bob "
        // comes back with its spaces.
        if(playerName.replace(" ", "").length() == 0) return null;
        return playerName;
    }

    /**
     * Return to player mode selection.
     * */
    public void goBack(){
        gameController.goBackToPlayerModeSelect();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        //in case no input field is selected and 1 or 2 is pressed, host or join game
        if (e.getKeyCode() == KeyEvent.VK_1 && !playerNameInput.hasFocus()) {
            selectHostGame();
        }
        else if (e.getKeyCode() == KeyEvent.VK_2 && !playerNameInput.hasFocus()){
            selectJoinGame();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ENTER && playerNameInput.hasFocus()){
            playerNameInput.transferFocus();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE){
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
