/*
 * Checks push registration during app start against the fake server from AppTestSupport. With
 * Google Play services installed the app gets a GCM id, keeps it where PushUtils.getRegistrationId
 * reads it and sends it to the server under Variables.userName; a later start reuses it. Without
 * Play services no id is kept or sent and the start still fills the cover list. On the
 * amazon_appstore store the id that ADM holds is the one kept and sent.
 */
package com.obrovia.gcm;

import static com.obrovia.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.AdapterView;

import com.amazon.device.messaging.ADM;
import com.obrovia.AppTestSupport;
import com.obrovia.amazon.PushUtils;
import com.obrovia.api.Variables;
import com.obrovia.ui.ActivityMain;
import com.presspadapp.mobileacademyforteachers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // a start on google_play, on a device with or without Google Play services
    private static ActivityMain start(String androidId, boolean playServices) {
        // Each test passes its own device id to freshInstall.
        AppTestSupport.freshInstall(androidId);
        if (playServices) {
            // Installing a package with this name in the shadow package manager is what makes Play
            // services look present.
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(app().getPackageManager()).installPackage(gms);
        }
        return AppTestSupport.startApp();
    }

    @Test
    public void firstStartRegistersWithGcmSendsAndStoresTheId() {
        start("push-gcm-first", true);
        String id = PushUtils.getRegistrationId(app());
        assertFalse(id.isEmpty());
        assertEquals(id, server().getPushToken(Variables.userName));
    }

    @Test
    public void secondStartDoesNotRegisterAgain() {
        start("push-gcm-again", true);
        String id = PushUtils.getRegistrationId(app());
        // A new process with the same install: the second start must reuse the stored id and send
        // nothing different.
        AppTestSupport.restart();
        AppTestSupport.startApp();
        assertEquals(id, PushUtils.getRegistrationId(app()));
        assertEquals(id, server().getPushToken(Variables.userName));
    }

    @Test
    public void withoutPlayServicesNothingIsRegisteredAndTheStartGoesOn() {
        ActivityMain main = start("push-no-gms", false);
        assertEquals("", PushUtils.getRegistrationId(app()));
        assertNull(server().getPushToken(Variables.userName));
        // The cover list is filled, so the start went on without an id.
        assertTrue(((AdapterView<?>) main.findViewById(R.id.hListView)).getAdapter().getCount() > 0);
    }

    @Test
    public void amazonSendsAndStoresTheIdAdmHolds() {
        AppTestSupport.freshInstall("push-adm");
        // Set after freshInstall and before startApp, so this start takes the Amazon path.
        Variables.storeType = "amazon_appstore";
        ADM adm = new ADM(app());
        // Registering before the start lets the app read an id ADM already holds.
        adm.startRegister();
        AppTestSupport.startApp();
        assertEquals(adm.getRegistrationId(), PushUtils.getRegistrationId(app()));
        assertEquals(adm.getRegistrationId(), server().getPushToken(Variables.userName));
    }
}
