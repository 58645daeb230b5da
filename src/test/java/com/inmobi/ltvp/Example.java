/*
 * Plays one game session through the library and prints what happens. It waits for the config,
 * marks the network connected, logs a session of events, advances the main looper by the ping
 * interval so that the upload runs, and waits for the table to empty. Then it requests an action
 * and prints either the parsed action or the error. Unlike TestBackEnd.startLibrary, it leaves
 * IMAppUtils.CONFIG_URL at its default, so the config must be served at that address.
 */
package com.inmobi.ltvp;

import android.app.Activity;

import com.inmobi.ltvp.actions.IMLTVPCallback;
import com.inmobi.ltvp.container.IMAppEngageActionPrivate;
import com.inmobi.ltvp.db.IMAppDatabaseManager;
import com.inmobi.ltvp.events.IMLTVPEvents;
import com.inmobi.ltvp.events.IMLTVPEvents.IMItemType;
import com.inmobi.ltvp.events.IMLTVPEvents.IMSectionStatus;
import com.inmobi.ltvp.net.IMAppEngageNetwork;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.IMPingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A game's use of the library, run under Robolectric against the stand-in back end:
 * start `java stubs/StubServer.java`, then `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IMLTVPEvents events = IMLTVPEvents.getInstance(activity);
		// The config thread writes actionUrl after eventUrl, so once actionUrl is non-null both
		// URLs are set.
		TestBackEnd.await(() -> IMPingQueue.getInstance().getActionUrl() != null);
		// Waits until the ping loop has a handler, then reports a connected Wi-Fi network and
		// delivers the broadcast.
		TestBackEnd.connect();

		Map<String, String> dimensions = Collections.singletonMap("difficulty", "easy");
		events.startSession("example-app", dimensions);
		events.beginSection(1, "Forest", dimensions);
		events.acquireItem("Sword", IMItemType.DURABLE, 1, 4.99, "USD", 1, dimensions);
		events.consumeItem("Potion", IMItemType.CONSUMABLE, 2, 1, dimensions);
		events.exchangeItem("Coins", IMItemType.CONSUMABLE, 100, "Shield", IMItemType.DURABLE, 1, 1, dimensions);
		events.trackCustomEvent("boss_seen", dimensions);
		events.endSection(1, "Forest", IMSectionStatus.COMPLETED, dimensions);
		events.endSession(dimensions);

		// The ping interval passes, so the stored events are uploaded and then deleted.
		ShadowLooper.idleMainLooper(IMAppUtils.getTimeinterval(), TimeUnit.MILLISECONDS);
		// Polls every 10 ms for up to 10 s; an empty table means the batch was sent and its rows
		// were deleted.
		TestBackEnd.await(() -> IMAppDatabaseManager.getInstance().getEvents().isEmpty());
		System.out.println("Events uploaded; see the server's output.");

		CountDownLatch done = new CountDownLatch(1);
		// The callback receives either an IMAppEngageActionPrivate or another value, such as an
		// error code, which is printed as is.
		new IMAppEngageNetwork(activity).requestAction((code, data) -> {
			if (data instanceof IMAppEngageActionPrivate) {
				IMAppEngageActionPrivate action = (IMAppEngageActionPrivate) data;
				// Prints the size as width x height, for example "320x50".
				System.out.println("Action " + action.getActionType() + " " + action.getBannerWidth() + "x" + action.getBannerHeight()
						+ ", network " + action.getNetworkId() + "\n gs " + action.getGsUrl() + "\n gf " + action.getGfUrl()
						+ "\n i " + action.getIUrl() + "\n c " + action.getCUrl() + "\n content " + action.getCdataBlock());
			} else {
				System.out.println("No action: " + data);
			}
			done.countDown();
		}, "example-app", "main-menu", Collections.singletonMap("myNetwork", new IMLTVPCallback() {
		}));
		// If no reply comes within 10 s, await returns false and the method simply ends.
		done.await(10, TimeUnit.SECONDS);
	}
}
