/*
 * Serializable holder for one roster member's id, first name and last name, accessed only through
 * getters and setters. The annotations let JAXB treat it as a root element and tell Jackson to
 * skip unknown JSON properties instead of failing.
 */
package com.lanvalix.fss.destiny.rostering.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A member of a Destiny roster.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class DestinyMember implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id;
  private String firstName;
  private String lastName;

  public DestinyMember () {
  }

  public String getId () {
    return id;
  }

  public void setId (String id) {
    this.id = id;
  }

  public String getFirstName () {
    return firstName;
  }

  public void setFirstName (String firstName) {
    this.firstName = firstName;
  }

  public String getLastName () {
    return lastName;
  }

  public void setLastName (String lastName) {
    this.lastName = lastName;
  }
}
