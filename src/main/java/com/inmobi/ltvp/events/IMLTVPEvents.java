package com.inmobi.ltvp.events;

import android.content.Context;
import android.util.Log;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.ltvp.db.IMAppEventsQueue;
import com.inmobi.ltvp.db.IMAppFunctions;
import com.inmobi.ltvp.net.NetworkManager;
import com.inmobi.ltvp.util.IMAppUtils;

import java.util.Map;

/**
 * Provides various methods to track in game events. InMobi LTVP objects consist of Session, Level, Monetization and Custom
 * Events. In order to track an event, the first step is to get an instance of IMLTVPEvents via getInstance(Context).
 */
public class IMLTVPEvents {
	/**
	 * Application context, set from the first context passed to getInstance. Contexts passed in
	 * later calls are ignored.
	 */
	private static Context appContext;

	private static IMLTVPEvents instance;
	private IMAppEventsQueue eventsQueue;

	/**
	 * Status of a section/level.
	 * COMPLETED :- Event indicates successful completion
	 * FAILED :- Event indicates level failed
	 * CANCELED :- Event indicates level canceled
	 */
	public enum IMSectionStatus {
		COMPLETED, FAILED, CANCELED
	}

	/**
	 * Type of item to be acquired, consumed or exchanged.
	 * CONSUMABLE :- consumable items are the items that get completely consumed on use.
	 * DURABLE :- durable items whose usage do not render them unavailable next time.
	 * PERSONALIZATION :- Personalization items refer to user personalization related items
	 */
	public enum IMItemType {
		CONSUMABLE, DURABLE, PERSONALIZATION
	}

	private IMLTVPEvents() {
	}

	/**
	 * Static factory method to get instance of the IMLTVPEvents class responsible for reporting in game events.
	 * Initializes the application Context on first use.
	 *
	 * @param context Application's Context.
	 * @return Object of IMLTVPEvents.
	 */
	synchronized public static IMLTVPEvents getInstance(Context context) {
		// Only the application context is kept, so a passed Activity is not retained by this
		// static field.
		if (appContext == null) {
			appContext = context.getApplicationContext();

			IMAppUtils.setContext(appContext);
		}
		// The user agent is fetched once and then reused by every later call.
		if (IMAppUtils.WEBVIEW_USERAGENT == null)
			IMAppUtils.WEBVIEW_USERAGENT = InternalSDKUtil.getUserAgent(appContext);

		// Config refresh and the start-handle reset run only when the singleton is first created.
		// With the start handle false, the next connectivity event may schedule the first ping.
		if (instance == null) {
			instance = new IMLTVPEvents();

			IMAppUtils.updateConfigFromServer();
			IMAppUtils.setStartHandle(false);
		}

		// Every public event method uses eventsQueue, so getInstance must have run before any of
		// them is called.
		instance.eventsQueue = IMAppEventsQueue.getInstance();

		// Repeated calls reuse the existing NetworkManager. Its message loop thread is started
		// only once.
		NetworkManager.startInstance();

		return instance;
	}

	/**
	 * Method to be called at the beginning of an app.
	 *
	 * @param appid       InMobi appid.
	 * @param customDimen Map containing custom dimensions set by the user.
	 */
	public void startSession(String appid, Map<String, String> customDimen) {
		// A blank appid is only logged. The tracker is not initialised and no SS event is queued.
		if (appid == null || appid.trim().equals("")) {
			logError("appid cannot be null or empty");
			return;
		}

		// Any exception from the tracker or the queue is logged and swallowed, so the SS event may
		// never be queued.
		try {
			IMAdTracker.getInstance().init(appContext, appid);

			IMAdTracker.getInstance().reportAppDownloadGoal();

			IMAppFunctions mAppFunctions = new IMAppFunctions(IMAppFunctions.FunctionName.SS);
			mAppFunctions.setAm(customDimen);
			mAppFunctions.setAppid(appid);
			eventsQueue.addElement(mAppFunctions);
			// Each event is queued and then processing is triggered at once, here and in every
			// method below.
			eventsQueue.processFunctions();
		} catch (final Exception exception) {
			Log.d("InMobiLTVPSDK_1.1.1", "Init exception", exception);
		}
	}

