package com.inmobi.ltvp.net;

import java.util.List;

/**
 * A batch of stored events: their JSON array, null when there are none, and their row ids.
 */
public class IMPayload {
	private final String completePayload;
	private final List<Long> tableIdList;

	public IMPayload(String completePayload, List<Long> tableIdList) {
		this.completePayload = completePayload;
		this.tableIdList = tableIdList;
	}

	public String getCompletePayload() {
		return completePayload;
	}

	public List<Long> getTableIdList() {
		return tableIdList;
	}
}
