package com.lanvalix.fss.aasp.mock.services;

import com.lanvalix.fss.aasp.api.clientside.DestinyInterface;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockDestinyService implements DestinyInterface {

    private static final Logger logger = LoggerFactory.getLogger(MockDestinyService.class);

    /**
     * The same instance is returned on every call until it is replaced; setting null makes later
     * calls return null.
     */
    DestinySiteInfoVO dsiVO = new DestinySiteInfoVO();

    public MockDestinyService() {
    }

    @Override
    public DestinySiteInfoVO getDestinySiteInfo(String token) {
        return dsiVO;
    }

    public void setDestinySiteInfo(DestinySiteInfoVO dsiVO) {
        this.dsiVO = dsiVO;
    }

}  // end MockDestinyService
