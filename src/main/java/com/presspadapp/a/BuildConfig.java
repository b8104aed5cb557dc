package com.presspadapp.a;

/**
 * The app's build configuration, read by reflection.
 */
public final class BuildConfig {
    // a store app, not the ObroVia lounge
    public static final boolean OBROVIA_LOUNGE = false;
    // the store's reading-zone beacon
    public static final String BEACONS_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    public static final int BEACONS_MAJOR = 4242;
}
