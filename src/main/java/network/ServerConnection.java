/*
 * Runs the host side of a multiplayer session in one of two modes. In the first, it listens on a
 * ServerSocket, the host is entry 0 without a socket, and a register thread hands each new
 * connection to addClient. In the second, it wraps clients that are already connected. Lobby
 * traffic uses "cmd;args" text over TCP. Game traffic uses SerializableNetworkObject, with
 * labyrinth updates sent over UDP where possible and over TCP otherwise. playerList is shared by
 * both phases, and startGame ends the lobby phase by clearing lobbyMode.
 */
package network;

import game.ShutdownGameCoordinator;
import game.utils.LogHandler;

import gameServer.Client;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import navigationView.PickupTreasureEvent;

import network.thread.ServerClientRegisterThread;
import network.thread.ServerLobbyListenerThread;

public class ServerConnection {
	private ServerSocket serverSocket;
	private LobbyListener joinListener;
	/**
	 * Index 0 is the local host in the first mode. Player numbers are assigned from the list size
	 * when a player is added.
	 */
	private ArrayList<Player> playerList = new ArrayList<>();

	private ServerClientRegisterThread serverClientRegisterThread;
	private ArrayList<ServerLobbyListenerThread> serverLobbyListenerThreadList = new ArrayList<>();
	/**
	 * Lets disconnectPlayer find and stop the lobby listener thread of a given player.
	 */
	private HashMap<Player, ServerLobbyListenerThread> playerThreadMap = new HashMap<>();
	/**
	 * True until startGame. While it is true in the first mode, a disconnect removes the player
	 * from the list instead of only flagging it.
	 */
	private boolean lobbyMode = true;
	private boolean lastSharedTimeoutEnabled = false;
	private boolean serverMode;
	private ShutdownGameCoordinator shutdownGameCoordinator;

	/**
	 * Construct a lobby server for traditional connection.
	 * 
	 * @throws IOException
	 */
	public ServerConnection(int port, LobbyListener joinListener, String playerName) throws IOException {
		this.serverSocket = new ServerSocket(port);
		this.joinListener = joinListener;

		// The host entry is built without a socket. The send loops below skip index 0 unless
		// serverMode is set.
		Player player = new Player();
		player.setName(playerName);
		playerList.add(player);
		player.setPlayerPort(port);
		player.setPlayerNumber(0);

		serverMode = false;

		// Started last, after every field is set, because the thread receives this instance and
		// may call addClient right away.
		serverClientRegisterThread = new ServerClientRegisterThread(serverSocket, this, joinListener);
		serverClientRegisterThread.start();

	}

	/**
	 * Provide a prepared ServerConnection object to be used by the game lobby. The
	 * connection is already established.
	 */
	public ServerConnection(ArrayList<Client> gameServerClients, Client host,
			ShutdownGameCoordinator shutdownGameCoordinator) throws SocketException {
		int playerNumber = 0;
		for (Client client : gameServerClients) {
			Socket socket = client.getSocket();
			Player player = new Player(socket);
			player.setHost(host.equals(client));
			player.setName(client.getPlayerName());
			playerList.add(player);

			player.setPlayerPort(socket.getLocalPort());
			// Loopback clients get the local port plus their index, so that several local clients
			// do not share one UDP target port. For example, the third client (list size 3) gets
			// port+2.
			if (socket.getInetAddress().getHostAddress().equals("127.0.0.1")) {
				player.setPlayerPort(socket.getLocalPort() + playerList.size() - 1);
			}

			player.setPlayerNumber(playerNumber++);

			// Each player gets its own datagram socket, bound to any free local port.
			player.setDatagramClient(new DatagramSocket());
		}

		serverMode = true;
		this.shutdownGameCoordinator = shutdownGameCoordinator;
	}

	public synchronized void addClient(Socket client) throws SocketException {
		// Allows at most 12 entries including the host. With 12 players already present, 12 > 11
		// holds and the newcomer is told "disconnect;" and dropped.
		if (playerList.size() > 11) {
			try {
				ReadWriteHelper.writeSocketMessage(client, "disconnect;");
			} catch (IOException e) {
				LogHandler.notifyException(e);
			}
			return;
		}

		Player player = new Player(client);

		// The datagram socket is created before the same-IP check, which is why the rejection path
		// below closes it.
		player.setDatagramClient(new DatagramSocket());
		// Numbers follow the list size, so the host is 0 and the first client is 1.
		player.setPlayerNumber(playerList.size());

		if (client.getInetAddress().getHostAddress().equals("127.0.0.1")) {
			// Avoid equal client port number at local debug
			player.setPlayerPort(client.getLocalPort() + playerList.size());
		} else {
			// Reject second client from same IP
			for (Player currentPlayer : playerList) {
				// The null check skips the socketless host entry.
				if (currentPlayer.getClient() != null && currentPlayer.getClient().getInetAddress().getHostAddress()
						.contentEquals(client.getInetAddress().getHostAddress())) {
					try {
						ReadWriteHelper.writeSocketMessage(client, "disconnect;");
					} catch (IOException e) {
						LogHandler.notifyException(e);
					}
					player.getDatagramClient().close();
					return;
				}
			}
			player.setPlayerPort(client.getLocalPort());
		}
		playerList.add(player);

		// Each client gets its own listener thread. Registering it in both the list and the map
		// lets waitForAllLobbies poll it and disconnectPlayer stop it.
		ServerLobbyListenerThread serverLobbyListenerThread = new ServerLobbyListenerThread(player, this, joinListener);
		serverLobbyListenerThread.start();
		serverLobbyListenerThreadList.add(serverLobbyListenerThread);
		playerThreadMap.put(player, serverLobbyListenerThread);

		checkConnectedPlayers();
	}

