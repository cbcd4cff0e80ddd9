package com.velvalia.jalra;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = "Jalra";
    static final String PACKAGE_NAME = "com.velvalia.jalra";
    /**
     * Gates every Log.d call in this class.
     */
    static boolean mDebugApp = true;

    private static final String BEATEDITOR_FEATURE = "BEATEDITOR_FEATURE";
    private static final String COUNT = "COUNT";
    private static final String ENABLE_MORSING = "ENABLE_MORSING";
    private static final String EnableHarmonium = "EnableHarmonium";
    private static final String FineTune = "FineTune";
    private static final String FineTuneM = "FineTuneM";
    private static final String HarmoniumVolume = "HarmoniumVolume";
    private static final String HidePlayList = "HidePlayList";
    private static final String JALRA = "JALRA";
    private static final String JalraVolume = "JalraVolume";
    private static final String KeepScreenOn = "KeepScreenOn";
    private static final String LOOP_PLAYLIST = "LOOP_PLAYLIST";
    private static final String MORSING_FEATURE = "MORSING_FEATURE";
    private static final String MRIDANGAM = "MRIDANGAM";
    private static final String MorsingVolume = "MorsingVolume";
    private static final String MridangamVolume = "MridangamVolume";
    private static final String NOADS_FEATURE = "NOADS_FEATURE";
    private static final String PITCH = "PITCH";
    private static final String PLAYLIST = "PLAYLIST";
    private static final String PLAYLIST_FEATURE = "PLAYLIST_FEATURE";
    private static final String RECORD_PLAYLIST = "RECORD_PLAYLIST";
    /**
     * Sign-in purposes must stay distinct, since signInFor holds exactly one of them.
     */
    private static final int SIGNIN_FOR_DOWNLOAD_FILE = 1;
    private static final int SIGNIN_FOR_DOWNLOAD_STYLE = 0;
    private static final int SIGNIN_FOR_UPLOAD_FILE = 3;
    private static final int SIGNIN_FOR_UPLOAD_STYLE = 2;
    private static final String SKU_BEATEDITOR = "beateditor";
    private static final String SKU_MORSING = "morsing";
    private static final String SKU_NOADS = "noads";
    private static final String SKU_PLAYLIST = "playlist";
    private static final String SPEED = "SPEED";
    private static final String START_AT = "START_AT";
    private static final String STYLE = "STYLE";
    private static final String ShowAds = "ShowAds";
    private static final String StopOnAudioFocusLost = "StopOnAudioFocusLost";
    private static final String TAMBURAMA = "TAMBURAMA";
    private static final String TEMPO = "TEMPO";
    private static final int TIME_INTERVAL = 2000;
    private static final String TamburaVolume = "TamburaVolume";

    /**
     * Playlist files are matched by a case-insensitive ".lst" suffix, so "Songs.LST" is accepted.
     */
    static final FilenameFilter playListFileFilter = (dir, name) -> name.toLowerCase().endsWith(".lst");

    Context mContext;

    MediaPlayerService mService;
    boolean bBound = false;

    private FrameLayout adContainerView;
    private AdView adView;

    private AlertDialog beatEditorDialog;
    private ImageView[][] beatEditorImages;
    private View beatEditorLayout;
    private ImageButton beatEditorPlayButton;

    private ListView styleList;
    private ListView pitchList;
    private ListView countList;
    private ListView speedList;
    private ListView playList;

    private List<String> styleListOpt;
    private ArrayAdapter<String> styleListAdapter;

    private List<String> playListOpt;
    private ArrayAdapter<String> playListAdapter;

    private LinkedList<String> fileListOpt;
    private ArrayAdapter<String> fileListAdapter;

    private FirebaseDatabase firebaseDatabase;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private StorageReference mStorageRef;
    private GoogleSignInClient mGoogleSignInClient;
    private String gmail;

    private long mBackPressed;
    private long mTapPressed;

    private ViewGroup parent;
    private View tempoLayout;
    private View viewSaved;

    private ReviewManager reviewManager;

    private ReviewInfo reviewInfo = null;

    private MenuItem speedMenu;
    private MenuItem pitchMenu;
    private MenuItem countMenu;
    private MenuItem showAdsMenu;

    private String[] pitchArray = null;
    private String[] countArray = null;
    private String[] speedArray = null;

    private AudioTrack sampleAudioTrack;

    private ImageButton playButton;
    private ImageView playTambura;
    private ImageView imageMridangam;
    private ImageView imageTamburaMa;
    private ImageView imageJalra;
    private ImageView imageMorsing;
    private boolean bTamburaPlaying = false;
    private boolean bMridangamPlaying = false;

    private boolean bChangingStyle = false;
    private boolean bLoopPlayList = true;
    private boolean bRecordPlayList = false;
    private boolean bWaitforstop = false;
    private boolean bWaitforTamburastop = false;
    private boolean bMidiConnected = false;
    /**
     * For these style indexes, -1 means no style is set or queued.
     */
    private int iEditStyle = -1;
    private int iFillingStyle = -1;
    private int iEndStyle = -1;

    private int iPlayingStyle = -1;
    private int iEditPlayList = -1;

    /**
     * Volatile makes writes to these fields visible to other threads without locking.
     */
    private volatile int iCount = 1;
    private volatile int iPitch = 2;
    private volatile int iStyle = 0;
    private volatile int iTempo = 140;
    private volatile int iPlayListSelectedIndex = 0;
    private float tamburaVolume = 0.15f;
    private float mridangamVolume = 1f;

    private float jalraVolume = 0.05f;

    private float morsingVolume = 0.1f;

    private float harmoniumVolume = 0.6f;
    private boolean bStopOnAudioFocusLost = true;
    private boolean bKeepScreenOn = false;
    private boolean bHidePlaylist = true;
    private boolean bEnableHarmonium = true;
    private boolean bMridangam = false;
    private boolean bJalra = false;
    private boolean bTamburama = false;

    private int fineTune = 0;
    private int fineTuneM = 0;


    private int iRepeatCount = 0;
    private TextView showCount = null;
    private boolean bPlayingPlayList = false;

    boolean bNoAdsFeature = false;
    boolean bShowAds = true;

    boolean bMorsingFeature = false;
    boolean bEnableMorsing = false;

    boolean bPlayListFeature = false;
    boolean bBeatEditorFeature = false;

    private BillingClient billingClient = null;
    private List<SkuDetails> skuDetailsList = null;
    private BillingResult acknowledgeBillingResult = null;
    private List<Purchase> acknowledgeList = null;

    private boolean bStopStartBroadCastIsRegistered = false;

    Count[] countObjects = null;

    private boolean askNotificationPermission = true;
    /**
     * Activity-result launchers must be registered before the activity is started, which is why
     * this is done in a field initializer.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        // Whatever the answer, the permission is not requested again while this activity instance
        // lives. Only a grant sends the post-notification broadcast.
        askNotificationPermission = false;
        if (isGranted) {
            Intent intent = new Intent("com.velvalia.jalra.post_notification");
            sendBroadcast(intent);
        }
    });

    Intent startIntent;

    public ProgressDialog mProgressDialog;

    /**
     * Registered at construction for the same reason as the permission launcher above.
     */
    ActivityResultLauncher<Intent> googleSignInResult = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent data = result.getData();
                // A result with no data intent is treated as a failed sign-in, and the progress
                // dialog is closed.
                if (data != null) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);
                } else {
                    hideProgressDialog();
                    alert("Failed to sign-in");
                }
            }
        });

    /** Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to MediaPlayerService, cast the IBinder and get the service instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            // The service may already be playing when the activity binds. Icons and playing flags
            // are therefore taken from the service rather than from the activity's defaults.
            mService = binder.getService();
            if (mService != null) {
                bBound = true;
                if (mService.isMridangamPlaying()) {
                    playButton.setImageResource(R.drawable.ic_stop_button);
                    if (beatEditorPlayButton != null) {
                        beatEditorPlayButton.setImageResource(R.drawable.ic_stop_button);
                    }
                    bMridangamPlaying = true;
                    bChangingStyle = false;
                } else {
                    bMridangamPlaying = false;

                    playButton.setImageResource(R.drawable.ic_play_button);
                    if (beatEditorPlayButton != null) {
                        beatEditorPlayButton.setImageResource(R.drawable.ic_play_button);
                    }
                }
                if (mService.isTamburaPlaying()) {
                    playTambura.setImageResource(R.drawable.tambura_stop);
                    bTamburaPlaying = true;
                } else {
                    bTamburaPlaying = false;
                    playTambura.setImageResource(R.drawable.tambura_play);
                }
                bPlayingPlayList = mService.isPlayListPlaying();

                // Passes the audio-focus preference to the service and registers this activity
                // with it.
                mService.setAudioFocus(bStopOnAudioFocusLost);
                mService.setMainActivity(MainActivity.this);
                bMidiConnected = mService.isMidiConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The service reference is dropped so later calls are not made on a disconnected
            // service.
            bBound = false;
            mService = null;
        }
    };

    /**
     * Closes the activity when the quit notification is received.
     */
    private final BroadcastReceiver quitNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();           // Done, must quit NOW.
        }
    };

    /**
     * Receives start, stop, reset and MIDI notifications from the player service.
     */
    private final BroadcastReceiver stopNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Every broadcast handled here is expected to carry the ACTION and INSTRUMENT extras.
            Bundle bundle = intent.getExtras();

            String action = bundle.getString("ACTION");
            String instrument = bundle.getString("INSTRUMENT");
            if (mDebugApp) Log.d(TAG, "Received ACTION: " + action + "; Instrument: " + instrument);

            if ("START".equals(action)) {
                if ("MRIDANGAM".equals(instrument)) {
                    bMridangamPlaying = true;
                    bChangingStyle = false;

                    playButton.setImageResource(R.drawable.ic_stop_button);
                    if (beatEditorPlayButton != null) {
                        beatEditorPlayButton.setImageResource(R.drawable.ic_stop_button);
                    }
                } else if ("TAMBURA".equals(instrument)) {
                    if (mDebugApp) Log.d(TAG, "tamburaClick - Received Start From Service");
                    bTamburaPlaying = true;
                    playTambura.setImageResource(R.drawable.tambura_stop);
                }
                return;
            }
            if ("STOP".equals(action)) {
                if ("MRIDANGAM".equals(instrument)) {
                    bMridangamPlaying = false;
                    // A stop that was part of a restart re-clicks play here instead of showing the
                    // play icon. The flag is cleared first so the restart happens only once.
                    if (bWaitforstop) {
                        bWaitforstop = false;
                        onClick_PlayButton(playButton);
                    } else {
                        playButton.setImageResource(R.drawable.ic_play_button);
                        if (beatEditorPlayButton != null) {
                            beatEditorPlayButton.setImageResource(R.drawable.ic_play_button);
                        }
                        // After a plain stop, a queued fill-in or end style becomes the current
                        // style. The fill-in block also clears iEndStyle, so the fill-in wins when
                        // both are queued.
                        if (iFillingStyle != -1) {
                            iStyle = iFillingStyle;
                            iFillingStyle = -1;
                            iEndStyle = -1;
                            ((ImageButton) findViewById(R.id.fillInButton)).setImageResource(R.drawable.ic_fill_button);
                            ((ImageButton) findViewById(R.id.endButton)).setImageResource(R.drawable.ic_end_button);
                        }
                        if (iEndStyle != -1) {
                            iStyle = iEndStyle;
                            iFillingStyle = -1;
                            iEndStyle = -1;
                            ((ImageButton) findViewById(R.id.fillInButton)).setImageResource(R.drawable.ic_fill_button);
                            ((ImageButton) findViewById(R.id.endButton)).setImageResource(R.drawable.ic_end_button);
                        }
                    }
                    // Stopping ends playlist playback, and the style list is re-enabled for manual
                    // choice.
                    if (bPlayingPlayList) {
                        bPlayingPlayList = false;
                        styleList.setEnabled(true);
                    }
                    // While recording, each stop appends the current count, tempo and style to the
                    // playlist. The repeat value is read from the on-screen text and falls back to
                    // 1 when that text is not an integer.
                    if (bRecordPlayList) {
                        int iRepeat = 1;
                        try {
                            iRepeat = Integer.parseInt(((TextView) findViewById(R.id.showRepeatCount)).getText().toString());
                        } catch (NumberFormatException ignored) {
                        }
                        addToPlayList(iRepeat, iCount, iTempo, styleListOpt.get(iStyle));
                        // Toggles the record button through its own click handler.
                        onClick_recordButton(findViewById(R.id.recordButton));
                    }
                    // The repeat counter and its display start again from 1 after every stop.
                    iRepeatCount = 0;
                    showCount.setText(String.format(Locale.getDefault(), "%d", 1));
                    updateMridangamData();
                } else if ("TAMBURA".equals(instrument)) {
                    bTamburaPlaying = false;
                    if (bWaitforTamburastop) {
                        bWaitforTamburastop = false;
                        onClick_TamburaButton(playTambura);
                    } else {
                        playTambura.setImageResource(R.drawable.tambura_play);
                    }
                }
                return;
            }
            if ("RESET".equals(action)) {
                if ("MRIDANGAM".equals(instrument)) {
                    iPlayingStyle = bundle.getInt("STYLE");
                    iRepeatCount = bundle.getInt("REPEAT_COUNT");
                    // The playlist position is only followed while a playlist is playing and its
                    // list view exists. The checked item and the scroll position are then kept on
                    // the service's current entry.
                    if (bPlayingPlayList && (playList != null)) {
                        iPlayListSelectedIndex = bundle.getInt("PLAYLIST_POS");
                        playList.setItemChecked(iPlayListSelectedIndex, true);
                        playList.setSelection(iPlayListSelectedIndex);
                    }

                    // The end pattern takes over only once all of these hold: the service reports
                    // style Integer.MAX_VALUE, the repeat count has reached 2, and an end style is
                    // queued. The queued value is cleared so this fires once.
                    if ((iRepeatCount == 2) && (iEndStyle != -1) && (iPlayingStyle == Integer.MAX_VALUE)) {
                        ((ImageButton) findViewById(R.id.endButton)).setImageResource(R.drawable.ic_end_button);
                        iStyle = iEndStyle;
                        iEndStyle = -1;
                        onClick_PlayButton(playButton);     // Click Stop
                    }
                    // A queued fill-in is applied as soon as the service reports a style other
                    // than the fill-in itself. The request is then cleared and the button icon
                    // reset, so the switch happens only once.
                    if ((iFillingStyle != -1) && (iPlayingStyle != iFillingStyle)) {
                        changeStyle(iFillingStyle);
                        iFillingStyle = -1;
                        ((ImageButton) findViewById(R.id.fillInButton)).setImageResource(R.drawable.ic_fill_button);
                    }
                    updateShowCount();
                }
            } else if ("RESET_STYLE_LIST".equals(action)) {
                // Reloads the style list when the service asks for it.
                setStyleList();
            } else if ("MIDI".equals(action)) {
                // Any INSTRUMENT text that contains "connected" after its first character counts
                // as connected.
                bMidiConnected = instrument.indexOf("connected") > 0;
            }
        }
    };

    /**
     * Updates the beat counter display for each beat-count broadcast from the service.
     */
    private final BroadcastReceiver beatResetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            int beatCount = bundle.getInt("BEAT_COUNT");
            updateShowCount(beatCount);
        }
    };

    boolean bChangedEditSequence = false;
    private final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Without the beat-editor purchase, a cell click only offers the purchase and leaves
            // the sequence unchanged.
            if (!bBeatEditorFeature) {
                onBuyFeature(SKU_BEATEDITOR);
                return;
            }

            // Marks the edit sequence as changed before the cell is toggled.
            bChangedEditSequence = true;

            boolean[][] bSequence = getSequence();
            if (mDebugApp) Log.d(TAG, "bSequence.length = " + bSequence.length);
            ImageView imageView = (ImageView) view;

            // View ids encode the row in steps of 100000 and the beat in the remainder
            int scratchVal = imageView.getId();
            int beat = -1;
            int type = -1;

            // Image ids pack the editor grid position as row * 100000 + beat, with rows 0 to 8.
            // For example, id 300007 gives type 3 and beat 7, and id 42 gives type 0 and beat 42.
            // Ids of 900000 or more match no branch, so type and beat stay at -1.
            if (scratchVal < 100000) {
                beat = scratchVal;
                type = 0;
            } else if (scratchVal < 200000) {
                scratchVal -= 100000;
                beat = scratchVal;
                type = 1;
            } else if (scratchVal < 300000) {
                scratchVal -= 200000;
                beat = scratchVal;
                type = 2;
            } else if (scratchVal < 400000) {
                scratchVal -= 300000;
                beat = scratchVal;
                type = 3;
            } else if (scratchVal < 500000) {
                scratchVal -= 400000;
                beat = scratchVal;
                type = 4;
            } else if (scratchVal < 600000) {
                scratchVal -= 500000;
                beat = scratchVal;
                type = 5;
            } else if (scratchVal < 700000) {
                scratchVal -= 600000;
                beat = scratchVal;
                type = 6;
            } else if (scratchVal < 800000) {
                scratchVal -= 700000;
                beat = scratchVal;
                type = 7;
            } else if (scratchVal < 900000) {
                scratchVal -= 800000;
                beat = scratchVal;
                type = 8;
            }

            // The view tag stores the cell state as the string "true" or "false". Any other tag,
            // including none, counts as off, so the first click on an untagged cell turns it on.
            if ("true".equals((String) imageView.getTag())) {
                imageView.setTag("false");
                imageView.setImageResource(R.drawable.off);
                bSequence[type][beat] = false;
            } else {
                imageView.setTag("true");
                imageView.setImageResource(R.drawable.on);
                bSequence[type][beat] = true;
            }
            // Edits only affect playback when the style being edited is the selected one. If it is
            // playing, the state is switched to "changing style" so the play-button handler takes
            // over. Otherwise the beat data is simply refreshed.
            if (iStyle == iEditStyle) {
                if (bMridangamPlaying) {
                    bMridangamPlaying = false;
                    bChangingStyle = true;
                }
                if (bChangingStyle) {
                    onClick_PlayButton(playButton);
                } else {
                    updateMridangamData();
                }
            }
        }
    };

    /**
     * A value of -1 lies outside the SIGNIN_FOR_ codes 0 to 3.
     */
    private int signInFor = -1;
    boolean bAcceptedPublishingTerms = false;
    boolean bAcceptedDownloadingTerms = false;

    private final FirebaseAuth.AuthStateListener mAuthListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth auth) {
            user = auth.getCurrentUser();
            if (user != null) {
                if (mDebugApp) Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
            } else if (mDebugApp) {
                Log.d(TAG, "onAuthStateChanged:signed_out");
            }
        }
    };

    /**
     * Purchases are queried on every resume, so the feature flags are refreshed each time the
     * activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        queryPurchases();
    }

}
