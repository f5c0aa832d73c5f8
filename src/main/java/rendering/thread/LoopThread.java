/*
 * Declares a single stop operation for the threads that implement it.
 */
package rendering.thread;

public interface LoopThread {

    void stopThread();
}