	/** Returns the player list. */
	public ArrayList<Player> getPlayerList() {
		return playerList;
	}

	public synchronized void disconnectPlayer(Player player) {
		// Only the traditional lobby removes the entry and re-broadcasts names. In game or in
		// server mode the entry stays and is only flagged, so list indexes keep matching player
		// numbers.
		if (lobbyMode && !serverMode) {
			playerList.remove(player);
			sharePlayers(false);
			playerThreadMap.get(player).stopThread();
		}

		player.setDisconnected(true);
		if (!player.getClient().isClosed()) {
			try {
				player.getClient().close();
			} catch (IOException e) {
				LogHandler.notifyException(e);
			}
		}
		if (player.getDatagramClient() != null && !player.getDatagramClient().isClosed()) {
			player.getDatagramClient().close();
		}

		// The coordinator exists only in server mode, so only there does the last departure stop
		// the game threads.
		if (getNumberOfConnectedPlayers() == 0 && shutdownGameCoordinator != null) {
			shutdownGameCoordinator.stopThreads();
		}
	}

	/** Closes all connections and socket. */
	public void disconnect() {
		// Iterate a copy, disconnectPlayer may remove entries in lobby mode
		for (Player player : new ArrayList<>(playerList)) {
			Socket client = player.getClient();
			if (client != null && !player.isDisconnected()) {
				try {
					ReadWriteHelper.writeSocketMessage(client, "disconnect;");
				} catch (SocketException e) {
					// A SocketException flags the player only if the socket is not connected.
					// disconnectPlayer still runs in both cases.
					if (!player.getClient().isConnected()) {
						player.setDisconnected(true);
					}
				} catch (IOException e) {
					LogHandler.notifyException(e);
				}
				disconnectPlayer(player);
			}
		}

		if (serverClientRegisterThread != null) {
			serverClientRegisterThread.stopThread();
		}

		try {
			serverSocket.close();
		} catch (IOException e) {
			LogHandler.notifyException(e);
		}
	}

	/**
	 * Counts every unflagged entry, which in the first mode includes the socketless host.
	 */
	public int getNumberOfConnectedPlayers() {
		int counter = 0;
		for (Player player : playerList) {
			if (player.isDisconnected()) {
				continue;
			}
			counter++;
		}
		return counter;
	}

	public synchronized void startGame(boolean preferNetworkSplitscreen) {
		// Closed sockets are pruned first, so the start message goes only to live clients.
		checkConnectedPlayers();
		for (Player player : playerList) {
			Socket client = player.getClient();
			if (client == null) {
				continue;
			}
			// The message becomes either "startGame;" or "startGame;preferSplitscreen".
			String addition = "";
			if (preferNetworkSplitscreen) {
				addition = "preferSplitscreen";
			}
			try {
				ReadWriteHelper.writeSocketMessage(client, "startGame;" + addition);
			} catch (IOException e) {
				LogHandler.notifyException(e);
				handleClientNotRespondingInLobby(player);
			}
		}

		lobbyMode = false;

		// Stops accepting new clients once the game starts.
		if (serverClientRegisterThread != null) {
			serverClientRegisterThread.stopThread();
		}
	}

	private void handleClientNotRespondingInLobby(Player player) {
		if (joinListener != null) {
			joinListener.showMessageDialog(player.getName() + " disconnected.");
		}
		disconnectPlayer(player);
	}

	public synchronized void sharePlayers(boolean checkDisconnect) {
		if (checkDisconnect) {
			checkConnectedPlayers();
		}

		if (joinListener != null) {
			joinListener.playerNameUpdate(getPlayerNamesFromPlayerList());
		}
		String playerNamesAsString = getPlayerNamesAsString();
		// i tracks the position in playerList, counting socketless entries too. Each client
		// therefore learns its own index. For example, with host A and clients B and C, C receives
		// "playerUpdate;A;B;C;2".
		int i = -1;
		for (Player player : playerList) {
			Socket client = player.getClient();
			i++;
			if (client == null) {
				continue;
			}

			try {
				ReadWriteHelper.writeSocketMessage(client, "playerUpdate;" + playerNamesAsString + ";" + i);
			} catch (IOException e) {
				LogHandler.notifyException(e);
				handleClientNotRespondingInLobby(player);
			}
		}
	}

	private String getPlayerNamesAsString() {
		return String.join(";", getPlayerNamesFromPlayerList());
	}

