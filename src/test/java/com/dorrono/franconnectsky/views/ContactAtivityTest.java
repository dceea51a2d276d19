/*
 * Checks the contact picker against a fake contacts provider registered under
 * ContactsContract.AUTHORITY. The screen must list only contacts that have a phone number and
 * toggle a selection mark on each tap. It must stop at ten selections and enable export only while
 * something is selected. It must hand the selection back as JSON in its result intent.
 * DeviceContacts answers the contact list and phone-number queries by URI path. tap builds a row
 * view from the adapter and clicks it, and exportEnabled rebuilds the options menu to read the
 * export item's state.
 */
package com.dorrono.franconnectsky.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorrono.franconnectsky.R;
import com.dorrono.franconnectsky.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactAtivityTest {

    /**
     * The device's contacts: Person 0 to Person 10 with a mobile number each, Person 0 with a home
     * number before it, and one without a number.
     */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // This is the path of Contacts.CONTENT_URI. It returns eleven contacts with ids 0 to
            // 10 flagged as having a phone, then Nobody with id 99 and HAS_PHONE_NUMBER 0, which
            // the picker is expected to leave out.
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor contacts = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
                for (int i = 0; i <= 10; i++) {
                    contacts.addRow(new Object[]{i, "Person " + i, 1});
                }
                contacts.addRow(new Object[]{99, "Nobody", 0});
                return contacts;
            }
            // Any other URI gets an empty cursor with the phone columns rather than null, so an
            // unexpected query simply finds no numbers.
            MatrixCursor rows = new MatrixCursor(new String[]{Phone.TYPE, Phone.NUMBER});
            // This is the path of Phone.CONTENT_URI, and the first selection argument is taken as
            // the contact id, so the picker must pass the id there. Contact 0 gets home 555-000
            // ahead of mobile 555-010, contact 3 gets only 555-013, and contact 10 gets 555-0110.
            if (uri.getPath().equals("/data/phones")) {
                if (selectionArgs[0].equals("0")) {
                    rows.addRow(new Object[]{Phone.TYPE_HOME, "555-000"});
                }
                rows.addRow(new Object[]{Phone.TYPE_MOBILE, "555-01" + selectionArgs[0]});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private ContactAtivity activity;
    private ListView listView;

    /**
     * Builds a fresh row for the position and clicks it with that same view, so the returned view
     * is the one the click handler was given and its selImg mark can be read from it.
     */
    private View tap(int position) {
        View item = listView.getAdapter().getView(position, null, listView);
        listView.performItemClick(item, position, position);
        return item;
    }

    // The options menu as the framework builds it again after invalidateOptionsMenu.
    private boolean exportEnabled() {
        // PopupMenu serves only to obtain an empty Menu. Creating and then preparing it, in that
        // order, repeats what the framework does, so isEnabled reflects the activity's current
        // selection.
        Menu menu = new PopupMenu(activity, listView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_export).isEnabled();
    }

    @Test
    public void listsContactsWithPhonesAndExportsTheSelected() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The permission and the provider must be in place before the activity is built, because
        // it starts reading contacts when it is created.
        shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(ContactAtivity.class).setup().get();
        listView = activity.findViewById(R.id.listView);
        // The list adapter is set only once the contacts are loaded, so the test waits for it.
        TestSupport.await(() -> listView.getAdapter() != null);

        // Persons 0 to 10 are listed, and Nobody, who has no phone, is not.
        assertEquals(11, listView.getAdapter().getCount());
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("Person 0", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // Person 0 shows the home number, the first row its phone query returns, not the mobile
        // one.
        assertEquals("555-000", ((TextView) first.findViewById(R.id.phone)).getText().toString());

        // Tapping the same row twice selects and then deselects it, and export follows: it is
        // enabled with one selection and disabled with none.
        assertEquals(View.VISIBLE, tap(0).findViewById(R.id.selImg).getVisibility());
        assertTrue(exportEnabled());
        assertEquals(View.GONE, tap(0).findViewById(R.id.selImg).getVisibility());
        assertFalse(exportEnabled());

        // Selects Persons 0 to 9, which reaches the limit of ten, so the eleventh tap must leave
        // its mark hidden and show the limit toast.
        for (int i = 0; i < 10; i++) {
            tap(i);
        }
        assertEquals(View.GONE, tap(10).findViewById(R.id.selImg).getVisibility());
        assertEquals("You can select maximum 10 contacts.", ShadowToast.getTextOfLatestToast());

        // clickMenuItem returns whether the activity handled the item. Export must set RESULT_OK
        // with the selection under contact_json and then finish.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_export));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray exported = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("contact_json"));
        assertEquals(10, exported.length());
        JSONObject contact = exported.getJSONObject(0);
        // The display name is split at its space, so Person 0 becomes first name Person and last
        // name 0. The home number goes under phoneNumbers and the mobile under mobileNumbers.
        assertEquals("Person", contact.getString("contactFirstName"));
        assertEquals("0", contact.getString("contactLastName"));
        assertEquals("555-000", contact.getString("phoneNumbers"));
        assertEquals("555-010", contact.getString("mobileNumbers"));
        assertTrue(activity.isFinishing());
    }
}
