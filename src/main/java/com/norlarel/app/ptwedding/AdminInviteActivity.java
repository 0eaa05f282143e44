/*
 * Offers the admin three ways to send an event invitation (SMS, Email, Whatsapp), each shown as a
 * button row in the user's primary colour. onCreate builds the subject and message from string
 * resources plus the host's name and access code from the User singleton, then inflates one row
 * per option. Each button passes its label to openInvite, which picks the intent by matching that
 * exact label.
 */
package com.norlarel.app.ptwedding;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class AdminInviteActivity extends AppCompatActivity {
    ArrayList<String> options = new ArrayList<String> ();
    /**
     * Both defaults are overwritten from string resources in onCreate, before any invite button
     * exists.
     */
    String subject = "RSVP for my event";
    String message = "Some message";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_admin_invite_options);

        options.add ("SMS");
        options.add ("Email");
        options.add ("Whatsapp");

        subject = getString (R.string.admin_invite_send_subject);
        message = getString (R.string.admin_invite_send_message_1);
        // The message reads message_1 + " <first> <last> " + message_2 + " <access code> " +
        // message_3, with the spaces added here.
        message += " " + User.getInstance().getFirstName () + " " + User.getInstance().getLastName () + " ";
        message += getString (R.string.admin_invite_send_message_2);
        message += " " + User.getInstance().getAccessCode () + " ";
        message += getString (R.string.admin_invite_send_message_3);

        Button cancelBtn = findViewById (R.id.adminInviteCancel);
        cancelBtn.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                AdminInviteActivity.this.finish ();
            }
        });

        TableLayout tableLayout = findViewById(R.id.inviteTable);
        String colorString = User.getInstance().getPrimary();
        Log.d("com.sampletag.app","Color is:"+ colorString);
        int color = Color.parseColor(colorString);
        int index = 0;
        while (index < options.size ()) {
            // The row is inflated without a parent; its button is found by the tag
            // "admin_invite_item", so the row layout must carry that tag.
            TableRow tableRow = (TableRow) getLayoutInflater().inflate (R.layout.admin_invite_table_row, null);
            Button title = tableRow.findViewWithTag ("admin_invite_item");
            title.setText (options.get (index));
            title.setBackgroundColor(color);
            // A final copy per pass lets each listener keep its own label rather than reading
            // index later.
            final String buttonTitle = options.get (index);
            title.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    AdminInviteActivity.this.openInvite (buttonTitle);
                }
            });
            tableLayout.addView (tableRow);

            index++;
        }
    }

    private void openInvite(String type) {
        Log.d("app.sampletag",type);
        // Labels are compared with the exact strings put into options, so a label with no match
        // does nothing.
        if (type.equals ("SMS")) {
            //  Build an SMS intent
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // An "sms:" URI with no number leaves the recipient choice to the messaging app; the
            // text goes in the "sms_body" extra.
            smsIntent.setData (Uri.parse("sms:"));
            smsIntent.putExtra ("sms_body", this.message);

            //  Start the intent
            startActivity (smsIntent);
        } else if (type.equals ("Email")) {
            //  Build an email intent
            Intent emailIntent = new Intent(Intent.ACTION_VIEW);
            // No address is given; Uri.encode percent-encodes subject and body so spaces, "&" or
            // "?" in them cannot split the query.
            String uriText = "mailto:" +
                    "?subject=" + Uri.encode(this.subject) +
                    "&body=" + Uri.encode(this.message);
            emailIntent.setData (Uri.parse (uriText));

            startActivity (emailIntent);
        } else if (type.equals ("Whatsapp")) {
            Uri uri;
            Intent whatsappIntent;
            boolean isWhatsappInstalled = whatsappInstalledOrNot ("com.whatsapp");
            if (isWhatsappInstalled) {
                uri = Uri.parse("smsto:");
                whatsappIntent = new Intent (Intent.ACTION_SEND, uri);
                whatsappIntent.putExtra (Intent.EXTRA_TEXT, this.message);
                // setType clears the data set by the constructor, so the intent carries only the
                // text and its type, limited by setPackage to com.whatsapp.
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage("com.whatsapp");
                startActivity(whatsappIntent);
            }else{
                Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                // A market: URI opens the app store listing for the package.
                uri = Uri.parse("market://details?id=com.whatsapp");
                whatsappIntent = new Intent (Intent.ACTION_VIEW, uri);
                startActivity (whatsappIntent);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is visible, which
     * gives false; any successful lookup gives true.
     */
    private boolean whatsappInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try{
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
}