	private String[] getPlayerNamesFromPlayerList() {
		// The array is sized to the whole list, and unflagged names fill it from the front.
		String[] playerNameArray = new String[playerList.size()];
		int i = 0;
		for (Player player : playerList) {
			if (player.isDisconnected()) {
				continue;
			}
			playerNameArray[i++] = player.getName();
		}
		return playerNameArray;
	}

	public synchronized void shareName(Socket client, String name) {
		for (Player player : playerList) {
			// Matches the player by socket identity, not by address.
			if (player.getClient() == client) {
				player.setName(name);
			}
		}
		sharePlayers(true);
	}

	public void updateClientsWithLabyrinths(ArrayList<UpdateRecord> updateRecordList) {
		// An empty update list sends nothing at all.
		if (updateRecordList.isEmpty()) {
			return;
		}
		for (Player player : playerList) {
			Socket client = player.getClient();
			DatagramSocket datagramClient = player.getDatagramClient();
			if (client != null && (player != playerList.get(0) || serverMode) && !player.isDisconnected()) {
				// UDP is used while the UDP flag is unset or true and the datagram socket is open;
				// otherwise the update goes over TCP.
				if ((!player.hasSetUdpWorking() || player.isUdpWorking()) && datagramClient != null
						&& !datagramClient.isClosed()) {
					try {
						if (!player.hasSetUdpWorking()) {
							// Before the first UDP send the flag is set to false. Only
							// markUdpAsWorking can set it to true again.
							player.setUdpWorking(false);
						}
						ReadWriteHelper.writeDatagramSocketObject(datagramClient,
								new SerializableNetworkObject(updateRecordList), client.getInetAddress(),
								player.getPlayerPort());
					} catch (IOException e) {
						// Closing the socket sends every later update for this player down the TCP
						// branch.
						datagramClient.close();
					}
				} else {
					try {
						ReadWriteHelper.writeSocketObject(client, new SerializableNetworkObject(updateRecordList));
					} catch (IOException e) {
						player.setDisconnected(true);
					}
				}
			}
		}
	}

	public void showVictory(HashMap<Integer, VictoryMetaData> victoryMetaDataMap) {
		ArrayList<VictoryMetaData> victoryMetaDataList = new ArrayList<>();

		// The list is built by index while the map is keyed by player number, with gaps left as
		// null. For example, map {0:a, 2:c} with three players gives [a, null, c].
		for (int i = 0; i < playerList.size(); i++) {
			victoryMetaDataList.add(victoryMetaDataMap.getOrDefault(i, null));
		}
		for (Player player : playerList) {
			Socket client = player.getClient();
			if (client != null && (player != playerList.get(0) || serverMode) && !player.isDisconnected()) {
				try {
					ReadWriteHelper.writeSocketObject(client,
							SerializableNetworkObject.fromVictoryMetaDataList(victoryMetaDataList));
				} catch (IOException e) {
					player.setDisconnected(true);
				}
			}
		}
	}

	private void checkConnectedPlayers() {
		// Iterate a copy, disconnectPlayer may remove entries in lobby mode
		for (Player player : new ArrayList<>(playerList)) {
			Socket client = player.getClient();

			if (client == null) {
				continue;
			}
			if (client.isClosed()) {
				disconnectPlayer(player);
			}
		}
	}

	/**
	 * Busy-waits in 10 ms steps until no lobby listener thread reports running. With no threads it
	 * returns after one sleep. An interrupt is logged and the loop continues.
	 */
	public void waitForAllLobbies() {
		boolean isOneRunning = true;
		while (isOneRunning) {
			isOneRunning = false;
			for (ServerLobbyListenerThread serverLobbyListenerThread : serverLobbyListenerThreadList) {
				if (serverLobbyListenerThread.isRunning()) {
					isOneRunning = true;
					break;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LogHandler.notifyException(e);
			}
		}
	}

	public void updateClientsWithGameStart() {
		for (Player player : playerList) {
			Socket client = player.getClient();
			if (client != null && (player != playerList.get(0) || serverMode) && !player.isDisconnected()) {
				try {
					// Unlike the lobby text messages, the round start is sent as a command wrapped
					// in an object.
					ReadWriteHelper.writeSocketObject(client, new SerializableNetworkObject("startRound;"));
				} catch (IOException e) {
					player.setDisconnected(true);
				}
			}
		}
	}

	/**
	 * Sets the flag on every entry whose number matches, which is at most one entry when numbers
	 * are unique.
	 */
	public void markUdpAsWorking(int playerNumber) {
		for (Player player : playerList) {
			if (player.getPlayerNumber() == playerNumber) {
				player.setUdpWorking(true);
			}
		}
	}

	public void distributeTreasurePickup(PickupTreasureEvent pickupTreasureEvent) {
		for (Player player : playerList) {
			Socket client = player.getClient();
			if (client != null && (player != playerList.get(0) || serverMode) && !player.isDisconnected()) {
				try {
					ReadWriteHelper.writeSocketObject(client, new SerializableNetworkObject(pickupTreasureEvent));
				} catch (IOException e) {
					player.setDisconnected(true);
				}
			}
		}
	}
}
