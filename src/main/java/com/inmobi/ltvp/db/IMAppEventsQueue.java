package com.inmobi.ltvp.db;

import com.inmobi.commons.internal.IMLog;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.SessionInfo;

import java.util.Vector;

/**
 * Events waiting to be stored. processFunctions moves them into the database.
 */
public class IMAppEventsQueue extends Vector<IMAppFunctions> {
	private static final IMAppEventsQueue instance = new IMAppEventsQueue();

	private IMAppEventsQueue() {
	}

	public static IMAppEventsQueue getInstance() {
		return instance;
	}

	public synchronized void processFunctions() {
		while (!isEmpty()) {
			IMAppFunctions function = remove(0);
			try {
				// The app id of a session start is kept for the uploads that follow.
				if (function.getFunctionName() == IMAppFunctions.FunctionName.SS)
					SessionInfo.setAppId(IMAppUtils.getContext(), function.getAppid());
				IMAppDatabaseManager.getInstance().insertEvent(function.toJSON());
			} catch (Exception exception) {
				IMLog.debug("InMobiLTVPSDK_1.1.1", "Exception Storing Event", exception);
			}
		}
	}
}
