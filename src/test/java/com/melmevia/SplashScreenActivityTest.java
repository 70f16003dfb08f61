package com.melmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melmevia.utils.PreferenceConnector;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher starts crash reporting, rewrites the stored version and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Intent startAndWait() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(Fabric.isInitialized());
        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(splash.isFinishing());
        System.out.println("SplashScreenActivity opened " + next.getComponent().getClassName());
        return next;
    }

    @Test
    public void withoutLoginOpensLoginAndStoresVersion() throws Exception {
        Intent next = startAndWait();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2.2.2", PreferenceConnector.readString(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.pref_app_version), ""));
    }

    @Test
    public void loggedInUserOpensHomeListing() throws Exception {
        PreferenceConnector.writeBoolean(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.pref_user_login_status_key), true);
        Intent next = startAndWait();
        assertEquals(HomeListingActivity.class.getName(), next.getComponent().getClassName());
    }
}
