package com.fenlerio.sleekapp.utils;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtils2 {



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
        try
        {
            // The true argument opens the file in append mode, so repeated calls add to the file
            // instead of overwriting it.
            FileOutputStream fileOutputStream = new FileOutputStream(dest,true);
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
                d = Drawable.createFromStream(ims, null);
            } finally {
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
        Gson gson = new Gson();
        return gson.fromJson(jsonarray, t);
    }

    public static String readStringFromAsset(Context context ,String fileName) throws IOException {
        StringBuilder buf=new StringBuilder();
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
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                countryName = addresses.get(0).getCountryName();
            }
        }
        catch (IOException e)
        {
        }
        return countryName;
    }



    public static class EmailComposer
    {

        private ArrayList<String> recipients=new ArrayList<>();
        private ArrayList<File> attachments=new ArrayList<>();
        private String body="";
        private String subject="";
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
            intent.putExtra(Intent.EXTRA_EMAIL,recipients.toArray(new String[recipients.size()]));
            intent.putExtra(Intent.EXTRA_SUBJECT,subject);
            intent.putExtra(Intent.EXTRA_TEXT,body);

            ArrayList<Uri> fileUris=new ArrayList<>();
            for(File f:attachments)
            {
                // The authority must match the FileProvider declared in the manifest. A file
                // outside that provider's configured paths throws IllegalArgumentException.
                Uri u=FileProvider.getUriForFile(context,"com.fenlerio.sleekapp.provider",f);
                fileUris.add(u);
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileUris);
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
        String[] projections=new String[]{ContactsContract.CommonDataKinds.Email.DATA,ContactsContract.CommonDataKinds.Email.TYPE};
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projections, ContactsContract.CommonDataKinds.Email.CONTACT_ID+"=?", new String[]{String.valueOf(id)}, null);
        if(pCur.moveToFirst())
            mail=pCur.getString(pCur.getColumnIndex(projections[0]));
        pCur.close();
        return mail;
    }


}
