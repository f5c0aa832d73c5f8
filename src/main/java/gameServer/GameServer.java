/*
 * Starts the lobby server: it loads the server configuration, registers a shutdown hook that stops
 * the coordinator, then blocks in its accept loop. Any exception is logged and the server stopped,
 * and after ten minutes main calls itself to try again.
 */
package gameServer;

import game.utils.IniFileParser;
import game.utils.LogHandler;

public class GameServer {

    public static void main(String[] args){
        GameCoordinator gameCoordinator = null;
        try {
            IniFileParser.initializeIniFile(false);
            gameCoordinator = GameCoordinator.getInstance();
            Runtime.getRuntime().addShutdownHook(new Thread(gameCoordinator::stopServer));
            gameCoordinator.startServer();
        }catch (Exception e){
            LogHandler.notifyException(e);
            if(gameCoordinator != null) gameCoordinator.stopServer();
            try {
                Thread.sleep(10 * 60 * 1000);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
                return;
            }
            main(args);
        }
    }

}
