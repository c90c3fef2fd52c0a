package com.ce.android.base.app.menu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ce.android.base.app.activity.BrandMenuGroupItemsActivity;
import com.ce.android.base.app.activity.BrandMenuItemDetailActivity;
import com.ce.android.base.app.activity.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The brand's menu without a store: a group's sub-groups and items, an item's detail with its
 * price, and a product that is not sold in the app.
 */
public class BrandMenuTest extends MenuTestSupport {

    /**
     * Opens the brand menu at the given group, with the title its header shows.
     */
    private void openBrandMenu(String groupId) {
        // No screen of the app opens the brand menu yet; it is opened as a link would open it.
        app.start(new Intent(RuntimeEnvironment.getApplication(), BrandMenuGroupItemsActivity.class)
                .putExtra("intent_extra_store_group_id", groupId)
                .putExtra("title", "Our menu"));
    }

    @Test
    public void theBrandMenuShowsGroupsItemsAndDetails() {
        launchSignedIn();
        openBrandMenu("grp-sides");
        assertEquals("Our menu", text("store_location_name"));
        assertEquals("Sides", text("group_item_list_title_text_view"));
        assertEquals(Arrays.asList("Fries", "Side Salad"), texts("group_items_recycler_view", "group_item_title_text_view"));

        app.pick("Fries");
        // Items of the brand menu open their own detail screen rather than a store's item detail.
        assertEquals(BrandMenuItemDetailActivity.class, app.current().getClass());
        assertEquals("$3.49", text("item_price"));

        // Back to the group, then its sub-group Dips opens a further group screen.
        app.back().pick("Dips");
        assertEquals(BrandMenuGroupItemsActivity.class, app.current().getClass());
        assertEquals(Arrays.asList("Spicy Ketchup", "Garlic Aioli"), texts("group_items_recycler_view", "group_item_title_text_view"));

        // Opened again at the merchandise group, whose product is not sold in the app.
        openBrandMenu("grp-merch");
        app.pick("Logo T-Shirt");
        assertEquals(ProductDetailActivity.class, app.current().getClass());
        // Without a store, the product detail is given "*" as its store ID.
        assertEquals("*", app.current().getIntent().getStringExtra(ProductDetailActivity.STORE_ID_KEY));
    }
}
