/*
 * Carries the picker's locations as a list that starts empty, so addLocation can be called
 * straight after the no-argument constructor; setLocations swaps in the caller's list, and
 * getLocations hands back the held list itself.
 */
package com.lanvalix.fss.aasp.api.data;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * List of locations offered by the picker.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationListVO
{
    private List<LocationVO> locations = new ArrayList<LocationVO>();


    public LocationListVO()
    {
    }

    public void addLocation(LocationVO location)
    {
        locations.add(location);
    }

    public List<LocationVO> getLocations()
    {
        return locations;
    }

    public void setLocations(List<LocationVO> locations)
    {
        this.locations = locations;
    }
}
