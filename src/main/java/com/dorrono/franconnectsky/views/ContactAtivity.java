/*
 * Loads the device's contacts that have a phone number, shows them in a list and lets the user
 * tick up to ten. The ticked ones are returned as a Gson JSON array in the contact_json extra of a
 * RESULT_OK intent. Loading needs READ_CONTACTS, so onCreate checks it on Android M and later, or
 * starts contactsLoader directly on older versions. The loader runs readContacts off the UI thread
 * and then attaches a ListAdapter. Taps toggle membership in filteredContactList, which both the
 * click handler and getView read to show the tick, and doneBtnFlag mirrors whether that list is
 * non-empty and drives the export menu item.
 */
package com.dorrono.franconnectsky.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrono.franconnectsky.R;
import com.dorrono.franconnectsky.models.Address;
import com.dorrono.franconnectsky.models.Contact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ContactAtivity extends Activity {

	ProgressDialog progressDialog;
	ArrayList<String> phoneList, emailList;
	ArrayList<Address> addressList;
	/**
	 * contactList holds every loaded contact in list order; filteredContactList holds the selected
	 * subset, in the order tapped.
	 */
	ArrayList<Contact> contactList, filteredContactList;
	ArrayList<Boolean> selIndexList;
	ListView listView;
	ListAdapter customAdapter;
	/**
	 * True while at least one contact is selected; onPrepareOptionsMenu copies it into the export
	 * item.
	 */
	boolean doneBtnFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		listView = findViewById(R.id.listView);
		
		doneBtnFlag = false;
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		// The home item is shown as an up arrow beside this title and finishes the screen without
		// a result, so it acts as cancel.
		setTitle("cancel");

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Importing Contacts...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// Below Android M the permission is granted at install time, so contacts are loaded at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermissions();
		} else {
			progressDialog.show();
			new contactsLoader().execute();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View itemLayout, int position, long arg3) {

				// position indexes contactList directly, because the adapter is built over that
				// list, and contains relies on Contact.equals. With ten selected, tapping an
				// unselected row only shows the toast, while tapping a selected one still
				// deselects it.
				if (filteredContactList.contains(contactList.get(position))) {
					itemLayout.findViewById(R.id.selImg).setVisibility(View.GONE);
					filteredContactList.remove(contactList.get(position));
				} else {
					if(filteredContactList.size() < 10){
						itemLayout.findViewById(R.id.selImg).setVisibility(View.VISIBLE);
						filteredContactList.add(contactList.get(position));
					}else{
						Toast toast = Toast.makeText(ContactAtivity.this, "You can select maximum 10 contacts.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
				}

				// invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which
				// enables or disables export from this flag.
				doneBtnFlag = filteredContactList != null && filteredContactList.size() > 0;
				invalidateOptionsMenu();
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.action_export).setEnabled(doneBtnFlag);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private void checkPermissions() {

		int readPERMISSION = checkSelfPermission(Manifest.permission.READ_CONTACTS);
		// If the user has denied before, an explanation dialog comes first and the request is sent
		// only on OK; Cancel leaves the list without an adapter. Request code 2 is matched in
		// onRequestPermissionsResult.
		if (readPERMISSION != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
				showMessageOKCancel("You need to allow access to Contacts", new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.M)
					@Override
					public void onClick(DialogInterface dialog, int which) {

						requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 2);
					}
				});
				return;
			}
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 2);
			return;
		} else {
			progressDialog.show();
			new contactsLoader().execute();
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 2:
			// An empty result array means the request was interrupted, so it is treated as a
			// denial.
			if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED)
				Toast.makeText(ContactAtivity.this.getApplicationContext(), "Permission Denied.", Toast.LENGTH_SHORT).show();
			else {
				progressDialog.show();
				new contactsLoader().execute();
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Runs on the loader's background thread. It recreates the lists, so any selection is reset on
	 * each load, and it issues separate phone, email and address queries for every contact.
	 */
	public void readContacts() {

		filteredContactList = new ArrayList<Contact>();
		contactList = new ArrayList<Contact>();
		selIndexList = new ArrayList<Boolean>();
		String name;
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		// With no contacts the lists stay empty and the adapter shows no rows.
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				// Only contacts flagged as having a phone number are kept.
				if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) == 1) {
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					Contact contact = new Contact();
					// split the display name into first and last name
					if (name != null && name.length() > 0) {
						// The name splits at the first space: "Mary Ann Smith" gives first "Mary"
						// and last "Ann Smith", and a single word such as "Cher" gets the
						// placeholder last name "Last name". An empty or null name leaves both
						// unset.
						String[] names = name.split(" ");
						if (names.length > 1) {
							int idx = name.indexOf(" ");
							String fname = name.substring(0, idx);
							String lname = name.substring(idx + 1);
							contact.setContactFirstName(fname);
							contact.setContactLastName(lname);
						} else {
							contact.setContactFirstName(names[0]);
							contact.setContactLastName("Last name");
						}
					}

					// phone num

					phoneList = new ArrayList<String>();
					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
					while (pCur.moveToNext()) {
						int phoneType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						String pNum = null, mNum = null;
						// Only home and mobile numbers are kept, and each matching row is passed
						// to its setter in cursor order; other phone types are skipped.
						switch (phoneType) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							pNum = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							mNum = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							break;
						}
						if (pNum != null)
							contact.setPhoneNumbers(pNum);
						if (mNum != null)
							contact.setMobileNumbers(mNum);
					}
					pCur.close();

					// email id
					emailList = new ArrayList<String>();
					Cursor ecur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
					// Only the first email row is read.
					if (ecur.moveToNext()) {
						String emailid = ecur.getString(ecur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						contact.setEmailIds(emailid);
					}
					ecur.close();

					// address
					addressList = new ArrayList<Address>();
					Cursor composite = getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID+ " = ?", new String[] { id }, null, null);
					// Every postal row is passed to the setters in turn, in cursor order.
					while (composite.moveToNext()) {
						String address = composite.getString(composite.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
						composite.getString(composite.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						String city = composite.getString(composite.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						String state = composite.getString(composite.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
						String zip = composite.getString(composite.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
						String country = composite.getString(composite.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
						contact.setCity(city);
						contact.setState(state);
						contact.setZipcode(zip);
						contact.setCountry(country);
						contact.setAddress(address);
					}

					composite.close();
					// One false entry is added per contact, keeping selIndexList the same length
					// as contactList.
					selIndexList.add(false);
					contactList.add(contact);
				}
			}
		}
		cur.close();
	}
	class contactsLoader extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Any failure is logged, and whatever was loaded before it is still shown by
				// onPostExecute.
				readContacts();
			} catch (Exception E) {
				Log.e("Error: ", String.valueOf(E.getMessage()));
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			// This runs on the UI thread, so it is where the adapter is attached and the loading
			// dialog dismissed.
			customAdapter = new ListAdapter(ContactAtivity.this, contactList);
			listView.setAdapter(customAdapter);
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.contact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.action_export) {
			// The TypeToken carries the generic element type, so Gson serialises the list as an
			// array of Contact objects.
			Type listType = new TypeToken<ArrayList<Contact>>() {}.getType();
			String contactJson = new Gson().toJson(filteredContactList, listType);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("contact_json", contactJson);
			// The result is set before finish so that the calling activity receives it.
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			Log.i("export", contactJson);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Renders rows from the list it was given; tick state is read from the enclosing activity's
	 * filteredContactList.
	 */
	public class ListAdapter extends BaseAdapter {

		ArrayList<Contact> contactList;
		Context context;

		public ListAdapter(Context context, ArrayList<Contact> contactList) {

			this.context = context;
			this.contactList = contactList;
		}

		@Override
		public int getCount() {

			return contactList.size();
		}

		@Override
		public Object getItem(int position) {

			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int index, View itemLayout, ViewGroup parent) {

			Holder holder = null;

			// Both branches inflate a fresh row, so a recycled itemLayout is never reused and each
			// call builds its views anew.
			if (itemLayout == null) {
				itemLayout = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
				holder = new Holder();
				holder.name = itemLayout.findViewById(R.id.name);
				holder.phone = itemLayout.findViewById(R.id.phone);
				holder.selImg = itemLayout.findViewById(R.id.selImg);
				itemLayout.setTag(holder);
			} else {
				itemLayout = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
				holder = new Holder();
				holder.name = itemLayout.findViewById(R.id.name);
				holder.phone = itemLayout.findViewById(R.id.phone);
				holder.selImg = itemLayout.findViewById(R.id.selImg);
			}

			Contact contact = contactList.get(index);
			if (contact != null) {
				holder.name.setText(contact.getContactFirstName() + " " + contact.getContactLastName());
				// The home number is preferred and the mobile number is the fallback; with
				// neither, the phone text stays as the layout defines it.
				if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().length() > 0) {
					holder.phone.setText(contact.getPhoneNumbers());
				} else if (contact.getMobileNumbers() != null && contact.getMobileNumbers().length() > 0){
					holder.phone.setText(contact.getMobileNumbers());
				}
			}

			// The tick is set from the selection on every draw, so rows keep the right mark after
			// scrolling.
			if (filteredContactList.contains(contactList.get(index))) {
				holder.selImg.setVisibility(View.VISIBLE);
			} else {
				holder.selImg.setVisibility(View.GONE);
			}

			return itemLayout;
		}

		/**
		 * Only name, phone and selImg are looked up and filled by getView.
		 */
		class Holder {

			TextView name, id, phone, email, address;
			ImageView selImg;
		}
	}
}
