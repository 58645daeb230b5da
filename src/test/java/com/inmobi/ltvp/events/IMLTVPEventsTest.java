/*
 * Robolectric tests checking that each IMLTVPEvents call stores exactly one row, with the right fn
 * code and fields, and that rejected input stores nothing. The rows are read straight from
 * IMAppDatabaseManager just after each call, so the call must have stored its event by the time it
 * returns. Each test compares row counts before and after, because the singleton database can
 * still hold rows from earlier tests.
 */
package com.inmobi.ltvp.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.inmobi.ltvp.db.IMAppDatabaseManager;
import com.inmobi.ltvp.events.IMLTVPEvents.IMItemType;
import com.inmobi.ltvp.events.IMLTVPEvents.IMSectionStatus;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.SessionInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IMLTVPEventsTest {
	/**
	 * Passed to every call; recorded checks that it comes back under "am".
	 */
	private final Map<String, String> dimen = Collections.singletonMap("mode", "hard");
	private IMLTVPEvents events;

	@Before
	public void setUp() {
		// Each test gets the instance through the application context.
		events = IMLTVPEvents.getInstance(RuntimeEnvironment.getApplication());
	}

	private List<String> stored() {
		// Rows come back in id order, so the last element is the newest.
		return new ArrayList<String>(IMAppDatabaseManager.getInstance().getEvents().values());
	}

	/** The one event stored by the given call, after checking that it is the only new one. */
	private JSONObject recorded(Runnable call) throws Exception {
		// Counting before and after catches both a missing row and an extra one.
		int before = stored().size();
		call.run();
		List<String> after = stored();
		assertEquals(before + 1, after.size());
		// The newest row is the one this call stored, because ids only grow.
		JSONObject event = new JSONObject(after.get(after.size() - 1));
		assertEquals("hard", event.getJSONObject("am").getString("mode"));
		return event;
	}

	@Test
	public void startSessionStoresSessionStartAndKeepsAppId() throws Exception {
		// Beyond the row itself, a session start also saves its app id in SessionInfo when the
		// queue is processed.
		JSONObject event = recorded(() -> events.startSession("app-1", dimen));
		assertEquals("SS", event.getString("fn"));
		assertEquals("app-1", event.getString("appid"));
		assertEquals("app-1", SessionInfo.getAppId(IMAppUtils.getContext()));
	}

	@Test
	public void endSessionStoresSessionEnd() throws Exception {
		assertEquals("ES", recorded(() -> events.endSession(dimen)).getString("fn"));
	}

	@Test
	public void beginSectionStoresLevelBeginWithBlankNameAsNull() throws Exception {
		// A blank name " " still stores the event but drops levelName, whereas a null name (see
		// badInputRecordsNothing) stores nothing.
		JSONObject event = recorded(() -> events.beginSection(3, " ", dimen));
		assertEquals("LB", event.getString("fn"));
		assertEquals(3, event.getInt("levelid"));
		assertFalse(event.has("levelName"));
	}

	@Test
	public void endSectionStoresLevelEnd() throws Exception {
		JSONObject event = recorded(() -> events.endSection(3, "Cave", IMSectionStatus.FAILED, dimen));
		assertEquals("LE", event.getString("fn"));
		assertEquals(3, event.getInt("levelid"));
		assertEquals("Cave", event.getString("levelName"));
		assertEquals("FAILED", event.getString("levelStatus"));
	}

	@Test
	public void acquireItemStoresItemWithBlankCurrencyAsNull() throws Exception {
		// An empty currency type is stored as absent, whereas a null one stores nothing at all.
		JSONObject event = recorded(() -> events.acquireItem("Coins", IMItemType.CONSUMABLE, 5, 0.99, "", 2, dimen));
		assertEquals("AI", event.getString("fn"));
		assertEquals("Coins", event.getString("itemName"));
		assertEquals("CONSUMABLE", event.getString("itemType"));
		assertEquals(5, event.getInt("itemCount"));
		assertEquals(0.99, event.getDouble("currencyAmount"), 0);
		assertFalse(event.has("currencyType"));
		// The last argument, 2, is stored as levelid.
		assertEquals(2, event.getInt("levelid"));
	}

	@Test
	public void consumeItemStoresItemUse() throws Exception {
		// The last argument, 4, becomes levelid.
		JSONObject event = recorded(() -> events.consumeItem("Potion", IMItemType.DURABLE, 1, 4, dimen));
		assertEquals("CI", event.getString("fn"));
		assertEquals("Potion", event.getString("itemName"));
		assertEquals("DURABLE", event.getString("itemType"));
		assertEquals(1, event.getInt("itemCount"));
		assertEquals(4, event.getInt("levelid"));
	}

	@Test
	public void exchangeItemStoresBothSides() throws Exception {
		// The first three arguments fill the consume fields and the next three fill the acquire
		// fields.
		JSONObject event = recorded(() -> events.exchangeItem("Coins", IMItemType.CONSUMABLE, 10, "Hat", IMItemType.PERSONALIZATION, 1, 5, dimen));
		assertEquals("EI", event.getString("fn"));
		assertEquals("Coins", event.getString("consumeName"));
		assertEquals("CONSUMABLE", event.getString("consumeType"));
		assertEquals(10, event.getInt("consumeCount"));
		assertEquals("Hat", event.getString("acquireName"));
		assertEquals("PERSONALIZATION", event.getString("acquireType"));
		assertEquals(1, event.getInt("acquireCount"));
	}

	@Test
	public void trackCustomEventStoresItsName() throws Exception {
		JSONObject event = recorded(() -> events.trackCustomEvent("boss_seen", dimen));
		assertEquals("CE", event.getString("fn"));
		assertEquals("boss_seen", event.getString("eventName"));
	}

	@Test
	public void badInputRecordsNothing() {
		int before = stored().size();
		events.startSession(" ", dimen);
		events.beginSection(1, null, dimen);
		events.endSection(1, null, IMSectionStatus.COMPLETED, dimen);
		events.acquireItem("Coins", IMItemType.CONSUMABLE, 1, -0.5, "USD", 1, dimen);
		events.acquireItem("Coins", IMItemType.CONSUMABLE, 1, 1, null, 1, dimen);
		events.consumeItem(" ", IMItemType.CONSUMABLE, 1, 1, dimen);
		events.consumeItem("Potion", IMItemType.CONSUMABLE, -1, 1, dimen);
		events.exchangeItem("Coins", IMItemType.CONSUMABLE, 1, "", IMItemType.DURABLE, 1, 1, dimen);
		events.exchangeItem("Coins", IMItemType.CONSUMABLE, 1, "Hat", IMItemType.DURABLE, -2, 1, dimen);
		events.trackCustomEvent(null, dimen);
		// None of the nine calls added a row.
		assertEquals(before, stored().size());
	}
}
