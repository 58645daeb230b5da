package com.inmobi.ltvp.actions;

/**
 * The game's handler for an ad network named in an action request. The names of the callback
 * map passed to IMAppEngageNetwork.requestAction are sent to the server.
 */
public interface IMLTVPCallback {
}
