/*
 * Collects loop threads and periodic execution services so that one stopThreads call halts them
 * all. Threads are stopped first, then services, each in the order it was added.
 */
package game;

import java.util.ArrayList;

import rendering.thread.LoopThread;
import rendering.thread.PeriodicExecutionService;

public class ShutdownGameCoordinator
{
    /**
     * These lists are never cleared or deduplicated, so a repeated stopThreads call stops the same
     * items again, and an item added twice is stopped twice.
     */
    private ArrayList<LoopThread> threadList;
    private ArrayList<PeriodicExecutionService> periodicExecutionServiceList;

    public ShutdownGameCoordinator(){
        this.threadList = new ArrayList<>();
        this.periodicExecutionServiceList = new ArrayList<>();
    }

    public void addLoopThread(LoopThread loopThread){
        this.threadList.add(loopThread);
    }

    public void addPeriodicExecutionService(PeriodicExecutionService periodicExecutionService){
        this.periodicExecutionServiceList.add(periodicExecutionService);
    }

    /**
     * Shuts down all registered loop threads and periodic execution services
     */
    public void stopThreads(){
        for(LoopThread loopThread: this.threadList){
            loopThread.stopThread();
        }

        for(PeriodicExecutionService periodicExecutionService: this.periodicExecutionServiceList){
            periodicExecutionService.stopWithoutCallback();
        }
    }
}
