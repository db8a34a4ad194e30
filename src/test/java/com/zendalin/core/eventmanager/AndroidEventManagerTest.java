/*
 * Checks AndroidEventManager with one runner that succeeds and one that throws, each with an end
 * listener. Runners must run off the main thread, while end listeners run on the main looper.
 * Pushing an equal event while one is still running must return the running Event. A runner's
 * exception must be kept on its event. Because runners finish on another thread, waitForEnd drives
 * the Robolectric main looper until both end callbacks have arrived.
 */
package com.zendalin.core.eventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidEventManagerTest {

	/**
	 * Two distinct codes, so each runner and its listener registration are keyed apart.
	 */
	private static final int CODE_OK = 900001, CODE_FAIL = 900002;

	/** Idles the main looper until the end listener has seen the event (runners run on a pool thread). */
	static void waitForEnd(List<Event> ended, int count) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s. The loop stops early once enough events have
		// ended; the caller then asserts the count itself.
		for (int i = 0; i < 500 && ended.size() < count; i++) {
			// Under Robolectric, tasks posted to the main looper run only when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void runnerThenEndListenerOnMainLooper_failureKeptOnEvent() throws Exception {
		AndroidEventManager manager = AndroidEventManager.getInstance();
		final List<Thread> runnerThreads = new ArrayList<>();
		final List<Event> ended = new ArrayList<>();
		final List<Thread> endThreads = new ArrayList<>();
		manager.registerEventRunner(CODE_OK, event -> {
			runnerThreads.add(Thread.currentThread());
			// Return value built from the first parameter: "A1" gives "done:A1".
			event.addReturnParam("done:" + event.getParamAtIndex(0));
			event.setSuccess(true);
		});
		manager.registerEventRunner(CODE_FAIL, event -> {
			// Marking failure is left to the manager; the test expects it to catch this exception.
			throw new IllegalStateException("runner failed");
		});
		// Records the calling thread, so the test can check that end callbacks are delivered on
		// the main looper.
		EventManager.OnEventEndListener listener = event -> {
			endThreads.add(Thread.currentThread());
			ended.add(event);
		};
		manager.addEventEndListener(CODE_OK, listener);
		manager.addEventEndListener(CODE_FAIL, listener);

		Event ok = manager.pushEvent(CODE_OK, "A1");
		// an equal event pushed while the first one runs is the running one
		assertSame(ok, manager.pushEvent(CODE_OK, "A1"));
		Event fail = manager.pushEvent(CODE_FAIL);
		waitForEnd(ended, 2);

		assertEquals(2, ended.size());
		assertTrue(ok.isSuccess());
		assertEquals("done:A1", ok.getReturnParamAtIndex(0));
		// Only one return value was added, so index 1 gives null rather than throwing.
		assertNull(ok.getReturnParamAtIndex(1));
		assertNull(ok.getFailureException());
		// The runner must not run on the main looper thread.
		assertTrue(runnerThreads.get(0) != Looper.getMainLooper().getThread());
		for (Thread t : endThreads) {
			assertSame(Looper.getMainLooper().getThread(), t);
		}
		assertFalse(fail.isSuccess());
		// The runner's exception, with its message, is kept on the event.
		assertEquals("runner failed", fail.getFailureException().getMessage());
	}
}
