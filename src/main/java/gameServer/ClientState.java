/*
 * Connection stages, from browsing lobbies through hosting or joining to game or disconnect.
 */
package gameServer;

public enum ClientState {
    ENTRANCE, LOBBY_CLIENT, LOBBY_HOST, IN_GAME, DISCONNECTED;
}
