package com.ce.android.base.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Walking into a configured beacon region checks in and notifies the content the
 * backend returns; the notification lands on the messages screen.
 */
public class BeaconTest extends MessagesTestSupport {

    /**
     * The beacon's UUID; the region reported below must match the configured one in UUID, major
     * and minor.
     */
    private static final String STORE_BEACON = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    @Test
    public void enteringAConfiguredRegionNotifiesItsContent() {
        // The brand is set before the launch so the configured region is known from the start.
        IncentivioAplication.getIncentivioAplicationInstance().setBrand(new BaseOrderBrandProperties(RuntimeEnvironment.getApplication()) {
            @Override
            public ArrayList<Beacon> getBeaconRegions() {
                ArrayList<Beacon> beacons = new ArrayList<>();
                // "store-1" is also the unique id of the region the library reports.
                beacons.add(new Beacon(Beacon.BeaconType.iBeacon, "store-1", "store-1-entrance", STORE_BEACON, "1", "2"));
                return beacons;
            }
        });
        launchSignedIn();

        // the beacon library reports the region, as it does when the phone sees the beacon
        Robolectric.setupService(BeaconDetectorService.class).didEnterRegion(
                new Region("store-1", Identifier.parse(STORE_BEACON), Identifier.parse("1"), Identifier.parse("2")));
        // Lets the check-in and the content request finish before the notification is looked for.
        app.settle();
        // The notification text is the content the backend returns for the check-in.
        tapOnlyNotification("Welcome in!");
        assertTrue(app.screen(), app.current() instanceof FragmentHostActivity);
        assertEquals("Shown when you walk into a store.", text("messages_detail_long_description"));
    }
}
