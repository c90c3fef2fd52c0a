/*
 * Checks the catalog and group retrieval services end to end. Each call is bound, given a
 * recording listener and run, and is then judged by which listener method fired last and with what
 * argument. Unknown stores and groups must arrive as 1004 errors that carry the backend's code.
 */
package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;

import org.junit.Test;

public class MobilelistServicesTest extends SdkServiceTestSupport {

    @Test
    public void catalogsOfAnUnknownStoreReachTheErrorListener() throws Exception {
        CatalogRetrievalService service = bind(CatalogRetrievalService.class);
        service.setCatalogRetrievalListener(listener(CatalogRetrievalListener.class));
        service.getCatalog("store-nowhere");
        assertError("onError", "LOCATION_NOT_FOUND");
    }

    @Test
    public void groupsComeFromTheBackendOrFromTheCachedCatalogs() throws Exception {
        GroupRetrievalService groups = bind(GroupRetrievalService.class);
        groups.setGroupRetrievalListener(listener(GroupRetrievalListener.class));
        groups.getGroupDetails("grp-sides");
        // The first sub-group of grp-sides is expected to be grp-dips, the same group that is read
        // later from the store's cached catalogs.
        assertEquals("grp-dips", this.<GroupResponse>answer("onSuccess").getSubGroups().get(0).getGroupId());
        groups.getGroupDetails("grp-none");
        assertError("onError", "GROUP_NOT_FOUND");

        CatalogRetrievalService catalogs = bind(CatalogRetrievalService.class);
        catalogs.setCatalogRetrievalListener(listener(CatalogRetrievalListener.class));
        // The catalogs of store-backbay are fetched first, so that the cached group lookup below
        // asks for a group of a store whose catalogs were just retrieved.
        catalogs.getCacheCatalogs("store-backbay");
        assertEquals(1, this.<CatalogResponse[]>answer("onSuccess").length);
        // Every listener proxy writes to the same called and answer fields, so each answer()
        // checks only the last listener call, whichever service made it.
        groups.setGroupRetrievalListener(listener(GroupRetrievalListener.class));
        groups.getCachedGroupDetails("store-backbay", "grp-dips");
        assertEquals("grp-dips", this.<GroupResponse>answer("onSuccess").getGroupId());
    }
}
