/*
 * Routes exceptions and debug messages according to the error and debug levels read from the
 * configuration: level 1 prints to the console, level 2 appends to error.log or debug.log, and any
 * other value drops the output. The shared instance is built lazily from IniFileParser, so that
 * parser must be initialized before the first log call, and later configuration changes are not
 * picked up.
 */
package game.utils;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Date;

public class LogHandler {

    private static LogHandler singleton;

    private int errorLevel;
    private int debugLevel;
    private PrintWriter errorPrintWriter;
    private PrintWriter debugPrintWriter;

    public LogHandler(int errorLevel, int debugLevel){
        this.errorLevel = errorLevel;
        this.debugLevel = debugLevel;
    }

    /**
     * prints or persists an exception depending on the config
     */
    public static void notifyException(Exception e){
        LogHandler logHandler = getInstance();
        if(logHandler.errorLevel == 1){
            e.printStackTrace();
        }
        if(logHandler.errorLevel == 2){
            if(logHandler.errorPrintWriter == null){
                try {
                    // Opened on first use; PrintWriter truncates an existing file, so each run
                    // starts a fresh log.
                    logHandler.errorPrintWriter = new PrintWriter("error.log");
                } catch (FileNotFoundException ex) {
                    // Falling back to level 1 keeps later exceptions on the console instead of
                    // retrying the file each time.
                    logHandler.errorLevel = 1;
                    ex.printStackTrace();
                    e.printStackTrace();
                    return;
                }
            }
            logHandler.errorPrintWriter.print(new Date() + ": ");
            e.printStackTrace(logHandler.errorPrintWriter);
            logHandler.errorPrintWriter.flush();
        }
    }

    /**
     * prints or persists a debug message depending on the config
     */
    public static void notifyDebugMessage(String message){
        LogHandler logHandler = getInstance();
        if(logHandler.debugLevel == 1){
            System.out.println(message);
        }
        if(logHandler.debugLevel == 2){
            if(logHandler.debugPrintWriter == null){
                try {
                    logHandler.debugPrintWriter = new PrintWriter("debug.log");
                } catch (FileNotFoundException ex) {
                    logHandler.debugLevel = 1;
                    // The failure follows the error level's rules, and the message is still
                    // printed so it is not lost.
                    notifyException(ex);
                    System.out.println(message);
                    return;
                }
            }
            logHandler.debugPrintWriter.println(message);
            logHandler.debugPrintWriter.flush();
        }
    }

    private static LogHandler getInstance(){
        if(singleton == null){
            IniFileParser iniFileParser = IniFileParser.getInstance();
            singleton = new LogHandler(
                iniFileParser.getErrorLevel(),
                iniFileParser.getDebugLevel());
        }
        return singleton;
    }
}
