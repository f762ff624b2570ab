/*
 * launch starts run once on a new thread; halt clears running, interrupts the thread and joins it,
 * so run must stop on either signal.
 */
package org.dorletix.util;

public abstract class StoppableTask implements Runnable {
	protected boolean running = false;
	protected Thread thread = null;
	
	public final void launch(){
		if(running == false){
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public void halt() throws InterruptedException {
		if(thread != null){
			running = false;
			thread.interrupt();
			thread.join();
			thread = null;
		}
	}
}
