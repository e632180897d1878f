/*
 * Tests that QuickStartPreferences keeps the push token and the device UUID under separate keys.
 * Both values read as empty strings until they are set. Every test clears the singleton by
 * reflection first, so each getInstance call starts from a new instance bound to the current
 * test's application.
 */
package com.app.android.junggok.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class QuickStartPreferencesTest {

    private Context context;

    @Before
    public void freshInstance() throws Exception {
        // The singleton outlives a test in Robolectric's class loader; each test starts with none.
        Field instance = QuickStartPreferences.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so null is passed as the target object.
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tokenIsKeptInThePreferenceFile() {
        // Before anything is set, the token reads as an empty string, not null.
        assertEquals("", QuickStartPreferences.getInstance(context).getGcmToekn());

        QuickStartPreferences.getInstance(context).setGcmToken("token-1");

        assertEquals("token-1", QuickStartPreferences.getInstance(context).getGcmToekn());
        // Reading the raw shared-preferences file shows that the value is stored there under
        // key_gcm_token and is not just held in the singleton.
        assertEquals("token-1", context.getSharedPreferences("Junggokmarket.Preference.Setting",
                Context.MODE_PRIVATE).getString("key_gcm_token", null));
    }

    @Test
    public void uuidIsKeptApartFromTheToken() {
        QuickStartPreferences preferences = QuickStartPreferences.getInstance(context);
        assertEquals("", preferences.getUUID());

        // Setting the UUID before the token checks that writing one key leaves the other
        // unchanged.
        preferences.setUUID("uuid-1");
        preferences.setGcmToken("token-2");

        assertEquals("uuid-1", preferences.getUUID());
        assertEquals("token-2", preferences.getGcmToekn());
    }
}
