package com.inmobi.ltvp.net;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the payload of one upload from the stored events.
 */
public class PayloadBuilder {
	/**
	 * @param events The stored events by row id, each a JSON object.
	 * @return The JSON array of the events, or a null payload when there are none.
	 */
	public IMPayload getPayloadList(Map<Long, String> events, Context context) {
		if (events.isEmpty())
			return new IMPayload(null, new ArrayList<Long>());
		return new IMPayload("[" + TextUtils.join(",", events.values()) + "]", new ArrayList<Long>(events.keySet()));
	}
}
