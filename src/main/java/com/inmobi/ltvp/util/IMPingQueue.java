package com.inmobi.ltvp.util;

/**
 * Holds the event and action URLs that the config from the server gave.
 */
public class IMPingQueue {
	private static final IMPingQueue instance = new IMPingQueue();
	private volatile String eventUrl;
	private volatile String actionUrl;

	private IMPingQueue() {
	}

	public static IMPingQueue getInstance() {
		return instance;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
}
