/*
 * Groups unrelated static helpers that share no state. The update check works as a chain:
 * getStoreVersion downloads the store page and extracts the version with a regular expression,
 * then compareVersions or versionPart weigh it numerically against the installed versionName. File
 * helpers create and append to files under external storage, asset helpers read drawables and
 * text, and the contact helpers query the contacts provider by contact id. EmailComposer collects
 * recipients, subject, body and files, then hands them to a chooser as FileProvider content URIs.
 */
package com.fenlerio.sleekapp.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static app helpers. The version and store helpers read the version published on the app's Play
 * Store page, so the update checks do network I/O and must run off the main thread. The rest cover
 * files on external storage, assets, JSON lists, contacts, reverse geocoding and composing e-mail
 * with attachments.
 */
public class AppUtils {

    private static final String PLAY_STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    /**
     * Captures the digits and dots after the softwareVersion attribute's closing bracket, skipping
     * surrounding whitespace. The version must start with a digit, so ">  1.8.0 <" yields "1.8.0".
     */
    private static final Pattern STORE_VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([0-9][0-9.]*)\\s*<");
    /**
     * Applied to both connecting and reading, so a stalled request gives up after fifteen seconds
     * at each stage.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * The installed versionName, e.g. "1.7.2".
     */
    public static String getCurrentVersion(Context context) {
        // An empty string compares as version 0, since every part of it reads as 0.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser when no store app is installed.
     */
    public static void openAppInPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            // Only a store app handles the market scheme; without one, startActivity throws and
            // the web page is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_PAGE + packageName)));
        }
    }

    /**
     * True when the store has a newer version than the installed one. False when the store
     * version cannot be read.
     */
    public static boolean checkForUpdate(Context context) {
        String storeVersion = getStoreVersion(context);
        // Example: store "1.10" against installed "1.9" gives a positive difference, so the result
        // is true. A null store version short-circuits before any comparison.
        return storeVersion != null && compareVersions(storeVersion, getCurrentVersion(context)) > 0;
    }

    /**
     * True when the store version has a higher major number (the first part), e.g. 2.0 over 1.9.
     */
    public static boolean checkForMajorUpdate(Context context) {
        String storeVersion = getStoreVersion(context);
        // Only the first part counts: store 1.9 over installed 1.2 is an update for checkForUpdate
        // but not a major one.
        return storeVersion != null && versionPart(storeVersion, 0) > versionPart(getCurrentVersion(context), 0);
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9.
     */
    private static int compareVersions(String version1, String version2) {
        // Loops over the longer part count, so a missing part reads as 0 and "1.0" equals "1".
        // Returns the first non-zero part difference, not just its sign; for example, "2.3.1"
        // against "2.3" gives 1 at the third part.
        int parts = Math.max(version1.split("\\.").length, version2.split("\\.").length);
        for (int i = 0; i < parts; i++) {
            int difference = versionPart(version1, i) - versionPart(version2, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    /**
     * A missing or non-numeric part counts as 0.
     */
    private static int versionPart(String version, int index) {
        String[] parts = version.split("\\.");
        if (index >= parts.length) {
            return 0;
        }
        // Non-digits are stripped rather than ending the part, so "0-rc1" reads as 1 and "2b" as
        // 2.
        String digits = parts[index].replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Address of the store page, up to the package name: the Java system property sleek.store.url, else the Play Store's. */
    private static String getStorePageUrl() {
        // A store address set through the property must end where the package name is appended, as
        // the default does.
        return System.getProperty("sleek.store.url", PLAY_STORE_PAGE);
    }

    /**
     * The version shown on the store page, or null when the page cannot be loaded or shows none.
     */
    private static String getStoreVersion(Context context) {
        HttpURLConnection connection = null;
        try {
            // The package name and an English-language parameter are appended to the base address.
            connection = (HttpURLConnection) new URL(getStorePageUrl() + context.getPackageName() + "&hl=en").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Lines are joined without separators, so the pattern sees the whole page as one line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line);
            }
            reader.close();
            Matcher matcher = STORE_VERSION.matcher(page);
            // Only the first match is used.
            return matcher.find() ? matcher.group(1) : null;
        } catch (IOException e) {
            return null;
        } finally {
            // The connection is released on every path, including a failed read.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the File even when createNewFile fails, because the IOException is only printed.
     * Callers must not assume the file exists. An existing file is kept as it is, not truncated.
     */
    public static File createFileInSDCard(String filename)
    {
        // The filename is appended under the external storage root. Any subdirectory in it must
        // already exist, or createNewFile throws.
        File dest =new File(Environment.getExternalStorageDirectory()+"/"+filename);
        if(!dest.exists()) {
            try {
                dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dest;
    }

    // Appends the text to the end of the file.
    public static void writeTextDataInFile(File dest,String data) {
        // Any IOException, including one from a missing parent directory, is printed and
        // swallowed, so callers cannot tell whether a write failed.
        try
        {
            // The true argument opens the file in append mode, so repeated calls add to the file
            // instead of overwriting it.
            FileOutputStream fileOutputStream = new FileOutputStream(dest,true);
            // Uses the platform default charset, since none is given.
            OutputStreamWriter myOutWriter =new OutputStreamWriter(fileOutputStream);
            myOutWriter.append(data);
            // Closing the writer flushes its buffered characters. Without this, data can be lost.
            myOutWriter.close();
            fileOutputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Checks only that the package is installed; it does not tell whether the app can handle a
     * given intent.
     */
    public static boolean isGoogleMapsInstalled(Context context) {
        try {
            // Flags 0 are enough here, since only presence matters. A missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getApplicationInfo(
                    "com.google.android.apps.maps", 0 );
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Drawable getImageFromAsset(Context context, String fpath, String fname)
    {
        Drawable d = null;
        try
        {
            // The two parts are joined with no separator, so fpath must end with "/" or be empty.
            // A missing asset yields null.
            InputStream ims = context.getResources().getAssets().open(fpath+fname);
            try {
                // An asset that cannot be decoded also gives null.
                d = Drawable.createFromStream(ims, null);
            } finally {
                // Closed in finally, so a failed decode still releases the asset stream.
                ims.close();
            }
        }
        catch(IOException ex)
        {
            d = null;
        }
        return d;
    }

    /**
     * The Type must describe the target collection, for example a TypeToken of List<X>. A null or
     * empty string makes Gson return null.
     */
    public static List<?> convertJSONArrayToArrayList(String jsonarray,Type t)
    {
        // A new Gson is made on every call. The result is cast to List, so a Type for a non-list
        // target throws ClassCastException, and malformed JSON throws JsonSyntaxException.
        Gson gson = new Gson();
        return gson.fromJson(jsonarray, t);
    }

    /**
     * Suited to small text assets, since the whole file is held in memory.
     */
    public static String readStringFromAsset(Context context ,String fileName) throws IOException {
        StringBuilder buf=new StringBuilder();
        // A missing asset throws IOException to the caller instead of returning empty text.
        InputStream json=context.getAssets().open(fileName);
        BufferedReader in=
                new BufferedReader(new InputStreamReader(json, "UTF-8"));
        String str;

        // readLine drops line terminators, so lines are joined without newlines. This is harmless
        // for JSON but changes multi-line text.
        while ((str=in.readLine()) != null) {
            buf.append(str);
        }

        in.close();

        return buf.toString();
    }


    /**
     * Returns null when there is no result or the Geocoder throws IOException. Latitude must be
     * within -90..90 and longitude within -180..180, or Geocoder throws IllegalArgumentException.
     * The lookup can block, so keep it off the main thread.
     */
    public static String getCountryName(Context context,double latitude, double longitude) {
        String countryName = null;
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Asks for at most one result, so only the first address is considered.
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                // The address itself may carry no country name, in which case null is returned
                // too.
                countryName = addresses.get(0).getCountryName();
            }
        }
        catch (IOException e)
        {
        }
        return countryName;
    }



    /**
     * Builder-style holder: each setter returns this so calls chain, and nothing is sent until
     * sendEmail. The lists are never cleared, so reusing one composer adds to the earlier
     * recipients and files.
     */
    public static class EmailComposer
    {

        private ArrayList<String> recipients=new ArrayList<>();
        private ArrayList<File> attachments=new ArrayList<>();
        private String body="";
        private String subject="";
        /**
         * Fixed title; no setter changes it.
         */
        private String chooserTitle="Send email";

        public EmailComposer addRecipients(String recipient)
        {
            recipients.add(recipient);
            return this;
        }
        public EmailComposer addAttachment(File file)
        {
            attachments.add(file);
            return this;
        }

        public EmailComposer setSubject(String subject) {
            this.subject = subject;
            return this;
        }
        public EmailComposer setBody(String body) {
            this.body = body;
            return this;
        }

        public  void sendEmail(Context context)
        {

            // ACTION_SEND_MULTIPLE is used even for zero or one attachment, because EXTRA_STREAM
            // is always sent as a list.
            Intent intent=new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            // EXTRA_EMAIL takes a String array, hence the conversion from the list.
            intent.putExtra(Intent.EXTRA_EMAIL,recipients.toArray(new String[recipients.size()]));
            intent.putExtra(Intent.EXTRA_SUBJECT,subject);
            // Subject and body default to empty strings, never null.
            intent.putExtra(Intent.EXTRA_TEXT,body);

            ArrayList<Uri> fileUris=new ArrayList<>();
            for(File f:attachments)
            {
                // The authority must match the FileProvider declared in the manifest. A file
                // outside that provider's configured paths throws IllegalArgumentException.
                Uri u=FileProvider.getUriForFile(context,"com.fenlerio.sleekapp.provider",f);
                fileUris.add(u);
            }

            // An empty list is sent when no file was added.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileUris);
            // Wrapping the intent in a chooser shows the picker every time instead of using a
            // remembered default app.
            context.startActivity(Intent.createChooser(intent,chooserTitle));

        }
    }

    /**
     * Returns "" when the contact has no phone row. With no sort order, which of several numbers
     * comes first is unspecified.
     */
    public static String getPhoneNumber(int id,Context context)
    {
        String phone="";
        ContentResolver cr = context.getContentResolver();
        String[] projections=new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.TYPE};
        // The contact id is passed as a bound argument to the CONTACT_ID selection, not spliced
        // into it.
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"=?", new String[]{String.valueOf(id)}, null);
        if(pCur.moveToFirst())
            phone=pCur.getString(pCur.getColumnIndex(projections[0]));
        pCur.close();
        return phone;

    }




    /**
     * Returns "" when the contact has no email row. Only the first unsorted row is read.
     */
    public static String getEmail(int id,Context context)
    {
        String mail="";
        ContentResolver cr = context.getContentResolver();
        // Email.DATA is the column holding the address itself.
        String[] projections=new String[]{ContactsContract.CommonDataKinds.Email.DATA,ContactsContract.CommonDataKinds.Email.TYPE};
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projections, ContactsContract.CommonDataKinds.Email.CONTACT_ID+"=?", new String[]{String.valueOf(id)}, null);
        if(pCur.moveToFirst())
            mail=pCur.getString(pCur.getColumnIndex(projections[0]));
        pCur.close();
        return mail;
    }
}