	/**
	 * Method to be called at the end of an app.
	 *
	 * @param customDimen Map containing custom dimensions set by the user.
	 */
	public void endSession(Map<String, String> customDimen) {
		// No validation here. customDimen is passed on as given, even when null.
		IMAppFunctions mAppFunctions = new IMAppFunctions(IMAppFunctions.FunctionName.ES);
		mAppFunctions.setAm(customDimen);
		eventsQueue.addElement(mAppFunctions);
		eventsQueue.processFunctions();
	}

	/**
	 * Method for beginning a level/section.
	 *
	 * @param levelId     ID of the level that is beginning.
	 * @param sectionName Name of the level. May be left blank.
	 * @param customDimen Map containing custom dimensions set by the user.
	 */
	public void beginSection(int levelId, String sectionName, Map<String, String> customDimen) {
		// Only null is rejected. A blank name is accepted and stored as a null level name.
		if (sectionName == null) {
			logError("arguments cannot be null");
			return;
		}

		IMAppFunctions mAppFunctions = new IMAppFunctions(IMAppFunctions.FunctionName.LB);
		mAppFunctions.setAm(customDimen);
		mAppFunctions.setLevelid(levelId);
		if (sectionName.trim().equals(""))
			mAppFunctions.setLevelName(null);
		else
			mAppFunctions.setLevelName(sectionName);
		eventsQueue.addElement(mAppFunctions);
		eventsQueue.processFunctions();
	}

	/**
	 * Method for ending a level/section.
	 *
	 * @param levelId     ID of the level/section that is ending.
	 * @param sectionName Name of the level. May be left blank.
	 * @param status      How the level ended, as described by {@link IMSectionStatus}
	 * @param customDimen Map containing custom dimensions set by the user.
	 */
	public void endSection(int levelId, String sectionName, IMSectionStatus status, Map<String, String> customDimen) {
		if (sectionName == null) {
			logError("arguments cannot be null");
			return;
		}

		IMAppFunctions mAppFunctions = new IMAppFunctions(IMAppFunctions.FunctionName.LE);
		mAppFunctions.setAm(customDimen);
		mAppFunctions.setLevelid(levelId);
		if (sectionName.trim().equals(""))
			mAppFunctions.setLevelName(null);
		else
			mAppFunctions.setLevelName(sectionName);
		mAppFunctions.setLevelStatus(status);
		eventsQueue.addElement(mAppFunctions);
		eventsQueue.processFunctions();
	}

	/**
	 * API for reporting that the user in-game has acquired an item. The item may
	 * be consumable, durable or a personalization item.
	 *
	 * @param itemName     Name of the item purchased like "Double_coins" or "Bags (3)".
	 * @param itemType     The type of item being acquired, as described by {@link IMItemType}
	 * @param itemCount    Amount of items received
	 * @param currencyAmt  Amount of currency spent to acquire item
	 * @param currencyType Type of the currency spent, like "USD" or INR"
	 * @param levelId      ID of the level/section at the time of purchase.
	 * @param customDimen  Map containing custom dimensions set by the user.
	 */
	public void acquireItem(String itemName, IMItemType itemType, int itemCount, double currencyAmt, String currencyType, int levelId, Map<String, String> customDimen) {

		// currencyType must not be null but may be blank, in which case it is stored as null.
		if (currencyType == null || itemName == null || itemType == null || itemName.trim().equals("")) {
			logError("arguments cannot be null or empty");
			return;
		}

		// Zero counts and zero amounts pass. Only negative values are rejected.
		if (itemCount < 0 || currencyAmt < 0) {
			logError("arguments cannot be negative");
			return;
		}

		IMAppFunctions mAppFunctions = new IMAppFunctions(IMAppFunctions.FunctionName.AI);
		mAppFunctions.setAm(customDimen);
		mAppFunctions.setItemName(itemName);
		mAppFunctions.setItemType(itemType);
		mAppFunctions.setItemCount(itemCount);
		mAppFunctions.setCurrencyAmount(currencyAmt);
		if (currencyType.trim().equals(""))
			mAppFunctions.setCurrencyType(null);
		else
			mAppFunctions.setCurrencyType(currencyType);

		mAppFunctions.setLevelid(levelId);

		eventsQueue.addElement(mAppFunctions);
		eventsQueue.processFunctions();
	}

