/*
 * Lets an admin edit the event's story text and picture, reading the current values from the User
 * singleton. onCreate fills the text box and calls loadImage, which shows a bundled drawable named
 * by the story image or else downloads it from Firebase Storage. A new photo goes from
 * updatePhoto's gallery picker through onActivityResult, which re-encodes it as JPEG, to
 * setImageInfo, which uploads it and keeps its download URL in imageUrl. updateHistory writes the
 * story to the Realtime Database, updates the singleton and closes the screen. It refuses to run
 * while uploadImage shows an upload in flight.
 */
package com.norlarel.app.ptwedding;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.norlarel.app.ptwedding.Models.Story;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pub.devrel.easypermissions.EasyPermissions;

public class AdminHistoryActivity extends AppCompatActivity {

    EditText adminHistoryET;
    ImageView historyIV;

    /**
     * True from the start of setImageInfo until the download URL is stored or either step fails,
     * so updateHistory cannot save before imageUrl holds the new image.
     */
    boolean uploadImage = false;
    /**
     * Download URL of the image uploaded on this screen; null until an upload completes, and when
     * set it wins over the story's existing image in updateHistory.
     */
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_admin_history);

        adminHistoryET = findViewById (R.id.admin_history_ET);
        historyIV = findViewById(R.id.admin_history_image);

        String color = User.getInstance().getPrimary();
        // Color.parseColor throws IllegalArgumentException for an unrecognised string, so the
        // stored primary colour must be in a form such as "#RRGGBB".
        int primaryColor = Color.parseColor(color);

        adminHistoryET.setText(User.getInstance().getStory().getText());
        String currentImage = User.getInstance().getStory().getImage();

        Button updateBtn = findViewById(R.id.admin_history_update);
        updateBtn.setBackgroundColor(primaryColor);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHistory();
            }
        });

        Button updatePhotoBtn = findViewById(R.id.admin_history_photo);
        updatePhotoBtn.setBackgroundColor(primaryColor);
        updatePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePhoto();
            }
        });

        // Runs after historyIV is assigned, because both branches of loadImage write to that view.
        loadImage(currentImage);
    }

    /**
     * Treats loc first as a drawable name in this package and otherwise as a Firebase Storage URL;
     * a null or empty loc that is not a drawable leaves the view as laid out.
     */
    private void loadImage(String loc) {
        Context context =  getApplicationContext();
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable has that name, and that result sends loc to the
        // storage branch.
        int resourceID = resources.getIdentifier(
                loc,
                "drawable",
                context.getPackageName()
        );
        if (resourceID != 0) {
            Drawable image = resources.getDrawable(resourceID);
            historyIV.setImageDrawable(image);
        } else {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            if ((loc != null) && (loc.length () > 0)) {
                StorageReference reference = storage.getReferenceFromUrl (loc);
                // The cap is 50 * 1024 * 1024 = 52,428,800 bytes; a larger object fails the task
                // and the view keeps its current content.
                reference.getBytes (50 * 1024 * 1024)
                        .addOnSuccessListener (new OnSuccessListener<byte[]> () {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray (bytes, 0, bytes.length);
                                DisplayMetrics display = new DisplayMetrics ();
                                AdminHistoryActivity.this.getWindowManager().getDefaultDisplay().getMetrics (display);
                                int height = display.heightPixels;
                                int width = display.widthPixels;

                                // Minimum size is the full screen in pixels, e.g. 1080 x 2340, so
                                // the image view claims at least the whole display.
                                historyIV.setMinimumHeight (height);
                                historyIV.setMinimumWidth (width);
                                historyIV.setImageBitmap (bitmap);
                                historyIV.setVisibility (View.VISIBLE);
                            }
                        }).addOnFailureListener (new OnFailureListener () {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
            }
        }
    }

    /**
     * Builds a fresh Story from the text box and keeps an image: the one uploaded here, else the
     * current one, else none.
     */
    private void updateHistory() {
        // While an upload is running imageUrl may still be old or null, so saving is refused with
        // a message instead.
        if (uploadImage) {
            Toast.makeText(this,getString(R.string.admin_story_image_uploading),Toast.LENGTH_LONG).show();
            return;
        }
        String historyText = adminHistoryET.getText ().toString ();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        Story story = new Story(historyText);

        if ((this.imageUrl != null) && (this.imageUrl.length () > 0)) {
            story.setImage(this.imageUrl);
        } else if ((User.getInstance().getStory().getImage() != null) && (User.getInstance().getStory().getImage().length() > 0)) {
            story.setImage(User.getInstance().getStory().getImage());
        }

        // updateChildren merges the map's keys into events/<eventId>/stories/story. The write is
        // not awaited, so the screen closes before the server confirms it.
        mDatabase.child ("events").child (User.getInstance().getEventId()).child("stories").child("story").updateChildren (story.toMap());
        // Replaces the cached story so other screens show the new text and image without reading
        // the database again.
        User.getInstance().setStory(story);
        AdminHistoryActivity.this.finish ();
    }

    private void updatePhoto() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            //  Generate a new intent for choosing a photo from the gallery.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType ("image/*");
            // Request code 1 routes the picked image to case 1 of onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            // 101 is the request code for the permission result; the picker below is launched
            // either way.
            EasyPermissions.requestPermissions(this, "Access for storage", 101, perms);
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType ("image/*");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Uploads the JPEG bytes, then fetches the download URL and shows the image, keeping
     * uploadImage true across both asynchronous steps.
     */
    private void setImageInfo(final byte[] imageData) {
        uploadImage = true;
        // The storage object is named by the event id alone, so each upload for an event replaces
        // the previous object.
        final String filePath = User.getInstance().getEventId();

        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType ("image/jpg")
                .build();

        final StorageReference storageRef = FirebaseStorage.getInstance().getReference ();
        final Activity currentActivity = this;

        UploadTask uploadTask = storageRef.child (filePath).putBytes (imageData, metadata);
        uploadTask
                .addOnFailureListener (new OnFailureListener () {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.d ("app.sampletag.special", exception.getMessage ());
                        uploadImage = false;
                    }
                })
                .addOnSuccessListener (new OnSuccessListener<UploadTask.TaskSnapshot> () {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download URL is requested only after the upload has succeeded,
                        // because the object must exist before it has a URL.
                        storageRef.child (filePath).getDownloadUrl ().addOnSuccessListener (new OnSuccessListener<Uri> () {
                            @Override
                            public void onSuccess(Uri fileUri) {
                                imageUrl = fileUri.toString ();

                                Bitmap bitmap = BitmapFactory.decodeByteArray (imageData, 0, imageData.length);
                                DisplayMetrics display = new DisplayMetrics ();
                                AdminHistoryActivity.this.getWindowManager().getDefaultDisplay().getMetrics (display);
                                int height = display.heightPixels;
                                int width = display.widthPixels;
                                // Scales to exactly the screen width and height, ignoring the
                                // photo's own aspect ratio.
                                bitmap = Bitmap.createScaledBitmap (bitmap, width, height, false);

                                historyIV.setImageBitmap (bitmap);
                                historyIV.setVisibility (View.VISIBLE);

                                Toast.makeText(currentActivity, getString(R.string.admin_story_image_uploaded),Toast.LENGTH_LONG).show();

                                // Cleared only after imageUrl has been set, so a save allowed from
                                // now on uses the new URL.
                                uploadImage = false;
                            }
                        }).addOnFailureListener (new OnFailureListener () {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                Log.d ("app.sampletag.special", exception.getMessage ());
                                uploadImage = false;
                            }
                        });
                    }
                });
    }

    /**
     * Request code 1 comes from updatePhoto. The picked URI is resolved to a file path through the
     * MediaStore DATA column, or else read as a stream, then decoded and re-encoded as JPEG before
     * upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && (data != null)) {
                    //  Get the file path from the picked content URI
                    Uri photoUri = data.getData ();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The query can return null, and the DATA column can be empty, so filePath
                    // stays null in either case.
                    Cursor cursor = getContentResolver().query (photoUri, filePathColumn, null, null, null);
                    String filePath = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst ()) {
                            filePath = cursor.getString (cursor.getColumnIndex(filePathColumn[0]));
                        }
                        cursor.close();
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile (filePath);
                    // Without a readable file path the picked content itself is decoded.
                    if (bitmap == null) {
                        try (InputStream in = getContentResolver().openInputStream (photoUri)) {
                            bitmap = BitmapFactory.decodeStream (in);
                        } catch (IOException e) {
                            Log.d ("app.sampletag.special", e.getMessage ());
                        }
                    }
                    if (bitmap == null) {
                        Toast.makeText(this, getString(R.string.error_default), Toast.LENGTH_LONG).show();
                        // Leaving the switch here skips the upload, so uploadImage and imageUrl
                        // stay unchanged.
                        break;
                    }
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream ();
                    // Quality 100 re-encodes any picked format, PNG for example, as JPEG to match
                    // the content type set in setImageInfo.
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 100, byteStream);
                    byte[] byteData = byteStream.toByteArray ();

                    //  Save the image to storage
                    setImageInfo (byteData);
                }
        }
    }
}
