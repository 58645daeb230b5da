/*
 * Holds one action for a slot, with every field kept as a string and set one by one while the
 * server's reply is parsed. In the reply used by IMAppEngageNetworkTest, the type comes from the
 * action element's type attribute, width and height from the slot element's w and h, the four URLs
 * from the gs, gf, i and c elements, the network id from the param keyed nwid, and the CDATA block
 * from the action's character data.
 */
package com.inmobi.ltvp.container;

/**
 * An action for a slot, as parsed from the server's reply.
 */
public class IMAppEngageActionPrivate {
	private String actionType;
	/**
	 * Width and height stay as the reply's text, such as "320" and "50", with no parsing to
	 * numbers.
	 */
	private String bannerWidth;
	private String bannerHeight;
	private String gsUrl;
	private String gfUrl;
	private String iUrl;
	private String cUrl;
	private String networkId;
	private String cdataBlock;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getBannerWidth() {
		return bannerWidth;
	}

	public void setBannerWidth(String bannerWidth) {
		this.bannerWidth = bannerWidth;
	}

	public String getBannerHeight() {
		return bannerHeight;
	}

	public void setBannerHeight(String bannerHeight) {
		this.bannerHeight = bannerHeight;
	}

	public String getGsUrl() {
		return gsUrl;
	}

	public void setGsUrl(String gsUrl) {
		this.gsUrl = gsUrl;
	}

	public String getGfUrl() {
		return gfUrl;
	}

	public void setGfUrl(String gfUrl) {
		this.gfUrl = gfUrl;
	}

	public String getIUrl() {
		return iUrl;
	}

	public void setIUrl(String iUrl) {
		this.iUrl = iUrl;
	}

	public String getCUrl() {
		return cUrl;
	}

	public void setCUrl(String cUrl) {
		this.cUrl = cUrl;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public String getCdataBlock() {
		return cdataBlock;
	}

	public void setCdataBlock(String cdataBlock) {
		this.cdataBlock = cdataBlock;
	}
}
