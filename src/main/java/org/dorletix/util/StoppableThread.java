package org.dorletix.util;

public abstract class StoppableThread implements Runnable {
	protected boolean running = false;
	protected Thread thread = null;
	
	public final void start(){
		if(running == false){
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public void stop() throws InterruptedException {
		if(thread != null){
			running = false;
			thread.interrupt();
			thread.join();
			thread = null;
		}
	}
}
