package com.velvalia.jalra;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class MainActivity extends AppCompatActivity {

    static boolean mDebugApp = true;
    private volatile int iCount = 1;
    private volatile int iStyle = 0;
    private int fineTune = 0;
    private int fineTuneM = 0;
    private boolean bPlayingPlayList = false;
    Count[] countObjects = null;

    Context mContext;
    MediaPlayerService mService;
    private ViewGroup parent;
    private ArrayAdapter<String> fileListAdapter;
    private LinkedList<String> fileListOpt;

    // For Fire base
    private FirebaseDatabase firebaseDatabase;
    private FirebaseUser user;
    private int signInFor = -1;
    boolean bAcceptedPublishingTerms = false;
    boolean bAcceptedDownloadingTerms = false;
    private View viewSaved;
    private StorageReference mStorageRef;

    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Clearing first keeps repeated calls from stacking several ad views in the container.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Request an ad.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            // getWidth() is 0 until the container has been laid out.
            adWidthPixels = outMetrics.widthPixels;
        }

        // The width is converted from pixels to dp for the adaptive size, e.g. 1080 px / density
        // 2.625 = 411 dp. The cast truncates.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private FrameLayout adContainerView;
    private AdView adView;

    public void onClick_displayStyleText(View unused) {
        forApple();

    } // onClick_displayStyleText


    private void forAndroid(){
        final View promptView;

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        promptView = layoutInflaterAndroid.inflate(R.layout.show_style_text, parent, false);

        EditText et = (EditText) promptView.findViewById(R.id.editText1);
        StringBuilder sb = new StringBuilder();
        // Each style becomes a braced block of b1/b0 rows, with a space after every fourth comma.
        // An eight-step row reads {b1,b0,b0,b0, b1,b0,b0,b0}.
        for (int i =0; i < countObjects[iCount].STYLE_BANK.size(); i++){
            if (i > 0) sb.append(",\n");
            sb.append("        // ").append(countObjects[iCount].styleListOpt.get(i)).append("\n");
            sb.append("        {\n");
            boolean[][] style = countObjects[iCount].STYLE_BANK.get(i);
            for (int j=0; j < style.length; j++){
                if (j>0) sb.append(",\n");
                sb.append("            {");
                for (int k=0; k < style[j].length; k++){
                    if (k > 0) sb.append(',');
                    if (k > 0 && k % 4 == 0) sb.append(' ');
                    sb.append(style[j][k] ? "b1" : "b0");
                }
                sb.append("}");
            }
            sb.append("\n        }");
        }

        et.setText(sb.toString());

        new AlertDialog.Builder(mContext)
                .setView(promptView)
                .setCancelable(true)
                .setTitle("Style Text")
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.set, (dialog, id) -> {
                })
                .create()
                .show();
    } // forAndroid

    private void forApple(){
        final View promptView;

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        promptView = layoutInflaterAndroid.inflate(R.layout.show_style_text, parent, false);

        EditText et = (EditText) promptView.findViewById(R.id.editText1);
        StringBuilder sb = new StringBuilder();
        // This needs countObjects to be non-null and iCount to be a valid index into it.
        sb.append("            // ").append(countObjects[iCount].getFileName()).append("\n"); // playlist file name
        // Each style becomes one StyleListItem, and each row becomes a string of 1/0 with a space
        // every four steps. An eight-step row {t,f,f,f,t,f,f,f} reads "1000 1000". Items are
        // joined with ",\n" and have no trailing comma.
        for (int i =0; i < countObjects[iCount].STYLE_BANK.size(); i++){
            if (i > 0) sb.append(",\n");
            sb.append("            StyleListItem(\n");
            sb.append("                title: \"").append(countObjects[iCount].styleListOpt.get(i)).append("\",\n");
            sb.append("                style: [\n");

            boolean[][] style = countObjects[iCount].STYLE_BANK.get(i);
            for (int j=0; j < style.length; j++) {
                if (j > 0)
                    sb.append("                    ,");
                else
                    sb.append("                     ");
                sb.append("\"");
                for (int k=0; k < style[j].length; k++) {
                    if (k > 0 && k % 4 == 0) sb.append(' ');
                    sb.append(style[j][k] ? "1" : "0");
                }
                sb.append("\"\n");
            }
            sb.append("                ]\n            )");
        }

        et.setText(sb.toString());

        new AlertDialog.Builder(mContext)
                .setView(promptView)
                .setCancelable(true)
                .setTitle("Style Text")
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.set, (dialog, id) -> {
                })
                .create()
                .show();
    } // forApple

    public void onClick_uploadFileButton(View theView){
        viewSaved = theView;
        // Terms & Conditions must be accepted first
        if (!bAcceptedPublishingTerms) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Style Publishing Terms")
                    .setMessage("Terms: \n1. You will have to sign-in to your google account to publish playlist to app's public database.\n\n2. The playlist you publish will be available all users of this app.\n\n3. The playlist name must be unique, you will get error if a style with the same file name exists on the database.\n\n4. The app has a public database of 1 GB only. So in case the database gets full (1 GB limit), YOUR STYLE MAY BE DELETED WITHOUT ANY NOTICE TO CLEAR SPACE.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Accept", (dialogInterface, i) -> {
                        bAcceptedPublishingTerms = true;
                        // The dialog callback runs after this call has returned, so the view is
                        // taken from viewSaved. The method re-enters with the flag now true and
                        // goes on to sign-in.
                        onClick_uploadFileButton(viewSaved);
                    })
                    .setNegativeButton("Decline", null)
                    .show();
            return;
        }

        // signInFor is set before signIn() and reset to -1 only when signIn() returns true. A
        // false return leaves 3 recorded as the pending action.
        signInFor = 3; // set this always as download and upload requires sign in
        if (!signIn()){
            return;
        }

        signInFor = -1;

        final String userEmail = user.getEmail();
        if (mDebugApp) Log.d("Jalra", String.format("%s is the user", userEmail));
        final String strFileName = (String)theView.getTag(); // get file
        // The database key is the file name with every ".lst" removed, because keys cannot contain
        // '.'. The download path derives keys with the same replace, so both sides always address
        // the same entry. Storage still uses the full file name.
        final String strFileNameKey = strFileName.replace(".lst", ""); // remove .lst, firebase db entry cannot contain .
        final File file = new File(getFilesDir(), strFileName);
        final Uri fileUri = Uri.fromFile(file);

        // Same playlist may already exist on database
        DatabaseReference databaseReferenceChild = firebaseDatabase.getReference("playlists").child(strFileNameKey);
        databaseReferenceChild.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Playlist playlist = null;
                    // A null value means the key is unused, and a new entry is created with
                    // download count 0.
                    if (snapshot.getValue() != null) {
                        playlist = snapshot.getValue(Playlist.class);
                        // if different user is trying to overwrite to playlist on firebase
                        if (!userEmail.equals(playlist.getFileOwner())) {
                            // An existing entry owned by another email blocks the upload. Only the
                            // owner can replace it.
                            hideProgressDialog();
                            alert("A playlist named " + strFileName + " already exists on public database. Please publish it with different file name.");
                            return;
                        }

                        // An exact millisecond match with the published fileTime is treated as
                        // already published.
                        if (file.lastModified() == playlist.getFileTime()){
                            hideProgressDialog();
                            alert("Latest version of the file already exists on public database");
                            return;
                        }
                    }

                    int iDownloadCount = playlist != null ? playlist.getDownloadCount() : 0; // if file exists on public database, carry over its download count
                    Playlist playlist1 = new Playlist(strFileName, userEmail, file.lastModified(), iDownloadCount); // file_name, owner, file_time, initialize download count

                    // Overwrite existing file entry on public database or create a new one
                    DatabaseReference databaseReferenceChild = firebaseDatabase.getReference("playlists").child(strFileNameKey);
                    // The order is database entry, then file upload, then metadata. Each step
                    // starts only after the previous one succeeds, and every branch ends by hiding
                    // the progress dialog and showing an alert.
                    databaseReferenceChild.setValue(playlist1)
                            .addOnCompleteListener(task -> {
                                final Exception exception = task.getException();
                                if (exception == null) {
                                    StorageReference ref = mStorageRef.child(strFileName);
                                    ref.putFile(fileUri)
                                            .addOnSuccessListener(taskSnapshot -> {
                                                    // Update metadata properties with owner name and last update time
                                                    StorageMetadata metadata = new StorageMetadata.Builder()
                                                            .setContentType("text/text")
                                                            .setCustomMetadata("fileTime", String.format("%d", file.lastModified()))
                                                            .setCustomMetadata("fileOwner", userEmail)
                                                            .build();
                                                    ref.updateMetadata(metadata)
                                                        .addOnSuccessListener(storageMetadata -> {
                                                            // Updated metadata is in storageMetadata
                                                            hideProgressDialog();
                                                            alert("File uploaded successfully"); // TODO: we need a UI
                                                        })
                                                        .addOnFailureListener(exception1 -> {
                                                            hideProgressDialog();
                                                            alert("Uploaded file but failed to set you as owner " + exception1.getMessage()); // TODO: we need a UI
                                                        });
                                            })
                                            .addOnFailureListener(exception1 -> {
                                                hideProgressDialog();
                                                alert("Failed to upload file " + exception1.getMessage()); // TODO: we need a UI
                                            });
                                } else {
                                    hideProgressDialog();
                                    alert("Error saving playlist \"" + strFileName + "\": " + exception.getMessage());
                                }
                            });
                } // onDataChange

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    hideProgressDialog();
                    alert("Error saving playlist \"" + strFileName + "\": " + databaseError.getMessage());
                } // onCancelled
            });
    } // onClick_uploadFileButton

    /**
     * This rejects null and any character that database keys cannot hold: . $ # [ ] /, ASCII
     * control characters 0x00–0x1F and 0x7F. An empty string passes.
     */
    private boolean isValidStyleName(String styleName) {
        if (styleName == null) return false;
        for (int i=0; i < styleName.length(); i++){
            char ch = styleName.charAt(i);
            if (ch == '.' || ch == '$' || ch == '#' || ch == '[' || ch == ']' || ch == '/' || ch <= 0x1F || ch == 0x7F) return false;
        }
        return true;
    }

    private boolean isInsideFilesDir(File file) {
        try {
            // The trailing separator makes this a real directory check. With a base of
            // "/data/files", the sibling "/data/files2/x" would pass a plain prefix test, but it
            // fails against "/data/files/". Canonical paths resolve "..", so a name like "../x"
            // also falls outside. Any IOException counts as outside.
            String base = getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void onClick_downloadFileButton(View theView){
        viewSaved = theView;
        // Terms & Conditions must be accepted first
        if (!bAcceptedDownloadingTerms){
            new AlertDialog.Builder(mContext)
                    .setTitle("SignIn using gmail ID")
                    .setMessage("You will have to sign-in to your google account to download styles from app's public database.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("SignIn", (dialogInterface, i) -> {
                        bAcceptedDownloadingTerms = true;
                        // The same re-entry pattern as the upload: the flag is set first, so the
                        // second call skips this dialog.
                        onClick_downloadFileButton(viewSaved);
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
            return;
        }

        // Same pattern as the upload: 1 stays recorded while signIn() returns false.
        signInFor = 1; // set this always as download and upload requires sign in
        if (!signIn()){
            return;
        }

        signInFor = -1;

        final String userEmail = user.getEmail();
        if (mDebugApp) Log.d("Jalra", String.format("%s is the user", userEmail));

        final LinkedList<Playlist> playlistLinkedList = new LinkedList<>();
        final LinkedList<String> playlistOpt  = new LinkedList<>(); // names only for ListView etc

        DatabaseReference databaseReferenceChild = firebaseDatabase.getReference("playlists");
        databaseReferenceChild.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Get all available playlist and download count
                for (DataSnapshot postSnapshot: snapshot.getChildren()) {
                    Playlist playlist = postSnapshot.getValue(Playlist.class);
                    // TODO: if the playlist is owned by the user, overwrite
                    File file = new File(getFilesDir(), playlist.getFileName());
                    // Playlist file names come from the shared database. Entries whose name
                    // resolves outside the app files directory are skipped, so they are never
                    // listed or downloaded.
                    if (!isInsideFilesDir(file)) {
                        continue;
                    }
                    // An entry is offered only when there is no local copy, or the local copy's
                    // timestamp differs from the published one. An edited local copy is therefore
                    // offered again and would be overwritten.
                    if (!file.exists() || file.lastModified() != playlist.getFileTime()) {
                        playlistLinkedList.add(playlist);
                        playlistOpt.add(playlist.getFileName());
                    }
                }

                // When nothing is new, including when the database has no playlists, the user gets
                // an alert and no dialog is shown.
                if (playlistOpt.size() == 0){ // no new items
                    hideProgressDialog();
                    alert("No new playlist available");
                    return;
                }
                // Display list to user
                View promptView;
                LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                promptView = inflater.inflate(R.layout.download_style, parent, false);
                // Get the email id of the current user
                ((TextView)promptView.findViewById(R.id.userEmail)).setText("Signed in as " + userEmail.replace("@gmail.com", ""));
                ((TextView)promptView.findViewById(R.id.headerTextView)).setText("Playlist Available");

                ListView lvDownloadList = promptView.findViewById(R.id.publicStyleList);

                // list of playlist names
                ArrayAdapter<String> downloadPlaylistAdapter  =
                    new ArrayAdapter<>(mContext,  R.layout.simple_list_item_single_choice, playlistOpt);

                AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setView(promptView)
                    .setCancelable(true)
                    .setTitle("Download Playlists")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton("Download", (downloadDialog, whichButton) -> {
                        // Get the checked items as SparseBooleanArray
                        SparseBooleanArray checkedItems = lvDownloadList.getCheckedItemPositions();

                        // Unchecked positions can appear in the array with a false value, so
                        // valueAt is tested before using a key.
                        if (mDebugApp) Log.d("Jalra", "checkedItems.size() = " + checkedItems.size());

                        // Iterate checkedItems to get the downloaded playlist
                        for (int k = 0; k < checkedItems.size(); k++) {
                            if (checkedItems.valueAt(k)) {
                                if (mDebugApp) Log.d("Jalra", "checkedItems.keyAt(k) = " + checkedItems.keyAt(k));
                                // SparseBooleanArray keys are list positions. Those positions
                                // index playlistLinkedList because it and playlistOpt were filled
                                // together in one loop, in the same order. Both lists must stay in
                                // step.
                                final Playlist playlist = playlistLinkedList.get(checkedItems.keyAt(k));
                                if (mDebugApp) Log.d("Jalra", playlist.toString());

                                final String strFileNameKey = playlist.getFileName().replace(".lst", ""); // REMOVE .lst, firebase db entry cannot contain .

                                // increment download count, only if owned by another user
                                if (!playlist.getFileOwner().equals(userEmail)) {
                                    // The count goes up only for downloads of other users'
                                    // playlists, and the increment runs as a transaction so
                                    // concurrent downloads are not lost.
                                    DatabaseReference databaseReferenceChild = firebaseDatabase.getReference("playlists").child(strFileNameKey);
                                    databaseReferenceChild.runTransaction(new Transaction.Handler() {

                                        @Override
                                        public Transaction.Result doTransaction(MutableData mutableData) {
                                            Playlist p = mutableData.getValue(Playlist.class);
                                            // A null value means no entry exists in the data seen
                                            // so far. Returning success unchanged leaves the node
                                            // as it is instead of writing a playlist with only a
                                            // download count.
                                            if (p == null) {
                                                return Transaction.success(mutableData);
                                            }

                                            // Increment download count by 1
                                            p.setDownloadCount(p.getDownloadCount() + 1);

                                            // Set value and report transaction success
                                            mutableData.setValue(p);
                                            return Transaction.success(mutableData);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                                            // Transaction completed
                                            if (mDebugApp) Log.d("Jalra", "postTransaction:onComplete:" + databaseError);
                                        }
                                    });
                                }

                                final StorageReference fileRef = mStorageRef.child(playlist.getFileName());
                                final File file = new File(getFilesDir(), playlist.getFileName());
                                fileRef.getFile(file)
                                    .addOnSuccessListener(fileRefTaskSnapshot -> {
                                        if (mDebugApp) Log.d("Jalra", "Downloaded file " + strFileNameKey + " successfully");
                                        // The local timestamp is set to the published fileTime.
                                        // This lets the check when listing and the check when
                                        // uploading treat the copy as current: listing hides it,
                                        // and republishing it unchanged gives "Latest version"
                                        // instead of a new upload.
                                        if (!file.setLastModified(playlist.getFileTime())) Log.w("Jalra", "Failed to setLastModified on " + strFileNameKey);
                                        // A file that already appears in the local list is not
                                        // added again when it is replaced by a download.
                                        if (!fileListOpt.contains(playlist.getFileName())) {
                                            fileListOpt.add(playlist.getFileName()); // To show newly downloaded file
                                            fileListAdapter.notifyDataSetChanged();
                                        }
                                    })
                                    .addOnFailureListener(exception -> Log.e("Jalra", "Failed to download file " + strFileNameKey + ": " + exception.getMessage(), exception));
                                } // if (checkedItems.valueAt(k))
                            } // for (int k = 0; k < checkedItems.size(); k++) {
                            // This runs right after the downloads are started, not when they
                            // finish. Download failures are only logged.
                            hideProgressDialog();
                        })
                        .setOnDismissListener(dialog1 -> {
                        })
                        .create();

                lvDownloadList.setAdapter(downloadPlaylistAdapter);
                // Clicks only toggle the single-choice check. Nothing is downloaded until the
                // positive button is pressed.
                lvDownloadList.setOnItemClickListener((adapterView, view, position, id) -> {       // TODO; now this needs to be modified
                });
                // The progress dialog is hidden before the selection dialog appears. The positive
                // button hides it again after starting the downloads.
                hideProgressDialog();
                dialog.show();
            } // public void onDataChange(DataSnapshot snapshot)

            @Override
            public void onCancelled(DatabaseError databaseError) {

            } // public void onCancelled(DatabaseError databaseError)
        });

    } // onClick_downloadFileButton

    public void onClick_fineTune(View unused){
        // Fine tuning is refused while a playlist is playing.
        if (bPlayingPlayList) {
            Toast.makeText(mContext, "Not allowed when playlist is playing", Toast.LENGTH_SHORT).show(); // TODO: Add string setValue to string.xml
            return;
        }

        final View promptFineTuneView;

        LayoutInflater tuneInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        promptFineTuneView = tuneInflater.inflate(R.layout.fine_tune, parent, false);

        SeekBar sbFineTune = (SeekBar) promptFineTuneView.findViewById(R.id.sbFineTune);
        TextView sbFineTuneValue = (TextView) promptFineTuneView.findViewById(R.id.sbFineTuneValue);
        sbFineTuneValue.setText("" + fineTune);
        sbFineTune.setProgress(fineTune);

        // fineTune is read only when the thumb is released, not on every progress change. Both
        // values are always sent together, so each change resends the other value unchanged.
        sbFineTune.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Display the value in textview
                fineTune = seekBar.getProgress();
                sbFineTuneValue.setText("" + fineTune);
                // With no bound service the value is only kept in the field, and the service
                // receives it at the next change made while it is bound.
                if (mService != null){
                    mService.setFineTune(fineTune, fineTuneM);
                }
            }
        });

        SeekBar sbFineTuneM = (SeekBar) promptFineTuneView.findViewById(R.id.sbFineTuneM);
        TextView sbFineTuneMValue = (TextView) promptFineTuneView.findViewById(R.id.sbFineTuneMValue);
        sbFineTuneMValue.setText("" + fineTuneM);
        sbFineTuneM.setProgress(fineTuneM);

        sbFineTuneM.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Display the value in textview
                fineTuneM = seekBar.getProgress();
                sbFineTuneMValue.setText("" + fineTuneM);
                if (mService != null){
                    mService.setFineTune(fineTune, fineTuneM);
                }
            }
        });

        new AlertDialog.Builder(mContext)
            .setView(promptFineTuneView)
            .setMessage("Fine Tune (Experimental)")
            .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
            .create()
            .show();

    } // onClick_fineTune

    /**
     * Counts 0 to 5 each use a fixed filling style. Any other count falls back to the current
     * iStyle.
     */
    private int getFillingStyle(){        // map count to default style
        int iFillStyle = iStyle;          // used when the count has no fixed filling style

        switch (iCount){
            case 0:
                iFillStyle = 6;
                break;
            case 1:
                iFillStyle = 9;
                break;
            case 2:
                iFillStyle = 6;
                break;
            case 3:
                iFillStyle = 4;
                break;
            case 4:
                iFillStyle = 6;
                break;
            case 5:
                iFillStyle = 5;
                break;
        }
        return iFillStyle;
    } // getFillingStyle

} // MainActivity
