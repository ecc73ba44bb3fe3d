/*
 * Stands in for the picker service using sites held in the mock data store. The location list is a
 * fixed pair of entries. Site lookup walks every app's site list and matches either a shelf id or
 * a pick-list id, depending on the requested id type. addSite writes to the same store that
 * retrieveSiteInfo reads, so a site added there is visible to later lookups.
 */
package com.lanvalix.fss.aasp.mock.services;

import com.lanvalix.fss.aasp.api.PickerServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.data.AaspConfigVO;
import com.lanvalix.fss.aasp.api.data.LocationListVO;
import com.lanvalix.fss.aasp.api.data.LocationVO;
import com.lanvalix.fss.aasp.api.data.SiteInfoVO;
import com.lanvalix.fss.aasp.api.data.SiteViewVO;
import com.lanvalix.fss.aasp.api.data.TypedId;
import com.lanvalix.fss.aasp.mock.MockAaspDataStore;
import com.lanvalix.fss.aasp.mock.data.MockSiteInfo;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * A mock PickerService implementation
 */
public class MockPickerService implements PickerServiceInterface {

   /**
    * Compared case-insensitively with TypedId.getType(); any other type, null included, falls back
    * to pick-list id matching.
    */
   private static final String ID_TYPE_LANVALIX_SHELF = "FOLLETTSHELFID";
   private MockAaspDataStore dataStore = null;

   public MockPickerService(MockAaspDataStore dataStore) {
      this.dataStore = dataStore;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public LocationListVO aaspPickGetLocationList() throws ServiceException {
      // A fixed list: both entries share id "1" and use the same text for their other two fields.
      LocationListVO vo = new LocationListVO();
      vo.addLocation(new LocationVO("1", "IL", "IL"));
      vo.addLocation(new LocationVO("1", "WI", "WI"));
      return vo;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public SiteInfoVO retrieveSiteInfo(TypedId id) throws ServiceException {
      // Fetch the site information.
      Map<String, List<MockSiteInfo>> siteMap = dataStore.getSites();
      // The search follows the map's key iteration order and returns the first matching site, so
      // an id present under several apps resolves to whichever list is visited first.
      for (String appId : siteMap.keySet()) {
         List<MockSiteInfo> siteList = siteMap.get(appId);
         for (MockSiteInfo site : siteList) {
            if (ID_TYPE_LANVALIX_SHELF.equalsIgnoreCase(id.getType())) {
               if (id.getValue().equals(site.getLanvalixShelfId())) {
                  return site.toSiteInfoVO();
               }
            } else if (id.getValue().equals(site.getPickListId())) {
               return site.toSiteInfoVO();
            }
         }
      }
      // When no list matches, a NOT_FOUND ServiceException is thrown carrying the TypedId's string
      // form.
      throw new ServiceException(Response.Status.NOT_FOUND, "Aasp.error_siteinfo_not_found", new String[]{id.toString()});
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Response launchToSite(String siteId) throws ServiceException {
      throw new RuntimeException("Must implement a mock version of me");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public SiteViewVO retrieveSiteDetails(String siteId, String subName) throws ServiceException {
      throw new RuntimeException("Must implement a mock version of me");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public AaspConfigVO getConfig() throws ServiceException {
      throw new RuntimeException("Must implement a mock version of me");
   }

   /**
    * Adds a site to the data store. This is not part of PickerServiceInterface.
    */
   public void addSite(MockSiteInfo siteInfo) {
      this.dataStore.addSite(siteInfo);
   }
}
