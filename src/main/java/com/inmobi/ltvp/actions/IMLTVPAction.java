package com.inmobi.ltvp.actions;

/**
 * Outcomes of an action request.
 */
public class IMLTVPAction {
	/**
	 * NO_FILL :- the server has no action for the slot.
	 * NETWORK_ERROR :- the request or its reply failed.
	 */
	public enum IMErrorCode {
		NO_FILL, NETWORK_ERROR
	}
}
