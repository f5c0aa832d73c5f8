/*
 * Player modes: single, local split screen, LAN network, online.
 */
package menu;

public enum PlayerMode {
    SINGLE, SPLITSCREEN, NETWORK, ONLINE
}
