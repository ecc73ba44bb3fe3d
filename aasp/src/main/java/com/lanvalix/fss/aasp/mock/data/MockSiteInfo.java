/*
 * Holds the site data for one app id and turns it into a SiteInfoVO. The two constructors differ
 * only in whether a universal search URL is given. destinySiteGuid and universalSearchEnabled are
 * set only through their setters, so they start as null and false. toSiteInfoVO copies all seven
 * fields through their getters into a new value object.
 */
package com.lanvalix.fss.aasp.mock.data;

import com.lanvalix.fss.aasp.api.data.SiteInfoVO;

public class MockSiteInfo {
	private String appId;
	private String pickListId;
	private String lanvalixShelfId;
	private String destinySiteGuid;
	private String siteName;
	private boolean universalSearchEnabled;
	private String universalSearchUrl;
	
	/**
	 * The universal search URL and destinySiteGuid start as null, and universal search starts
	 * disabled.
	 */
	public MockSiteInfo(String appId, String pickListId, String lanvalixShelfId, String siteName) {
		super();
		this.appId = appId;
		this.pickListId = pickListId;
		this.lanvalixShelfId = lanvalixShelfId;
		this.siteName = siteName;
	}
	
	/**
	 * Supplying a URL does not turn universal search on; the flag stays false until
	 * setUniversalSearchEnabled(true) is called.
	 */
	public MockSiteInfo(String appId, String pickListId, String lanvalixShelfId, String siteName, String universalSearchUrl){
		super();
		this.appId = appId;
		this.pickListId = pickListId;
		this.lanvalixShelfId = lanvalixShelfId;
		this.siteName = siteName;
		this.universalSearchUrl = universalSearchUrl;
	}
	
	public String getPickListId() {
		return pickListId;
	}
	public void setPickListId(String pickListId) {
		this.pickListId = pickListId;
	}
	public String getLanvalixShelfId() {
		return lanvalixShelfId;
	}
	public void setLanvalixShelfId(String lanvalixShelfId) {
		this.lanvalixShelfId = lanvalixShelfId;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getDestinySiteGuid() {
		return destinySiteGuid;
	}
	public void setDestinySiteGuid(String destinySiteGuid) {
		this.destinySiteGuid = destinySiteGuid;
	}
	public boolean isUniversalSearchEnabled() {
		return universalSearchEnabled;
	}
	public void setUniversalSearchEnabled(boolean universalSearchEnabled) {
		this.universalSearchEnabled = universalSearchEnabled;
	}
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public String getUniversalSearchUrl() {
		return universalSearchUrl;
	}

	public void setUniversalSearchUrl(String universalSearchUrl) {
		this.universalSearchUrl = universalSearchUrl;
	}

	/**
	 * Builds a new SiteInfoVO on each call, so setters called on this object afterwards do not
	 * change a value object that has already been returned.
	 */
	public SiteInfoVO toSiteInfoVO() {
		SiteInfoVO siteInfo = new SiteInfoVO();
		siteInfo.setAppId(this.getAppId());
		siteInfo.setDestinySiteGuid(this.getDestinySiteGuid());
		siteInfo.setLanvalixShelfId(this.getLanvalixShelfId());
		siteInfo.setPickListId(this.getPickListId());
		siteInfo.setSiteName(this.getSiteName());
		siteInfo.setUniversalSearchEnabled(this.isUniversalSearchEnabled());
		siteInfo.setUniversalSearchUrl(this.getUniversalSearchUrl());
		return siteInfo;
	}
}
