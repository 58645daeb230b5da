/*
 * Requests actions against TestBackEnd with a set HTTP status and reply. The tests check the form
 * fields that are sent and what the callback receives: code 0 with a parsed action, code 1 with
 * NO_FILL when the reply has no action, and code 1 with NETWORK_ERROR on a 500.
 */
package com.inmobi.ltvp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.inmobi.ltvp.TestBackEnd;
import com.inmobi.ltvp.actions.IMLTVPAction.IMErrorCode;
import com.inmobi.ltvp.actions.IMLTVPCallback;
import com.inmobi.ltvp.container.IMAppEngageActionPrivate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IMAppEngageNetworkTest {
	// One back end for the class: the library fetches its config only once.
	private static TestBackEnd backEnd;

	@BeforeClass
	public static void startBackEnd() throws Exception {
		// Started once for the whole class, before any test runs.
		backEnd = new TestBackEnd();
	}

	/** Requests an action for slot-1 against the given reply and returns the callback's code and data. */
	private Object[] request(int status, String reply) throws Exception {
		// startLibrary points CONFIG_URL at this back end and waits for the action URL; after the
		// first test the URL is already set, so it returns at once.
		backEnd.startLibrary();
		// Status and reply are set before the request, because the server reads them while
		// answering.
		backEnd.status = status;
		backEnd.reply = reply;
		// Clearing the queue means the poll below sees only this request's form.
		backEnd.forms.clear();
		// A LinkedHashMap fixes the key order, so the names are sent as "nwA,nwB".
		Map<String, IMLTVPCallback> callbackMap = new LinkedHashMap<String, IMLTVPCallback>();
		callbackMap.put("nwA", new IMLTVPCallback() {
		});
		callbackMap.put("nwB", new IMLTVPCallback() {
		});
		Object[] result = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new IMAppEngageNetwork(activity).requestAction((code, data) -> {
			result[0] = code;
			result[1] = data;
			done.countDown();
		}, "app-7", "slot-1", callbackMap);
		// Fails the test if the callback has not run within 10 s.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return result;
	}

	@Test
	public void actionReplyIsParsedAndHandedToTheCallback() throws Exception {
		Object[] result = request(200, "<response><action type=\"banner\"><slot w=\"320\" h=\"50\"/>"
				+ "<gs>http://h/gs</gs><gf>http://h/gf</gf><i>http://h/i</i><c>http://h/c</c>"
				+ "<param key=\"nwid\">nwA</param><![CDATA[<b>slot-1</b>]]></action></response>");
		Map<String, String> form = backEnd.forms.poll(1, TimeUnit.SECONDS);
		assertEquals("app-7", form.get("app_id"));
		assertEquals("slot-1", form.get("slot_id"));
		// The callback map's names are joined with commas in map order.
		assertEquals("nwA,nwB", form.get("sa"));
		// Code 0 means an action was parsed.
		assertEquals(0, result[0]);
		IMAppEngageActionPrivate action = (IMAppEngageActionPrivate) result[1];
		assertEquals("banner", action.getActionType());
		assertEquals("320", action.getBannerWidth());
		assertEquals("50", action.getBannerHeight());
		assertEquals("http://h/gs", action.getGsUrl());
		assertEquals("http://h/gf", action.getGfUrl());
		assertEquals("http://h/i", action.getIUrl());
		assertEquals("http://h/c", action.getCUrl());
		// The network id comes from the param whose key is nwid.
		assertEquals("nwA", action.getNetworkId());
		// The CDATA content is kept as raw markup text.
		assertEquals("<b>slot-1</b>", action.getCdataBlock());
	}

	@Test
	public void replyWithoutActionIsNoFill() throws Exception {
		Object[] result = request(200, "<response/>");
		assertEquals(1, result[0]);
		assertEquals(IMErrorCode.NO_FILL, result[1]);
	}

	@Test
	public void serverErrorIsNetworkError() throws Exception {
		// A 500 with an empty body still reaches the callback, as NETWORK_ERROR.
		Object[] result = request(500, "");
		assertEquals(1, result[0]);
		assertEquals(IMErrorCode.NETWORK_ERROR, result[1]);
	}
}
