package test;

import game.utils.LogHandler;

import java.util.Date;
import java.util.HashMap;

/**
 * TestTimer. Dient dazu Timings von Programmpassagen durch verschiedene labels
 * getrennt vorzunehmen und sie so miteinander zu vergleichen
 * 
 * 
 */
public class LabeledTestTimer {

	private static boolean debugMode = false;
	private static HashMap<String, Long> timerMap = new HashMap<String, Long>();

	/**
	 * Versieht den aktuellen Zeitstempel mit einem Labels
	 * 
	 * @param label
	 */
	public static void start(String label) {
		// Does nothing while debugMode is false, so no timestamps are recorded and stop stays
		// silent.
		if (!debugMode) return;
		long currentTime = new Date().getTime();
		timerMap.put(label, currentTime);
	}

	/**
	 * Stoppt die Zeitmessung und gibt die vergangene Zeit als Debug-Meldung aus
	 * 
	 * @param label
	 */
	public static void stop(String label) {
		
		if(!debugMode) return;
		// A label without a prior start is ignored; calling start again with the same label
		// overwrites the earlier timestamp.
		if (timerMap.containsKey(label)) {		
			long currentTime = new Date().getTime();
			long timeDiff = currentTime - timerMap.get(label).longValue();
			// Runs under one millisecond give a difference of zero and are not logged.
			if(timeDiff > 0) LogHandler.notifyDebugMessage(label + ": " + timeDiff );
		}
	}

}
