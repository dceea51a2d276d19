/*
 * Startup screen that waits two seconds, reads the saved company URL, and asks that server for the
 * current zip version. If the saved version matches, it opens MainActivity; otherwise it downloads
 * the company's MobileApp.zip into app storage and then opens MainActivity. With no saved URL the
 * user goes to CompanyScreen. No connection, a failed request (except the maintenance case) or a
 * failed download also lead there, through redirectCompanyScreen, which first clears the saved
 * company and version keys. companyUrl is set in intialCheck and reused by onResponse and the
 * retry button, so that check must run before any request.
 */
package com.dorrono.franconnectsky.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrono.franconnectsky.R;
import com.dorrono.franconnectsky.utils.AppUtils;
import com.dorrono.franconnectsky.utils.DownloadCallback;
import com.dorrono.franconnectsky.utils.DownloadZipFileUtil;
import com.dorrono.franconnectsky.utils.RestConnectionUtil;

import org.json.JSONObject;

public class DownloadActivity extends Activity implements View.OnClickListener, RestConnectionUtil.ResponseListener {

    /**
     * Kept as a field because onResponse builds the zip URL from it and the retry button sends the
     * version request again with it.
     */
    private String companyUrl;
    private LinearLayout loadingLayout;
    private LinearLayout downloadingLayout;
    private TextView errorMsg;
    private Button retryBtn;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);
        errorMsg = findViewById(R.id.errorMsg);
        progressBar = findViewById(R.id.progressBar);
        loadingLayout = findViewById(R.id.loadingLayout);
        downloadingLayout = findViewById(R.id.downloadingLayout);
        retryBtn = findViewById(R.id.retry_btn);


        // At start only the loading view is visible; the error text and retry button appear only
        // after a failure inside onResponse.
        retryBtn.setVisibility(View.INVISIBLE);
        retryBtn.setOnClickListener(this);

        loadingLayout.setVisibility(View.VISIBLE);
        downloadingLayout.setVisibility(View.INVISIBLE);
        errorMsg.setVisibility(View.INVISIBLE);
        // The 2000 ms delay keeps the loading view on screen before the stored URL is checked; the
        // Handler is created on the main thread, so intialCheck runs there and may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                intialCheck();
            }
        }, 2000);
    }


    private void intialCheck() {
        companyUrl = AppUtils.getKey(this, "company_url");
        // A null or empty URL means no company is configured yet, so the user is sent to choose
        // one and this screen is finished.
        if (companyUrl != null && companyUrl.length() > 0) downloadData(companyUrl);
        else {
            startActivity(new Intent(this, CompanyScreen.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    private void downloadData(String url) {
        // Without a connection there is no retry; the saved company data is cleared and the user
        // returns to CompanyScreen.
        if (AppUtils.isConnected(this)) {
            loadingLayout.setVisibility(View.VISIBLE);
            errorMsg.setVisibility(View.INVISIBLE);
            retryBtn.setVisibility(View.INVISIBLE);
            RestConnectionUtil requestConnection = new RestConnectionUtil(this);
            // The endpoint path is appended directly to the base URL, and this activity is the
            // listener, so the result arrives in onResponse.
            requestConnection.getRequest(url + "resource/mobileservices/getZipVersion", this);
        } else {
            AppUtils.showToast(this, "Connection failed, Please try again later.");
            redirectCompanyScreen();
        }
    }


    @Override
    public void onResponse(String response, Boolean isSuccess) {
        // When isSuccess is false, response holds the message that is shown as a toast and
        // compared with the maintenance text.
        if (isSuccess) {
            if (response != null && response.length() > 0) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Log.e("TAG", "jsonResponse: " + response);
                    String savedZipVersion = AppUtils.getKey(this, "zipVersion");
                    String newZipVersion = jsonResponse.getString("zip_version");

                    /******************* TouchID ****************************************/
                    if (jsonResponse.has("touchIdMessageAndroid")) {
                        String touchIdMessageAndroid = jsonResponse.getString("touchIdMessageAndroid");
                        AppUtils.saveKey(this, "touchIdMessageAndroid", touchIdMessageAndroid);
                    }
                    // All four FP_ keys are read once FP_PERMISSION_NOT_ENABLED is present; if any
                    // one is missing, getString throws JSONException and the catch below shows the
                    // retry state.
                    if (jsonResponse.has("FP_PERMISSION_NOT_ENABLED")) {
                        String FP_PERMISSION_NOT_ENABLED = jsonResponse.getString("FP_PERMISSION_NOT_ENABLED");

                        String FP_NOT_REGISTERED = jsonResponse.getString("FP_NOT_REGISTERED");
                        String FP_DOES_NOT_SUPPORT = jsonResponse.getString("FP_DOES_NOT_SUPPORT");
                        String FP_LOCKSCREEN_NOT_SETUP = jsonResponse.getString("FP_LOCKSCREEN_NOT_SETUP");

                        AppUtils.saveKey(this, "FP_PERMISSION_NOT_ENABLED", FP_PERMISSION_NOT_ENABLED);
                        AppUtils.saveKey(this, "FP_NOT_REGISTERED", FP_NOT_REGISTERED);
                        AppUtils.saveKey(this, "FP_DOES_NOT_SUPPORT", FP_DOES_NOT_SUPPORT);
                        AppUtils.saveKey(this, "FP_LOCKSCREEN_NOT_SETUP", FP_LOCKSCREEN_NOT_SETUP);

                    }

                    Log.e("TAG", "savedZipVersion: " + savedZipVersion + " newZipVersion: " + newZipVersion);
                    // Versions are compared ignoring case; a match means the saved zip is current,
                    // so no download happens.
                    if (savedZipVersion.equalsIgnoreCase(newZipVersion)) {
                        startActivity(new Intent(this, MainActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    } else {
                        // The new version is stored only once the download has completed, so a
                        // launch after an interrupted download downloads again.
                        loadingLayout.setVisibility(View.INVISIBLE);
                        downloadingLayout.setVisibility(View.VISIBLE);

                        // Both values are built by plain concatenation: the zip comes from the
                        // company base URL and goes to data.zip under getFilesDir, the same path
                        // on every download.
                        String zipSourceUrl = companyUrl + "MobileApp.zip";
                        final String dstPath = getFilesDir().getPath() + "/data.zip";
                        // newZipVersion is used inside the anonymous callback, which Java allows
                        // only because the variable is never reassigned.
                        DownloadZipFileUtil downZipFileTask = new DownloadZipFileUtil(DownloadActivity.this, zipSourceUrl, dstPath, progressBar, new DownloadCallback() {
                            @Override
                            public void onDownloadZipCompleted(boolean isCompleted, String path) {
                                if (isCompleted) AppUtils.saveKey(DownloadActivity.this, "zipVersion", newZipVersion);
                                onDownloadCompleted(isCompleted, path);
                            }
                        });
                        downZipFileTask.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    errorMsg.setText("Connection failed, Please try again later.");
                    errorMsg.setVisibility(View.VISIBLE);
                    retryBtn.setVisibility(View.VISIBLE);
                }
            }
        } else {
            AppUtils.showToast(this, response);
            String is_app_logout = AppUtils.getKey(DownloadActivity.this.getApplicationContext(), "is_app_logout");
            String sysMaintainceMsg = "The system is currently overloaded or under maintenance. Please try later.";


            // Only the exact maintenance message, ignoring case, together with is_app_logout equal
            // to "false", lets the user continue into MainActivity; any other failure resets the
            // company selection.
            if (sysMaintainceMsg.equalsIgnoreCase(response) && is_app_logout.equalsIgnoreCase("false")) {
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                redirectCompanyScreen();
            }
        }
    }

    /**
     * On success, path is saved as zipPath before MainActivity opens; on failure, the same
     * argument is shown as the toast text.
     */
    public void onDownloadCompleted(boolean isCompleted, String path) {
        if (isCompleted) {
            AppUtils.saveKey(this, "zipPath", path);
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            AppUtils.showToast(this, path);
            redirectCompanyScreen();
        }
    }

    @Override
    public void onClick(View view) {
        // Retry sends the version request again using the URL stored by intialCheck.
        if (view == retryBtn) {
            downloadData(companyUrl);
        }

    }

    /**
     * Clears the saved company code, company and zip version before returning to CompanyScreen;
     * finish removes this screen so back does not return to it.
     */
    public void redirectCompanyScreen() {
        AppUtils.removeKey(this, "company_code_value");
        AppUtils.removeKey(this, "company");
        AppUtils.removeKey(this, "zipVersion");
        startActivity(new Intent(this, CompanyScreen.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
