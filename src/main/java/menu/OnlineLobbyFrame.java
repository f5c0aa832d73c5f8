/*
 * Online menu listing the game coordinator's open lobbies and high scores, with a name field and
 * actions to create, join or leave. A listener thread pushes lists through updateLobby, which
 * stores them in the coordinator state and connection and refreshes the Swing models on the event
 * thread. updateLobbyListIfNotSet fills the list from a kept copy only until the first push
 * arrives. joinLobby sends a request on the coordinator socket, and the acceptance arrives through
 * enterSelectedLobby, which builds a Connection and LobbyFrame and switches screens. The volatile
 * isShown flag tells other threads whether this screen is current.
 */
package menu;

import game.utils.LogHandler;

import gameServer.ClientSide.GameCoordinatorConnection;
import gameServer.ClientSide.LobbyListEntry;
import gameServer.ClientSide.LobbyUpdateRecord;
import gameServer.ScoreBoard.ScoreBoardRecord;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import navigationView.JElementFactory;

import network.Connection;
import network.ReadWriteHelper;

public class OnlineLobbyFrame implements RenderableFrame, KeyListener {
    private BaseJFrameWrapper baseJFrameWrapper;
    private GameController gameController;
    private GameCoordinatorConnection gameCoordinatorConnection;
    private JTextField playerNameInput;
    /**
     * Created once per frame, not per render, so entries and selection survive re-rendering and
     * listener-thread updates reach the same model.
     */
    private DefaultListModel<LobbyListEntry> lobbyListModel = new DefaultListModel<>();
    private JList<LobbyListEntry> lobbyList = new JList<>(lobbyListModel);
    private DefaultListModel<String> scoreBoardModel;
    /**
     * Written in updateLobby on the listener thread and read in updateLobbyListIfNotSet, hence
     * volatile for visibility across threads.
     */
    private volatile boolean hasLobbyUpdate = false;
    /**
     * Set true in render and false by createLobby, enterSelectedLobby and goBack before they leave
     * this screen.
     */
    private volatile boolean isShown = false;

    /**
     * @param gameController gameController of this game.
     * @param gameCoordinatorConnection the open connection to the game coordinator.
     * Frame listing the coordinator's open lobbies and high scores.
     * */
    public OnlineLobbyFrame(GameController gameController, GameCoordinatorConnection gameCoordinatorConnection) {
        this.gameController = gameController;
        this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
        this.gameCoordinatorConnection = gameCoordinatorConnection;
        // The high scores live in the controller, so a lobby frame shown again starts filled.
        if (gameController.getScoreBoardModel() == null) {
            gameController.setScoreBoardModel(new DefaultListModel<>());
        }
        this.scoreBoardModel = gameController.getScoreBoardModel();
    }

    @Override
    public void render() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        double height = screenSize.getHeight();

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JPanel namePanel = JElementFactory.createPanel();
        // A new name field is built on each render, prefilled with the stored name.
        playerNameInput = new JTextField(gameController.getGameSettings().getPlayerName(), 15);
        namePanel.add(JElementFactory.createLabel("Name"));
        namePanel.add(playerNameInput);

        JPanel listPanel = JElementFactory.createPanel();
        // The lobby JList is reused, while the high-score JList is new on each render but shows
        // the shared model.
        JPanel lobbyPanel = createListPanel("Open lobbies", lobbyList, width, height);
        JPanel scorePanel = createListPanel("High scores", new JList<>(scoreBoardModel), width, height);
        listPanel.add(lobbyPanel);
        listPanel.add(scorePanel);

        JButton createButton = JElementFactory.createButton("[1] create lobby");
        JButton joinButton = JElementFactory.createButton("[2] join selected lobby");
        JButton backButton = JElementFactory.createButton("[ESC] Back");
        createButton.setPreferredSize(new Dimension((int) width / 3, (int) height / 12));
        joinButton.setPreferredSize(new Dimension((int) width / 3, (int) height / 12));
        backButton.setPreferredSize(new Dimension((int) width / 6, (int) height / 16));
        createButton.addActionListener(evt -> createLobby());
        joinButton.addActionListener(evt -> joinLobby());
        backButton.addActionListener(evt -> goBack());

