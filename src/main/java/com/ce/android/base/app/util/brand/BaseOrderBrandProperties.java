package com.ce.android.base.app.util.brand;

import android.content.Context;
import android.location.Location;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.GiftCardViewActivity;
import com.ce.android.base.app.fragment.CheckInFragment;
import com.ce.android.base.app.fragment.HomeFragment;
import com.ce.android.base.app.fragment.LoyaltyCardFragment;
import com.ce.android.base.app.fragment.LoyaltyYourImpactFragment;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.fragment.OrdersHistoryFragment;
import com.ce.android.base.app.fragment.PointScannerFragment;
import com.ce.android.base.app.fragment.PointsFragment;
import com.ce.android.base.app.fragment.SettingsFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.GooglePay;
import com.google.android.gms.wallet.WalletConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The shipped brand (flavor "baseOrder"). The backend URL and client credentials come from string
 * resources, so a setting points the app at its backend; everything not overridden here keeps the
 * BrandProperties default.
 */
public class BaseOrderBrandProperties extends BrandProperties {

    /**
     * Punches that fill one loyalty punch card.
     */
    private static final int LOYALTY_PUNCH_CONSTANT = 10;

    /**
     * Default location (the seed stores' city), used while no device location is known.
     */
    private static final double DEFAULT_LATITUDE = 42.3601;
    private static final double DEFAULT_LONGITUDE = -71.0589;

    private final Context context;

    /**
     * Creates the brand; the context is used to read its settings from the resources.
     */
    public BaseOrderBrandProperties(Context context) {
        // The application context is kept so this brand, which lives as long as the app, holds on
        // to no activity. The given context is used only when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public String getBaseURL() {
        // This is read from the resources on each call, so the flavor's string resource decides
        // which backend the app talks to.
        return context.getString(R.string.base_url);
    }

    @Override
    public String getClientID() {
        return context.getString(R.string.client_id);
    }

    @Override
    public String getClientSecret() {
        return context.getString(R.string.client_secret);
    }

    /**
     * The base ordering app orders from its store list and store detail.
     */
    @Override
    public boolean isApplicationHasMenuOrderCapability() {
        return true;
    }

    /**
     * Google Pay in its test environment, through the brand's card provider.
     */
    @Override
    public GooglePay getGooglePayEnvironment() {
        // A new GooglePay is built on each call. Its gateway and merchant id are read from string
        // resources.
        return new GooglePay(WalletConstants.ENVIRONMENT_TEST, context.getString(R.string.google_pay_gateway),
                context.getString(R.string.google_pay_gateway_merchant_id));
    }

    @Override
    public int getLoyaltyPunchConstant() {
        return LOYALTY_PUNCH_CONSTANT;
    }

    /**
     * This brand has no beacon regions: an empty list.
     */
    @Override
    public ArrayList<Beacon> getBeaconRegions() {
        // A new list is made on each call, so a caller that adds to it changes nothing here.
        return new ArrayList<>();
    }

    @Override
    public Location getDefaultLocation() {
        // A new Location is made on each call, so callers may move it without changing the
        // default.
        Location location = new Location("");
        location.setLatitude(DEFAULT_LATITUDE);
        location.setLongitude(DEFAULT_LONGITUDE);
        return location;
    }

    /**
     * One entry per section of the app; each names the fragment that FragmentHostActivity opens
     * for it (the main screen itself opens Home, the gift card screen and the points scanner).
     */
    @Override
    public List<DrawerMenuItem> getDrawerMenuItems() {
        List<DrawerMenuItem> items = new ArrayList<>();
        // Each entry's key is the class's simple name, so renaming one of these classes changes
        // the key its entry carries.
        items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_home), HomeFragment.class.getSimpleName()));
        items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_locations), StoresTabFragment.class.getSimpleName()));
        items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_order_history), OrdersHistoryFragment.class.getSimpleName()));
        // The points summary modes have their own section; the other loyalty modes share one.
        if (getLoyaltyMode() == LoyaltyMode.YOUR_IMPACT || getLoyaltyMode() == LoyaltyMode.RAIN_FOREST) {
            items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_your_impact), LoyaltyYourImpactFragment.class.getSimpleName()));
        } else {
            items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_loyalty), PointsFragment.class.getSimpleName()));
        }
        items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_member_card), LoyaltyCardFragment.class.getSimpleName()));
        // The gift card is a screen of its own (the user's default card), not a fragment.
        items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_gift_card), GiftCardViewActivity.class.getSimpleName()));
        items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_messages), MessagesFragment.class.getSimpleName()));
        items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_check_in), CheckInFragment.class.getSimpleName()));
        items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_scan_points), PointScannerFragment.class.getSimpleName()));
        items.add(new DrawerMenuItem(context.getString(R.string.drawer_item_settings), SettingsFragment.class.getSimpleName()));
        return items;
    }
}
