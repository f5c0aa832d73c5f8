/*
 * Tests the game coordinator over real sockets. Score messages count only with the configured
 * secret and then show up in both the score board reply and the high-score file. A lobby whose
 * guest never answers the start is closed. The listener turns a createLobby line into a game mode
 * and two flags. The first two tests stop the coordinator in a finally block, so a failed
 * assertion does not leave it running.
 */
package gameServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import game.utils.IniFileParser;

import gameServer.ClientSide.LobbyUpdateRecord;

import java.io.EOFException;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import menu.GameMode;
import network.ReadWriteHelper;
import testsupport.Ui;

class GameCoordinatorListenerTest {

    @BeforeEach
    void serverConfiguration() {
        IniFileParser.initializeIniFile(false);
        // Each test starts without high scores, so the file holds only what the test sends.
        new File("highscore.txt").delete();
    }

    @Test
    void scoreWithTheSecretLandsInHighScoresAndAWrongSecretChangesNothing() throws Exception {
        GameCoordinator gameCoordinator = new GameCoordinator();
        Socket socket = Ui.startCoordinator(gameCoordinator);
        try {
            // The coordinator greets every connection with the lobby list and the high scores.
            ReadWriteHelper.readSocketObject(socket);
            String secret = IniFileParser.getInstance().getOfflineScoreSecret();
            // Messages have the form command;secret;name;score, and this first one carries a
            // prefixed secret, so it must be rejected. The test relies on the three messages being
            // handled in the order sent.
            ReadWriteHelper.writeSocketMessage(socket, "sendScore;wrong" + secret + ";Mia;900");
            ReadWriteHelper.writeSocketMessage(socket, "sendScore;" + secret + ";Zoe;500");
            ReadWriteHelper.writeSocketMessage(socket, "getScoreBoard;");
            LobbyUpdateRecord record = ReadWriteHelper.readSocketObject(socket).getLobbyUpdateRecord();

            assertEquals("[Zoe: 500]", record.getScoreBoardRecordList().toString());
            assertEquals(List.of("Zoe: 500"), Files.readAllLines(new File("highscore.txt").toPath()));
        } finally {
            socket.close();
            gameCoordinator.stopServer();
        }
    }

    @Test
    void lobbyWhosePlayersAreNotReadyInTimeIsClosed() throws Exception {
        GameCoordinator gameCoordinator = new GameCoordinator();
        Socket host = Ui.startCoordinator(gameCoordinator);
        // The guest connects straight to port 1357, where the coordinator started above greets it.
        try (Socket guest = new Socket("127.0.0.1", 1357)) {
            ReadWriteHelper.readSocketObject(host);
            ReadWriteHelper.readSocketObject(guest);
            ReadWriteHelper.writeSocketMessage(host, "createLobby;Anna");
            ReadWriteHelper.readSocketObject(guest);
            ReadWriteHelper.writeSocketMessage(guest, "joinLobby;0;Ben");
            // The guest joins lobby 0, which the host just created, and is told it is player 1,
            // the one after the host.
            assertTrue(ReadWriteHelper.readSocketMessage(guest).startsWith("joinLobbySuccess;1;"));
            ReadWriteHelper.readSocketMessage(host);

            // The host starts; the guest never answers the start.
            ReadWriteHelper.writeSocketMessage(host, "startGame;");
            assertEquals("startGame;", ReadWriteHelper.readSocketMessage(host));
            // A read that gets no data for 30 s throws SocketTimeoutException rather than
            // EOFException. So a lobby that is never closed fails the test instead of hanging it.
            host.setSoTimeout(30000);
            assertThrows(EOFException.class, () -> ReadWriteHelper.readSocketMessage(host));

            try (Socket newcomer = new Socket("127.0.0.1", 1357)) {
                LobbyUpdateRecord record = ReadWriteHelper.readSocketObject(newcomer).getLobbyUpdateRecord();
                assertTrue(record.getLobbyListEntryList().isEmpty());
            }
        } finally {
            host.close();
            gameCoordinator.stopServer();
        }
    }

    @Test
    void createLobbyReadsBackTheSerializedGameModeAndFlags() throws Exception {
        BlockingQueue<Object[]> created = new ArrayBlockingQueue<>(3);
        // Records the parsed arguments instead of creating a lobby, so the test sees exactly what
        // the listener passed on.
        GameCoordinator gameCoordinator = new GameCoordinator() {
            @Override
            public void createLobby(Client client, GameMode gameMode, boolean easyMode, boolean treasureMode) {
                created.add(new Object[]{gameMode, easyMode, treasureMode});
            }
        };
        try (ServerSocket serverSocket = new ServerSocket(0);
             Socket socket = new Socket("127.0.0.1", serverSocket.getLocalPort())) {
            // Port 0 gives a free ephemeral port. The accepted end becomes client 1, and the
            // listener thread reads its messages and calls the coordinator.
            new GameCoordinatorListener(new Client(serverSocket.accept(), 1), gameCoordinator).start();

            GameMode[] gameModes = {new GameMode(500, 400, "Go"), new GameMode(900, 700, null), new GameMode()};
            for (GameMode gameMode : gameModes) {
                // The trailing 1 and 0 must arrive as easyMode true and treasureMode false.
                ReadWriteHelper.writeSocketMessage(socket, "createLobby;Anna;" + gameMode.getCustomSerializedString() + ";1;0");
                // poll returns null if nothing is queued within 10 s, and the next line then
                // fails.
                Object[] lobby = created.poll(10, TimeUnit.SECONDS);
                assertEquals(gameMode, lobby[0]);
                assertTrue((Boolean) lobby[1]);
                assertFalse((Boolean) lobby[2]);
            }
            assertTrue(gameModes[2].isBestOfTenMode());
        }
    }
}
