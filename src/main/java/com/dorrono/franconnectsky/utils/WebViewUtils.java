/*
 * Static helpers that turn app links into Android intents (dial, SMS, email, Chrome, map, generic
 * link), clear WebView cookies, and move files. Each download runs on an AsyncTask whose
 * background step calls the private download or downloadUnzip worker. Its onPostExecute then hands
 * the returned status string to a listener on the main thread. Both workers take the saved file
 * name from the URL's last path segment via extensionStart and stream the HTTP body into the app's
 * files directory. downloadUnzip then extracts the archive through unzip, unZip and unZipEntry
 * into a sibling folder. Form data is written as JSON files, and three instance methods keep
 * strings in one private SharedPreferences file.
 */
package com.dorrono.franconnectsky.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Mixes static helpers with three instance methods (saveKey, getKey, clearAllKeys), so those need
 * an instance to call.
 */
public class WebViewUtils {


    //Function to make a phone call
    public static void makeCall(String number,Context context){

        // The dial screen opens only when the number is non-empty and a SIM is present;
        // ACTION_DIAL prefills the number without placing the call, so no call permission is
        // involved.
        if (number!=null && number.length()>0){
            if(isSimSupport(context)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // For example "5551234" becomes the URI tel:5551234.
                intent.setData(Uri.parse("tel:"+number));

                // Verify that the intent will resolve to an activity
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else{
                    AppUtils.showToast(context,"No application installed to call.");
                }

            }
        }else{
            AppUtils.showToast(context,"No sim card installed or Network is not available.");
        }

    }


    /**
     * Treats every SIM state except SIM_STATE_ABSENT as supported, so states such as unknown or
     * locked still count as present.
     */
    public static boolean isSimSupport(Context context)
    {
        TelephonyManager telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephoneManager.getSimState()!= TelephonyManager.SIM_STATE_ABSENT;
    }

    //Function to create a SMS
    public static void sendSms(String number,Context context){
       // The input is a scheme-prefixed string: "sms:12345" splits on ':' into ["sms", "12345"]
       // and the second piece is the number; with no colon nothing happens, and with several
       // colons only the text between the first and second is used.
       if(number.split(":").length>1) {
            String phoneNumber = number.split(":")[1];
            if (phoneNumber!=null&&phoneNumber.length()>0) {
                Uri uri = Uri.parse("smsto:"+phoneNumber); // missing 'smsto:' will crash
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                // An empty sms_body opens the composer with a blank message.
                intent.putExtra("sms_body","");
                // Verify that the intent will resolve to an activity
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else{
                    AppUtils.showToast(context,"No messaging application installed.");
                }
            }
        }
    }

