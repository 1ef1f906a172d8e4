/*
 * A consumer thread drains StageEvents from this queue as each event's generation time arrives.
 * putStageEvent links events after current via addNear and interrupts the thread parked in
 * waitForNextEvent, so that thread re-reads the chain and its deadline. waitForNextEvent sleeps
 * until the next event is due, advances current and disposes the old head. All state is guarded by
 * the instance's monitor.
 */
package obvifen.common;

import obvifen.common.event.StageEvent;
import obvifen.common.util.ObvifenClock;

/**
 * StageEventを生成時間順に保持し，その時間がきたら取り出すためのキュー
 */
public class EventThread {
	private StageEvent tail;

	/**
	 * 実行中、または実行済みの直近のStageEvent
	 */
	private StageEvent current;
	private Thread waitingThread;

	private boolean passNext = false;

	private int size = 0;

	public EventThread() {
		// The chain always has a head: a placeholder event stamped with the current clock.
		long now = ObvifenClock.getCurrenttime();
		current = new StageEvent(now, now);
	}

	/**
	 * イベントの時間がくるまで待機し、来たらそのイベントのリファレンスを得る<br>
	 * 戻り値のイベントの中身を編集してはいけない。<br>
	 */
	public StageEvent waitForNextEvent() {
		StageEvent prev;

		synchronized (this) {
			waitingThread = Thread.currentThread();
			while (true) {
				if (current.getNext() == null) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						// An interrupt from putStageEvent wakes the wait; continue re-checks the
						// chain and recomputes the deadline.
						continue;
					}
				} else {

					// ct is the number of ms until the next event is due: for an event due at 1050
					// with the clock at 1000 it waits 50 ms, and a non-positive ct takes the event
					// at once.
					long ct = current.getNext().getGenerationTime()
							- ObvifenClock.getCurrenttime();
					try {
						if (ct > 0)
							this.wait(ct);
					} catch (InterruptedException e) {
						continue;
					}
					prev = current;
					current = current.getNext();
					prev.dispose();
					size--;
					if (!passNext) {
						waitingThread = null;
						return current;
					}
					passNext = false;
				}
			}
		}

	}

	/**
	 * 直近のイベントの生成時間
	 */
	public long getCurrentTime() {
		synchronized (this) {
			return current.getGenerationTime();
		}
	}

	/**
	 * イベントをこのイベントスレッドに登録する。<br>
	 * 
	 * @param se
	 */

	public void putStageEvent(StageEvent se) {
		synchronized (this) {
			current.addNear(se);
			size++;
			// waitingThread is non-null only while a consumer is inside waitForNextEvent.
			if (waitingThread != null)
				waitingThread.interrupt();
		}
	}

	public int getSize() {
		synchronized (this) {
			return size;
		}
	}
	

	/**
	 * イベントスレッド上に特定のBodyに対して登録されたイベントを削除する。<br>
	 * 最初のtargetが一致するイベントが対象となる。
	 * 
	 * @param target
	 */
	public void deleteEventAbout(Body target) {
		synchronized (this) {
			StageEvent se = current;
			if (se == null)
				return;
			// Removes every queued event after current whose first target is this exact object
			// (==); current itself and events with no targets stay, and size drops once per
			// removal.
			while (se.getNext() != null) {
				StageEvent next = se.getNext();
				Body[] targets = next.getTargets();

				if (targets.length > 0 && targets[0] == target) {
					size--;
					se.removeNext();
				} else {
					se = se.getNext();
				}
			}
		}
	}
	
	/**
	 * イベントの種類，数の分布を得る
	 */
	public int[] calcEventDistribution() {
		synchronized (this) {
			// There is one counter per event ID, so every ID in the chain, current included, must
			// be below 40.
			int[] dist = new int[40];
			StageEvent se = current;
			do {			
				dist[se.getBodyEvent().getEventID()] ++;
				se = se.getNext();
			} while (se != null);		
			return dist;
		}
	}
}
