package obvifen.common;

import java.util.Timer;
import java.util.TimerTask;

public class ClockTimer {
	private Timer timer;
	private int interval;

	private boolean flag;
	private ClockTask task;

	public ClockTimer(int interval) {
		flag = true;
		this.interval = interval;
		timer = new Timer("ClockTimer Thread");
		setInterval(interval);
	}

	private void flip() {
		synchronized (this) {
			flag = true;
			this.notify();
		}
	}

	/**
	 * Blocks until the timer has ticked since the last pass, or stop was called, then consumes
	 * that tick. Several ticks that arrive during work merge into one. An interrupt ends the wait
	 * without consuming a tick and leaves the thread's interrupt status set.
	 */
	public void pass() {
		synchronized (this) {
			while (!flag) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			flag = false;
		}
	}

	public int getInterval() {
		return interval;
	}

	/**
	 * Cancels the previous task and schedules a new one, so the first tick comes immediately.
	 */
	public void setInterval(int interval) {
		if (task != null)
			task.cancel();
		this.interval = interval;
		System.out.println(interval);
		task = new ClockTask();
		timer.schedule(task, 0, interval);
	}

	public void stop() {
		timer.cancel();
		synchronized (this) {
			flag = true;
			notifyAll();
		}
	}
	
	

	class ClockTask extends TimerTask {
		public ClockTask() {
			super();
		}

		public void run() {
			flip();
		}
	}

}