        GridBagConstraints gbc = new GridBagConstraints();
        // Smaller gaps (height/80) than the other menus, to fit the extra rows.
        gbc.insets = new Insets((int) height / 80, (int) width / 200, (int) height / 80, (int) width / 200);
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(namePanel, gbc);
        gbc.gridy = 1;
        panel.add(listPanel, gbc);
        gbc.gridy = 2;
        panel.add(createButton, gbc);
        gbc.gridy = 3;
        panel.add(joinButton, gbc);
        gbc.gridy = 4;
        gbc.insets = new Insets((int) height / 40, (int) width / 200, (int) height / 40, (int) width / 200);
        panel.add(backButton, gbc);

        // Marked as shown before the panel is installed.
        isShown = true;
        baseJFrameWrapper.updateJFrameForMenu(panel, this);
        playerNameInput.addKeyListener(this);
        lobbyList.addKeyListener(this);
        createButton.addKeyListener(this);
        joinButton.addKeyListener(this);
        // Same as NetworkOptionSelectFrame: a new player can type over the default name at once.
        if (playerNameInput.getText().equals("unknown")) {
            playerNameInput.requestFocus();
            playerNameInput.selectAll();
        }
        else {
            baseJFrameWrapper.requestFocus();
        }
    }

    private JPanel createListPanel(String title, JList<?> list, double width, double height) {
        JPanel listPanel = JElementFactory.createPanel();
        listPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        listPanel.add(JElementFactory.createLabel(title), gbc);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension((int) width / 5, (int) height / 4));
        gbc.gridy = 1;
        listPanel.add(scrollPane, gbc);
        return listPanel;
    }

    /**
     * The name rules of NetworkOptionSelectFrame; a blank name gives null.
     */
    private String applyPlayerName() {
        // The name is set in GameSettings but not stored with storeSettings here.
        String playerName = NetworkOptionSelectFrame.readPlayerName(playerNameInput);
        if (playerName != null) {
            gameController.getGameSettings().setPlayerName(playerName);
        }
        return playerName;
    }

    /**
     * The chosen game mode leads through GameController.selectGameMode to a hosting lobby.
     * */
    public void createLobby() {
        if (applyPlayerName() == null) return;
        // The screen is marked as left before the game mode screen replaces it.
        isShown = false;
        new GameModeSelectFrame(gameController).render();
    }

    /**
     * Asks the coordinator to join the selected lobby; it answers with joinLobbySuccess.
     * */
    public void joinLobby() {
        LobbyListEntry lobbyListEntry = lobbyList.getSelectedValue();
        // With no lobby selected, nothing is sent and no name is applied.
        if (lobbyListEntry == null) return;
        String playerName = applyPlayerName();
        if (playerName == null) return;
        try {
            // Three ';'-separated fields; for example, lobby id 7 and the name "Ann" give
            // "joinLobby;7;Ann".
            ReadWriteHelper.writeSocketMessage(gameCoordinatorConnection.getClientSocket(),
                    "joinLobby;" + lobbyListEntry.getLobbyId() + ";" + playerName);
        }
        catch (IOException e) {
            LogHandler.notifyException(e);
            // The screen stays in place and only the dialog reports the failed write.
            showDialog("Connection error. Please connect again");
        }
    }

    /**
     * Called by the listener thread with every lobby list the coordinator sends.
     * */
    public void updateLobby(LobbyUpdateRecord lobbyUpdateRecord) {
        // Set before anything else, so a later updateLobbyListIfNotSet no longer overwrites the
        // fresh list.
        hasLobbyUpdate = true;
        ArrayList<LobbyListEntry> lobbyListEntries = lobbyUpdateRecord.getLobbyListEntryList();
        ArrayList<ScoreBoardRecord> scoreBoardRecordList = lobbyUpdateRecord.getScoreBoardRecordList();
        GameCoordinatorApplicationState gameCoordinatorApplicationState = gameController.getGameCoordinatorApplicationState();
        // The state is created after the listener starts, and may still be the one of an earlier
        // session.
        if (gameCoordinatorApplicationState != null &&
                gameCoordinatorApplicationState.getGameCoordinatorConnection() == gameCoordinatorConnection) {
            gameCoordinatorApplicationState.setLobbyList(lobbyListEntries);
        }
        // The score list goes to this frame's connection even when the state check above fails.
        gameCoordinatorConnection.setScoreBoardRecordList(scoreBoardRecordList);
        // The Swing models are changed only on the event dispatch thread; the lists captured here
        // are the ones from this update.
        SwingUtilities.invokeLater(() -> {
            showLobbyList(lobbyListEntries);
            scoreBoardModel.clear();
            for (ScoreBoardRecord scoreBoardRecord : scoreBoardRecordList) {
                // High scores are shown as their toString text.
                scoreBoardModel.addElement(scoreBoardRecord.toString());
            }
        });
    }

    private void showLobbyList(ArrayList<LobbyListEntry> lobbyListEntries) {
        // The selection is restored after the entries are replaced, matched with LobbyListEntry's
        // equals. If the selected lobby is gone, nothing stays selected.
        LobbyListEntry selectedEntry = lobbyList.getSelectedValue();
        lobbyListModel.clear();
        lobbyListModel.addAll(lobbyListEntries);
        lobbyList.setSelectedValue(selectedEntry, false);
    }

    /**
     * Shows the kept list when the coordinator has sent none to this frame yet.
     * */
    public void updateLobbyListIfNotSet(ArrayList<LobbyListEntry> lobbyListEntries) {
        if (!hasLobbyUpdate) {
            // The flag is checked on the calling thread, before the change is queued for the event
            // thread.
            SwingUtilities.invokeLater(() -> showLobbyList(lobbyListEntries));
        }
    }

    /**
     * The coordinator accepted the join: show the lobby with its players.
     * */
    public void enterSelectedLobby(String[] playerNames, int selfIndex) {
        try {
            Connection connection = new Connection(gameController.getGameCoordinatorApplicationState(), false,
                    gameController.getGameSettings().getPlayerName());
            LobbyFrame lobbyFrame = new LobbyFrame(gameController, connection);
            // The lobby listener is attached before the screen switch and before the players are
            // set, so the LobbyFrame receives the player list.
            connection.addLobbyListenerToClientConnection(lobbyFrame);
            isShown = false;
            gameController.selectJoinLobby(lobbyFrame);
            connection.getClientConnection().updatePlayers(playerNames, selfIndex);
        }
        catch (IOException e) {
            LogHandler.notifyException(e);
            // On failure this screen stays with a dialog.
            showDialog("Joining the lobby failed.");
        }
    }

    /**
     * True while this frame is the one on screen.
     * */
    public boolean isShown() {
        return isShown;
    }

    public void showDialog(String message) {
        baseJFrameWrapper.showDialog(message);
    }

    /**
     * Closes the coordinator session and returns to player mode selection.
     * */
    public void goBack() {
        isShown = false;
        // Closes the coordinator session before the player mode screen is shown.
        gameController.getGameCoordinatorApplicationState().disconnect();
        gameController.goBackToPlayerModeSelect();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Tests the focus of the name field rather than the event source, so keys from the lobby
        // list or the buttons count as shortcuts.
        boolean isTyping = playerNameInput.hasFocus();
        if (e.getKeyCode() == KeyEvent.VK_1 && !isTyping) {
            createLobby();
        }
        else if (e.getKeyCode() == KeyEvent.VK_2 && !isTyping) {
            joinLobby();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ENTER && isTyping) {
            playerNameInput.transferFocus();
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
