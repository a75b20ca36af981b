/*
 * Mutable holder for one download request: the offer it belongs to, the URL to fetch, a campaign
 * form URL, its DownloadType and an expiry value. Fields start null and the setters store values
 * without checks.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.DownloadType;

public class DownloaderInfo {

	private String offerId;
	private String url;
	private String campaignFormUrl;
	private DownloadType downLoadType;
	/**
	 * Kept as a String, so any conversion to a number is left to the reader.
	 */
	private String expiryDays;



	public String getCampaignFormUrl() {
		return campaignFormUrl;
	}

	public DownloadType getDownLoadType() {
		return downLoadType;
	}

	public String getExpiryDays() {
		return expiryDays;
	}

	public String getOfferId() {
		return offerId;
	}

	public String getUrl() {
		return url;
	}

	public void setCampaignFormUrl(String campaignFormUrl) {
		this.campaignFormUrl = campaignFormUrl;
	}

	public void setDownLoadType(DownloadType downLoadType) {
		this.downLoadType = downLoadType;
	}

	public void setExpiryDays(String expiryDays) {
		this.expiryDays = expiryDays;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
