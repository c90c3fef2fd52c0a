package com.ce.android.base.app.model;

/**
 * Beacon
 * <p/>
 * One beacon region that the brand watches (IBrandProperties.getBeaconRegions): its kind, the
 * identifiers that make up the region, and the UUID reported to the backend on check-in.
 */
public class Beacon {

    /**
     * The beacon formats BeaconDetectorService can build a region for.
     */
    public enum BeaconType {
        RadBeacon, iBeacon, EddyStoneUID, EddyStoneURL
    }

    /**
     * All fields are final, so a Beacon cannot change once it is built.
     */
    private final BeaconType beaconType;
    private final String uniqueID;
    private final String beaconUUID;
    private final String beaconID1;
    private final String beaconID2;
    private final String beaconID3;

    /**
     * @param beaconType the beacon format
     * @param uniqueID   the region's unique name
     * @param beaconUUID the identifier reported on check-in
     * @param beaconID1  first identifier (the URL for Eddystone URL)
     * @param beaconID2  second identifier, or null
     * @param beaconID3  third identifier, or null
     */
    public Beacon(BeaconType beaconType, String uniqueID, String beaconUUID, String beaconID1,
                  String beaconID2, String beaconID3) {
        // Nothing is checked here. Null identifiers are kept as given and returned as they are by
        // the getters.
        this.beaconType = beaconType;
        this.uniqueID = uniqueID;
        this.beaconUUID = beaconUUID;
        this.beaconID1 = beaconID1;
        this.beaconID2 = beaconID2;
        this.beaconID3 = beaconID3;
    }

    public BeaconType getBeaconType() {
        return beaconType;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public String getBeaconUUID() {
        return beaconUUID;
    }

    public String getBeaconID1() {
        return beaconID1;
    }

    public String getBeaconID2() {
        return beaconID2;
    }

    public String getBeaconID3() {
        return beaconID3;
    }
}
