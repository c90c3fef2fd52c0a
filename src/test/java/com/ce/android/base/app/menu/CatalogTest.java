/*
 * Walks a kiosk store's menu from its catalogs through their groups to a group's items, reading
 * the rows of GroupListingActivity and GroupItemsActivity with the shared row helpers. Two tests
 * use a Brand with cachedCatalogs on and then query the DatabaseHelper tables for store-kiosk.
 * They check that fetched catalogs are written there and can be reopened by catalog id. They also
 * check that a changed checksum replaces rows instead of adding to them. Those tests release the
 * helper as their last step.
 */
package com.ce.android.base.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.ce.android.base.app.activity.GroupItemsActivity;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.stores.Store;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * A store's catalogs lead to their groups and a group's items; with the catalog cache the
 * catalogs are stored, read back, and replaced when the menu changes.
 */
public class CatalogTest extends MenuTestSupport {

    /**
     * The five groups of the "Menu" catalog in the order shown, shared by the tests that reach
     * that catalog by picking it or by its cached id.
     */
    private static final java.util.List<String> MAIN_GROUPS = Arrays.asList(
            "Burgers", "Sides", "Drinks", "Desserts", "Merchandise");

    @Test
    public void aStoresCatalogsLeadToGroupsAndItems() {
        openKioskMenu(new Brand());
        assertEquals(GroupListingActivity.class, app.current().getClass());
        // The same grid first lists the store's two catalogs and, once one is picked, that
        // catalog's groups.
        assertEquals(Arrays.asList("Menu", "Catering"), texts("group_list_grid_view", "group_title"));

        app.pick("Menu");
        assertEquals(MAIN_GROUPS, texts("group_list_grid_view", "group_title"));
        assertEquals("Menu", text("group_list_title_text_view"));
        app.pick("Burgers");
        assertEquals(GroupItemsActivity.class, app.current().getClass());
        assertEquals(Arrays.asList("Classic Burger", "Veggie Burger", "Crispy Chicken Sandwich"),
                texts("group_items_recycler_view", "group_item_title_text_view"));
        // Only the first row's price is checked: Classic Burger at $8.99.
        assertEquals("$8.99", texts("group_items_recycler_view", "group_item_price_text_view").get(0));

        // Back from the groups goes to the catalogs, then leaves
        app.back().back();
        assertEquals(Arrays.asList("Menu", "Catering"), texts("group_list_grid_view", "group_title"));
        // Catering holds a single group, so picking it skips the group grid.
        app.pick("Catering");
        // a catalog of one group opens its items straight away
        assertEquals(Arrays.asList("Burger Box (10)", "Salad Box (10)"),
                texts("group_items_recycler_view", "group_item_title_text_view"));
    }

    @Test
    public void theCachedCatalogsAreStoredReadBackAndReplaced() throws Exception {
        Brand brand = new Brand();
        // Set before the menu opens, so the catalogs fetched while opening it go through the
        // cached catalog services.
        brand.cachedCatalogs = true;
        openKioskMenu(brand);
        assertEquals(Arrays.asList("Menu", "Catering"), texts("group_list_grid_view", "group_title"));
        DatabaseHelper db = DatabaseHelper.getDbHelper(RuntimeEnvironment.getApplication());
        // The cache is looked up by store id and catalog id; "cat-main" is the catalog titled
        // "Menu".
        CatalogResponse cached = db.getStoreCatalog("store-kiosk", "cat-main");
        assertNotNull(cached);
        assertEquals("Menu", cached.getDisplayInfo().get(0).getTitle());

        // the cart reopens a cached catalog by its id: its groups come from the cache
        Store kiosk = app.current().getIntent().getParcelableExtra("location.store");
        // Only the store and a catalog id are passed, so the groups asserted next can come only
        // from the cached catalog.
        app.start(new Intent(RuntimeEnvironment.getApplication(), GroupListingActivity.class)
                .putExtra("location.store", kiosk)
                .putExtra("intent_extra_cache_catalog_id", "cat-main"));
        assertEquals(MAIN_GROUPS, texts("group_list_grid_view", "group_title"));
        app.pick("Sides");
        assertEquals("Sides", text("group_item_list_title_text_view"));

        // a changed menu (another checksum) replaces the cached rows instead of adding to them
        UpdateBuilder<CacheStoreCatalogs, Long> update = db.getDao().updateBuilder();
        // Every cache row of store-kiosk gets the checksum "older", so on the next fetch the
        // stored checksum no longer matches.
        update.updateColumnValue("checksum", "older").where().eq("storeId", "store-kiosk");
        update.update();
        // Starts the listing by action name with only the store, so the catalogs are fetched again
        // and compared against the altered cache.
        app.start(new Intent("com.ce.android.base.app.activity.GroupListing").putExtra("location.store", kiosk));
        assertEquals(Arrays.asList("Menu", "Catering"), texts("group_list_grid_view", "group_title"));
        // One cache row for the store and two catalog rows (Menu and Catering) after the refetch;
        // rows added instead of replaced would raise these counts.
        assertEquals(1, db.getDao().queryBuilder().where().eq("storeId", "store-kiosk").countOf());
        assertEquals(2, db.getCatalogDao().queryBuilder().where().eq("storeId", "store-kiosk").countOf());
        DatabaseHelper.releaseDatabaseHelper();
    }

    @Test
    public void backFromACatalogOpenedByItsIdLeavesIt() {
        Brand brand = new Brand();
        brand.cachedCatalogs = true;
        openKioskMenu(brand);
        Store kiosk = app.current().getIntent().getParcelableExtra("location.store");
        // Opened on top of the store's own listing, which stays beneath it in the back stack.
        app.start(new Intent(RuntimeEnvironment.getApplication(), GroupListingActivity.class)
                .putExtra("location.store", kiosk)
                .putExtra("intent_extra_cache_catalog_id", "cat-main"));
        assertEquals(MAIN_GROUPS, texts("group_list_grid_view", "group_title"));

        // no catalogs were fetched for this screen: Back leaves it for the store's catalogs
        app.back();
        // The unavailable-menu text must not appear; the whole screen is the failure message.
        assertFalse(app.screen(), app.screen().contains("This menu is not available right now."));
        assertEquals(Arrays.asList("Menu", "Catering"), texts("group_list_grid_view", "group_title"));
        DatabaseHelper.releaseDatabaseHelper();
    }
}
