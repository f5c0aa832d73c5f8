/*
 * Shows the LAN join screen: a host address field with Join and Back buttons. join creates a
 * Connection for the typed address and has the controller install a LobbyFrame. It then starts the
 * client connection with the stored player name; if that start fails, this screen is rendered
 * again. Enter joins and Escape returns to network option selection, whether pressed in the field
 * or on the Join button.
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
import javax.swing.SwingUtilities;

import navigationView.JElementFactory;

import network.Connection;

public class JoinFrame implements RenderableFrame, KeyListener {
    private BaseJFrameWrapper baseJFrameWrapper;
    private GameController gameController;
    private JTextField addressInput;

    /**
     * @param gameController gameController of this game.
     * Frame for entering the address of a LAN host to join.
     * */
    public JoinFrame(GameController gameController) {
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

        JPanel addressPanel = JElementFactory.createPanel();
        // A new field is created on every render, so a failed join shows an empty address again.
        addressInput = new JTextField(15);
        addressPanel.add(JElementFactory.createLabel("Host address"));
        addressPanel.add(addressInput);

        JButton joinButton = JElementFactory.createButton("[Enter] Join");
        JButton backButton = JElementFactory.createButton("[ESC] Back");
        joinButton.setPreferredSize(new Dimension((int) width / 3, (int) height / 8));
        backButton.setPreferredSize(new Dimension((int) width / 6, (int) height / 16));
        joinButton.addActionListener(evt -> join());
        backButton.addActionListener(evt -> goBack());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets((int) height / 40, (int) width / 200, (int) height / 40, (int) width / 200);
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(addressPanel, gbc);
        gbc.gridy = 1;
        panel.add(joinButton, gbc);
        gbc.gridy = 2;
        gbc.insets = new Insets((int) height / 20, (int) width / 200, (int) height / 20, (int) width / 200);
        panel.add(backButton, gbc);

        baseJFrameWrapper.updateJFrameForMenu(panel, this);
        // Only the field and the Join button forward keys to keyPressed; the Back button reacts to
        // clicks.
        addressInput.addKeyListener(this);
        joinButton.addKeyListener(this);
        // Requested after the pending key events, so the key that opened this frame is not typed
        // into the field.
        SwingUtilities.invokeLater(addressInput::requestFocus);
    }

    /**
     * Shows the lobby before the connection starts, since the host answers at once with the
     * player list.
     * */
    public void join() {
        String address = addressInput.getText().trim();
        // Empty or whitespace-only input does nothing and shows no message.
        if (address.isEmpty()) return;
        Connection connection = new Connection(address);
        LobbyFrame lobbyFrame = new LobbyFrame(gameController, connection);
        gameController.selectJoinLobby(lobbyFrame);
        // A false result means the connection did not start. render then replaces the lobby frame
        // with this screen and a fresh empty field.
        if (!connection.startClientConnection(lobbyFrame, gameController.getGameSettings().getPlayerName())) {
            render();
        }
    }

    /**
     * Return to network mode selection.
     * */
    public void goBack() {
        new NetworkOptionSelectFrame(gameController).render();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Enter always calls join, whichever listening component has focus.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            join();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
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
