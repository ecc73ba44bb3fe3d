/*
 * Carries configuration from the server to the client UI as a plain mutable bean: server build and
 * version strings, suggestion settings, a tracking flag, a deployment mode, paired large and small
 * legal and help URLs, and a reader library URL. Each setter stores its argument as given with no
 * validation, and each getter returns the stored value, so nothing is derived or defaulted beyond
 * Java's own field defaults.
 */
package com.lanvalix.fss.aasp.api.data;

/**
 * Holder for aasp configuration data to be sent from the server to the client UI
 *
 */
public class AaspConfigVO { 

    /**
     * The fields have package access, so code in this package can read or assign them directly
     * without going through the accessors.
     */
    String serverBuildDate;
    String serverBuildNumber;
    String serverVersion;
    
    /**
     * The two suggestion numbers get no unit or range check here; left unset they stay 0, and a
     * negative value is stored as given.
     */
    int suggestionDelayTime;
    int suggestionMinChars;
    String suggestionUrl;

    /**
     * Stays false until setTrackingEnabled(true) is called.
     */
    boolean trackingEnabled;
    /**
     * Kept as a free string; nothing here compares it against a fixed set of modes, so null or any
     * text is accepted.
     */
    String deploymentMode;
    
    /**
     * Each URL comes as a Large and a Small variant that are set and read independently; setting
     * one never fills in the other.
     */
    String legalUrlLarge;
    String legalUrlSmall; 
    String helpUrlPickLarge;
    String helpUrlPickSmall;
    String helpUrlVerifyLarge;
    String helpUrlVerifySmall;
    /**
     * Like the other URLs, this stays null until its setter is called.
     */
    String readerAPILibUrl;
    
    public String getServerBuildDate() {
        return serverBuildDate;
    }
    public void setServerBuildDate(String serverBuildDate) {
        this.serverBuildDate = serverBuildDate;
    }
    public String getServerBuildNumber() {
        return serverBuildNumber;
    }
    public void setServerBuildNumber(String serverBuildNumber) {
        this.serverBuildNumber = serverBuildNumber;
    }
    public String getServerVersion() {
        return serverVersion;
    }
    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }
    public int getSuggestionDelayTime() {
        return suggestionDelayTime;
    }
    public void setSuggestionDelayTime(int suggestionDelayTime) {
        this.suggestionDelayTime = suggestionDelayTime;
    }
    public int getSuggestionMinChars() {
        return suggestionMinChars;
    }
    public void setSuggestionMinChars(int suggestionMinChars) {
        this.suggestionMinChars = suggestionMinChars;
    }
    public String getSuggestionUrl() {
        return suggestionUrl;
    }
    public void setSuggestionUrl(String suggestionUrl) {
        this.suggestionUrl = suggestionUrl;
    }
    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }
    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }
    public String getDeploymentMode() {
        return deploymentMode;
    }
    public void setDeploymentMode(String deploymentMode) {
        this.deploymentMode = deploymentMode;
    }
    public String getLegalUrlLarge() {
        return legalUrlLarge;
    }
    public void setLegalUrlLarge(String legalUrlLarge) {
        this.legalUrlLarge = legalUrlLarge;
    }
    public String getLegalUrlSmall() {
        return legalUrlSmall;
    }
    public void setLegalUrlSmall(String legalUrlSmall) {
        this.legalUrlSmall = legalUrlSmall;
    }
    public String getHelpUrlPickLarge() {
        return helpUrlPickLarge;
    }
    public void setHelpUrlPickLarge(String helpUrlPickLarge) {
        this.helpUrlPickLarge = helpUrlPickLarge;
    }
    public String getHelpUrlPickSmall() {
        return helpUrlPickSmall;
    }
    public void setHelpUrlPickSmall(String helpUrlPickSmall) {
        this.helpUrlPickSmall = helpUrlPickSmall;
    }
    public String getHelpUrlVerifyLarge() {
        return helpUrlVerifyLarge;
    }
    public void setHelpUrlVerifyLarge(String helpUrlVerifyLarge) {
        this.helpUrlVerifyLarge = helpUrlVerifyLarge;
    }
    public String getHelpUrlVerifySmall() {
        return helpUrlVerifySmall;
    }
    public void setHelpUrlVerifySmall(String helpUrlVerifySmall) {
        this.helpUrlVerifySmall = helpUrlVerifySmall;
    }
	public String getReaderAPILibUrl() {
		return readerAPILibUrl;
	}
	public void setReaderAPILibUrl(String readerAPILibUrl) {
		this.readerAPILibUrl = readerAPILibUrl;
	}
    
    
}
