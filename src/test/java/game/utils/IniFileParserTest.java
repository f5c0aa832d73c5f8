/*
 * Checks that the INI parser reads each setting from a test file, and that the client and server
 * configuration files agree on allowing offline score uploads and on the secret for them.
 */
package game.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import network.ReadWriteHelper;

class IniFileParserTest {

    @Test
    void readsEveryKey() {
        IniFileParser iniFileParser = new IniFileParser("test.ini");
        // A debug level above 0 turns on the traffic log.
        assertTrue(ReadWriteHelper.debugTraffic);
        // The flag is static and would stay on for later tests in the same JVM, so it is reset
        // here.
        ReadWriteHelper.debugTraffic = false;

        assertEquals(2, iniFileParser.getErrorLevel());
        assertEquals(2, iniFileParser.getDebugLevel());
        assertEquals("coordinator.example", iniFileParser.getGameCoordinatorAddress());
        assertTrue(iniFileParser.isUploadOfflineScorePossible());
        assertEquals("s3cret", iniFileParser.getOfflineScoreSecret());
    }

    @Test
    void clientUploadsScoresWithTheSecretTheServerAccepts() {
        IniFileParser client = new IniFileParser("configClient.ini");
        IniFileParser server = new IniFileParser("configServer.ini");
        assertTrue(client.isUploadOfflineScorePossible() && server.isUploadOfflineScorePossible());
        assertEquals(server.getOfflineScoreSecret(), client.getOfflineScoreSecret());
    }
}
