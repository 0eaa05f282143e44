/*
 * Lets a signed-in family fill out an event survey once for each guest. The user steps through the
 * guests with back and next, and each guest's answers are sent to the Firebase Realtime Database.
 * onCreate starts two separate one-time reads: one builds the guest list and the completed count,
 * and refreshSurveyTable loads the event's first survey and adds a table row for each checkbox or
 * file question. Checkbox toggles write straight into the shared questions list. File questions go
 * through updatePhoto, the picker result in onActivityResult and setImageInfo, which uploads the
 * image to Firebase Storage and stores its download URL as the answer. Submit writes every answer
 * under the current guest and marks that guest complete; it then closes the screen once all guests
 * are done, or else resets the answers for the next guest.
 */
package com.norlarel.app.ptwedding;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norlarel.app.ptwedding.Models.Person;
import com.norlarel.app.ptwedding.Models.QuestionModel;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class Survey extends AppCompatActivity {

    private DatabaseReference mDatabase;
    private View mProgressBackground;
    private ProgressBar mProgressView;

    /**
     * Questions of the loaded survey in snapshot order. Each model's response holds the answer for
     * the guest at index, and the table rows, the upload callback and submit all find a question
     * by its position in this list.
     */
    private ArrayList<QuestionModel> questions = new ArrayList<>();
    /**
     * Family members read from the family's guests node, leaving out the rsvp summary entries;
     * index points into this list.
     */
    private ArrayList<Person> guests = new ArrayList<>();
    /**
     * Key of the survey node whose questions are shown, set when the survey read returns. It stays
     * empty until then and is used as a path segment when answers are written.
     */
    private String surveyId = "";

    private TextView name;
    private TextView outOf;
    private Button back;
    private Button next;

    /**
     * Position in questions of the file question waiting for an image; -1 means none is waiting,
     * and setImageInfo then ignores incoming bytes.
     */
    private int questionImageLoc = -1;
    /**
     * Becomes true once an image upload for the current guest succeeds. While it is true, back and
     * next refuse to change guest. It is cleared only by a submit that leaves some guests
     * unfinished.
     */
    private boolean uploadedFile = false;

    private BottomNavigationView bottomNavigationView;

    /**
     * Position in guests of the guest whose answers are being filled in; back and next wrap it
     * around at both ends.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);

        name = findViewById(R.id.survey_name);
        outOf = findViewById(R.id.survey_completed);

        // Setting the bottom navigation view
        bottomNavigationView = findViewById(R.id.survey_bottom_navigation);
        // Unchecks the first menu item so that tab does not look selected while this screen is
        // shown.
        bottomNavigationView.getMenu().getItem(0).setChecked(false);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // Each tab opens its activity without a transition and this activity is
                        // not finished. Returning true lets the tapped item show as selected.
                        switch (menuItem.getItemId()){
                            case R.id.action_home:
                                Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(homeIntent);
                                break;

                            case R.id.action_venue:
                                Intent venueIntent = new Intent(getApplicationContext(), VenueActivity.class);
                                venueIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(venueIntent);
                                break;

                            case R.id.action_registry:
                                Intent registryIntent = new Intent(getApplicationContext(), RegistryActivity.class);
                                registryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(registryIntent);
                                break;

                            case R.id.action_us:
                                Intent usIntent = new Intent(getApplicationContext(), UsActivity.class);
                                usIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(usIntent);
                                break;

                            case R.id.action_social:
                                Intent socialIntent = new Intent(getApplicationContext(), SocialActivity.class);
                                socialIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(socialIntent);
                                break;
                        }
                        return true;
                    }
                }
        );

        mDatabase = FirebaseDatabase.getInstance().getReference();

        mProgressView = findViewById(R.id.social_loading_progress);
        mProgressBackground = findViewById(R.id.social_loading_background);

        back = findViewById(R.id.survey_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing guest is refused after an upload, because responses live in the shared
                // questions list and the uploaded URL would otherwise be submitted for whichever
                // guest is shown next.
                if (uploadedFile) {
                    showDialog(getString(R.string.error), getString(R.string.survey_unsaved_changes));

                } else {
                    // Wraps from the first guest to the last: with three guests, index 0 becomes
                    // 2. Only the name label changes; question responses and switch states are
                    // kept as they are.
                    if (index - 1 < 0) {
                        index = guests.size() - 1;
                    } else {
                        index--;
                    }

                    String newString = getString(R.string.for_colon) + " " + guests.get(index).getFirstName() + " " + guests.get(index).getLastName();
                    name.setText(newString);
                }
            }
        });
        next = findViewById(R.id.survey_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uploadedFile) {
                    showDialog(getString(R.string.error), getString(R.string.survey_unsaved_changes));
                } else {
                    // Wraps from the last guest to the first: with three guests, index 2 becomes
                    // 0.
                    if (index + 1 >= guests.size()) {
                        index = 0;
                    } else {
                        index++;
                    }

                    String newString = getString(R.string.for_colon) + " " + guests.get(index).getFirstName() + " "+  guests.get(index).getLastName();
                    name.setText(newString);
                }
            }
        });

        Button submit = findViewById(R.id.survey_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest already marked complete, either in the database or earlier in this
                // session, cannot be submitted again.
                if (guests.get(index).completedSurvey()) {
                    showDialog(getString(R.string.error), getString(R.string.survey_already_completed));
                } else {

                    // check each question to see which type it is, check if there are files missing
                    boolean filesFound = true;
                    // Any file question with an empty response blocks the submit. Checkbox
                    // questions need no answer, because an empty response is sent as "false"
                    // below.
                    for (int i = 0; i < questions.size(); i++) {
                        if (questions.get(i).getType().equals("file") && questions.get(i).getResponse().length() == 0) {
                            filesFound = false;
                        }
                    }

                    if (!filesFound) {
                        showDialog(getString(R.string.error), getString(R.string.survey_submit_files_missing));
                    } else {
                        // update each answer in database
                        for (int i = 0; i < questions.size(); i++) {
                            QuestionModel question = questions.get(i);
                            //check the response status

                            Map<String, Object> childUpdates = new HashMap<>();
                            // Every question becomes its own node holding id, text and type.
                            // Checkbox questions add a value field and file questions add an image
                            // field holding the download URL; other types get only the three
                            // common fields.
                            childUpdates.put("id", question.getId());
                            childUpdates.put("text", question.getText());
                            childUpdates.put("type", question.getType());

                            if (question.getType().equals("checkbox")) {
                                String value = question.getResponse();
                                if (value.length() == 0) {
                                    value = "false";
                                }

                                childUpdates.put("value", value);
                            } else if (question.getType().equals("file")) {
                                childUpdates.put("image", question.getResponse());
                            }

                            // Path is surveyResponses / event / family / guest / survey /
                            // question. updateChildren merges these fields into the node; the
                            // write is not awaited, so its outcome is never reported here.
                            mDatabase.child("surveyResponses").child(User.getInstance().getEventId()).child(User.getInstance().getFamilyId())
                                    .child(guests.get(index).getId()).child(surveyId).child(question.getId()).updateChildren(childUpdates);
                        }

                        // perform database action to update the status
                        mDatabase.child("guests").child(User.getInstance().getEventId()).child(User.getInstance().getFamilyId())
                                .child(guests.get(index).getId()).child("completedSurvey").setValue(true);

                        // The local flag is set as well, so the count below and any later submit
                        // see this guest as done without reading the database again.
                        guests.get(index).setCompletedSurvey(true);

                        // Recounts completed guests over the whole list. For example, with three
                        // guests of whom one was already done, this submit makes count 2, which
                        // differs from size 3, so the else branch runs.
                        int count = 0;

                        for (int i = 0; i < guests.size(); i++) {
                            if (guests.get(i).completedSurvey()) {
                                count++;
                            }
                        }

                        // Once every guest is done, didSurvey is set both under users / user /
                        // event in the database and in the User singleton, and the screen closes.
                        if (count == guests.size()) {

                            mDatabase.child("users").child(User.getInstance().getId()).child(User.getInstance().getEventId()).child("didSurvey").setValue(true);
                            User.getInstance().setDidSurvey(true);

                            finish();

                        } else {
                            // Clearing the flag lets back and next change guest again.
                            uploadedFile = false;

                            // Resets the in-memory answers for the next guest: checkboxes go to
                            // "false" and file responses to empty, so the missing-file check
                            // applies again. index is left as it is; the user moves on with back
                            // or next.
                            for (int i = 0; i < questions.size(); i++) {
                                QuestionModel question = questions.get(i);

                                if (question.getType().equals("checkbox")) {
                                    question.setResponse("false");
                                }

                                if (question.getType().equals("file")) {
                                    question.setResponse("");
                                }

                                questions.set(i, question);
                            }

                            // The switches show the reset answers for the next guest.
                            TableLayout table = findViewById(R.id.surveyTable);
                            // Each table child is a row, and only rows built from the checkbox
                            // layout hold a view tagged "checkbox", so file rows fail the null
                            // check. Unchecking a checked switch also fires its listener, which
                            // writes "false" into the same response.
                            for (int i = 0; i < table.getChildCount(); i++) {
                                Switch checkbox = table.getChildAt(i).findViewWithTag("checkbox");
                                if (checkbox != null) {
                                    checkbox.setChecked(false);
                                }
                            }

                            // Label reads as the completed count, the out_of text, the guest total
                            // and the completed text, e.g. 2, out_of, 3, completed.
                            String content = count + " " + getString(R.string.out_of) + " " + guests.size() + " " + getString(R.string.completed);

                            outOf.setText(content);

                            showDialog(getString(R.string.success), getString(R.string.survey_submit_successful));
                        }
                    }
                }
            }
        });

        // The overlay stays up while the guests load; refreshSurveyTable shows it as well, and the
        // success path of each read hides it.
        showProgress(true);
        // grab the guests
        mDatabase.child("guests").child(User.getInstance().getEventId()).child(User.getInstance().getFamilyId()).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // The family node's children are guests keyed by guest id, next to the
                        // three rsvp summary entries that are skipped here.
                        for (DataSnapshot object : dataSnapshot.getChildren()) {

                            String key = object.getKey();
                            if (!(key.equals("rsvpCompleted") || key.equals("rsvpReserved") || key.equals("rsvpTotal"))) {
                                // Each guest child is cast to a map. A missing hasAccount or
                                // completedSurvey counts as false, and the names are passed as
                                // they are, null included.
                                Map<String, Object> userObjects = (Map<String, Object>) object.getValue();

                                boolean hasAccount = false;
                                boolean completedSurvey = false;

                                if (userObjects.get("hasAccount") != null) {
                                    hasAccount = (boolean) userObjects.get("hasAccount");
                                }

                                if (userObjects.get("completedSurvey") != null) {
                                    completedSurvey = (boolean) userObjects.get("completedSurvey");
                                }

                                Person personModel = new Person(key,
                                        (String) userObjects.get("firstName"),
                                        (String) userObjects.get("lastName"),
                                        hasAccount,
                                        completedSurvey);

                                guests.add(personModel);
                            }
                        }

                        // Shows the first guest to match index 0; this assumes the family has at
                        // least one guest entry.
                        String content = getString(R.string.for_colon) + " " + guests.get(0).getFirstName() + " " + guests.get(0).getLastName();
                        name.setText(content);

                        int count = 0;

                        for (int i = 0; i < guests.size(); i++) {
                            if (guests.get(i).completedSurvey()) {
                                count++;
                            }
                        }

                        content = count + " " + getString(R.string.out_of) + " " + guests.size() + " " + getString(R.string.completed);
                        outOf.setText(content);
                        showProgress(false);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // On a failed read the error is logged and a generic error dialog is
                        // shown; guests stays empty.
                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                        showProgress(false);
                        showDialog(getString(R.string.error), getString(R.string.error_default));
                    }
                }
        );



        // refresh survey table
        refreshSurveyTable();
    }

    /**
     * Builds a dialog with a single Close button that only dismisses it; used for both errors and
     * confirmations.
     */
    private void showDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setMessage(message);
        builder.setTitle(title);

        builder.setNeutralButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Reads the event's surveys node once and builds one table row per supported question; the
     * table's existing views are removed first.
     */
    public void refreshSurveyTable() {
        showProgress(true);
        TableLayout table = findViewById(R.id.surveyTable);
        table.removeAllViews();

        mDatabase.child("surveys").child(User.getInstance().getEventId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only the first child under the event's surveys node is used, and its key becomes
                // surveyId; this assumes at least one survey exists.
                DataSnapshot snapshot = dataSnapshot.getChildren().iterator().next();
                surveyId = snapshot.getKey();
                for (DataSnapshot object : snapshot.getChildren()) {

                    Map<String, Object> questionData = (Map<String, Object>) object.getValue();
                    // One model per question child, keyed by the child's key. The table and the
                    // questions list follow the snapshot's child order, which Firebase gives by
                    // key.
                    QuestionModel model = new QuestionModel(object.getKey(), (String) questionData.get("text"), (String) questionData.get("type"));
                    questions.add(model);
                }

                // Rows are made only for checkbox and file types, matched ignoring case. Questions
                // of any other type get no row, but submit still writes their id, text and type.
                for (int index = 0; index < questions.size(); index++) {
                    QuestionModel questionModel = questions.get(index);

                    if (questionModel.getType().equalsIgnoreCase("checkbox")) {
                        TableRow currentRow = (TableRow) getLayoutInflater().inflate(R.layout.survey_checkbox_table_row, null);

                        TextView text = currentRow.findViewWithTag("checkbox_text");
                        Switch checkbox = currentRow.findViewWithTag("checkbox");

                        // loc keeps this question's position so the listener updates the right
                        // entry in questions.
                        final int loc = index;

                        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Switch state is stored as the string "true" or "false", the same
                                // form submit sends as value.
                                questions.get(loc).setResponse(isChecked ? "true" : "false");
                            }
                        });

                        text.setText(questionModel.getText());
                        table.addView(currentRow);
                    } else if (questionModel.getType().equalsIgnoreCase("file")) {
                        TableRow currentRow = (TableRow) getLayoutInflater().inflate(R.layout.survey_file_table_row, null);

                        Button fileUpload = currentRow.findViewWithTag("file_upload");
                        TextView fileText = currentRow.findViewWithTag("file_text");
                        fileText.setText(questionModel.getText());

                        // loc ties the upload button to this question's position, which
                        // updatePhoto stores as the pending target.
                        final int loc = index;
                        fileUpload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updatePhoto(loc);
                            }
                        });
                        table.addView(currentRow);
                    }
                }

                showProgress(false);
            }

            // A failed read is only logged; neither a dialog nor showProgress is called here.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("com.codingpenguins.app", databaseError.toException().toString());
            }
        });
    }

    /**
     * Records the target question, then opens the image picker with request code 1, which
     * onActivityResult checks for.
     */
    private void updatePhoto(int loc) {
        questionImageLoc = loc;

        // Read and write storage are requested together under request code 101, separate from
        // picker code 1.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "Access for storage",
                    101, permissions);

            // Before Q the picked file is read from its path, which needs the permission, so
            // there the picker waits for the next tap.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Uploads the JPEG bytes to Storage under event / current millis, then fetches the download
     * URL and stores it as the response of the question at questionImageLoc.
     */
    private void setImageInfo(byte[] imageBytes) {

        // No file question is waiting, so nothing is uploaded.
        if (questionImageLoc == -1) {
            return;
        }

        // The millisecond time names the stored object, and the same path is built again below to
        // fetch its URL; event e1 at time 123 gives e1/123.
        long currentTime = System.currentTimeMillis();

        final String eventId = User.getInstance().getEventId();

        StorageMetadata metadata = new StorageMetadata.Builder().setContentType("image/jpg").build();

        final StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        final StorageReference eventFolder = storageReference.child(eventId);
        final StorageReference imageRef = eventFolder.child("" + currentTime);


        // putBytes starts the upload at once; listeners added afterwards still get the result, as
        // Firebase tasks do.
        final UploadTask uploadTask = imageRef.putBytes(imageBytes, metadata);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("app.bluepenguin.special", exception.getMessage());
                // Clears the pending question after a failure, so bytes that arrive later are
                // ignored until the button is tapped again.
                questionImageLoc = -1;
                showDialog(getString(R.string.error), getString(R.string.error_default));
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // grab the image url
                storageReference.child(eventId).child("" + currentTime).getDownloadUrl()
                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // This URL string is what submit later writes as the question's
                                // image field.
                                String imageURL = uri.toString();

                                // questionImageLoc is read only when the URL arrives, so the image
                                // is attached to the question it held at that moment.
                                questions.get(questionImageLoc).setResponse(imageURL);

                                // From here back and next are blocked until a submit.
                                uploadedFile = true;

                                showDialog(getString(R.string.success), getString(R.string.survey_upload_successful));

                                // reset the location
                                questionImageLoc = -1;
                                showProgress(false);
                            }
                        });
            }
        });
    }

    /**
     * Acts only on picker request code 1 with RESULT_OK and non-null data; a cancelled pick does
     * nothing. The chosen image is decoded to a Bitmap, re-encoded as JPEG at quality 100 and
     * handed to setImageInfo as bytes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // From Q on, the image is read through a content resolver file descriptor,
                    // which try-with-resources closes. Before Q, the MediaStore DATA column
                    // supplies a file path and the image is decoded from that path.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Uri uri = data.getData();
                        try {
                            try (ParcelFileDescriptor pfd = getContentResolver().
                                    openFileDescriptor(uri, "r")) {

                                if (pfd != null) {
                                    // Decoding from the descriptor needs no file path, so this
                                    // branch does not go through MediaStore columns.
                                    Bitmap bmp = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());

                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                    byte[] bytes = byteArrayOutputStream.toByteArray();

                                    setImageInfo(bytes);
                                }
                            }

                        } catch (IOException exception) {
                            // Failing to open the descriptor shows a generic error;
                            // questionImageLoc stays set, so a later pick still targets the same
                            // question.
                            Log.d("paul.2", exception.getMessage());
                            showDialog(getString(R.string.error), getString(R.string.error_default));
                        }
                    } else {
                        Uri targetUri = data.getData();
                        // Asks the content resolver for the single DATA column of the picked item,
                        // and the first row gives the file path to decode.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(targetUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        String fileName = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        cursor.close();

                        Bitmap bmp = BitmapFactory.decodeFile(fileName);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        byte[] bytes = byteArrayOutputStream.toByteArray();
                        setImageInfo(bytes);
                    }
                }
            }
        }
    }
    /**
     * Tints the spinner white and shows or hides it together with its dimming background, so both
     * always share one visibility.
     */
    private void showProgress(boolean show) {
        mProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBackground.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
