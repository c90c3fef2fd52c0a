package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;

import org.junit.Test;

public class StoresServicesTest extends SdkServiceTestSupport {

    @Test
    public void storesNearALocationComeNearestFirst() throws Exception {
        StoresService service = bind(StoresService.class);
        service.setStoresServiceListener(listener(StoresListener.class));
        Location harvard = new Location("test");
        harvard.setLatitude(42.3736);
        harvard.setLongitude(-71.119);
        Paging paging = new Paging();
        paging.setCount(10);
        service.getStores(new StoresRequest(paging, harvard, 100000, false, false));
        StoresResponse response = answer("onStoreServiceSuccess");
        assertEquals("Harvard Square", response.getStores().get(0).getTitle());
        assertEquals(4, response.getStores().size());

        SDKContext.getContextInstance().setClientId("nobody");
        service.getStores(new StoresRequest(paging, harvard, 100000, false, false));
        assertError("onStoreServiceError", "INVALID_CLIENT");
    }
}
