/*
 * Registers fake handler activities with Robolectric's package manager, calls each WebViewUtils
 * action, and reads the Intent it started. Without a matching filter, the same calls start nothing
 * and show a toast instead, which the second test checks.
 */
package com.dorrono.franconnectsky.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WebViewUtils' device actions. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // Installs an app that handles action on scheme, or on a MIME type when type is set.
    private void installHandler(String action, String scheme, String type) throws Exception {
        // The class name joins action and scheme so each registration is distinct. For the SEND
        // handler the scheme is null and simply appears as null in the name.
        ComponentName handler = new ComponentName("com.example.handler", "Handler" + action + scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // startActivity adds CATEGORY_DEFAULT to implicit Intents, so a filter without that
        // category would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        } else {
            filter.addDataScheme(scheme);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachActionStartsItsIntent() throws Exception {
        installHandler(Intent.ACTION_DIAL, "tel", null);
        installHandler(Intent.ACTION_SENDTO, "smsto", null);
        installHandler(Intent.ACTION_SEND, null, "message/rfc822");
        installHandler(Intent.ACTION_VIEW, "https", null);
        installHandler(Intent.ACTION_VIEW, "geo", null);

        WebViewUtils.makeCall("5550100", activity);
        Intent intent = started();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:5550100", intent.getDataString());

        // Only the part between the first and second colon is kept, so sms:5550101:ignored yields
        // smsto:5550101.
        WebViewUtils.sendSms("sms:5550101:ignored", activity);
        assertEquals("smsto:5550101", started().getDataString());

        WebViewUtils.senEmail("mailto:help@example.com", activity);
        intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[]{"help@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));

        WebViewUtils.openWebUrl("https://example.com/page", activity);
        intent = started();
        // openWebUrl pins the Intent to a fixed browser package instead of leaving the choice to
        // the system.
        assertEquals("com.android.chrome", intent.getPackage());
        assertEquals("https://example.com/page", intent.getDataString());

        WebViewUtils.openLink("app://open?link=https%3A%2F%2Fexample.com%2Fdoc", activity);
        assertEquals("https://example.com/doc", started().getDataString());

        // Builds geo:0,0?q=lat,lng(address). Without an address parameter, no map Intent is
        // started at all.
        WebViewUtils.showLocationOnMap("app://map?lat=12.5&lng=77.1&address=Office", activity);
        assertEquals("geo:0,0?q=12.5,77.1(Office)", started().getDataString());

        WebViewUtils.showLocationOnMap("app://map?lat=12.5&lng=77.1", activity);
        assertNull(started());
    }

    @Test
    public void noAppForTheActionShowsItsToast() {
        WebViewUtils.makeCall("5550100", activity);
        assertNull(started());
        // The failed call is reported only through this toast text.
        assertEquals("No application installed to call.", ShadowToast.getTextOfLatestToast());
    }
}
