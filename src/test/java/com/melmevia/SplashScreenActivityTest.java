/*
 * Starts the launcher activity under Robolectric and checks which screen it opens next. Each test
 * resets the app state and the crash-reporting flag in setUp. It then calls startAndWait, which
 * asserts that reporting began, takes the next started intent from AppDriver and asserts that the
 * splash is finishing itself.
 */
package com.melmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melmevia.utils.PreferenceConnector;

import io.fabric.sdk.android.Fabric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** J1: the launcher starts crash reporting, rewrites the stored version and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        // Fabric's flag is static and survives from one test to the next in the same JVM, so
        // without this reset the assertFalse in the first test would fail after the other test had
        // run.
        Field initialized = Fabric.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private Intent startAndWait() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(Fabric.isInitialized());
        Intent next = AppDriver.nextStarted(splash);
        assertTrue(splash.isFinishing());
        System.out.println("SplashScreenActivity opened " + next.getComponent().getClassName());
        return next;
    }

    @Test
    public void withoutLoginOpensLoginAndStoresVersion() {
        assertFalse(Fabric.isInitialized());
        Intent next = startAndWait();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2.2.2", PreferenceConnector.readString(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.pref_app_version), ""));
    }

    @Test
    public void loggedInUserOpensHomeListing() {
        // The login flag must be written before the activity is built; it is what sends the
        // launcher to HomeListingActivity instead of LoginActivity.
        PreferenceConnector.writeBoolean(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.pref_user_login_status_key), true);
        Intent next = startAndWait();
        assertEquals(HomeListingActivity.class.getName(), next.getComponent().getClassName());
    }
}