	/**
	 * API for reporting that the user in-game has consumed an item. The item may
	 * be consumable, durable or a personalization item.
	 *
	 * @param itemName    Name of the item being consumed like "Ballerinatutu" or "Bags (3)".
	 * @param itemType    The type of item being consumed, as described by {@link IMItemType}
	 * @param itemCount   Amount of items consumed.
	 * @param levelId     ID of the level at the time of item consumption.
	 * @param customDimen Map containing custom dimensions set by the user.
	 */
	public void consumeItem(String itemName, IMItemType itemType, int itemCount, int levelId, Map<String, String> customDimen) {
		if (itemName == null || itemType == null || itemName.trim().equals("")) {
			logError("arguments cannot be null or empty");
			return;
		}

		if (itemCount < 0) {
			logError("arguments cannot be negative");
			return;
		}

		IMAppFunctions mAppFunctions = new IMAppFunctions(IMAppFunctions.FunctionName.CI);
		mAppFunctions.setAm(customDimen);
		mAppFunctions.setItemName(itemName);
		mAppFunctions.setItemType(itemType);
		mAppFunctions.setItemCount(itemCount);
		mAppFunctions.setLevelid(levelId);

		eventsQueue.addElement(mAppFunctions);
		eventsQueue.processFunctions();
	}

	/**
	 * API for reporting that the user in-game has exchanged an item. The act of
	 * exchanging items may include using a consumable item to get an item from the
	 * virtual economy.
	 *
	 * @param consumeName   Name of item being consumed like "Double_Coins" or "Bags (3)"
	 * @param consumeType   Type of item being consumed, as expressed by {@link IMItemType}
	 * @param consumeAmount Amount of items being consumed
	 * @param acquireName   Name of item being acquired like "Ballerinatutu" or "Bags (10)"
	 * @param acquireType   Type of item being acquired, as expressed by {@link IMItemType}
	 * @param acquireAmount Amount of items acquired
	 * @param levelId       ID of the level at the time of item exchange.
	 * @param customDimen   Map containing custom dimensions set by the user.
	 * @see IMItemType IMLTVPEvents.IMItemType
	 */
	public void exchangeItem(String consumeName, IMItemType consumeType, int consumeAmount,
	                         String acquireName, IMItemType acquireType, int acquireAmount, int levelId, Map<String, String> customDimen) {
		if (consumeName == null || consumeType == null || acquireType == null || acquireName == null || consumeName.trim().equals("") || acquireName.trim().equals("")) {
			logError("arguments cannot be null or empty");
			return;
		}

		if (consumeAmount < 0 || acquireAmount < 0) {
			logError("arguments cannot be negative");
			return;
		}

		IMAppFunctions mAppFunctions = new IMAppFunctions(IMAppFunctions.FunctionName.EI);
		mAppFunctions.setAm(customDimen);
		mAppFunctions.setConsumeName(consumeName);
		mAppFunctions.setConsumeType(consumeType);
		mAppFunctions.setConsumeCount(consumeAmount);
		mAppFunctions.setAcquireName(acquireName);
		mAppFunctions.setAcquireType(acquireType);
		mAppFunctions.setAcquireCount(acquireAmount);
		mAppFunctions.setLevelid(levelId);

		eventsQueue.addElement(mAppFunctions);
		eventsQueue.processFunctions();
	}

	/**
	 * API for reporting custom events within your game.
	 *
	 * @param eventName      Name of custom event
	 * @param customDimen    Map containing custom dimensions set by the user.
	 */
	public void trackCustomEvent(String eventName, Map<String, String> customDimen) {
		if (eventName == null || eventName.trim().equals("")) {
			logError("arguments cannot be null or empty");
			return;
		}

		IMAppFunctions mAppFunctions = new IMAppFunctions(IMAppFunctions.FunctionName.CE);
		mAppFunctions.setAm(customDimen);
		mAppFunctions.setEventName(eventName);
		eventsQueue.addElement(mAppFunctions);
		eventsQueue.processFunctions();
	}

	/**
	 * Logs an IllegalArgumentException with the given message without throwing it.
	 *
	 * @param error Error message.
	 */
	private void logError(String error) {
		// Throwing and catching makes the log entry carry a stack trace. Callers never see the
		// exception.
		try {
			throw new IllegalArgumentException(error);
		} catch (Exception exception) {
			Log.d("InMobiLTVPSDK_1.1.1", "IllegalArgumentException", exception);
		}
	}
}
