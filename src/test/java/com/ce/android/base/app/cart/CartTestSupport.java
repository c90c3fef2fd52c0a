package com.ce.android.base.app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.host.AppTestSupport;
import com.ce.android.base.app.util.OrderManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps the item, cart, offer and history tests share: a brand that orders from its store list,
 * a fresh order state, the way to a store's menu for a pickup order, adding menu items, and
 * reading and tapping the rows of the shown lists.
 */
abstract class CartTestSupport extends AppTestSupport {

    @Before
    public void forgetEarlierOrders() throws Exception {
        // The order state and the local broadcasts (with the receivers of earlier tests' services)
        // are static: each test starts without them.
        for (Field instance : new Field[]{OrderManager.class.getDeclaredField("orderManagerInstance"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            // The field names must match the private fields of OrderManager and
            // LocalBroadcastManager. If either is renamed, getDeclaredField throws and every test
            // fails in setup. With mInstance null, the next getInstance builds a fresh manager.
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Signs in and starts a pickup order (as soon as possible) at Downtown Crossing, and opens its
     * menu catalog.
     */
    protected void openMenu() {
        launchSignedIn();
        openStoreMenu("Downtown Crossing");
        app.tap("order_pickup_continue_button");
        // The screen dump is the failure message, so a wrong stop shows where the flow actually
        // went.
        assertEquals(app.screen(), GroupListingActivity.class, app.current().getClass());
        app.pick("Menu");
    }

    /**
     * From the menu, opens the item of a group.
     */
    protected void openItem(String group, String item) {
        app.pick(group);
        app.pick(item);
    }

    /**
     * From the menu, adds an item with its preselected options and goes back to the menu.
     */
    protected void addItem(String group, String item) {
        openItem(group, item);
        app.tap("add_order_button");
        app.back();
    }

    /**
     * Ticks the option shown with this text, in the topmost dialog first.
     */
    protected void tick(String option) {
        // Views of open dialogs are collected before the activity's. An option in the topmost
        // dialog wins over the same text behind it. getShownDialogs also lists dismissed dialogs,
        // hence the isShowing check.
        List<View> views = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                views.addAll(all(dialog.getWindow().getDecorView()));
            }
        }
        views.addAll(all(app.current().getWindow().getDecorView()));
        for (View view : views) {
            if (view instanceof TextView && option.equals(((TextView) view).getText().toString())) {
                // The check box is looked for among the label's siblings, so the label and the box
                // must share a parent. A parent that is not a ViewGroup throws here.
                ViewGroup row = (ViewGroup) view.getParent();
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (row.getChildAt(i) instanceof CheckBox) {
                        // Clicking toggles the box, so calling tick on an option that is already
                        // ticked unticks it.
                        row.getChildAt(i).performClick();
                        app.settle();
                        return;
                    }
                }
            }
        }
        fail("no option " + option + " on screen:\n" + app.screen());
    }

    /**
     * Taps the view with this id in the row of the shown list that shows the text.
     */
    protected void tapInRow(String listIdName, String text, String idName) {
        // Only rows the list has laid out as children are searched. A row scrolled out of view is
        // reported as missing.
        ListView list = (ListView) app.find(listIdName);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches text that contains the given text, ignoring case. The
            // first such row wins, so a name inside a longer one can pick the wrong row.
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // A wrong idName gives id 0. findViewById then returns null and the click throws.
                row.findViewById(id(idName)).performClick();
                app.settle();
                return;
            }
        }
        fail("no row " + text + " in " + listIdName + ":\n" + app.screen());
    }

    /**
     * Taps the entry of the shown list whose row shows the text, scrolled to as a user would.
     */
    protected void pickInList(String listIdName, String text) {
        // Unlike tapInRow, every adapter entry is checked, including entries with no row on
        // screen. The click passes no view.
        ListView list = (ListView) app.find(listIdName);
        for (int i = 0; i < list.getCount(); i++) {
            Object entry = list.getItemAtPosition(i);
            // && binds tighter than ||. An entry matches if its toString equals the text exactly,
            // or else if its built row contains the text.
            if (entry != null && entry.toString().equals(text) || rowShows(list, i, text)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                app.settle();
                return;
            }
        }
        fail("no entry " + text + " in " + listIdName + ":\n" + app.screen());
    }

    private static boolean rowShows(ListView list, int position, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Builds a fresh row from the adapter with no view to reuse. This works for any position
        // but inflates one row per entry checked.
        list.getAdapter().getView(position, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    protected void assertShown(String text) {
        // The quotes around the text mean "Burger" does not match where the dump shows "Classic
        // Burger".
        assertTrue(app.screen(), app.screen().contains("\"" + text + "\""));
    }

    protected void assertNotShown(String text) {
        assertTrue(app.screen(), !app.screen().contains("\"" + text + "\""));
    }

    /**
     * Depth first, each view before its children, with the root included.
     */
    private static List<View> all(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /**
     * getIdentifier returns 0 for an unknown name.
     */
    private static int id(String idName) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }
}
