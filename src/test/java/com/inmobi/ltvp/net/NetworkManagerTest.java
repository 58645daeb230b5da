/*
 * Checks with Robolectric how NetworkManager's pings deal with failing and succeeding posts to a
 * TestBackEnd. Each ping step waits for a queued ping, moves the main looper on by the interval,
 * takes the form the back end received, then waits for the next ping. The test then counts the
 * stored events.
 */
package com.inmobi.ltvp.net;

import static org.junit.Assert.assertEquals;

import com.inmobi.ltvp.TestBackEnd;
import com.inmobi.ltvp.db.IMAppDatabaseManager;
import com.inmobi.ltvp.events.IMLTVPEvents;
import com.inmobi.ltvp.util.IMAppUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
	private final TestBackEnd backEnd;

	public NetworkManagerTest() throws Exception {
		backEnd = new TestBackEnd();
	}

	private static int storedCount() {
		return IMAppDatabaseManager.getInstance().getEvents().size();
	}

	/** Moves the clock on by the ping interval and returns the form that the ping posted. */
	private Map<String, String> ping() throws Exception {
		// A ping must be queued before the clock moves, or idling would run nothing.
		TestBackEnd.await(() -> NetworkManager.mHandler.hasMessages(NetworkManager.MESSAGE_PING));
		ShadowLooper.idleMainLooper(IMAppUtils.getTimeinterval(), TimeUnit.MILLISECONDS);
		// poll gives null after ten seconds without a post, so callers fail on get.
		Map<String, String> form = backEnd.forms.poll(10, TimeUnit.SECONDS);
		// The ping is over once the next one is queued.
		TestBackEnd.await(() -> NetworkManager.mHandler.hasMessages(NetworkManager.MESSAGE_PING));
		return form;
	}

	@Test
	public void eventsAreDroppedAfterFiveFailuresAndDeletedAfter200() throws Exception {
		IMLTVPEvents events = backEnd.startLibrary();
		events.startSession("app-7", null);
		TestBackEnd.connect();

		backEnd.status = 500;
		// Covers failures 1 to 4, each keeping the one stored event. The fifth, below, should
		// empty the store.
		for (int failure = 1; failure < 5; failure++) {
			assertEquals("app-7", ping().get("app_id"));
			assertEquals(1, storedCount());
		}
		ping();
		assertEquals(0, storedCount());

		backEnd.status = 200;
		events.trackCustomEvent("boss_seen", null);
		Map<String, String> form = ping();
		assertEquals("app-7", form.get("app_id"));
		JSONArray payload = new JSONArray(form.get("payload"));
		assertEquals(1, payload.length());
		assertEquals("boss_seen", payload.getJSONObject(0).getString("eventName"));
		assertEquals(0, storedCount());
	}
}