    //Function to create a Email
    public static void senEmail(String email,Context context){
        // Same split as sendSms: "mailto:<address>" yields the address part, and input without a
        // colon does nothing.
        if(email.split(":").length>1) {
            String emailAddress = email.split(":")[1];
            if (emailAddress!=null && emailAddress.length()>0) {
                // ACTION_SEND with type message/rfc822 narrows the chooser to apps that handle
                // email; subject and text start empty.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822"); //body and attachment type
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                // Verify that the intent will resolve to an activity
                if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(emailIntent);
                } else{
                    AppUtils.showToast(context,"No email application installed.");
                }
            }
        }
    }

    /**
     * The package is fixed to Chrome, so the URL opens only there; without Chrome startActivity
     * throws ActivityNotFoundException and the toast is shown. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity Context start it.
     */
    public static void openWebUrl(String url,Context context){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setPackage("com.android.chrome");
        try {
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(context,"Google Chrome application not found.\nInstall it and try again.");
        }
    }

    /**
     * Form-encodes text as UTF-8, e.g. "a b&c" becomes "a+b%26c"; if the charset lookup fails the
     * input is returned unchanged.
     */
    public static String encodeUrl(String text){
        String encodedText=text;
        try {
            encodedText= URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedText;
    }

    /**
     * Reverse of encodeUrl: "a+b%26c" decodes to "a b&c"; on an unsupported charset the input
     * comes back as is.
     */
    public static String decodeUrl(String text){
        String decodedText=text;
        try {
            decodedText= URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedText;
    }

    /**
     * Reads the target from the link query parameter, which Uri.getQueryParameter returns already
     * percent-decoded, and opens it with whatever app handles ACTION_VIEW for it; a missing or
     * empty parameter does nothing.
     */
    public static void openLink(String url,Context context){
        Uri uri=Uri.parse(url);
        String linkUrl  =uri.getQueryParameter("link");
        if(linkUrl!=null && linkUrl.length()>0){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkUrl));
            // Verify that the intent will resolve to an activity
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else{
                AppUtils.showToast(context,"No app found to open link.");
            }
        }
    }

    /**
     * Expects a URI carrying lat, lng and address query parameters; the map opens only when all
     * three are non-empty, and any parse or launch exception is printed and swallowed.
     */
    public static void showLocationOnMap(String link,Context context){
        try {
            Uri uri=Uri.parse(link);
            String lat=uri.getQueryParameter("lat");
            String lng=uri.getQueryParameter("lng");
            String address=uri.getQueryParameter("address");


            if(lat!=null && lat.length()>0 && lng!=null && lng.length()>0 && address!=null && address.length()>0){
                showMap(lat,lng,address,context);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void clearCookies(Context context)
    {
        // Branches at API 22 (LOLLIPOP_MR1) between the newer CookieManager calls and the
        // CookieSyncManager path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // The null callback means the caller is not told when the asynchronous removal
            // finishes; flush then persists the cookie store.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else
        {
            // CookieSyncManager is created before CookieManager is used on these versions, and the
            // final sync writes the removal to storage.
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static void showMap(String lat,String lng,String address,Context context) {
        String uriBegin = "geo:0,0";
        // Builds a geo URI whose q part carries the point and a label: lat "12.5", lng "77.1",
        // address "Office" give geo:0,0?q=12.5,77.1(Office).
        String query = lat + "," + lng + "(" + address + ")";
        String uriString = uriBegin + "?q=" + query;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else{
                AppUtils.showToast(context,"Google Maps application not found.\nInstall it and try again.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Callback for uploadFile: status is true only when the result string is "success", and msg is
     * that string.
     */
    public interface FileUploadListener{
        public void onFileUploaded(boolean status, String msg);
    }

    /**
     * Runs the multipart request off the main thread; executeRequest returning 1 maps to
     * "success", any other value to "fail", and an IOException to "Exception". onPostExecute calls
     * the listener on the main thread, so a null listener throws there.
     */
    public static void uploadFile(String url,String filePath,FileUploadListener listener){

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                try {
                    MultipartUtility multipart = new MultipartUtility(url);
                    // The file goes into a part named "file".
                    multipart.addFilePart("file", new File(filePath));
                    if(multipart.executeRequest()==1) {
                        return "success";
                    }
                    else{
                        return "fail";
                    }
                } catch (IOException ex) {
                    return "Exception";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result.equalsIgnoreCase("success"))
                    listener.onFileUploaded(true,result);
                else
                    listener.onFileUploaded(false,result);
            }

        }.execute();
    }



    /**
     * Callback for the downloadFile overloads: status is true only for "success", otherwise msg
     * carries the error text from download, such as "Unable to connect" or "Request Timeout".
     */
    public interface DownloadListener{
        public void onDownloadCompleted(boolean status, String msg);
    }

    /**
     * Saves directly into the app's files directory under the URL's base name plus its extension.
     */
    public static void downloadFile(final String url, final Context context, DownloadListener listener){

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                // ".../docs/report.pdf" yields "report", and download() later appends ".pdf"; a
                // last path segment with no dot is the whole name.
                String fileName= url.substring(url.lastIndexOf('/') + 1,extensionStart(url));
                // download runs here on the background thread and returns its status string, which
                // onPostExecute receives.
                return download(url,context.getFilesDir().getPath(),fileName);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result.equalsIgnoreCase("success"))
                    listener.onDownloadCompleted(true,result);
                else
                    listener.onDownloadCompleted(false,result);
            }

        }.execute();
    }

    /**
     * Same as the first overload but saves into filesDir/destDir; download creates that folder
     * with mkdir, which makes only the last level, so destDir's parent must already exist.
     */
    public static void downloadFile(final String url, final String destDir, final Context context,DownloadListener listener){

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String fileName= url.substring(url.lastIndexOf('/') + 1,extensionStart(url));
                return download(url,context.getFilesDir().getPath()+"/"+destDir,fileName);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result.equalsIgnoreCase("success"))
                    listener.onDownloadCompleted(true,result);
                else
                    listener.onDownloadCompleted(false,result);
            }

        }.execute();
    }

    /**
     * Takes the base name from the caller; download still appends the URL's extension, so fileName
     * "manual" with a URL ending in "/doc.pdf" saves manual.pdf.
     */
    public static void downloadFile(final String url, final String destDir, final String fileName, final Context context,DownloadListener listener){

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return download(url,context.getFilesDir().getPath()+"/"+destDir,fileName);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result.equalsIgnoreCase("success"))
                    listener.onDownloadCompleted(true,result);
                else
                    listener.onDownloadCompleted(false,result);
            }

        }.execute();
    }

    /**
     * Callback for downloadFileAndUnzip: destDir is the folder the archive was meant to be
     * extracted into, reported on failure too.
     */
    public interface ZipDownloadListener{
        public void onZipDownloaded(boolean status, String destDir, String msg);
    }

    /**
     * Downloads an archive into filesDir and extracts it into filesDir/<base name>; a URL ending
     * in "/pack.zip" saves pack.zip and reports filesDir/pack.
     */
    public static void downloadFileAndUnzip(final String url, final Context context , ZipDownloadListener listener){

        new AsyncTask<String, Void, String>() {

            // Set in doInBackground and read in onPostExecute; AsyncTask makes fields written in
            // the background step visible to onPostExecute.
            String zipDirPath;
            @Override
            protected String doInBackground(String... params) {
                String fileName= url.substring(url.lastIndexOf('/') + 1,extensionStart(url));
                String zipPath=context.getFilesDir().getPath();
                zipDirPath=zipPath+"/"+fileName;
                return downloadUnzip(url,zipPath,fileName);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result.equalsIgnoreCase("success"))
                    listener.onZipDownloaded(true,zipDirPath,result);
                else
                    listener.onZipDownloaded(false,zipDirPath,result);
            }

        }.execute();
    }

    /**
     * Same flow under filesDir/zipDir: a URL ending in "/pack.zip" with zipDir "assets" saves
     * filesDir/assets/pack.zip and reports filesDir/assets/pack.
     */
    public static void downloadFileAndUnzip(final String url, final String zipDir, final Context context ,ZipDownloadListener listener){

        new AsyncTask<String, Void, String>() {
            String zipDirPath;
            @Override
            protected String doInBackground(String... params) {
                String fileName= url.substring(url.lastIndexOf('/') + 1,extensionStart(url));
                String zipPath=context.getFilesDir().getPath()+"/"+zipDir;
                zipDirPath=zipPath+"/"+fileName;
                return downloadUnzip(url,context.getFilesDir().getPath()+"/"+zipDir,fileName);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result.equalsIgnoreCase("success"))
                    listener.onZipDownloaded(true,zipDirPath,result);
                else
                    listener.onZipDownloaded(false,zipDirPath,result);
            }

        }.execute();
    }






    /**
     * Stores data as filesDir/<formId>.json; the boolean from submitFormData is not passed on.
     */
    public static void saveFormData(String formId,String data,Context context){
        submitFormData(context.getFilesDir().getPath(),formId,data);
    }

    /**
     * Writes data to destDir/fileName.json with the platform default charset, replacing earlier
     * content; returns true on success and false on any exception, such as a missing destDir.
     */
    public static boolean submitFormData(String destDir,String fileName,String data){
        File formFile=null;
        OutputStreamWriter writer = null;
        try {
            formFile=new File(destDir+"/"+fileName+".json");

            if(!formFile.exists())
                formFile.createNewFile();
            try (FileOutputStream fOut=new FileOutputStream(formFile)) {
                writer = new OutputStreamWriter(fOut);
                writer.write(data);
                // Closing the writer flushes its buffered characters into fOut before
                // try-with-resources closes fOut; without it the text could stay in the writer's
                // buffer.
                writer.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores the value in the private "App Prefs" file; commit writes synchronously and blocks
     * until the write finishes.
     */
    public void saveKey(String key,String value,Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("App Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" for an absent key, the same value as a stored empty string.
     */
    public String getKey(String key,Context context){
        String value="";
        SharedPreferences sharedpreferences = context.getSharedPreferences("App Prefs", Context.MODE_PRIVATE);
        if(sharedpreferences.contains(key))
            value=sharedpreferences.getString(key,"");

        return value;
    }

    /**
     * Removes every key in "App Prefs", including all saved by saveKey.
     */
    public void clearAllKeys(Context context){
        SharedPreferences preferences = context.getSharedPreferences("App Prefs", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    // Where the last path segment's extension starts: at its last dot, or at the end if it has none.
    private static int extensionStart(String url){
        // For "a/b/report.pdf" the last dot, at 10, is after the last slash at 3, so 10 is
        // returned; for "a.b/readme" the dot at 1 is before the slash at 3, so the URL length is
        // returned and the name has no extension.
        int dot=url.lastIndexOf('.');
        return dot>url.lastIndexOf('/') ? dot : url.length();
    }

    /**
     * Returns "success" only when the body is saved and unzip returns 1; every other path returns
     * an error text that the caller passes to its listener.
     */
    private static String downloadUnzip(String url,String destDir,String fileName){
        InputStream stream = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            // Both timeouts are 3600*1000 ms, one hour each; a timeout while connecting or waiting
            // for the status becomes "Request Timeout", while one during the copy loop is caught
            // by the inner handler as "Exception file downloading".
            connection.setConnectTimeout(3600*1000);
            connection.setReadTimeout(3600*1000);
            connection.connect();
            // Any status other than HTTP_OK ends the download with "Unable to connect" and writes
            // nothing.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
            } else{
                return "Unable to connect";
            }

            // Save the downloaded archive, then extract it into a folder named after it
            try {
                if (stream != null) {
                    // The extension runs from the last path segment's dot and keeps it, e.g. ".zip";
                    // it is empty when that segment has no dot.
                    String extension=url.substring(extensionStart(url));
                    // mkdir makes only the final folder level; if destDir's parent is missing,
                    // createNewFile throws and the inner catch returns "Exception file
                    // downloading".
                    File dir = new File(destDir);
                    if(!dir.exists())
                        dir.mkdir();
                    File file=new File(destDir + "/"+fileName+extension);
                    if(!file.exists())
                        file.createNewFile();
                    // Copies in 1 KB chunks until read returns -1; try-with-resources closes the
                    // file even if a read fails.
                    try (FileOutputStream fOut=new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int length = 0;

                        while ((length = stream.read(buffer)) != -1) {
                            fOut.write(buffer, 0, length);
                        }
                    }

                    String zipFilePath=file.getPath();
                    String fName = file.getName();

                    // pos is found in the saved name (fileName plus extension) but applied to
                    // fileName; with names from extensionStart it equals fileName's length, so
                    // "pack.zip" gives "pack", matching the zipDirPath callers report. With no
                    // extension pos is -1 and the whole name is kept.
                    int pos = fName.lastIndexOf(".");
                    if (pos > 0) {
                        fName = fileName.substring(0, pos);
                    }
                    File targetDirectory = new File(destDir + "/" + fName);
                    if (!targetDirectory.exists()) {
                        targetDirectory.mkdir();
                    }
                    // unzip returns 0 unless the saved file's name ends in ".zip", so any other
                    // extension ends as "fail" after the download.
                    int result = unzip(zipFilePath, targetDirectory.getPath() + "/");
                    if (result == 1) {
                        return "success";
                    } else {
                        return "fail";
                    }
                }

            } catch (Exception e) {
                return "Exception file downloading";
            }
        } catch (SocketTimeoutException e) {
            return "Request Timeout";
        } catch (Exception e) {
            return "Request Exception";
        } finally {
            // If close throws, this return in finally replaces whatever the try or catch blocks
            // returned, even "success".
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    return "Stream Closing Exception";
                }
            }
        }
        // Reached only when the response was 200 but getInputStream gave null.
        return "Error downloading file";
    }

    /**
     * Same connection and copy steps as downloadUnzip without extraction; "success" means the
     * whole body was written to destDir/fileName plus the URL's extension.
     */
    private static String download(String url,String destDir,String fileName){
        InputStream stream = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setConnectTimeout(3600*1000);
            connection.setReadTimeout(3600*1000);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
            } else{
                return "Unable to connect";
            }

            // Write the response body to the destination file
            try {
                if (stream != null) {
                    String extension=url.substring(extensionStart(url));
                    File dir = new File(destDir);
                    if(!dir.exists())
                        dir.mkdir();
                    File file=new File(dir + "/"+fileName+extension);
                    if(!file.exists())
                        file.createNewFile();
                    try (FileOutputStream fOut=new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int length = 0;

                        while ((length = stream.read(buffer)) != -1) {
                            fOut.write(buffer, 0, length);
                        }
                    }
                    return "success";

                }

            } catch (Exception e) {
                return "Exception file downloading";
            }
        } catch (SocketTimeoutException e) {
            return "Request Timeout";
        } catch (Exception e) {
            return "Request Exception";
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    return "Stream Closing Exception";
                }
            }
        }
        return "fail";
    }


    /**
     * Returns 1 only when the file name ends in ".zip" (case-sensitive) and unZip reports
     * "success"; any other outcome, including an exception, gives 0.
     */
    public static int unzip(String zipFilePath, String location) throws IOException {
        try {
            File f = new File(zipFilePath);
            if (f.getName().endsWith(".zip")) {
                String resultStatus = unZip(f, location);
                if (resultStatus.equals("success"))
                    return 1;
            }
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Extracts entries in archive order and stops at the first that does not return "success",
     * passing its text on; files already written stay. The archive is deleted only after every
     * entry succeeds, and an IOException opening it maps to "Memory error".
     */
    private static String unZip(File zip, String location) {
        try (ZipFile zipfile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> list = zipfile.entries();
            while (list.hasMoreElements()) {
                String resultStatus = unZipEntry(zipfile, list.nextElement(), location);
                if (!resultStatus.equals("success")) {
                    return resultStatus;
                }
            }
            if (zip.exists())
                zip.delete();
            return "success";
        } catch (IOException e) {
            return "Memory error";
        } catch (Exception e) {
            return "Failed to unzip";
        }
    }

    private static String unZipEntry(ZipFile zipfile, ZipEntry entry, String location) {
        try {
            File outputFile = new File(location, entry.getName());
            String basePath = new File(location).getCanonicalPath();
            String outputPath = outputFile.getCanonicalPath();
            // Both paths are canonical, so an entry resolving outside location, such as
            // "../x.txt", is refused with "Failed to unzip", which stops the whole extraction.
            if (!outputPath.equals(basePath) && !outputPath.startsWith(basePath + File.separator)) {
                Log.e("Error", "SecurityException");
                return "Failed to unzip";
            }
            // Directory entries only create folders; createDir also succeeds when the folder
            // already exists.
            if (entry.isDirectory()) {
                boolean result = createDir(outputFile);
                if (result) {
                    return "success";
                } else {
                    return "Memory error";
                }
            }
            // A file entry may come without a preceding directory entry, so its missing parent
            // folders are made here.
            if (!outputFile.getParentFile().exists()) {
                boolean result = createDir(outputFile.getParentFile());
                if (!result) {
                    return "Memory error";
                }
            }
            // Copies through a 16 KB buffer until read returns 0 or -1; FileOutputStream replaces
            // any existing file of that name.
            final int BUFF_SIZE = 16 * 1024;
            try (BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
                 BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
                byte[] buffer = new byte[BUFF_SIZE];
                int size;

                while ((size = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, size);
                }

                outputStream.flush();
            }
            return "success";
        } catch (IOException e) {
            return "Memory error";
        } catch (Exception e) {
            return "success";
        }
    }

    /**
     * True when the folder already exists or mkdirs made it along with any missing parents.
     */
    private static boolean createDir(File outputFile) {
        return outputFile.exists() || outputFile.mkdirs();
    }



}
