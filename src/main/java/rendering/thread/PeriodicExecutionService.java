package rendering.thread;

import game.ShutdownGameCoordinator;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Executes a thread periodically.
 * 
 *
 */
public class PeriodicExecutionService {
	
	private Thread thread;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Static so cancelAll reaches every service ever created. Copy-on-write lets cancelAll iterate
	 * while new services register.
	 */
	private static CopyOnWriteArrayList<ScheduledExecutorService> executorServiceArrayList = new CopyOnWriteArrayList<ScheduledExecutorService>();
	private ShutdownGameCoordinator shutdownGameCoordinator;
	
	public PeriodicExecutionService(Thread thread){
		this.thread = thread;
		// A single thread per service, so runs of one task never overlap; a run longer than the
		// period delays the next one.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		executorServiceArrayList.add(scheduledExecutorService);
	}
	
	/**
	 * Shuts down all periodic execution services.
	 */
	public static void cancelAll() {
		for (ScheduledExecutorService scheduledExecutorService : executorServiceArrayList) {
			// Shutdown lets a running execution finish and stops later ones. Services stay in the
			// list.
			scheduledExecutorService.shutdown();
		}
	}
	
	/**
	 * Start execution.
	 * 
	 * @param milliseconds Time between executions.
	 * @param delay Delay time before the first execution.
	 */
	public void start(long milliseconds, long delay){
		// If a run throws, all later runs are suppressed silently. Scheduling after stop is
		// rejected.
		scheduledExecutorService.scheduleAtFixedRate(thread, delay, milliseconds, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Stop execution.
	 */
	public void stop(){
		// Unlike stopWithoutCallback, this also makes the coordinator stop all its threads.
		scheduledExecutorService.shutdown();
		if (shutdownGameCoordinator != null) {
			shutdownGameCoordinator.stopThreads();
		}	}
	
	/**
	 * Stops without notifying the shutdown coordinator.
	 */
	public void stopWithoutCallback(){
		if (!scheduledExecutorService.isShutdown()){
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * Register this execution service with the main thread manager.
	 * 
	 * @param shutdownGameCoordinator Main thread manager.
	 * @return This execution service.
	 */
	public PeriodicExecutionService registerShutdownGameCoordinator(ShutdownGameCoordinator shutdownGameCoordinator) {
		this.shutdownGameCoordinator = shutdownGameCoordinator;
		shutdownGameCoordinator.addPeriodicExecutionService(this);
		return this;
	}
}
