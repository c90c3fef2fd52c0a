package com.ce.android.base.app.menu;

import static org.junit.Assert.assertEquals;

import com.ce.android.base.app.activity.GroupItemsActivity;
import com.ce.android.base.app.activity.ItemDetailActivity;

import org.junit.Test;

import java.util.Arrays;

/**
 * A group with sub-groups lists them under their own heading before its items; a sub-group
 * opens its own items; an item of a store that takes no orders opens its read-only detail.
 */
public class GroupItemsTest extends MenuTestSupport {

    @Test
    public void aGroupWithSubGroupsAndANonOrderingStoresItemDetail() {
        openKioskMenu(new Brand());
        app.pick("Menu").pick("Sides");
        // The sub-groups' heading comes before the items' heading.
        assertEquals(Arrays.asList("Categories", "Items"), texts("group_items_recycler_view", "group_header_block_title_text_view"));
        // Sub-group rows use group_title, while item rows use group_item_title_text_view.
        assertEquals(Arrays.asList("Dips"), texts("group_items_recycler_view", "group_title"));
        assertEquals(Arrays.asList("Fries", "Side Salad"), texts("group_items_recycler_view", "group_item_title_text_view"));

        app.pick("Dips");
        assertEquals(GroupItemsActivity.class, app.current().getClass());
        assertEquals("Dips", text("group_item_list_title_text_view"));
        assertEquals(Arrays.asList("Spicy Ketchup", "Garlic Aioli"), texts("group_items_recycler_view", "group_item_title_text_view"));

        app.back().pick("Fries");
        // The kiosk store takes no orders, so the item opens the read-only ItemDetailActivity.
        assertEquals(ItemDetailActivity.class, app.current().getClass());
        assertEquals("Fries", text("item_title"));
        assertEquals("$3.49", text("item_price"));
    }
}
