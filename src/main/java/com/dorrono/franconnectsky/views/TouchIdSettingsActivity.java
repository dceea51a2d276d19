/*
 * Screen with one switch that turns Touch ID on or off by saving "TRUE" or "FALSE" under
 * is_touch_id_enabled, and whose labels come from a saved language JSON when present. onCreate
 * loads the translated strings first, falls back to string resources when they are empty, and then
 * sets the switch from the saved flag. Each toggle is saved at once, so closing the screen needs
 * no save step.
 */
package com.dorrono.franconnectsky.views;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorrono.franconnectsky.R;
import com.dorrono.franconnectsky.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchIdSettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private TextView cancelTextView, enableTouchIDText, doneTextView;
    private SwitchCompat touchIDSwitch;
    private String language, doneLang, settingLang, enableTouchIdLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_id_settings);
        cancelTextView = findViewById(R.id.cancelTextView);
        enableTouchIDText = findViewById(R.id.enableTouchIDText);
        doneTextView= findViewById(R.id.doneTextView);
        touchIDSwitch = findViewById(R.id.touchIDSwitch);
        // The listener is attached before setChecked below, so restoring a checked state calls
        // onCheckedChanged, which only rewrites the same value.
        touchIDSwitch.setOnCheckedChangeListener(this);
        cancelTextView.setOnClickListener(this);
        // Fields stay null when langArray is empty or "null", or once a key is missing; for
        // example, a missing doneLang leaves doneLang, settingLang and enableTouchIdLang null
        // while language is set.
        getLanguageJson();

        if(doneLang==null) doneLang="";
        if (doneLang == null || doneLang.equalsIgnoreCase("")) {
            cancelTextView.setText(R.string.done);
        } else cancelTextView.setText(doneLang);

        if (enableTouchIdLang == null || enableTouchIdLang.equalsIgnoreCase("")) {
            enableTouchIDText.setText(R.string.enable_touch_id);
        } else enableTouchIDText.setText(enableTouchIdLang);

        String isTouchIdEnabled = AppUtils.getKey(this, "is_touch_id_enabled");
        Log.e("LOG", "IS_TOUCH_ID_ENABLED: " + isTouchIdEnabled);
        // Any stored value other than TRUE, in any letter case, leaves the switch off.
        if(isTouchIdEnabled.equalsIgnoreCase("TRUE")){
            touchIDSwitch.setChecked(true);
        }else{
            touchIDSwitch.setChecked(false);
        }
    }

    public void getLanguageJson() {
        String langArray = AppUtils.getKey(this, "langArray");
        // Both an empty string and the literal text "null" count as no saved translations.
        if (!langArray.equalsIgnoreCase("") && !langArray.equalsIgnoreCase("null")) {
            try {
                JSONObject main = new JSONObject(langArray);
                language = main.getString("language");
                // The value is discarded; the read matters only because a missing key throws here
                // and skips the later fields.
                main.getString("logACallMessage");
                doneLang = main.getString("doneLang");
                settingLang = main.getString("settingLang");
                enableTouchIdLang = main.getString("enableTouchIdLang");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Only the close control is registered with this listener in onCreate.
        if (view.getId() == R.id.cancelTextView) {
            finish();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.touchIDSwitch) {
            if (!isChecked) {
                AppUtils.saveKey(this, "is_touch_id_enabled", "FALSE");
            } else {
                AppUtils.saveKey(this, "is_touch_id_enabled", "TRUE");
            }
        }
    }


}
