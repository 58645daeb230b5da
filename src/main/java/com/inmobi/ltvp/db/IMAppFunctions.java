/*
 * Models one in-game event for storage. IMLTVPEvents builds one per accepted call, sets only the
 * fields that its FunctionName uses, and queues it. IMAppEventsQueue later calls toJSON and stores
 * the text as a single database row. Fields that were never set stay null and are left out of the
 * JSON, so each kind of event carries only its own keys.
 */
package com.inmobi.ltvp.db;

import com.inmobi.ltvp.events.IMLTVPEvents.IMItemType;
import com.inmobi.ltvp.events.IMLTVPEvents.IMSectionStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One in-game event, as queued by IMLTVPEvents and stored as JSON. Fields that were never set
 * are left out of the JSON.
 */
public class IMAppFunctions {
	/**
	 * SS session start, ES session end, LB level begin, LE level end, AI item acquired, CI item
	 * consumed, EI item exchanged, CE custom event.
	 */
	public enum FunctionName {
		SS, ES, LB, LE, AI, CI, EI, CE
	}

	private final FunctionName functionName;
	/**
	 * Taken when the object is built, so time spent in the queue does not shift the recorded time.
	 */
	private final long timestamp = System.currentTimeMillis();
	private Map<String, String> am;
	private String appid;
	/**
	 * Boxed types let "never set" be null, which is distinct from a real 0; a setter given 0 still
	 * puts 0 in the JSON.
	 */
	private Integer levelid;
	private String levelName;
	private IMSectionStatus levelStatus;
	private String itemName;
	private IMItemType itemType;
	private Integer itemCount;
	private Double currencyAmount;
	private String currencyType;
	/**
	 * An exchange fills both the consume and the acquire groups, for example Coins ×10 given up
	 * and Hat ×1 gained.
	 */
	private String consumeName;
	private IMItemType consumeType;
	private Integer consumeCount;
	private String acquireName;
	private IMItemType acquireType;
	private Integer acquireCount;
	private String eventName;

	public IMAppFunctions(FunctionName functionName) {
		this.functionName = functionName;
	}

	public FunctionName getFunctionName() {
		return functionName;
	}

	public String getAppid() {
		return appid;
	}

	public void setAm(Map<String, String> am) {
		this.am = am;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * The int is boxed, so after this call levelid is no longer null.
	 */
	public void setLevelid(int levelid) {
		this.levelid = levelid;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public void setLevelStatus(IMSectionStatus levelStatus) {
		this.levelStatus = levelStatus;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemType(IMItemType itemType) {
		this.itemType = itemType;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setCurrencyAmount(double currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setConsumeName(String consumeName) {
		this.consumeName = consumeName;
	}

	public void setConsumeType(IMItemType consumeType) {
		this.consumeType = consumeType;
	}

	public void setConsumeCount(int consumeCount) {
		this.consumeCount = consumeCount;
	}

	public void setAcquireName(String acquireName) {
		this.acquireName = acquireName;
	}

	public void setAcquireType(IMItemType acquireType) {
		this.acquireType = acquireType;
	}

	public void setAcquireCount(int acquireCount) {
		this.acquireCount = acquireCount;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * @return The event as the JSON text that is stored and sent. JSONObject.put drops null values.
	 */
	public String toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("fn", functionName.name());
		json.put("ts", timestamp);
		// The map is wrapped so that it nests as an object, for example {"mode":"hard"} becomes
		// "am":{"mode":"hard"}, which the tests read back with getJSONObject.
		json.put("am", am == null ? null : new JSONObject(am));
		json.put("appid", appid);
		json.put("levelid", levelid);
		json.put("levelName", levelName);
		// Enum values are written under their names, such as "FAILED" or "CONSUMABLE", as the
		// tests check.
		json.put("levelStatus", levelStatus);
		json.put("itemName", itemName);
		json.put("itemType", itemType);
		json.put("itemCount", itemCount);
		json.put("currencyAmount", currencyAmount);
		json.put("currencyType", currencyType);
		json.put("consumeName", consumeName);
		json.put("consumeType", consumeType);
		json.put("consumeCount", consumeCount);
		json.put("acquireName", acquireName);
		json.put("acquireType", acquireType);
		json.put("acquireCount", acquireCount);
		json.put("eventName", eventName);
		return json.toString();
	}
}
