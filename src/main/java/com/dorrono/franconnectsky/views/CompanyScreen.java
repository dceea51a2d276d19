/*
 * Asks the user for a company code, resolves it to a company URL with a POST request, stores the
 * result and hands off to DownloadActivity. onCreate binds the views and pre-fills the last saved
 * code. On Android M and later it also requests storage and microphone permissions, and it then
 * loads a bundled HTML page into the WebView. Tapping submit normalises the code, records whether
 * it is a QA build, shows a blocking loader and posts to AppConstants.apolloUrl plus the code.
 * onResponse, the RestConnectionUtil callback, hides the loader and parses the dollar-delimited
 * reply, then either shows a toast or saves the company keys and finishes.
 */
package com.dorrono.franconnectsky.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorrono.franconnectsky.R;
import com.dorrono.franconnectsky.contants.AppConstants;
import com.dorrono.franconnectsky.utils.AppUtils;
import com.dorrono.franconnectsky.utils.RestConnectionUtil;

public class CompanyScreen extends Activity implements View.OnClickListener, RestConnectionUtil.ResponseListener{

	WebView webView;
	String savedZipVersion;
	private Button submitBtn;
	private EditText companyNameField;
	private RelativeLayout mainLayout;
	private ProgressDialog progressDialog;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_screen);
		findView();
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
			checkPermissions();
		}
		initWebView("file:///android_asset/company_code/company-code.html");
	}

	@SuppressWarnings("deprecation")
	private void findView(){

		webView = findViewById(R.id.webView);
		submitBtn = findViewById(R.id.submitBtn);
		companyNameField = findViewById(R.id.companyNameField);
		mainLayout = findViewById(R.id.mainLayout);
		submitBtn.setOnClickListener(this);
		// Pre-fills the field with the previously saved company code, so a returning user can
		// resubmit without retyping it.
		String company = AppUtils.getKey(CompanyScreen.this, "company");
		if(company.length()!=0||!company.equals("")){
			companyNameField.setText(company);
		}
		savedZipVersion = AppUtils.getKey(CompanyScreen.this, "zipVersion");
		// Any touch on the background layout dismisses the keyboard; returning false leaves the
		// event unconsumed so normal touch handling continues.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideSoftKeyboard();
				return false;
			}
		});
	}
	// Hides the soft keyboard if a view has focus
	public void hideSoftKeyboard() {
		// Without a focused view there is no window token to pass, so nothing is done.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled" })
	private void initWebView(String url){

		try{
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new CustomWebViewClient());
			webView.addJavascriptInterface(new JavaScriptInterface(CompanyScreen.this), "MyAndroid");
			webView.loadUrl(url);

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private class CustomWebViewClient extends WebViewClient implements DownloadListener{
		@Override
		public void onPageFinished(WebView view, String url) {
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels every navigation the page starts, so the WebView always stays
			// on the bundled page.
			return true;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {}
	}
	@TargetApi(android.os.Build.VERSION_CODES.M)
	private void checkPermissions(){
		try{
			int readStorage = checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
			int writeStorage = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			int mic = checkSelfPermission("android.permission.RECORD_AUDIO");
			// If any one of the three is denied, all three are requested together under code 123;
			// the page still loads without waiting for the answer.
			if (readStorage!=PackageManager.PERMISSION_DENIED && writeStorage!=PackageManager.PERMISSION_DENIED && mic!=PackageManager.PERMISSION_DENIED){
			} else{
				// Ask the user for the missing permissions
				requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO"} , 123);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Only the submit button is wired to this listener, so clicks from other views are
		// ignored.
		if(v==submitBtn){
			if(!(AppUtils.isConnected(CompanyScreen.this))){
				AppUtils.showToast(CompanyScreen.this, "Please check your Internet Connection.");
			}else{
				if(companyNameField.getText() !=null && companyNameField.getText().length() > 0){
					String enteredCode=companyNameField.getText().toString().toLowerCase();
					String fcode = enteredCode;
					// Codes starting with mbe are rejected here with the same message a failed
					// lookup gives, and no request is sent.
					if(enteredCode.startsWith("mbe")){
						AppUtils.showToast(CompanyScreen.this, "Please check the Company code. If it is correct then please try after sometime.");
					}else{
						// A trailing _qa is stripped and flags a QA build; e.g. "Acme_QA"
						// lowercases to "acme_qa", becomes fcode "acme" and saves is_qa_build
						// TRUE, while "acme_qa2" keeps its text and saves FALSE.
						if(enteredCode.contains("_qa")){
							if(enteredCode.substring(enteredCode.length()-3).equalsIgnoreCase("_qa")){
								fcode=enteredCode.substring(0, enteredCode.length()-3);
								AppUtils.saveKey(CompanyScreen.this, "is_qa_build", "TRUE");
							}else  {
								AppUtils.saveKey(CompanyScreen.this, "is_qa_build", "FALSE");
							}	
						}else{
							AppUtils.saveKey(CompanyScreen.this, "is_qa_build", "FALSE");
						}
						// The loader is not cancelable, so it stays up until onResponse calls
						// hideLoader.
						showLoader(CompanyScreen.this);
						// Only spaces are escaped before the code is appended to the URL, e.g. "my
						// co" becomes "my%20co".
						fcode = fcode.replace(" ", "%20");
						RestConnectionUtil util = new RestConnectionUtil(CompanyScreen.this);
						util.postRequest(AppConstants.apolloUrl+fcode, CompanyScreen.this);
					}
					
				}else{
					AppUtils.showToast(CompanyScreen.this, "Please enter Company Code.");
				}
			}
		}
	}
	@Override
	public void onResponse(String response, Boolean isSuccess) {
		hideLoader();
		// On failure the response text itself is used as the toast message.
		if(isSuccess){
			if(response==null){
				AppUtils.showToast(CompanyScreen.this, "Connection failed, Please try again later.");
			}else if(response.contains("$null/$")|| response.contains("$null$")){
				AppUtils.showToast(CompanyScreen.this, "Please check the Company code. If it is correct then please try after sometime.");
			}else{
				try{
					String[] splitArray = response.trim().split("\\$");
					if(splitArray!=null){
						if((splitArray[1]==null)||(splitArray[1].length()<=0)){
							AppUtils.showToast(CompanyScreen.this, "Connection failed, Please try again later.");
						}else{
							String commonUrl = splitArray[1].trim();
							// company_code_value becomes "1" when the code matches the previously
							// saved one ignoring case, else empty. The stored company is the
							// trimmed field text, so any _qa suffix and the original casing are
							// kept.
							String oldCompanyName = AppUtils.getKey(CompanyScreen.this, "company");
							String newCompanyName = companyNameField.getText().toString().trim();
							if(oldCompanyName.equalsIgnoreCase(newCompanyName)){
								AppUtils.saveKey(CompanyScreen.this, "company_code_value", "1");
							}else{
								AppUtils.saveKey(CompanyScreen.this, "company_code_value", "");
							}
							AppUtils.saveKey(CompanyScreen.this, "company", newCompanyName);
							AppUtils.saveKey(CompanyScreen.this, "company_url", commonUrl);
							startActivity(new Intent(CompanyScreen.this,DownloadActivity.class));
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							// finish removes this screen from the back stack, so pressing back in
							// DownloadActivity does not return here.
							finish();
						}
					}
				}catch(Exception e){
					AppUtils.showToast(CompanyScreen.this, "Connection failed, Please try again later.");
				}
			}
		}else{
			AppUtils.showToast(CompanyScreen.this, response);
		}
	}

	/**
	 * One dialog is created lazily and reused across submits; its content is replaced by the
	 * progress layout after it is shown.
	 */
	public void showLoader(Context context){
		if(progressDialog ==null){
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.show();
		progressDialog.setMessage("Loading...");
		progressDialog.setContentView(R.layout.progress);
		progressDialog.setCancelable(false);	
	}
	public void hideLoader(){
		if(progressDialog !=null){
			progressDialog.dismiss();
		}
	}
	public void hideTitleBar(){
		// requestWindowFeature only takes effect before content is set, so this must run before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	/**
	 * Exposed to the page as MyAndroid; it only keeps the context passed in.
	 */
	public class JavaScriptInterface {
		Context mContext;
		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c){	
			mContext = c;
		}
	}
}
