package com.velvalia.jalra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class MainActivity extends AppCompatActivity
{
    static boolean mDebugApp = true;
    Context mContext;
    private List<String> playListOpt;
    private ArrayAdapter<String> playListAdapter;
    private String[] countArray = null;
    private int iEditStyle = -1;
    private volatile int iCount = 1;
    private boolean bPlayingPlayList = false;
    private List<String> styleListOpt;
    private ArrayAdapter<String> styleListAdapter;
    private View beatEditorLayout;
    Count[] countObjects = null;
    private ViewGroup parent;
    public ProgressDialog mProgressDialog;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private int signInFor = -1; // 0-get style, 1-get file, 2-put style, 3-put file
    private View viewSaved;
    private FirebaseDatabase firebaseDatabase;
    boolean bAcceptedPublishingTerms = false;
    boolean bAcceptedDownloadingTerms = false;

    /**
     * Load the count objects in parallel threads and wait for all of them
     */
    private void loadCountObjects() {
        // Slots are filled by index in this fixed order. join() makes each thread's write visible
        // here before the method returns.
        countObjects = new Count[7];
        Thread[] threads = new Thread[7];
        threads[0] = new Thread( () -> countObjects[0] = Count3.getInstance(mContext));
        threads[1] = new Thread( () -> countObjects[1] = Count4.getInstance(mContext));
        threads[2] = new Thread( () -> countObjects[2] = Count5.getInstance(mContext));
        threads[3] = new Thread( () -> countObjects[3] = Count6.getInstance(mContext));
        threads[4] = new Thread( () -> countObjects[4] = Count7.getInstance(mContext));
        threads[5] = new Thread( () -> countObjects[5] = Count8.getInstance(mContext));
        threads[6] = new Thread( () -> countObjects[6] = Talams.getInstance(mContext));

        for( int i=0; i < threads.length; ++i ) threads[i].start();
        for( int i=0; i < threads.length; ++i ){
            Thread t = threads[i];
            // An interrupted join is only logged and the loop carries on, so that slot may still
            // be null.
            try { t.join(); } catch(InterruptedException ie) { Log.e("Jalra",ie.getMessage(),ie); }
        }
    } // loadCountObjects()

    /**
     * The new cell copies layout params, typeface and padding from beat1 so it lines up with the
     * existing beats. beat1's own text size is also set to 12.
     */
    private TextView getTextView(int id, String text) {
        TextView tvMatchWith = (TextView) beatEditorLayout.findViewById(R.id.beat1);
        tvMatchWith.setTextSize(12);
        TextView tv = new TextView(mContext);
        tv.setBackgroundResource(R.color.colorPrimaryDark);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(tvMatchWith.getLayoutParams());
        tv.setTypeface(tvMatchWith.getTypeface());
        tv.setText(text);
        tv.setTextSize(12);
        tv.setId(id);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(
                tvMatchWith.getPaddingLeft(),
                tvMatchWith.getPaddingTop(),
                tvMatchWith.getPaddingRight(),
                tvMatchWith.getPaddingBottom());
        return tv;
    } // getTextView()

    public void onClick_setTempoForAll( View viewSaved ){
        // Rewriting items while the playlist plays is refused.
        if( bPlayingPlayList ) {
            Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty playlist would leave no first item to read the tempo from.
        if( playListOpt.size() == 0 ){
            Toast.makeText(mContext,"Playlist is Empty", Toast.LENGTH_SHORT).show();
            return;
        }
        /* Query the first element for tempo */
        final String tempoStr;
        {
            // Only the fourth field of the first item is kept as the initial tempo. The earlier
            // tokens are consumed to reach it and must be numeric.
            final Integer i1, i2, i4;
            String strPattern;
            String strPlItem = playListOpt.get(0);
            StringTokenizer st = new StringTokenizer(strPlItem, "|");
            /*count    = */ i1 = Integer.parseInt(st.nextToken());
            /*index    = */ i2 = Integer.parseInt(st.nextToken());
            /*strBeats = */ strPattern = st.nextToken();
            /*tempo    = */ i4 = Integer.parseInt(st.nextToken());
            tempoStr = String.format(Locale.getDefault(), "%d", i4);
        }

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tempoForAll = layoutInflater.inflate(R.layout.number_picker, parent, false);

        final EditText myEditText = (EditText) tempoForAll.findViewById(R.id.numberPicker);
        myEditText.setText(tempoStr);
        myEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int tempo = Integer.parseInt(myEditText.getText().toString());
                    // This only marks the field. The Set button is not blocked, so the value is
                    // checked again when the dialog is confirmed.
                    if( (tempo < 30)||(tempo > 500) ){
                        myEditText.setError("Tempo must be between 30 to 500");
                    }
                }
                catch (java.lang.NumberFormatException nfe) {
                    myEditText.setError("Invalid Tempo");
                }
            }
        });
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setView(tempoForAll)
                .setCancelable(true)
                .setTitle("Set Tempo for all playlist items")
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.set, (dialog, which) -> {
                    try {
                        int tempo = Integer.parseInt(myEditText.getText().toString());
                        if( (tempo < 30)||(tempo > 500) ){
                            Toast.makeText(mContext,"Tempo must be between 30 to 500", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Each item is rebuilt as
                            // count|index|pattern|tempo|adhi|tempo-countArray[index], and any
                            // fields after adhi are replaced. With tempo 90, "3|2|1010|120|0|…"
                            // becomes "3|2|1010|90|0|90-" plus countArray[2]. Every item needs at
                            // least five '|'-separated fields, and index must be valid in
                            // countArray.
                            StringBuilder sb = new StringBuilder();
                            for (int iCurrentBeatEffect = 0; iCurrentBeatEffect < playListOpt.size(); ++iCurrentBeatEffect) {
                                // One builder is reused across items and cleared on each pass.
                                sb.delete(0, sb.length());
                                String strPlItem = playListOpt.get(iCurrentBeatEffect);
                                StringTokenizer st = new StringTokenizer(strPlItem, "|");
                                int count = Integer.parseInt(st.nextToken());
                                int index = Integer.parseInt(st.nextToken());
                                String strPattern;
                                strPattern = st.nextToken();
                                // Parsed though discarded so that a non-numeric tempo throws into
                                // the catch below. Items already rewritten earlier in the loop
                                // stay rewritten.
                                Integer.parseInt(st.nextToken()); /* skip the old tempo */
                                String strAdhi = st.nextToken();
                                sb.append(count);
                                sb.append('|');
                                sb.append(index);
                                sb.append('|');
                                sb.append(strPattern);
                                sb.append('|');
                                sb.append(tempo);
                                sb.append('|');
                                sb.append(strAdhi);
                                sb.append('|');
                                sb.append(tempo);
                                sb.append('-');
                                sb.append(countArray[index]);
                                if (mDebugApp) {
                                    Log.d("Jalra", String.format("Before = [%s]\nAfter  = [%s]", strPlItem, sb));
                                }
                                playListOpt.set(iCurrentBeatEffect, sb.toString());
                            }
                            playListAdapter.notifyDataSetChanged();
                        }
                    } catch(java.lang.NumberFormatException nfe) {
                        Toast.makeText(mContext,"Number too large", Toast.LENGTH_SHORT).show();
                    }
                })
                .setOnDismissListener((dialog) -> {})
                .create();
        /* Show the soft keyboard when the dialog opens */
        Window window = alertDialog.getWindow();
        // The dialog is already created, so its window exists. The input mode must be set before
        // show() so the keyboard opens with it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    public void showProgressDialog() {
        // The dialog is created once and reused for every later show.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Safe to call whether or not the dialog was ever created or is currently visible.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        if(mDebugApp) Log.d("Jalra", "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();

        // Only the ID token is used, and no access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if(mDebugApp) Log.d("Jalra", "signInWithCredential:onComplete:" + task.isSuccessful());

                    // On failure nothing is replayed and signInFor keeps its value.
                    if (!task.isSuccessful()) {
                        Log.w("Jalra", "signInWithCredential", task.getException());
                        hideProgressDialog();
                        Toast.makeText(mContext, "Google Authentication failed.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Resubmit the action that asked for the sign-in
                        if( signInFor == 2 ){ // putStyle
                            onClick_uploadStyleButton(viewSaved);
                        }
                        else if( signInFor == 0 ){ // getStyle
                            onClick_downloadStyleButton(viewSaved);
                        }
                        else if( signInFor == 3 ){ // putFile
                            onClick_uploadFileButton(viewSaved);
                        }
                        else if( signInFor == 1 ){ // getFile
                            onClick_downloadFileButton(viewSaved);
                        }
                    }
                });
    }

    /**
     * Returns false after launching the Google sign-in flow. The caller must then return and is
     * replayed after authentication. The progress dialog is shown in both cases, so callers must
     * hide it on every exit path.
     */
    private boolean signIn() {
        showProgressDialog();

        if( user == null ) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            googleSignInResult.launch(signInIntent);
            return false;
        }

        return true;
    }

    public void onClick_downloadStyleButton( View viewSaved ){
        // First time ask for user approval and acceptance
        this.viewSaved = viewSaved;
        // Acceptance lives only in this field. Once accepted, the prompt is skipped on every later
        // call on this instance.
        if( bAcceptedDownloadingTerms == false ) {
            new AlertDialog.Builder(mContext)
                    .setTitle("SignIn using gmail ID")
                    .setMessage("You will have to sign-in to your google account to download styles from app's public database.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("SignIn", (dialog, which) -> {
                        bAcceptedDownloadingTerms = true;
                        // Re-enters with the stored view. This time the flag is set, so it goes
                        // straight to sign-in.
                        onClick_downloadStyleButton( this.viewSaved );
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
            return;
        }
        else {
            // Recorded before signIn() so the sign-in completion can replay this action. It is
            // reset to -1 once signed in, so a later sign-in replays nothing.
            signInFor = 0;
            if( signIn() == true ) {
                signInFor = -1;
            }
            else {
                return;
            }

            String userEmail = user.getEmail();
            if(mDebugApp) { Log.d("Jalra", String.format("%s is the user", userEmail)); }
            DatabaseReference reference = firebaseDatabase.getReference("styles/count" + iCount );
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                {
                    List<String> styleNamesNew = new LinkedList<>();
                    LinkedList<Style> stylesNewElements = new LinkedList<>();

                    for( DataSnapshot ds : dataSnapshot.getChildren() ) {
                        Style style = ds.getValue(Style.class);
                        String styleName = style.getStyleName();
                        int iDownloadStyle = styleListOpt.indexOf(styleName);
                        // A remote style is offered when no local style has that name, or when its
                        // upload time differs from the creation time stored at the same index
                        // locally. styleListOpt and styleCreationTime must stay index-aligned for
                        // this check.
                        if( (iDownloadStyle == -1) || (countObjects[iCount].styleCreationTime.get(iDownloadStyle) != style.getUploadTime()) ) {
                            stylesNewElements.add(style);
                            styleNamesNew.add(style.getStyleName());
                        }
                    }

                    // The progress dialog opened by signIn() has to be hidden on this path as
                    // well.
                    if( styleNamesNew.size() == 0 ){
                        hideProgressDialog();
                        alert("No new styles available");
                        return;
                    }

                    LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View newStylesPopup = layoutInflater.inflate(R.layout.download_style, parent, false);

                    TextView tvUserEmail = newStylesPopup.findViewById(R.id.userEmail);
                    tvUserEmail.setText("Signed In as " + userEmail);

                    ListView styles = (ListView)newStylesPopup.findViewById(R.id.publicStyleList);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_list_item_single_choice, styleNamesNew);
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setView(newStylesPopup)
                            .setCancelable(true)
                            .setTitle("Download Count " + countArray[iCount] + " Styles")
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton("Download", (dialog, which) -> {
                                // Download selected items
                                SparseBooleanArray checked = styles.getCheckedItemPositions();
                                for( int i = 0; i < checked.size(); i++ ) {
                                    if( checked.valueAt(i) ) {
                                        // keyAt gives the row position in the list view, which
                                        // indexes stylesNewElements because it and styleNamesNew
                                        // were filled in the same order.
                                        Style downloadStyle = stylesNewElements.get(checked.keyAt(i));
                                        if(mDebugApp) { Log.d("Jalra", downloadStyle.toString()); }
                                        // Transactions ensure data is correctly updated even when there are
                                        // multiple concurrent clients by making sure no updates are lost
                                        DatabaseReference postRef = firebaseDatabase.getReference("styles/count" + iCount).child(
                                                downloadStyle.getStyleName());
                                        // The shared download counter is bumped only when someone
                                        // other than the author downloads the style.
                                        if( downloadStyle.getAuthor().equals(userEmail) == false ) {
                                            postRef.runTransaction(new Transaction.Handler() {
                                                @Override
                                                public Transaction.Result doTransaction(MutableData mutableData) {
                                                    Style p = mutableData.getValue(Style.class);
                                                    // The handler may first run against a null local
                                                    // value before the stored node is known; returning
                                                    // it unchanged lets the server reject that attempt
                                                    // and rerun the handler with the stored style.
                                                    if (p == null) {
                                                        return Transaction.success(mutableData);
                                                    }
                                                    int iDownloadCount = p.getDownloadCount() + 1;
                                                    p.setDownloadCount(iDownloadCount);

                                                    // Set value and report transaction success
                                                    mutableData.setValue(p);
                                                    return Transaction.success(mutableData);
                                                }

                                                @Override
                                                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                                    // Transaction completed
                                                    if(mDebugApp) { Log.d("Jalra", "postTransaction:onComplete:" + databaseError); }
                                                }
                                            });
                                        }

                                        String strPattern = downloadStyle.getPattern();
                                        boolean[][] styleP = new boolean[9][];
                                        StringTokenizer st2 = new StringTokenizer(strPattern, "|");
                                        int iEvent;
                                        // At most 9 event rows are read, and tokens past the ninth
                                        // are ignored. Each character other than '1' reads as
                                        // false.
                                        for (iEvent = 0; st2.hasMoreTokens() && (iEvent < 9); ++iEvent) {
                                            String strEvent = st2.nextToken();
                                            styleP[iEvent] = new boolean[strEvent.length()];
                                            for (int j = 0; j < strEvent.length(); ++j) {
                                                styleP[iEvent][j] = (strEvent.charAt(j) == '1');
                                            }
                                        }
                                        // Blank out the events missing in the pattern
                                        while( iEvent < 9 ) {
                                            styleP[iEvent] = new boolean[styleP[0].length];
                                            Arrays.fill(styleP[iEvent], false);
                                            ++iEvent;
                                        }
                                        int iDownloadStyle = styleListOpt.indexOf(downloadStyle.getStyleName());
                                        if( iDownloadStyle == -1 ) {
                                            countObjects[iCount].STYLE_BANK.add(styleP);
                                            countObjects[iCount].styleListOpt.add(downloadStyle.getStyleName());
                                            countObjects[iCount].styleCreationTime.add(downloadStyle.getUploadTime());
                                            styleListOpt.add(downloadStyle.getStyleName());
                                        }
                                        else {
                                            // Replacing at the same index keeps STYLE_BANK, the
                                            // count's style names, creation times and the local
                                            // style list aligned.
                                            countObjects[iCount].STYLE_BANK.set(iDownloadStyle,styleP);
                                            countObjects[iCount].styleListOpt.set(iDownloadStyle,downloadStyle.getStyleName());
                                            countObjects[iCount].styleCreationTime.set(iDownloadStyle,downloadStyle.getUploadTime());
                                            styleListOpt.set(iDownloadStyle,downloadStyle.getStyleName());
                                        }
                                        styleListAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Broadcast a request to save the style bank of this count
                                Intent saveStyleBankIntent = new Intent("com.example.jalra.saveStyles");
                                saveStyleBankIntent.putExtra("COUNT", iCount);
                                // setPackage limits delivery of the broadcast to that package.
                                saveStyleBankIntent.setPackage("com.example.jalra");
                                sendBroadcast(saveStyleBankIntent);
                            })
                            .setOnDismissListener((dialog) -> {})
                            .create();
                    styles.setAdapter(adapter);
                    styles.setOnItemClickListener((parent, view, position, id) -> {
                    });

                    hideProgressDialog();
                    alertDialog.show();
                } // onDataChange()

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {} // onCancelled()
            }); // reference.addListenerForSingleValueEvent()
        }
    } // onClick_downloadStyleButton()

    public void onClick_uploadStyleButton(View viewSaved) {
        // First time ask for user approval and acceptance
        this.viewSaved = viewSaved;
        if( bAcceptedPublishingTerms == false ) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Style Publishing Terms")
                    .setMessage("Terms: \n1. You will have to sign-in to your google account to publish styles to app's public database.\n\n" +
                            "2. The style you publish will be available all users of this app.\n\n" +
                            "3. The style name must be unique, you will get error if a style with the same style name exists on the database.\n\n" +
                            "4. The app has a public database of 1 GB only. So in case the database gets full (1 GB limit), YOUR STYLE MAY BE DELETED WITHOUT ANY NOTICE TO CLEAR SPACE.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Accept", (dialog, which) -> {
                        bAcceptedPublishingTerms = true;
                        onClick_uploadStyleButton(this.viewSaved);
                    })
                    .setNegativeButton("Decline", null)
                    .show();
            return;
        }

        String strStyleName = styleListOpt.get(iEditStyle);
        // Style names become database keys through child(), and Realtime Database keys may not
        // contain these characters.
        if( isValidStyleName(strStyleName) == false ){
            alert("For publishinig StyleName cannot have ., $, #, [, ], /, or ASCII control characters 0-31 or 127.");
            return;
        }
        ImageButton publishButton = beatEditorLayout.findViewById(R.id.publish);
        // Disabled while the async publish runs so repeated taps don't start parallel uploads.
        // Every exit path below re-enables it.
        publishButton.setEnabled(false);
        signInFor = 2;
        if( signIn() == true ) {
            signInFor = -1;
        }
        else {
            return;
        }
        String userEmail = user.getEmail();
        if(mDebugApp) { Log.d("Jalra", String.format("%s is the user", userEmail)); }
        final StringBuilder strPattern = new StringBuilder();
        {
            boolean bIsStyleEmpty = true;
            boolean styleP[][] = countObjects[iCount].STYLE_BANK.get(iEditStyle);
            // Each row is written as 0/1 characters followed by '|'. For example, rows [T,F] and
            // [F,T] give "10|01|". The tokenizer on download skips the trailing empty token, so
            // the rows round-trip.
            for( boolean[] bBeats : styleP ) {
                for( boolean bBeat : bBeats ) {
                    strPattern.append(bBeat ? '1' : '0');
                    if( bIsStyleEmpty && bBeat )
                        bIsStyleEmpty = false;
                }
                strPattern.append('|');
            }
            // A pattern with no beat set is not published. The button is re-enabled and the dialog
            // hidden because this exits before the async step.
            if( bIsStyleEmpty == true ) {
                publishButton.setEnabled(true);
                hideProgressDialog();
                alert("Style pattern is empty!");
                return;
            }
        }
        final DatabaseReference reference = firebaseDatabase.getReference("styles/count" + iCount);
        if(mDebugApp) { Log.d("Jalra", "styles/count" + iCount + " reference is " + reference ); }
        final String finalStrStyleName = strStyleName;
        reference.child(strStyleName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(mDebugApp) { Log.d("Jalra", "Existing Style details = " + dataSnapshot.getValue()); }
                Style s1 = null;
                if( dataSnapshot.getValue() != null ) {
                    s1 = dataSnapshot.getValue(Style.class);
                    if(mDebugApp) { Log.d("Jalra", String.format("Style '%s' exists. Owner is [%s]. Current user is [%s]", finalStrStyleName, s1.getAuthor(), userEmail)); }
                    // Only the author recorded on the stored style may overwrite it. Any other
                    // user gets a name clash.
                    if( userEmail.equals(s1.getAuthor()) == false ) {
                        publishButton.setEnabled(true);
                        hideProgressDialog();
                        alert("Style called \"" + finalStrStyleName + "\" already exists in public database.\nGive a different Style Name and retry");
                        return;
                    }
                    if(mDebugApp) { Log.d("Jalra", String.format("%d == %d",s1.getUploadTime(), countObjects[iCount].styleCreationTime.get(iEditStyle))); }
                    // The uploaded upload time is the local creation time (see the Style built
                    // below), so equal times mean this exact local version is already published.
                    if( s1.getUploadTime() == countObjects[iCount].styleCreationTime.get(iEditStyle)) {
                        {
                            publishButton.setEnabled(true);
                            hideProgressDialog();
                            alert("Latest version of the Style called \"" + finalStrStyleName + "\" already exists in public database.");
                            return;
                        }
                    }
                }

                // Overwriting one's own style keeps its existing download count. A new style
                // starts at 0.
                final int downloadCount = (s1 != null) ? s1.getDownloadCount() : 0;
                // The upload time is the local creation time of the edited style, which is what
                // later download and publish comparisons use.
                Style s2 = new Style(iCount,finalStrStyleName,strPattern.toString(), userEmail, downloadCount,
                        countObjects[iCount].styleCreationTime.get(iEditStyle) );

                firebaseDatabase.getReference("styles/count" + iCount)
                    .child(finalStrStyleName).setValue(s2).addOnCompleteListener(task -> {
                        Exception ex = task.getException();
                        publishButton.setEnabled(true);
                        hideProgressDialog();
                        if(ex==null) { alert("Published the style \""+finalStrStyleName+ "\" Successfully!\n\nAny user of this app can now download it."); }
                        else { alert("Error published the style \""+finalStrStyleName+ "\": "+ex.getMessage()); }
                    });
            } // onDataChange()

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError){
                publishButton.setEnabled(true);
                hideProgressDialog();
                alert("Error saving style \"" + finalStrStyleName + "\". Error: " + databaseError.getMessage() +
                        "\n\nPlease send screen snapshot to app developer");
            } // onCancelled()
        });
    } // onClick_uploadStyleButton()

} // class MainActivity
