/*
 * Reads a key-value configuration resource into one shared instance that other code fetches
 * through getInstance. initializeIniFile must run first and picks the client or server file; until
 * then getInstance throws. Each line of the form "key: value" sets one setting, and any setting
 * not found keeps its default: both levels 0, uploads off and the loopback address.
 */
package game.utils;

import game.GameLogicException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import network.ReadWriteHelper;

public class IniFileParser {
    private static IniFileParser singleton;

    private int errorLevel = 0;
    private int debugLevel = 0;
    private boolean uploadOfflineScore = false;
    private String offlineScoreSecret = "";
    private String gameCoordinatorAddress = "127.0.0.1";

    public IniFileParser(){

    }

    public IniFileParser(String iniFilePath){
        InputStream in = getClass().getResourceAsStream("/resources/" + iniFilePath);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        try (reader) {
            line = reader.readLine();
            while(line != null){
                // Lines without ": " split into one part and are skipped, as are unknown keys; a
                // value that itself contains ": " keeps only the text before it. For example,
                // "errorLogMode: 2" sets errorLevel to 2.
                String[] split = line.split(": ");
                if(split.length > 1) {
                    switch (split[0]) {
                        case "errorLogMode":
                            // A non-numeric value throws NumberFormatException out of the
                            // constructor.
                            errorLevel = Integer.parseInt(split[1]);
                            break;
                        case "debugLogMode":
                            debugLevel = Integer.parseInt(split[1]);
                            break;
                        case "gameCoordinatorAddress":
                            gameCoordinatorAddress = split[1];
                            break;
                        case "uploadOfflineScore":
                            // Only the value 1 turns uploads on; 0 or 2 leave them off.
                            uploadOfflineScore = Integer.parseInt(split[1]) == 1;
                            break;
                        case "offlineScoreSecret":
                            offlineScoreSecret = split[1];
                            break;
                    }
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            // Assigned before logging because LogHandler builds itself from getInstance, which
            // would otherwise throw here on first use.
            singleton = new IniFileParser();
            LogHandler.notifyException(e);
            return;
        }
        // Reached only after a complete read, so a failed read leaves traffic debugging unchanged.
        ReadWriteHelper.debugTraffic = debugLevel > 0;
    }

    public int getErrorLevel() {
        return errorLevel;
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public boolean isUploadOfflineScorePossible() {
        return uploadOfflineScore;
    }

    public String getOfflineScoreSecret() {
        return offlineScoreSecret;
    }

    public String getGameCoordinatorAddress() {
        return gameCoordinatorAddress;
    }

    public static IniFileParser getInstance(){
        if(singleton == null){
            throw new GameLogicException("please specify client or server ini file");
        }
        return singleton;
    }

    public static void initializeIniFile(boolean isClient){
        if(isClient){
            singleton = new IniFileParser("configClient.ini");
        }else{
            singleton = new IniFileParser("configServer.ini");
        }
    }
}
