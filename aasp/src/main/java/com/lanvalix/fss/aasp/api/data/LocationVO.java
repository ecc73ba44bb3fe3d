package com.lanvalix.fss.aasp.api.data;

/**
 * A location, identified by a location ID, with a displayable name and the
 * location group to which it belongs.
 */
public class LocationVO
{
    /**
     * The value indicating the concrete LocationVO is a US state.
     */
    public static final String LOCATION_GROUP_US = "US";

    /**
     * The value indicating the concrete LocationVO is a Canadian province.
     */
    public static final String LOCATION_GROUP_CA = "CA";

    /**
     * The value indicating the concrete LocationVO is a US territory.
     */
    public static final String LOCATION_GROUP_US_TERR = "UST";

    /**
     * The value indicating the concrete LocationVO is an international location.
     */
    public static final String LOCATION_GROUP_INTL = "INTL";

    /**
     * The fields are protected, so subclasses can read and write them directly without going
     * through the setters.
     */
    protected String locationID;
    protected String displayable;
    protected String locationGroup;


    /**
     * All three fields start as null.
     */
    public LocationVO()
    {
    }

    public LocationVO(String locationID, String displayable, String locationGroup)
    {
        // Construction goes through the setters, so a subclass override of them runs here, before
        // the subclass's own field initializers.
        setLocationID(locationID);
        setDisplayable(displayable);
        setLocationGroup(locationGroup);
    }

    /**
     * return a String uniquely identifying Location
     */
    public String getLocationID()
    {
        return this.locationID;
    }

    /**
     * set a String uniquely identifying Location
     */
    public void setLocationID(String locationID)
    {
        this.locationID = locationID;
    }

    /**
     * return a String that is appropriate to show as displayable in presentation layer.
     */
    public String getDisplayable()
    {
        return this.displayable;
    }

    /**
     * set a String that is appropriate to show as displayable in presentation layer.
     */
    public void setDisplayable(String displayable)
    {
        this.displayable = displayable;
    }

    /**
     * return a String that identifies the group of the Location, one of
     * the LOCATION_GROUP_* values.
     */
    public String getLocationGroup()
    {
        return locationGroup;
    }

    /**
     * set a String that identifies the group of the Location.
     */
    public void setLocationGroup(String locationGroup)
    {
        // Any string, including null, is accepted. Nothing checks that it is one of the
        // LOCATION_GROUP_* constants.
        this.locationGroup = locationGroup;
    }
}
