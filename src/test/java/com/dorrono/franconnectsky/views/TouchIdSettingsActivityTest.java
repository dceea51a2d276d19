/*
 * Checks the Touch ID settings screen. The switch shows and writes the is_touch_id_enabled key as
 * TRUE or FALSE, and the Done view finishes the activity. The labels come from the JSON saved
 * under langArray when it is present, and otherwise from the app's strings. Keys are saved before
 * launch because the screen reads them when it is created.
 */
package com.dorrono.franconnectsky.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import org.robolectric.RuntimeEnvironment;

import com.dorrono.franconnectsky.R;
import com.dorrono.franconnectsky.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchIdSettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private TouchIdSettingsActivity launch() {
        return Robolectric.buildActivity(TouchIdSettingsActivity.class).setup().get();
    }

    private static String text(TouchIdSettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchShowsAndSavesTheSetting() {
        AppUtils.saveKey(context, "is_touch_id_enabled", "TRUE");
        TouchIdSettingsActivity activity = launch();
        SwitchCompat touchIdSwitch = activity.findViewById(R.id.touchIDSwitch);
        assertTrue(touchIdSwitch.isChecked());

        // Each click flips the switch and saves the new value at once, with no separate save step.
        touchIdSwitch.performClick();
        assertEquals("FALSE", AppUtils.getKey(context, "is_touch_id_enabled"));
        touchIdSwitch.performClick();
        assertEquals("TRUE", AppUtils.getKey(context, "is_touch_id_enabled"));

        activity.findViewById(R.id.cancelTextView).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void labelsComeFromLangArrayOrFallBackToStrings() {
        // Nothing is saved yet, so the labels fall back to the default English strings and the
        // switch starts off because the key is unset.
        TouchIdSettingsActivity activity = launch();
        assertEquals("Done", text(activity, R.id.cancelTextView));
        assertEquals("Enable Touch ID", text(activity, R.id.enableTouchIDText));
        assertFalse(((SwitchCompat) activity.findViewById(R.id.touchIDSwitch)).isChecked());

        // Only doneLang and enableTouchIdLang are checked. A new launch is needed because the
        // first activity already has its labels set.
        AppUtils.saveKey(context, "langArray", "{\"language\":\"fr\",\"logACallMessage\":\"\",\"doneLang\":\"Terminé\","
                + "\"settingLang\":\"Réglages\",\"enableTouchIdLang\":\"Activer Touch ID\"}");
        activity = launch();
        assertEquals("Terminé", text(activity, R.id.cancelTextView));
        assertEquals("Activer Touch ID", text(activity, R.id.enableTouchIDText));
    }
}
