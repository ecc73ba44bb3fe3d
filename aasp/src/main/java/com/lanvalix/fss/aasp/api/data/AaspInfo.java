/*
 * Identifies an application by name, version, build revision and an optional application id, and
 * maps to XML under the root element aaspInfo, while Jackson skips unknown JSON properties when
 * reading it. Each getter carries @XmlElement, so each value becomes its own child element.
 */
package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This class is used to identify an application.
 * 
 *
 */
@XmlRootElement(name="aaspInfo")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AaspInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appName;

    private String version;

    private String buildRevision;

    private String appId;

    public AaspInfo() {
        super();
    }

    /**
     * The three-argument form sets appId to null explicitly, the same state the no-argument
     * constructor leaves, so callers without an id get null from getAppId().
     */
    public AaspInfo( String appName, String version, String buildRevision ) {
        this.appName = appName;
        this.version = version;
        this.buildRevision = buildRevision;
        this.appId = null;
    }

    /**
     * All four values are stored as given; none is checked for null or empty.
     */
    public AaspInfo( String appName, String version, String buildRevision, String appId ) {
        this.appName = appName;
        this.version = version;
        this.buildRevision = buildRevision;
        this.appId = appId;
    }

    @XmlElement
    public String getAppId() {
        return appId;
    }

    public void setAppId( String appId ) {
        this.appId = appId;
    }

    @XmlElement
    public String getAppName() {
        return appName;
    }

    public void setAppName( String appName ) {
        this.appName = appName;
    }

    @XmlElement
    public String getBuildRevision() {
        return buildRevision;
    }

    public void setBuildRevision( String buildRevision ) {
        this.buildRevision = buildRevision;
    }

    @XmlElement
    public String getVersion() {
        return version;
    }

    public void setVersion( String version ) {
        this.version = version;
    }

}
