package obvifen.common;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ClockTimerTest {

	@Test(timeout = 10000)
	public void stopReleasesAThreadWaitingInPass() throws Exception {
		ClockTimer timer = new ClockTimer(60000);
		Thread.sleep(200); // the first tick comes at once, the next only after a minute
		timer.pass();
		Thread waiter = new Thread(timer::pass);
		waiter.setDaemon(true);
		waiter.start();
		while (waiter.getState() != Thread.State.WAITING) Thread.sleep(10);

		timer.stop();

		waiter.join(2000);
		assertFalse(waiter.isAlive());
	}
}
