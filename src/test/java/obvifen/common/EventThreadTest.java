/*
 * Queues three events, two of them about the same body, and checks that deleteEventAbout removes
 * both. Only the event about the other body is left, and it comes out as the next event. The body
 * events are null because only the targets matter here.
 */
package obvifen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import obvifen.common.event.StageEvent;

import org.junit.Test;

public class EventThreadTest {

	@Test
	public void deleteEventAboutDropsTheNextPendingEventToo() {
		EventThread et = new EventThread();
		Body deleted = BodyTest.body(0);
		Body other = BodyTest.body(0);
		long t = et.getCurrentTime();
		et.putStageEvent(new StageEvent(new Body[] {deleted}, null, t, t));
		et.putStageEvent(new StageEvent(new Body[] {other}, null, t, t));
		et.putStageEvent(new StageEvent(new Body[] {deleted}, null, t, t));

		et.deleteEventAbout(deleted);

		assertEquals(1, et.getSize());
		assertSame(other, et.waitForNextEvent().getTargets()[0]);
	}
}
