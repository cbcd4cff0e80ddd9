/*
 * Runs the app's single screen for a rhythm accompaniment player. It picks count, style, tempo and
 * pitch, toggles the percussion voices and the tambura, edits beat grids and playlists, and hands
 * beat and tambura playback to MediaPlayerService. Settings reach the service as package-scoped
 * broadcasts (start, stop, update, save styles) built from this activity's fields. The service
 * answers with START, STOP, RESET and MIDI broadcasts that update the play flags, fill-in and
 * ending state, repeat counters and playlist selection. Style grids live in the shared Count
 * objects loaded at creation and indexed by iCount and iStyle; the editor, downloads and uploads
 * change them in place and then broadcast a save request for that count. Settings and unlocked
 * purchases are written in onPause and read back in onCreate, while billing, sign-in, the public
 * style and playlist database, ads, review and update prompts run through their libraries' async
 * callbacks.
 */
package com.velvalia.jalra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * The activity keeps no audio state of its own apart from the sample player. The play flags below
 * follow the service's broadcasts, so any change to how playback starts or stops must keep the
 * receivers and the onClick handlers in step.
 */
public class MainActivity extends AppCompatActivity {
    public static final String TAG = "Jalra";
    static final String PACKAGE_NAME = "com.velvalia.jalra";
    /**
     * Static and on by default, so every Log.d in this class runs unless this is switched off;
     * error and warning logs are written either way.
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
     * The four SIGNIN_FOR codes are stored in signInFor before a sign-in starts, so
     * firebaseAuthWithGoogle can replay the upload or download that asked for it.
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
    /**
     * Milliseconds. It is the window for the second Back press that quits and for the second tap
     * in tap-tempo.
     */
    private static final int TIME_INTERVAL = 2000;
    private static final String TamburaVolume = "TamburaVolume";

    /**
     * Matches names ending in ".lst" in any letter case. The save, open and download dialogs use
     * it to list playlist files in getFilesDir().
     */
    static final FilenameFilter playListFileFilter = (dir, name) -> name.toLowerCase().endsWith(".lst");

    Context mContext;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Direct service calls
     * (audio focus, volumes, fine tune, harmonium) check it first and are simply skipped while
     * unbound.
     */
    MediaPlayerService mService;
    boolean bBound = false;

    private FrameLayout adContainerView;
    private AdView adView;

    private AlertDialog beatEditorDialog;
    /**
     * Holds the editor's cells as [row][step] and matches the current grid's dimensions.
     * onClick_addSteps rebuilds it so existing cells are reused and only new columns are created
     * or removed.
     */
    private ImageView[][] beatEditorImages;
    private View beatEditorLayout;
    private ImageButton beatEditorPlayButton;

    private ListView styleList;
    private ListView pitchList;
    private ListView countList;
    private ListView speedList;
    private ListView playList;

    /**
     * Shows the names of countObjects[iCount].styleListOpt. setStyleList refills it, and the
     * editor, new-style and download code update both lists so positions stay aligned with
     * STYLE_BANK.
     */
    private List<String> styleListOpt;
    private ArrayAdapter<String> styleListAdapter;

    /**
     * Each entry is "repeat|countIndex|style|tempo|title|tempo-countLabel". onPause joins the
     * entries with commas into one preference and onCreate splits them on commas, so an entry must
     * not contain a comma.
     */
    private List<String> playListOpt;
    private ArrayAdapter<String> playListAdapter;

    /**
     * Set only while a save or open file dialog is showing and cleared in its dismiss listener.
     * The delete and download handlers add to or remove from it so the open dialog's list updates.
     */
    private LinkedList<String> fileListOpt;
    private ArrayAdapter<String> fileListAdapter;

    private FirebaseDatabase firebaseDatabase;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private StorageReference mStorageRef;
    private GoogleSignInClient mGoogleSignInClient;
    private String gmail;

    /**
     * Time of the last Back press that did not quit. A second press within TIME_INTERVAL stops the
     * service and leaves.
     */
    private long mBackPressed;
    /**
     * Time of the first tap in tap-tempo, or 0 after a tempo has been taken from a pair of taps.
     */
    private long mTapPressed;

    private ViewGroup parent;
    private View tempoLayout;
    /**
     * The view passed to the last upload or download handler. A handler replayed after accepting
     * terms or after sign-in receives this view again, so the file name in its tag is not lost.
     */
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
    /**
     * These two mirror the service and are changed by its START and STOP broadcasts and in
     * onServiceConnected. Handlers also clear bMridangamPlaying on purpose before a restart.
     */
    private boolean bTamburaPlaying = false;
    private boolean bMridangamPlaying = false;

    /**
     * True while a restart with new settings is pending. onClick_PlayButton then sends a start
     * even though the service is playing, and never a stop; the service's START broadcast clears
     * it again.
     */
    private boolean bChangingStyle = false;
    private boolean bLoopPlayList = true;
    private boolean bRecordPlayList = false;
    /**
     * When set, the next mridangam STOP broadcast calls onClick_PlayButton instead of showing the
     * play icon. Count and pitch changes use this to stop first and then start again with the new
     * values.
     */
    private boolean bWaitforstop = false;
    /**
     * The same stop-then-restart handshake for the tambura, used by pitch and tambura Ma changes.
     */
    private boolean bWaitforTamburastop = false;
    private boolean bMidiConnected = false;
    /**
     * iEditStyle is the index of the style open in the beat editor, or -1 when none is open.
     * iFillingStyle is the style to return to after a fill-in, and iEndStyle the style to restore
     * after the ending; -1 means neither is pending.
     */
    private int iEditStyle = -1;
    private int iFillingStyle = -1;
    private int iEndStyle = -1;

    /**
     * The playing style reported by the service in RESET; Integer.MAX_VALUE means the ending is
     * playing. iEditPlayList is the playlist row open in editPlayList.
     */
    private int iPlayingStyle = -1;
    private int iEditPlayList = -1;

    /**
     * Volatile because updateMridangamData, onClick_PlayButton and the tambura handler read these
     * on new threads. iCount and iPitch are indexes into countArray/countObjects and pitchArray,
     * and iTempo is beats per minute kept between 30 and 500 by the input checks.
     */
    private volatile int iCount = 1;
    private volatile int iPitch = 2;
    private volatile int iStyle = 0;
    private volatile int iTempo = 140;
    private volatile int iPlayListSelectedIndex = 0;
    /**
     * Volumes run from 0.01 to 1.0 because the mixer maps seek bar progress p to (p + 1) / 100.
     * The defaults here apply only when no preference was saved.
     */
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

    /**
     * Raw seek bar progress values from the fine tune dialog. They go to the service unchanged in
     * every start intent and through setFineTune.
     */
    private int fineTune = 0;
    private int fineTuneM = 0;


    /**
     * The service's repeat number from its last RESET broadcast, shown by updateShowCount and
     * reset to 0 on STOP.
     */
    private int iRepeatCount = 0;
    private TextView showCount = null;
    private boolean bPlayingPlayList = false;

    /**
     * Purchase flags come from saved preferences and from acknowledged purchases in
     * updatePurchaseResult. bShowAds and bEnableMorsing are user switches that only matter once
     * their feature is owned.
     */
    boolean bNoAdsFeature = false;
    boolean bShowAds = true;

    boolean bMorsingFeature = false;
    boolean bEnableMorsing = false;

    boolean bPlayListFeature = false;
    boolean bBeatEditorFeature = false;

    private BillingClient billingClient = null;
    private List<SkuDetails> skuDetailsList = null;
    /**
     * A purchase result that arrived with no billing client is parked here. onBillingSetupFinished
     * replays it once the connection is back and then clears both fields.
     */
    private BillingResult acknowledgeBillingResult = null;
    private List<Purchase> acknowledgeList = null;

    /**
     * Guards against registering or unregistering the two context receivers twice, since onStart
     * and onStop can each run more than once.
     */
    private boolean bStopStartBroadCastIsRegistered = false;

    /**
     * Seven Count objects filled by loadCountObjects: indexes 0 to 5 hold Count3 to Count8 and
     * index 6 holds Talams. The index is iCount.
     */
    Count[] countObjects = null;

    /**
     * Cleared after the user answers the permission prompt and saved in onPause, so the
     * notification permission is requested at most once per answer. A grant broadcasts
     * post_notification.
     */
    private boolean askNotificationPermission = true;
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        askNotificationPermission = false;
        if (isGranted) {
            Intent intent = new Intent("com.velvalia.jalra.post_notification");
            sendBroadcast(intent);
        }
    });

    Intent startIntent;

    public ProgressDialog mProgressDialog;

    /**
     * Receives the Google sign-in result. With data it continues to Firebase authentication;
     * without data it closes the progress dialog that signIn opened and reports failure.
     */
    ActivityResultLauncher<Intent> googleSignInResult = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent data = result.getData();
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
            mService = binder.getService();
            // The binder is the service's LocalBinder, so the service object is used directly. Its
            // current state is copied into the play flags and icons, because playback may have
            // started or stopped while the activity was away.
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
                // Restores playlist mode after a reconnect, so later RESET broadcasts move the
                // playlist selection and the play handlers block editing.
                bPlayingPlayList = mService.isPlayListPlaying();

                // The service gets the audio-focus preference and a back reference to this
                // activity on each connection. onPause clears the reference.
                mService.setAudioFocus(bStopOnAudioFocusLost);
                mService.setMainActivity(MainActivity.this);
                bMidiConnected = mService.isMidiConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only when the service process goes away unexpectedly. Clearing mService makes
            // every direct service call below a no-op until the next bind.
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

            // Every broadcast on this action carries ACTION and INSTRUMENT extras. INSTRUMENT is
            // "MRIDANGAM" or "TAMBURA", or for MIDI a status text.
            Bundle bundle = intent.getExtras();

            String action = bundle.getString("ACTION");
            String instrument = bundle.getString("INSTRUMENT");
            if (mDebugApp) Log.d(TAG, "Received ACTION: " + action + "; Instrument: " + instrument);

            // START only updates flags and icons. Clearing bChangingStyle here ends a pending
            // restart, so the next play press sends a stop again.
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
                    // A STOP requested by a count or pitch change is turned into a new start with
                    // the new settings; the play icon is left alone because playback resumes.
                    if (bWaitforstop) {
                        bWaitforstop = false;
                        onClick_PlayButton(playButton);
                    } else {
                        playButton.setImageResource(R.drawable.ic_play_button);
                        if (beatEditorPlayButton != null) {
                            beatEditorPlayButton.setImageResource(R.drawable.ic_play_button);
                        }
                        // An ordinary stop during a fill-in or ending puts back the style saved
                        // before it, so iStyle never stays on the fill style or Integer.MAX_VALUE.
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
                    // A finished playlist re-enables the style list that onClick_StartPlayList
                    // disabled.
                    if (bPlayingPlayList) {
                        bPlayingPlayList = false;
                        styleList.setEnabled(true);
                    }
                    // While recording, the style that was playing is added with the repeat count
                    // shown. An empty or non-numeric label counts as 1. Recording then switches
                    // off by toggling the record button.
                    if (bRecordPlayList) {
                        int iRepeat = 1;
                        try {
                            iRepeat = Integer.parseInt(((TextView) findViewById(R.id.showRepeatCount)).getText().toString());
                        } catch (NumberFormatException ignored) {
                        }
                        addToPlayList(iRepeat, iCount, iTempo, styleListOpt.get(iStyle));
                        onClick_recordButton(findViewById(R.id.recordButton));
                    }
                    // The repeat counter and beat display go back to 1, and the service gets the
                    // current settings again, so a stop restores the manual style after a playlist
                    // or ending.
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
                    // RESET carries the style the service is playing and its repeat number, plus
                    // the playlist row when a playlist is running. That row is checked and
                    // scrolled to.
                    iPlayingStyle = bundle.getInt("STYLE");
                    iRepeatCount = bundle.getInt("REPEAT_COUNT");
                    if (bPlayingPlayList && (playList != null)) {
                        iPlayListSelectedIndex = bundle.getInt("PLAYLIST_POS");
                        playList.setItemChecked(iPlayListSelectedIndex, true);
                        playList.setSelection(iPlayListSelectedIndex);
                    }

                    // The ending finishes on its second repeat: once the service reports
                    // Integer.MAX_VALUE with REPEAT_COUNT 2, the saved style is restored and
                    // onClick_PlayButton sends the stop.
                    if ((iRepeatCount == 2) && (iEndStyle != -1) && (iPlayingStyle == Integer.MAX_VALUE)) {
                        ((ImageButton) findViewById(R.id.endButton)).setImageResource(R.drawable.ic_end_button);
                        iStyle = iEndStyle;
                        iEndStyle = -1;
                        onClick_PlayButton(playButton);     // Click Stop
                    }
                    // A fill-in returns to the saved style on the first RESET that reports a
                    // playing style other than that saved one, so the fill style plays until the
                    // service's next reset.
                    if ((iFillingStyle != -1) && (iPlayingStyle != iFillingStyle)) {
                        changeStyle(iFillingStyle);
                        iFillingStyle = -1;
                        ((ImageButton) findViewById(R.id.fillInButton)).setImageResource(R.drawable.ic_fill_button);
                    }
                    updateShowCount();
                }
            } else if ("RESET_STYLE_LIST".equals(action)) {
                setStyleList();
            } else if ("MIDI".equals(action)) {
                // True when "connected" occurs in the status text after its first character. This
                // flag only controls whether the mixer shows the harmonium slider.
                bMidiConnected = instrument.indexOf("connected") > 0;
            }
        }
    };

    /**
     * Registered through LocalBroadcastManager in onStart. Each beatReset broadcast carries
     * BEAT_COUNT, which replaces the number in showCount.
     */
    private final BroadcastReceiver beatResetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            int beatCount = bundle.getInt("BEAT_COUNT");
            updateShowCount(beatCount);
        }
    };

    /**
     * Set by any cell click, step change or rename in the open editor. The editor's dismiss
     * listener saves the style only when it is set, then clears it.
     */
    boolean bChangedEditSequence = false;
    private final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Without the beat editor purchase a cell click starts the purchase flow and leaves
            // the grid unchanged.
            if (!bBeatEditorFeature) {
                onBuyFeature(SKU_BEATEDITOR);
                return;
            }

            // getSequence returns the bank's live array, and after onClick_addSteps that is a new
            // array. The cell is therefore written through a fresh lookup on every click.
            bChangedEditSequence = true;

            boolean[][] bSequence = getSequence();
            if (mDebugApp) Log.d(TAG, "bSequence.length = " + bSequence.length);
            ImageView imageView = (ImageView) view;

            // View ids encode the row in steps of 100000 and the beat in the remainder
            int scratchVal = imageView.getId();
            int beat = -1;
            int type = -1;

            // For example, id 300007 is at least 300000 and below 400000, so type 3 and beat 7.
            // Ids from 900000 up are not decoded and leave type and beat at -1.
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

            // The tag string is the cell's on/off state, so the image, the tag and the grid value
            // change together.
            if ("true".equals(imageView.getTag())) {
                imageView.setTag("false");
                imageView.setImageResource(R.drawable.off);
                bSequence[type][beat] = false;
            } else {
                imageView.setTag("true");
                imageView.setImageResource(R.drawable.on);
                bSequence[type][beat] = true;
            }
            // Editing the playing style restarts it with the new grid. Editing any other style
            // only changes the bank, which the service reads when that style is next chosen.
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
     * Holds one SIGNIN_FOR code while an interactive sign-in is under way, or -1 when nothing
     * waits for it.
     */
    private int signInFor = -1;
    boolean bAcceptedPublishingTerms = false;
    boolean bAcceptedDownloadingTerms = false;

    /**
     * Keeps user equal to Firebase's current user. signIn checks user to decide whether the Google
     * account picker is needed.
     */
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

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // Purchases are queried on every resume, so a purchase finished outside the app, or a
        // pending one that completed, is acknowledged and unlocked here.
        queryPurchases();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // Sets up the mobile ads library before loadBanner runs; the completion callback is
        // ignored.
        MobileAds.initialize(this, initializationStatus -> {});
        parent = findViewById(R.id.container);
        // Asks for an ID token for the web client, which firebaseAuthWithGoogle needs to build the
        // Firebase credential, and for the account email used as the author key.
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail().build());
        mAuth = FirebaseAuth.getInstance();// Initialize Firebase Auth

        firebaseDatabase = FirebaseDatabase.getInstance();
        mStorageRef = FirebaseStorage.getInstance().getReference();
        // Blocks until all seven Count objects are loaded, because the playlist adapter,
        // setStyleList and the editors below index countObjects at once.
        loadCountObjects();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        playButton = findViewById(R.id.button);
        showCount = findViewById(R.id.showCount);
        playTambura = findViewById(R.id.playTambura);
        imageMridangam = findViewById(R.id.toggleMridangam);
        imageJalra = findViewById(R.id.toggleJalra);
        imageMorsing = findViewById(R.id.toggleMorsing);
        imageTamburaMa = findViewById(R.id.toggleTamburaMa);

        styleListOpt=new LinkedList<>();
        playListOpt=new LinkedList<>();

        // Every key has a default, so a first run starts at tempo 140, count index 1, style 0 and
        // pitch index 2, with mridangam and jalra on.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        if (sharedPreferences != null){
            if(mDebugApp) {
                Log.d("Jalra", "Found shared preferences");
            }
            iTempo = sharedPreferences.getInt("TEMPO", 140);
            iCount = sharedPreferences.getInt("COUNT", 1);
            iStyle = sharedPreferences.getInt("STYLE", 0);
            iPitch = sharedPreferences.getInt("PITCH", 2);
            tamburaVolume = sharedPreferences.getFloat("TamburaVolume", tamburaVolume);
            fineTune = sharedPreferences.getInt("FineTune", 0);
            fineTuneM = sharedPreferences.getInt("FineTuneM", 0);
            harmoniumVolume = sharedPreferences.getFloat("HarmoniumVolume", harmoniumVolume);
            mridangamVolume = sharedPreferences.getFloat("MridangamVolume", mridangamVolume);
            morsingVolume = sharedPreferences.getFloat("MorsingVolume", morsingVolume);
            jalraVolume = sharedPreferences.getFloat("JalraVolume", jalraVolume);
            bStopOnAudioFocusLost = sharedPreferences.getBoolean("StopOnAudioFocusLost", true);
            bKeepScreenOn = sharedPreferences.getBoolean("KeepScreenOn", false);
            bEnableHarmonium = sharedPreferences.getBoolean("EnableHarmonium", false);
            bHidePlaylist = sharedPreferences.getBoolean("HidePlayList", true);
            bAcceptedPublishingTerms = sharedPreferences.getBoolean("AcceptedStylePublishingTerms", false);
            bAcceptedDownloadingTerms = sharedPreferences.getBoolean("AcceptedStyleDownloadingTerms", false);
            askNotificationPermission = sharedPreferences.getBoolean("askNotificationPermission", true);
            bMridangam = sharedPreferences.getBoolean("MRIDANGAM", true);
            bJalra = sharedPreferences.getBoolean("JALRA", true);
            bTamburama = sharedPreferences.getBoolean("TAMBURAMA", false);
            // StringTokenizer skips empty tokens, so the trailing comma that onPause writes adds
            // no empty entry.
            StringTokenizer stringTokenizer = new StringTokenizer(sharedPreferences.getString("PLAYLIST", ""), ",");
            while (stringTokenizer.hasMoreTokens()) {
                playListOpt.add(stringTokenizer.nextToken());
            }

            bNoAdsFeature = sharedPreferences.getBoolean("NOADS_FEATURE", false);
            // With no saved choice, ads are shown exactly when the no-ads feature is not owned.
            bShowAds = sharedPreferences.getBoolean("ShowAds", !bNoAdsFeature);
            bMorsingFeature = sharedPreferences.getBoolean("MORSING_FEATURE", bMorsingFeature);
            bEnableMorsing = sharedPreferences.getBoolean("ENABLE_MORSING", false);
            bPlayListFeature = sharedPreferences.getBoolean("PLAYLIST_FEATURE", false);
            bBeatEditorFeature = sharedPreferences.getBoolean("BEATEDITOR_FEATURE", bBeatEditorFeature);
            bRecordPlayList = sharedPreferences.getBoolean("RECORD_PLAYLIST", false);
            bLoopPlayList = sharedPreferences.getBoolean("LOOP_PLAYLIST", true);
            gmail = sharedPreferences.getString("gmail", null);
        }
        // A stored sign-in address equal to one fixed value turns on every paid feature and hides
        // ads, whatever the billing state is.
        if(gmail != null) {
            if (gmail.equals("owner@mail.example")) {
               bNoAdsFeature = true;
               bShowAds = false;
               bPlayListFeature = true;
               bBeatEditorFeature = true;
               bMorsingFeature = true;
            }
        }

        // Applies the saved keep-screen-on choice to the window before the screen appears. The
        // options menu toggles it later.
        if(bKeepScreenOn){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if(bLoopPlayList){
            ImageButton loopPlayListButton = findViewById(R.id.loopPlayList);
            loopPlayListButton.setImageResource(R.drawable.ic_loop_on_button);
        } else {
            ImageButton loopPlayListButton = findViewById(R.id.loopPlayList);
            loopPlayListButton.setImageResource(R.drawable.ic_loop_off_button);
        }

        if(bRecordPlayList){
            ImageButton recButton = findViewById(R.id.recordButton);
            recButton.setImageResource(R.drawable.ic_recording_button);
        } else {
            ImageButton recButton = findViewById(R.id.recordButton);
            recButton.setImageResource(R.drawable.ic_record_button);
        }

        if(bMridangam){
            imageMridangam.setImageResource(R.drawable.mridangam);
        } else {
            imageMridangam.setImageResource(R.drawable.mridangam_off);
        }

        if(bEnableMorsing){
            imageMorsing.setImageResource(R.drawable.morsing);
        } else {
            imageMorsing.setImageResource(R.drawable.morsing_off);
        }

        if(bJalra){
            imageJalra.setImageResource(R.drawable.jalra);
        } else {
            imageJalra.setImageResource(R.drawable.jalra_off);
        }

        if(bTamburama){
            imageTamburaMa.setImageResource(R.drawable.tamburama_on);
        } else {
            imageTamburaMa.setImageResource(R.drawable.tamburama_off);
        }

        if(bHidePlaylist){
            ImageView imageView = findViewById(R.id.hidePlaylist);
            imageView.setImageResource(R.drawable.ic_hide_playlist);
        } else {
            ImageView imageView = findViewById(R.id.hidePlaylist);
            imageView.setImageResource(R.drawable.ic_show_playlist);
        }

        // The first start intent carries every setting the service needs, including tambura and
        // harmonium values that the mridangam start broadcasts leave out.
        startIntent = new Intent(mContext, MediaPlayerService.class);
        startIntent.putExtra("COUNT", iCount);
        startIntent.putExtra("PITCH", iPitch);
        startIntent.putExtra("STYLE", iStyle);
        startIntent.putExtra("MRIDANGAM", bMridangam);
        startIntent.putExtra("JALRA", bJalra);
        startIntent.putExtra("ENABLE_MORSING", bEnableMorsing);
        startIntent.putExtra("SPEED", iTempo);
        startIntent.putExtra("TAMBURAMA", bTamburama);
        startIntent.putExtra("TamburaVolume", tamburaVolume);
        startIntent.putExtra("FineTune", fineTune);
        startIntent.putExtra("FineTuneM", fineTuneM);
        startIntent.putExtra("HarmoniumVolume", harmoniumVolume);
        startIntent.putExtra("MridangamVolume", mridangamVolume);
        startIntent.putExtra("MorsingVolume", morsingVolume);
        startIntent.putExtra("JalraVolume", jalraVolume);
        startIntent.putExtra("EnableHarmonium", bEnableHarmonium);
        // From Android O on, a background start must be a foreground service start, so the API
        // level selects the call.
        if(!isMyServiceRunning()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            }else{
                startService(startIntent);
            }
        }

        playList = findViewById(R.id.playList);
        // The playlist adapter also gets countObjects, and style changes notify it as well, so
        // rows can show style data for each entry's count.
        playListAdapter = new PlayListAdapter(mContext, playListOpt, countObjects);
        playList.setAdapter(playListAdapter);
        if(playListOpt.size() > 0) {
            iPlayListSelectedIndex = 0;
            playList.setItemChecked(iPlayListSelectedIndex, true);
            playList.setSelection(iPlayListSelectedIndex);
        }

        // A tap only moves the selected index. That index is where onClick_StartPlayList begins
        // and where addToPlayList inserts.
        playList.setOnItemClickListener((adapterView, view, i, l) -> {
            if(iPlayListSelectedIndex != i) {
                iPlayListSelectedIndex = i;
            }
        });

        // A long press opens the row editor for that entry.
        playList.setOnItemLongClickListener((adapterView, view, i, l) -> {
            iEditPlayList = i;
            editPlayList();
            return false;
        });

        // The three string arrays come from resources. Their positions are the iPitch and iCount
        // values, and the speed entries are read as integers.
        pitchArray = getResources().getStringArray(R.array.pitches);
        countArray = getResources().getStringArray(R.array.counts);
        speedArray = getResources().getStringArray(R.array.speeds);

        pitchList = findViewById(R.id.pitchList);
        ArrayAdapter<String> pitchListAdapter = new ArrayAdapter<>(mContext, R.layout.simple_list_item_single_choice, pitchArray);
        pitchList.setAdapter(pitchListAdapter);

        // A pitch tap goes through setPitchUpdate, which restarts whichever instruments are
        // playing.
        pitchList.setOnItemClickListener((adapterView, view, i, l) -> {
            if(iPitch != i) {
                setPitchUpdate(i);
            }
        });

        pitchList.setItemChecked(iPitch, true);
        pitchList.setSelection(iPitch);

        speedList = findViewById(R.id.bpmList);
        ArrayAdapter<String> speedListAdapter = new ArrayAdapter<>(mContext, R.layout.simple_list_item_single_choice, speedArray);
        speedList.setAdapter(speedListAdapter);

        // The tapped entry is parsed as BPM. The list check uses smooth scroll false so the list
        // doesn't jump under the user's finger.
        speedList.setOnItemClickListener((adapterView, view, i, l) -> {
            String strSpeed = (String) adapterView.getItemAtPosition(i);
            int iSpeed = Integer.parseInt(strSpeed);
            if(iTempo != iSpeed) {
                setSpeedUpdate(iSpeed);
                selectItemOnSpeedList(false);
            }
        });

        selectItemOnSpeedList(true);

        countList = findViewById(R.id.countList);
        ArrayAdapter<String> countListAdapter = new ArrayAdapter<>(mContext, R.layout.simple_list_item_single_choice, countArray);
        countList.setAdapter(countListAdapter);

        // The position is the count index; setCountUpdate reloads the style list for that count.
        countList.setOnItemClickListener((adapterView, view, i, l) -> {
            if(iCount != i) {
                setCountUpdate(i);
            }
        });

        countList.setItemChecked(iCount, true);
        countList.setSelection(iCount);

        styleList = findViewById(R.id.styleList);
        styleListAdapter = new StyleListAdapter(mContext, styleListOpt);
        styleList.setAdapter(styleListAdapter);

        // Choosing a different style cancels any pending fill-in or ending and resets both buttons
        // before switching.
        styleList.setOnItemClickListener((adapterView, view, i, l) -> {
            if(iStyle != i) {
                ImageButton imageButton = findViewById(R.id.fillInButton);
                imageButton.setImageResource(R.drawable.ic_fill_button);
                imageButton = findViewById(R.id.endButton);
                imageButton.setImageResource(R.drawable.ic_end_button);
                iFillingStyle = -1;
                iEndStyle = -1;
                changeStyle(i);
            }
        });

        // A long press on a style opens the beat editor on that style.
        styleList.setOnItemLongClickListener((adapterView, view, i, l) -> {
            iEditStyle = i;
            editSequence();
            return false;
        });

        // Fills the style list for the saved count and clamps a saved style index beyond the list
        // to 0.
        setStyleList();

        setPlaylistVisibility();

        adContainerView = findViewById(R.id.ad_view_container);

        // Load the banner once the container has been laid out.
        adContainerView.post(this::loadBanner);
        // A post runs after layout, so loadBanner can read the container width; the saved ad
        // choice decides visibility now.
        adContainerView.setVisibility(bShowAds ? View.VISIBLE : View.GONE);

        // Connects billing, which loads product details and queries purchases once setup finishes,
        // and asks for the notification permission while askNotificationPermission is set.
        connectToGooglePlayBilling();

        // initialize in app review
        reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(this);
        // The review info is fetched once here. launchReviewFlow later uses it only when it
        // arrived and nothing is playing.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
            } else {
                // There was some problem, continue regardless of the result.
                Log.e("Jalra", "Exception in requestReviewFlow", task.getException());
            }
        });

        // initialize in app update
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            Integer stalenessDays = appUpdateInfo.clientVersionStalenessDays();
            // A flexible update is offered only when one is available, the store reports the
            // installed version at least 5 days stale, and the flexible type is allowed.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && stalenessDays != null && stalenessDays >= 5
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Request the update.
                try {
                    InstallStateUpdatedListener installStateUpdatedListener = installState -> {
                        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                            // After the update is downloaded, show a notification
                            // and request user confirmation to restart the app.
                            Snackbar snackbar =
                                    Snackbar.make(
                                            findViewById(R.id.activity_main_layout),
                                            "An update has just been downloaded.",
                                            Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
                            snackbar.setActionTextColor(
                                    getResources().getColor(R.color.browser_actions_text_color));
                            snackbar.show();
                        }
                    };
                    // Register an InstallStateUpdatedListener
                    appUpdateManager.registerListener(installStateUpdatedListener);
                    // 2001 is the request code for the update flow. The listener above shows a
                    // restart snackbar once the download finishes, and completeUpdate installs it.
                    appUpdateManager.startUpdateFlowForResult(
                            // Pass the info that is returned by 'getAppUpdateInfo()'.
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            // The current activity making the update request.
                            this,
                            // Include a request code to later monitor this update request.
                            2001);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void connectToGooglePlayBilling() {
        if(mDebugApp) {
            Log.d("Jalra", "connectToGooglePlayBilling");
        }
        // The client is built once and reused across reconnects. Its purchase listener forwards
        // every non-null list to acknowledgePurchase.
        if(billingClient == null){
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(new com.android.billingclient.api.PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
                            if(mDebugApp) {
                                Log.d("Jalra", "onPurchaseUpdated : " + billingResult.getResponseCode()+"; list = "+list);
                            }
                            if(list != null) {
                                acknowledgePurchase(billingResult, list);
                            }
                        }
                    })
                    .build();
        }

        // startConnection runs on each call, including from onBillingServiceDisconnected, which
        // calls this method again and so retries at once.
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(mDebugApp) {
                    Log.d("Jalra", "onBillingSetupFinished");
                }
                // A parked purchase result takes priority over the normal setup work. Product
                // details and the purchase query then wait until a later setup finishes with OK.
                if(acknowledgeBillingResult != null && acknowledgeList != null) {
                    acknowledgePurchase(acknowledgeBillingResult, acknowledgeList);
                    acknowledgeBillingResult = null;
                    acknowledgeList = null;
                }
                else if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    getProductDetails();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if(mDebugApp) {
                    Log.d("Jalra", "onBillingServiceDisconnected");
                }
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                connectToGooglePlayBilling();
            }
        });
        // Placed here, the permission check repeats on each reconnect until the user has answered
        // once.
        if (askNotificationPermission) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(
                        Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    private void getProductDetails(){
        if(mDebugApp) {
            Log.d("Jalra", "getProductDetails");
        }
        // The same four product ids that updatePurchaseResult and onBuyFeature match on. They are
        // all queried as one-time in-app products.
        List<String> skuList = new ArrayList<>();
        skuList.add("beateditor");
        skuList.add("noads");
        skuList.add("playlist");
        skuList.add("morsing");
        com.android.billingclient.api.SkuDetailsParams params = com.android.billingclient.api.SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(params,
                new com.android.billingclient.api.SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
                        if (mDebugApp) {
                            Log.d("Jalra", "onSkuDetailsResponse; list = "+list);
                        }
                        // The list is replaced only on an OK response with data. Until then
                        // onBuyFeature reports that billing is not connected.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                            skuDetailsList = list;
                        }
                    }
                });
    }

    private void acknowledgePurchase(BillingResult billingResult, List<Purchase> list) {
        // A null client means onDestroy has ended the connection. The result is parked and a new
        // client is built, and setup replays it.
        if(billingClient == null) {
            acknowledgeBillingResult = billingResult;
            acknowledgeList = list;
            connectToGooglePlayBilling();
        }
        else {
            if (mDebugApp) {
                Log.d("Jalra", "acknowledgePurchase; responseCode = " + billingResult.getResponseCode()+";list = "+list);
            }
            // Only PURCHASED items are handled. An unacknowledged one is acknowledged first and
            // unlocked with bAlert true; one already acknowledged unlocks silently.
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                    if (mDebugApp) {
                                        Log.d("Jalra", "onAcknowledgePurchaseResponse billingResult = " + billingResult.getDebugMessage());
                                    }
                                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                        updatePurchaseResult(purchase, true);
                                    } else {
                                        Toast.makeText(mContext, "onAcknowledgePurchaseResponse Error: " + billingResult.getDebugMessage() + "(" + billingResult.getResponseCode() + ")", Toast.LENGTH_SHORT).show();
                                        Log.e("Jalra", "onAcknowledgePurchaseResponse Error: " + billingResult.getDebugMessage() + "(" + billingResult.getResponseCode() + ")");
                                    }
                                }
                            });
                        } else {
                            updatePurchaseResult(purchase, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Safe to call before billing is ready: with no client it does nothing. The response goes
     * through acknowledgePurchase, so restored purchases unlock their features.
     */
    public void queryPurchases() {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (mDebugApp) {
                        Log.d("Jalra", "onQueryPurchasesResponse");
                    }
                    acknowledgePurchase(billingResult, list);
                }
            });
        }
    }

    /**
     * bAlert is true only right after this app acknowledged the purchase. Only then does it change
     * visible choices such as hiding ads or switching morsing on, and thank the user.
     */
    private void updatePurchaseResult(Purchase purchase, boolean bAlert) {
        if (mDebugApp) {
            Log.d("Jalra", "updatePurchaseResult; bAlert = " + bAlert + "; purchase = " + purchase);
        }


        // The SKU checks form an else-if chain, so a purchase carrying several product ids unlocks
        // only the first match in the order noads, playlist, beateditor, morsing.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
            ArrayList<String> skus = purchase.getSkus();
            if ( skus.size() == 0 ) {
                Log.d("Jalra", "purchase.getSkus returned 0 skus");
                return;
            }
            if (skus.contains("noads")) {
                bNoAdsFeature = true;
                // A fresh no-ads purchase also turns the ad switch off and hides the banner. A
                // restored one only sets the flag and leaves the user's current ad choice as it
                // is.
                if (bAlert) {
                    bShowAds = false;
                    if (showAdsMenu != null) {
                        showAdsMenu.setChecked(bShowAds);
                    }
                    adContainerView.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), getString(R.string.thankYouNoads), Toast.LENGTH_SHORT).show();
                }
            } else if (skus.contains("playlist")) {
                bPlayListFeature = true;
                if (mDebugApp) {
                    Log.d("Jalra", "updatePurchaseResult - User has PlayList Feature");
                }
                if (bAlert) {
                    Toast.makeText(getBaseContext(), getString(R.string.thankYouPlaylist), Toast.LENGTH_SHORT).show();
                }
            } else if (skus.contains("beateditor")) {
                bBeatEditorFeature = true;
                if (mDebugApp) {
                    Log.d("Jalra", "updatePurchaseResult - User has BeatEditor Feature");
                }
                if (bAlert) {
                    Toast.makeText(getBaseContext(), getString(R.string.thankYouBeatEditor), Toast.LENGTH_SHORT).show();
                }
            } else if (skus.contains("morsing")) {
                bMorsingFeature = true;
                if (mDebugApp) {
                    Log.d("Jalra", "updatePurchaseResult - User has Morsing Feature");
                }
                // A fresh morsing purchase also enables the voice and its icon. Running playback
                // is not restarted, so the change is heard at the next start or update.
                if (bAlert) {
                    bEnableMorsing = true;
                    imageMorsing.setImageResource(R.drawable.morsing);
                    Toast.makeText(getBaseContext(), getString(R.string.thankYouMorsing), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.e("Jalra", "updatePurchaseResult - purchase state is not PURCHASED");
        }
    }

    /**
     * Starts the store purchase sheet for one product id. The result comes back through the
     * client's purchase listener, not through this method.
     */
    private void onBuyFeature(String sku) {
        // launch the purchase UI
        if (mDebugApp) {
            Log.d("Jalra", "Launching purchase flow for " + sku + " Product.");
        }
        // Both the client and the product details must be ready. Otherwise the user gets a toast
        // and no purchase flow starts.
        if ( skuDetailsList == null || billingClient == null) {
            Log.e("Jalra", "skuDetailsList is NULL");
            Toast.makeText(MainActivity.this,"Not yet connected to google play billing service!",Toast.LENGTH_SHORT).show();
            return;
        }

        SkuDetails itemInfo = null;
        // Finds the details whose id equals sku. An id missing from the query result only logs an
        // error.
        for ( SkuDetails skuDetails : skuDetailsList) {
            if (sku.equals(skuDetails.getSku())) {
                itemInfo = skuDetails;
                break;
            }
        }
        if ( itemInfo != null) {
            if (mDebugApp) {
                Log.d("Jalra", "itemInfo = " + itemInfo);
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(itemInfo)
                    .build();
            // The returned result is not examined; the purchase outcome arrives in
            // onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            Log.e("Jalra", "skuDetails not found");
        }
    }

    /**
     * The checked row is the index of the first entry not below iTempo, so the entries must be in
     * ascending order. For example, speeds 60, 80, 100 with tempo 90 check index 2; a tempo above
     * every entry gives an index equal to the array length.
     */
    private void selectItemOnSpeedList(boolean shouldSmoothScroll) {
        int selectItem = 0;
        for (int i = 0; i < speedArray.length; i++) {
            int t = Integer.parseInt(speedArray[i]);
            if (t < iTempo) {
                selectItem++;
            } else {
                break;
            }
        }
        speedList.setItemChecked(selectItem,true);
        if ( shouldSmoothScroll) {
            speedList.setSelection(selectItem);
        }
    }

    /**
     * A good account goes on to Firebase sign-in. An ApiException re-enables the editor's publish
     * button, which the upload had disabled, and closes the progress dialog.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            firebaseAuthWithGoogle(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("Jalra", "signInResult:failed code=" + e.getStatusCode());
            if ( beatEditorLayout != null ) {
                ((ImageButton) beatEditorLayout.findViewById(R.id.publish)).setEnabled(true);
            }
            hideProgressDialog();
            alert("Failed to Sign In to google " + e.getStatusCode());
        }
    }

    /**
     * Returns the bank's own array for iEditStyle in the current count, not a copy, so callers
     * that write to it change the stored style.
     */
    public boolean[][] getSequence() {
        return countObjects[iCount].STYLE_BANK.get(iEditStyle);
    }

    public void setStyleList() {
        int styleCount = countObjects[iCount].STYLE_BANK.size();
        if (mDebugApp) {
            Log.d("Jalra", "setStyleList - styleCount = " + styleCount);
        }

        // Clamps a style index that the new count does not have; for example, a count with 5
        // styles and iStyle 7 becomes 0.
        if ( iStyle >= styleCount ) {
            iStyle = 0;
        }

        // The visible list is refilled from the count's names rather than replaced, because
        // styleListAdapter holds this same list object.
        styleListOpt.clear();
        styleListOpt.addAll(countObjects[iCount].styleListOpt);
        if (mDebugApp) {
            Log.d("Jalra", "setStyleList - styleListOpt.size() = " + styleListOpt);
        }
        styleListAdapter.notifyDataSetChanged();
        styleList.setItemChecked(iStyle, true);
        styleList.setSelection(iStyle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every setting, flag and the playlist is written on each pause with apply, so the values
        // survive the process being killed afterwards.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("TEMPO", iTempo);
        editor.putInt("COUNT", iCount);
        editor.putInt("STYLE", iStyle);
        editor.putInt("PITCH", iPitch);
        editor.putFloat("TamburaVolume", tamburaVolume);
        editor.putInt("FineTune", fineTune);
        editor.putInt("FineTuneM", fineTuneM);
        editor.putFloat("HarmoniumVolume", harmoniumVolume);
        editor.putFloat("MridangamVolume", mridangamVolume);
        editor.putFloat("MorsingVolume", morsingVolume);
        editor.putFloat("JalraVolume", jalraVolume);
        editor.putBoolean("StopOnAudioFocusLost", bStopOnAudioFocusLost);
        editor.putBoolean("KeepScreenOn", bKeepScreenOn);
        editor.putBoolean("EnableHarmonium", bEnableHarmonium);
        editor.putBoolean("HidePlayList", bHidePlaylist);
        editor.putBoolean("AcceptedStylePublishingTerms", bAcceptedPublishingTerms);
        editor.putBoolean("AcceptedStyleDownloadingTerms", bAcceptedDownloadingTerms);
        editor.putBoolean("askNotificationPermission", askNotificationPermission);
        if ( gmail != null ) {
            editor.putString("gmail", gmail);
        }
        // Joins the entries with a comma after each one; for example "a", "b" become "a,b,", which
        // onCreate splits back into two entries.
        StringBuilder builder = new StringBuilder();
        for (String s : playListOpt) {
            builder.append(s);
            builder.append(',');
        }
        editor.putString("PLAYLIST", builder.toString());
        editor.putBoolean("MRIDANGAM", bMridangam);
        editor.putBoolean("JALRA", bJalra);
        editor.putBoolean("TAMBURAMA", bTamburama);
        editor.putBoolean("NOADS_FEATURE", bNoAdsFeature);
        editor.putBoolean("ShowAds", bShowAds);
        editor.putBoolean("MORSING_FEATURE", bMorsingFeature);
        editor.putBoolean("ENABLE_MORSING", bEnableMorsing);
        editor.putBoolean("PLAYLIST_FEATURE", bPlayListFeature);
        editor.putBoolean("BEATEDITOR_FEATURE", bBeatEditorFeature);
        editor.putBoolean("RECORD_PLAYLIST", bRecordPlayList);
        editor.putBoolean("LOOP_PLAYLIST", bLoopPlayList);
        editor.apply();

        if ( adView != null ) {
            adView.pause();
        }
        // The service drops its reference to this activity while it is paused; onServiceConnected
        // gives it back on the next bind.
        if ( mService != null ) {
            mService.setMainActivity(null);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press inside the window quits: it stops the service through startIntent and
        // then leaves. An earlier press only arms the window, shows a hint and may show the review
        // prompt.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            stopService(startIntent);
            super.onBackPressed();
        } else {
            launchReviewFlow();
            Toast.makeText(mContext, getString(R.string.pressBackAgain), Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    /**
     * Called on start and on the first Back press. Because of the check below, the review sheet
     * never interrupts playback.
     */
    private void launchReviewFlow() {
        // Only show the In App Review dialog while nothing is playing.
        if ( reviewInfo != null && !bMridangamPlaying && !bTamburaPlaying) {
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> {});
        }
    }


    /**
     * Sends the current mridangam, jalra and morsing settings without starting or stopping
     * anything. It runs on a new thread, so it reads the volatile fields as they are when that
     * thread starts.
     */
    public void updateMridangamData() {
        new Thread(() -> {
            if (mDebugApp) {
                Log.d("Jalra", "ActivityUpdateMData - Called");
            }
            Intent updateMIntent = new Intent("com.velvalia.jalra.notificationIntentUpdateM");
            updateMIntent.putExtra("COUNT", iCount);
            updateMIntent.putExtra("PITCH", iPitch);
            updateMIntent.putExtra("STYLE", iStyle);
            updateMIntent.putExtra("MRIDANGAM", bMridangam);
            updateMIntent.putExtra("JALRA", bJalra);
            updateMIntent.putExtra("ENABLE_MORSING", bEnableMorsing);
            updateMIntent.putExtra("SPEED", iTempo);
            updateMIntent.putExtra("MridangamVolume", mridangamVolume);
            updateMIntent.putExtra("MorsingVolume", morsingVolume);
            updateMIntent.putExtra("JalraVolume", jalraVolume);
            updateMIntent.putExtra("FineTune", fineTune);
            updateMIntent.putExtra("FineTuneM", fineTuneM);
            if (mDebugApp) {
                Log.d("Jalra", "Act.updateMridnagamData - Sending updateMIntent");
            }
            // setPackage keeps this broadcast inside the app's own package; the start, stop and
            // save broadcasts in this class do the same.
            updateMIntent.setPackage("com.velvalia.jalra");
            sendBroadcast(updateMIntent);
        }).start();
    }

    private void changeStyle(int editStyleBank) {
        // While recording outside a playlist, switching to a normal style first stores the style
        // that was playing with its shown repeat count and resets that label to "1". Fill-ins and
        // endings are stored as well, but the ending (Integer.MAX_VALUE) is not.
        if ( bRecordPlayList && !bPlayingPlayList && bMridangamPlaying) {
            if ( editStyleBank != Integer.MAX_VALUE ) {
                int iRepeatCount = 1;
                try {
                    iRepeatCount = Integer.parseInt(((TextView) findViewById(R.id.showRepeatCount)).getText().toString());
                } catch (NumberFormatException ignore) {
                }
                if ( iStyle < styleListOpt.size()) {
                    addToPlayList(iRepeatCount, iCount, iTempo, styleListOpt.get(iStyle));
                    ((TextView) findViewById(R.id.showRepeatCount)).setText("1");
                }
            }
        }
        // iStyle can briefly be Integer.MAX_VALUE, for the ending, or a fill index. The STOP and
        // RESET handlers restore it from iEndStyle and iFillingStyle.
        iStyle = editStyleBank;
        // While playing, clearing the flag and setting bChangingStyle makes onClick_PlayButton
        // send a start with the new style instead of a stop.
        if (bMridangamPlaying) {
            bMridangamPlaying = false;
            bChangingStyle = true;
        }
        if ( bChangingStyle) {
            onClick_PlayButton(playButton);
        } else {
            // Update mridangam data in case some other variable was updated
            updateMridangamData();
        }
    }

    public void onClick_FillInButton(View view) {
        if (bPlayingPlayList) {
            Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
            return;
        }
        // A fill-in needs playback, a count index below 6 and no fill already pending. It saves
        // the current style and switches to getFillingStyle's index; RESET switches back.
        if ( iCount < 6 && bMridangamPlaying) {
            if (iFillingStyle == -1) {
                iFillingStyle = iStyle;
                int iNewFillingStyle = getFillingStyle();
                changeStyle(iNewFillingStyle);
                ((ImageButton) view).setImageResource(R.drawable.ic_atob_button);
            }
        }
        // Count index 6 has no fill-in, so a toast explains it. Other cases of the check above
        // fail silently.
        if (iCount == 6) {
            Toast.makeText(mContext, getString(R.string.notApplicable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works only while playing and once per ending. A pending fill-in is folded in, so the ending
     * returns to the style that played before the fill.
     */
    public void onClick_EndButton(View view) {
        if (bMridangamPlaying) {
            if (iEndStyle == -1) {
                iEndStyle = iStyle;
                // If a fill-in is active, end from the style that was playing before it
                if ( iFillingStyle != -1 ) {
                    iEndStyle = iFillingStyle;
                    iFillingStyle = -1;
                    ((ImageButton)findViewById(R.id.fillInButton)).setImageResource(R.drawable.ic_fill_button);
                }
                // Integer.MAX_VALUE selects the ending
                changeStyle(Integer.MAX_VALUE);
                ((ImageButton) view).setImageResource(R.drawable.ic_ending_button);
            }
        }
    }

    /**
     * If the editor's style isn't the current one and nothing plays, it is selected first, so the
     * editor's play button always plays the grid being edited.
     */
    public void onClick_BeatEditorPlayButton(View view) {
        if (!bMridangamPlaying &&  iEditStyle != iStyle) {
            styleList.setItemChecked(iEditStyle, true);
            changeStyle(iEditStyle);
        }
        onClick_PlayButton(playButton);
    }

    public void onClick_PlayButton(View view) {
        // Refuses to start when mridangam, jalra and morsing are all off, but still lets a stop
        // through while playing.
        if (!bMridangam && !bJalra & !bEnableMorsing && !bMridangamPlaying ) {
            Toast.makeText(mContext, getString(R.string.bothJalraMridangamOff), Toast.LENGTH_SHORT).show();
            return;
        }
        // The broadcast is built on a new thread. The branch reads bMridangamPlaying as it is when
        // that thread runs, which is how cleared-flag restarts become starts.
        new Thread(() -> {
            if(!bMridangamPlaying) {
                Intent startMIntent = new Intent("com.velvalia.jalra.notificationIntentStartM");
                startMIntent.putExtra("COUNT", iCount);
                startMIntent.putExtra("PITCH", iPitch);
                startMIntent.putExtra("STYLE", iStyle);
                startMIntent.putExtra("MRIDANGAM", bMridangam);
                startMIntent.putExtra("JALRA", bJalra);
                startMIntent.putExtra("ENABLE_MORSING", bEnableMorsing);
                startMIntent.putExtra("SPEED", iTempo);
                startMIntent.putExtra("MridangamVolume", mridangamVolume);
                startMIntent.putExtra("MorsingVolume", morsingVolume);
                startMIntent.putExtra("JalraVolume", jalraVolume);
                startMIntent.putExtra("FineTune", fineTune);
                startMIntent.putExtra("FineTuneM", fineTuneM);
                if (mDebugApp) {
                    Log.d("Jalra", "onClick_PlayButton - Sending startMIntent");
                }
                startMIntent.setPackage("com.velvalia.jalra");
                sendBroadcast(startMIntent);
            } else {
                // No stop is sent while a restart is pending, so a second press during a restart
                // does not stop the service.
                if ( !bChangingStyle) {
                    Intent stopMIntent = new Intent("com.velvalia.jalra.notificationIntentStopM");
                    if (mDebugApp) {
                        Log.d("Jalra", "onClick_PlayButton - Sending stopMIntent");
                    }
                    stopMIntent.setPackage("com.velvalia.jalra");
                    sendBroadcast(stopMIntent);
                }
            }
        }).start();
    }

    /**
     * Needs the playlist feature, a non-empty list and no manual playback. The start broadcast
     * carries the whole list and the selected row, and the service takes count, style and tempo
     * from each entry.
     */
    public void onClick_StartPlayList(View view) {
        if ( !bPlayListFeature) {
            onBuyFeature("playlist");
            return;
        }
        if (playListOpt.size() < 1 ) {
            Toast.makeText(mContext, getString(R.string.emptyPlaylist), Toast.LENGTH_SHORT).show();
            return;
        }
        // Manual playback must be stopped before a playlist starts; while a playlist plays, this
        // button becomes a stop.
        if ( bMridangamPlaying && !bPlayingPlayList ) {
            Toast.makeText(mContext, getString(R.string.alreadyPlaying), Toast.LENGTH_SHORT).show();
            return;
        }
        if ( !bPlayingPlayList ) {
            // The style list stays disabled until the STOP broadcast ends the playlist, so a tap
            // cannot change styles during it.
            bPlayingPlayList = true;
            styleList.setEnabled(false);
            Intent startListMIntent = new Intent("com.velvalia.jalra.notificationIntentStartM");
            startListMIntent.putExtra("PLAYLIST", playListOpt.toArray(new String[playListOpt.size()]));
            startListMIntent.putExtra("START_AT", iPlayListSelectedIndex);
            startListMIntent.putExtra("LOOP_PLAYLIST", bLoopPlayList);
            startListMIntent.putExtra("PITCH", iPitch);
            startListMIntent.putExtra("MRIDANGAM", bMridangam);
            startListMIntent.putExtra("JALRA", bJalra);
            startListMIntent.putExtra("ENABLE_MORSING", bEnableMorsing);
            startListMIntent.putExtra("MridangamVolume", mridangamVolume);
            startListMIntent.putExtra("MorsingVolume", morsingVolume);
            startListMIntent.putExtra("JalraVolume", jalraVolume);
            startListMIntent.putExtra("FineTune", fineTune);
            startListMIntent.putExtra("FineTuneM", fineTuneM);
            startListMIntent.setPackage("com.velvalia.jalra");
            sendBroadcast(startListMIntent);
        } else {
            // A second press while the playlist plays goes to onClick_PlayButton, which sends a
            // stop because bMridangamPlaying is set.
            onClick_PlayButton(playButton);
        }
    }

    /**
     * Starts or stops the tambura by broadcast, according to bTamburaPlaying. The icon changes
     * only when the service confirms with START or STOP.
     */
    public void onClick_TamburaButton(View view) {
        new Thread(() -> {
            if (!bTamburaPlaying) {
                if (mDebugApp) {
                    Log.d("Jalra", "tamburaClick - Send Start");
                }
                Intent startTIntent = new Intent("com.velvalia.jalra.notificationIntentStartT");
                startTIntent.putExtra("PITCH", iPitch);
                startTIntent.putExtra("TAMBURAMA", bTamburama);
                startTIntent.putExtra("TamburaVolume", tamburaVolume);
                startTIntent.putExtra("FineTune", fineTune);
                startTIntent.putExtra("FineTuneM", fineTuneM);
                if (mDebugApp) {
                    Log.d("Jalra", "onClick_TamburaButton - Sending startTIntent");
                }
                startTIntent.setPackage("com.velvalia.jalra");
                sendBroadcast(startTIntent);
            } else {
                if (mDebugApp) {
                    Log.d("Jalra", "tamburaClick - Send stop");
                }
                Intent stopTIntent = new Intent("com.velvalia.jalra.notificationIntentStopT");
                // FROM_ACTIVITY marks the stop as coming from this screen.
                stopTIntent.putExtra("FROM_ACTIVITY", true);
                if (mDebugApp) {
                    Log.d("Jalra", "onClick_TamburaButton - Sending stopTIntent");
                }
                stopTIntent.setPackage("com.velvalia.jalra");
                sendBroadcast(stopTIntent);
            }
        }).start();
    }

    /**
     * Shows the beat number from a beatReset broadcast.
     */
    private void updateShowCount(int i) {
        showCount.setText(String.format(Locale.getDefault(), "%d", i));
    }

    private void updateShowCount() {
        // On the first repeat both repeat labels are cleared, so the label of the mode not in use
        // loses any stale number. The label of the mode in use is then set below.
        if ( iRepeatCount == 1) {
            ((TextView)findViewById(R.id.showPlayListRepeatCount)).setText("");
            ((TextView)findViewById(R.id.showRepeatCount)).setText("");
        }
        if ( bPlayingPlayList ) {
            ((TextView)findViewById(R.id.showPlayListRepeatCount)).setText(String.format(Locale.getDefault(), "%d", iRepeatCount));
        } else {
            ((TextView)findViewById(R.id.showRepeatCount)).setText(String.format(Locale.getDefault(), "%d", iRepeatCount));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Start the service if it is not already running.
        if(!isMyServiceRunning()) {
            // startIntent is rebuilt with the current settings, because onBackPressed stops the
            // service through this same intent.
            startIntent = new Intent(mContext, MediaPlayerService.class);
            // pass some data to the service like beat etc.
            startIntent.putExtra("COUNT",iCount);
            startIntent.putExtra("PITCH",iPitch);
            startIntent.putExtra("STYLE",iStyle);
            startIntent.putExtra("MRIDANGAM",bMridangam);
            startIntent.putExtra("JALRA",bJalra);
            startIntent.putExtra("ENABLE_MORSING",bEnableMorsing);
            startIntent.putExtra("SPEED",iTempo);
            startIntent.putExtra("TAMBURAMA",bTamburama);
            startIntent.putExtra("TamburaVolume",tamburaVolume);
            startIntent.putExtra("FineTune",fineTune);
            startIntent.putExtra("FineTuneM",fineTuneM);
            startIntent.putExtra("HarmoniumVolume",harmoniumVolume);
            startIntent.putExtra("MridangamVolume",mridangamVolume);
            startIntent.putExtra("MorsingVolume",morsingVolume);
            startIntent.putExtra("JalraVolume",jalraVolume);
            startIntent.putExtra("EnableHarmonium",bEnableHarmonium);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }
        }
        // Binds each time the activity starts; onStop unbinds, and onServiceConnected copies the
        // service's state back in.
        Intent bindIntent = new Intent(mContext, MediaPlayerService.class);
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);

        // The start/stop and quit receivers are registered not-exported, so only broadcasts from
        // this app reach them.
        if(!bStopStartBroadCastIsRegistered) {
            ContextCompat.registerReceiver(mContext,stopNotificationReceiver, new IntentFilter("com.velvalia.jalra.notifyStartStop"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(mContext,quitNotificationReceiver, new IntentFilter("com.velvalia.jalra.quit"), ContextCompat.RECEIVER_NOT_EXPORTED);
            bStopStartBroadCastIsRegistered = true;
        }
        // beatReset goes through LocalBroadcastManager and not the system, so it is registered and
        // unregistered apart from the two receivers above.
        LocalBroadcastManager.getInstance(mContext).
                registerReceiver(beatResetReceiver, new IntentFilter("com.velvalia.jalra.beatReset"));

        // The auth listener is active only between onStart and onStop.
        mAuth.addAuthStateListener(mAuthListener);
        launchReviewFlow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding and unregistering mirror onStart, so nothing holds this activity while it is
        // stopped.
        if(bBound) {
            // Unbind from the service.
            unbindService(mConnection);
            bBound = false;
        }
        if(bStopStartBroadCastIsRegistered) {
            unregisterReceiver(stopNotificationReceiver);
            unregisterReceiver(quitNotificationReceiver);
            bStopStartBroadCastIsRegistered = false;
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(beatResetReceiver);

        // The sample player is released here, and onClick_playSample builds a new one on next use.
        if(sampleAudioTrack != null) {
            sampleAudioTrack.release();
            sampleAudioTrack = null;
        }

        if (null != mAuth && null != mAuthListener) mAuth.removeAuthStateListener(mAuthListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu,menu);

        pitchMenu = menu.findItem(R.id.pitch);
        countMenu = menu.findItem(R.id.count);
        speedMenu = menu.findItem(R.id.speed);

        // Menu titles show the current pitch, count and tempo. setPitchUpdate, setCountUpdate and
        // setSpeedUpdate keep them current through the saved MenuItem fields.
        pitchMenu.setTitle(pitchArray[iPitch]);
        countMenu.setTitle(countArray[iCount]);
        speedMenu.setTitle(String.format(Locale.getDefault(), "%d", iTempo));

        menu.findItem(R.id.audioFocus).setChecked(bStopOnAudioFocusLost);
        menu.findItem(R.id.keepScreenOn).setChecked(bKeepScreenOn);
        menu.findItem(R.id.enableHarmonium).setChecked(bEnableHarmonium);
        showAdsMenu = menu.findItem(R.id.buyNoAds);
        showAdsMenu.setChecked(bShowAds);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedItem = item.getItemId();
        // The audio-focus switch is sent straight to the service when it is bound, and
        // onServiceConnected sends it again on every bind.
        if(selectedItem == R.id.audioFocus) {
            bStopOnAudioFocusLost = !bStopOnAudioFocusLost;
            item.setChecked(bStopOnAudioFocusLost);
            if(mService != null) mService.setAudioFocus(bStopOnAudioFocusLost);
        } else if(selectedItem == R.id.pitch && !bPlayingPlayList) {
            // The pitch, count and speed dialogs open only when no playlist is playing; otherwise
            // the item does nothing.
            LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = li.inflate(R.layout.pitch, parent, false);

            AlertDialog ad = new AlertDialog.Builder(mContext)
                    .setView(dialogView)
                    .setCancelable(true)
                    .setTitle(R.string.pitchTitle)
                    .setNegativeButton(R.string.close, null )
                    .setPositiveButton(R.string.set, (dialog, id) -> {
                    })
                    .setOnDismissListener(dialog -> {
                    })
                    .create();
            ListView pitchListView = dialogView.findViewById(R.id.pitchList);

            ArrayAdapter<String> av = new ArrayAdapter<>(mContext,R.layout.simple_list_item_single_choice,pitchArray);
            pitchListView.setAdapter(av);

            pitchListView.setItemChecked(iPitch,true);
            pitchListView.setSelection(iPitch);
            // A tap in the dialog applies the pitch at once and scrolls the main list to match;
            // the Set button does nothing more.
            pitchListView.setOnItemClickListener((parent, view, position, id) -> {
                pitchList.setSelection(position);
                setPitchUpdate(position);
            });
            ad.show();
        } else if(selectedItem == R.id.count && !bPlayingPlayList) {
            LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = li.inflate(R.layout.count, parent, false);

            AlertDialog ad = new AlertDialog.Builder(mContext)
                    .setView(dialogView)
                    .setCancelable(true)
                    .setTitle(R.string.countTitle)
                    .setNegativeButton(R.string.close, null )
                    .setPositiveButton(R.string.set, (dialog, id) -> {
                        dialog.dismiss();
                    })
                    .create();
            ListView countListView = dialogView.findViewById(R.id.countList);

            // A fresh copy of the same count strings backs this dialog's list.
            String[] countArrayOrg = this.getResources().getStringArray(R.array.counts);
            ArrayAdapter<String> av = new ArrayAdapter<>(mContext,R.layout.simple_list_item_single_choice,countArrayOrg);
            countListView.setAdapter(av);

            countListView.setItemChecked(iCount,true);
            countListView.setSelection(iCount);
            // A tap applies the count through setCountUpdate at once.
            countListView.setOnItemClickListener((parent, view, position, id) -> {
                countList.setSelection(position);
                setCountUpdate(position);
            });
            ad.show();
        } else if(selectedItem == R.id.audioMix) {
            onClick_audioMix(findViewById(R.id.audioMix));
        } else if(selectedItem == R.id.speed && !bPlayingPlayList) {
            LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Stored in tempoLayout because onClick_speedButton, the layout's plus, minus, tap and
            // double/halve buttons, edits this dialog's text field.
            tempoLayout = li.inflate(R.layout.tempo, parent, false);

            EditText speedText = tempoLayout.findViewById(R.id.speedText);
            speedText.setText(item.getTitle());

            speedText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Checks while typing: text that isn't a number, or a tempo outside 30 to 500,
                    // marks the field with an error. Nothing is applied until Set.
                    String temposs = speedText.getText().toString();
                    if (!"".equals(temposs)) {
                        int tempo = 0;
                        try {
                            tempo = Integer.parseInt(temposs);
                        } catch (NumberFormatException ignored) {
                            speedText.setError("Give Tempo between 30 to 500");
                        }

                        if (tempo <30 || tempo > 500) {
                            speedText.setError("Give Tempo between 30 to 500");
                        }
                    }
                }
            });
            ListView speedList = tempoLayout.findViewById(R.id.speedList);
            String[] speedArray = this.getResources().getStringArray(R.array.speeds);
            int iIndex = 0;
            String titleStr = item.getTitle().toString();
            // Scrolls the preset list to the entry equal to the current title, or to the top when
            // the tempo isn't a preset.
            for(int i=0;i<speedArray.length;++i){
                if(speedArray[i].equals(titleStr)){
                    iIndex = i;
                    break;
                }
            }
            speedList.setSelection(iIndex);
            speedList.requestFocus();
            AlertDialog ad = new AlertDialog.Builder(mContext)
                    .setView(tempoLayout)
                    .setCancelable(true)
                    .setTitle(R.string.bpmTitle)
                    .setNegativeButton(R.string.close, null )
                    .setPositiveButton(R.string.set, (dialog, id) -> {
                        // Set applies typed tempos from 30 to 500 inclusive; anything else,
                        // including empty or non-numeric text, only shows a toast.
                        String temposs = speedText.getText().toString();
                        if (!"".equals(temposs)) {
                            int tempo = 0;
                            try {
                                tempo = Integer.parseInt(temposs);
                            } catch (NumberFormatException ignored) {
                            }
                            if (tempo >= 30 && tempo <= 500) {
                                setSpeedUpdate(tempo);
                                selectItemOnSpeedList(true);
                            } else
                                Toast.makeText(mContext, "Tempo must be between 30 to 500", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(mContext, "Tempo must be between 30 to 500", Toast.LENGTH_SHORT).show();
                    })
                    .create();
            // Picking a preset applies it and closes the dialog without Set.
            speedList.setOnItemClickListener((parent, view, position, id) -> {
                setSpeedUpdate(Integer.parseInt((String)speedList.getItemAtPosition(position)));
                selectItemOnSpeedList(true);
                ad.dismiss();
            });
            ad.show();
        } else if(selectedItem == R.id.buyNoAds) {
            if (mDebugApp) Log.d("Jalra", "bNoAdsFeature = "+bNoAdsFeature+"; bShowAds = "+bShowAds);
            // Before the no-ads purchase this item starts buying it. Afterwards it just toggles
            // the banner's visibility.
            if (!bNoAdsFeature) {
                onBuyFeature("noads");
            } else {
                bShowAds = !bShowAds;
                item.setChecked(bShowAds);
                adContainerView.setVisibility(bShowAds?View.VISIBLE:View.GONE);
            }
        } else if(selectedItem == R.id.help) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://jalra-help.example/"));
            startActivity(intent);
        } else if(selectedItem == R.id.keepScreenOn) {
            // Changes the window flag at once; onCreate applies the saved value on the next
            // launch.
            bKeepScreenOn = !bKeepScreenOn;
            item.setChecked(bKeepScreenOn);
            if(bKeepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if(selectedItem == R.id.enableHarmonium) {
            // Goes straight to the bound service; the start intent carries it when the service is
            // started.
            bEnableHarmonium = !bEnableHarmonium;
            item.setChecked(bEnableHarmonium);
            if (mService != null) mService.enableHarmonium(bEnableHarmonium);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any tempo change while playing restarts with the new tempo through the bChangingStyle path;
     * when idle the service just gets updated settings.
     */
    private void setSpeedUpdate(int speed){
        iTempo = speed;
        if(speedMenu != null) speedMenu.setTitle(String.format("%d", iTempo));

        if (bMridangamPlaying) {
            bMridangamPlaying = false; bChangingStyle = true;
        }
        if (bChangingStyle) onClick_PlayButton(playButton);
        else updateMridangamData();
    }
    /**
     * Reloads the styles for the new count before anything else, since iStyle may be clamped.
     * While playing it stops and lets the STOP broadcast start again, rather than restarting in
     * place.
     */
    private void setCountUpdate(int count){
        iCount = count;
        if(countMenu != null) countMenu.setTitle(countArray[iCount]);
        countList.setItemChecked(iCount,true);

        setStyleList();

        if (bMridangamPlaying) {
            bWaitforstop = true;
            onClick_PlayButton(playButton);
        }
        else updateMridangamData();
    }
    /**
     * A pitch change affects both instruments, so each playing one is stopped with its wait flag
     * set, and its STOP broadcast starts it again at the new pitch.
     */
    private void setPitchUpdate(int pitch){
        iPitch = pitch;
        if(pitchMenu != null) pitchMenu.setTitle(pitchArray[iPitch]);
        pitchList.setItemChecked(iPitch,true);

        if(bTamburaPlaying){ bWaitforTamburastop = true; onClick_TamburaButton(playTambura);}
        if(bMridangamPlaying) {bWaitforstop = true; onClick_PlayButton(playButton);}
        else updateMridangamData();
    }
    /**
     * Adjusts only the text field of the open tempo dialog. A field that isn't a number starts
     * from iTempo, and every step keeps the result within 30 to 500.
     */
    public void onClick_speedButton(View v) {
        int id = v.getId();
        EditText et = tempoLayout.findViewById(R.id.speedText);
        int tempo;
        try {
            tempo = Integer.parseInt(et.getText().toString());
        } catch (NumberFormatException e){
            tempo = iTempo;
        }
        // Halving is skipped if it would go below 30; for example, 50 stays 50 while 80 becomes
        // 40.
        if(id == R.id.minux) {
            if(tempo / 2 >= 30) tempo = tempo / 2;
        } else if(id == R.id.minus) {
            // A step of 10 that would go below 30 is undone, so 35 stays 35.
            tempo -= 10;
            if(tempo < 30) tempo += 10;
        } else if(id == R.id.tap) {
            // Two taps within TIME_INTERVAL set the tempo from the gap between them. A tap after a
            // longer pause only starts a new measurement.
            if (mTapPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                long tapDiff = (System.currentTimeMillis() - mTapPressed);
                if(tapDiff < 100) tapDiff = 100; // treat taps faster than 100 ms as 100 ms
                mTapPressed =0;
                // 60000 ms divided by the gap gives beats per minute; for example, taps 500 ms
                // apart give 120. The 100 ms floor caps this at 600, which is then clamped to 500.
                tempo = (int)Math.floor(60*1000.0/tapDiff);
                if(tempo < 30) tempo = 30;
                if(tempo >500) tempo = 500;
            } else
                mTapPressed = System.currentTimeMillis();
        } else if(id == R.id.plus) {
            tempo += 10;
            if(tempo > 500) tempo -= 10;
        } else if(id == R.id.plux) {
            // Doubling past 500 is undone, so 300 stays 300 while 200 becomes 400.
            tempo = tempo * 2;
            if(tempo > 500) tempo = tempo / 2;
        }
        et.setText(String.format(Locale.getDefault(), "%d", tempo));
    }
    /**
     * Volume changes apply when the user lets go of a slider. Beat voices restart with new volumes
     * while playing; tambura and harmonium volumes go straight to the service.
     */
    public void onClick_audioMix(View v) {
        if(bPlayingPlayList) { Toast.makeText(mContext,"Not allowed when playlist is playing", Toast.LENGTH_SHORT).show(); return;}
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.audiomix_layout, parent, false);

        SeekBar sbMridangam = dialogView.findViewById(R.id.sbMridangam);
        SeekBar sbJalra = dialogView.findViewById(R.id.sbJalra);
        SeekBar sbTambura = dialogView.findViewById(R.id.sbTambura);
        SeekBar sbMorsing = dialogView.findViewById(R.id.sbMorsing);
        SeekBar sbHarmonium = dialogView.findViewById(R.id.sbHarmonium);
        View ll = dialogView.findViewById(R.id.morsingVolUI);
        // The morsing slider shows only once morsing is bought; the harmonium slider only while
        // MIDI is connected.
        ll.setVisibility(bMorsingFeature? View.VISIBLE : View.GONE);
        ll = dialogView.findViewById(R.id.harmoniumVolUI);
        ll.setVisibility(bMidiConnected? View.VISIBLE : View.GONE);
        AlertDialog ad = new AlertDialog.Builder(mContext)
                .setView(dialogView)
                .setMessage("Adjust Volume")
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .create();
        ad.show();

        // Progress is volume times 100 minus 1, so 0.05 shows as 4 and progress p maps back to (p
        // + 1) / 100.
        sbJalra.setProgress((int)(jalraVolume*100.0f)-1);
        sbJalra.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 gives 0.01, so a voice never reaches exactly zero volume here.
                jalraVolume = (seekBar.getProgress()+1)/ 100.0f;
                if(bMridangamPlaying){ bMridangamPlaying = false; bChangingStyle = true;}
                if (bChangingStyle) onClick_PlayButton(playButton);
                else updateMridangamData();
            }
        });
        sbMridangam.setProgress((int)(mridangamVolume*100.0f)-1);
        sbMridangam.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mridangamVolume = (seekBar.getProgress()+1)/ 100.0f;
                if(bMridangamPlaying){ bMridangamPlaying = false; bChangingStyle = true;}
                if (bChangingStyle) onClick_PlayButton(playButton);
                else updateMridangamData();
            }
        });
        sbMorsing.setProgress((int)(morsingVolume*100.0f)-1);
        sbMorsing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                morsingVolume = (seekBar.getProgress()+1)/ 100.0f;
                if(bMridangamPlaying){ bMridangamPlaying = false; bChangingStyle = true;}
                if (bChangingStyle) onClick_PlayButton(playButton);
                else updateMridangamData();
            }
        });
        sbTambura.setProgress((int)(tamburaVolume*100.0f)-1);
        sbTambura.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The tambura volume is changed in the running service without restarting it;
                // unbound, it only updates the field saved in onPause.
                tamburaVolume = (seekBar.getProgress()+1)/ 100.0f;
                if(mService != null) mService.setTamburaVolume(tamburaVolume);
            }
        });
        sbHarmonium.setProgress((int)(harmoniumVolume*100.0f)-1);
        sbHarmonium.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Like the tambura, the harmonium volume goes straight to the service.
                harmoniumVolume = (seekBar.getProgress()+1)/ 100.0f;
                if(mService != null) mService.setHarmoniumVolume(harmoniumVolume);
            }
        });
    }

    /**
     * Looks for MediaPlayerService among running services. If the lookup throws
     * IllegalStateException the answer is false, so callers start the service.
     */
    private boolean isMyServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (MediaPlayerService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch(IllegalStateException isE){
            isE.printStackTrace();
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection and nulls the client, so a late purchase callback parks its
        // result and reconnects instead of using the closed client.
        if(null != adView) adView.destroy();
        if(billingClient != null){
            billingClient.endConnection();
            billingClient = null;
        }
    }


    /**
     * Toggling jalra is blocked during a playlist. While playing, it either stops when no beat
     * voice remains or restarts with the new mix.
     */
    public void onClick_toggleJalra(View view) {
        if (bPlayingPlayList)
            return;
        ImageView imageView = (ImageView) view;
        if (bJalra) {
            imageView.setImageResource(R.drawable.jalra_off);
            bJalra = false;
        }
        else {
            imageView.setImageResource(R.drawable.jalra);
            bJalra = true;
        }
        // With both mridangam and jalra now off, a stop is sent and the flag cleared by hand, so
        // the code below takes the plain update path.
        if (!bMridangam && !bJalra && bMridangamPlaying) {
            bChangingStyle = false;
            onClick_PlayButton(playButton);
            bMridangamPlaying = false;
        }
        // With mridangam still on, playback restarts so jalra drops in or out.
        if (bMridangamPlaying && bMridangam) {
            bMridangamPlaying = false;
            bChangingStyle = true;
        }
        if (bChangingStyle)
            onClick_PlayButton(playButton);
        else
            updateMridangamData();
    }

    /**
     * Mirrors the jalra toggle: stop when neither voice is left, restart while jalra is still on.
     */
    public void onClick_toggleMridangam(View view) {
        if (bPlayingPlayList)
            return;
        ImageView imageView = (ImageView) view;
        if (bMridangam) {
            imageView.setImageResource(R.drawable.mridangam_off);
            bMridangam = false;
        }
        else {
            imageView.setImageResource(R.drawable.mridangam);
            bMridangam = true;
        }
        if (!bMridangam && !bJalra && bMridangamPlaying) {
            bChangingStyle = false;
            onClick_PlayButton(playButton);
            bMridangamPlaying = false;
        }
        if (bMridangamPlaying && bJalra) {
            bMridangamPlaying = false;
            bChangingStyle = true;
        }
        if (bChangingStyle)
            onClick_PlayButton(playButton);
        else
            updateMridangamData();
    }

    public void onClick_toggleMorsing(View view) {
        if (mDebugApp)
            Log.d("Jalra", "bMorsingFeature = " + (bMorsingFeature?"TRUE":"FALSE"));
        // Unowned morsing starts its purchase flow instead of toggling.
        if (!bMorsingFeature) {
            onBuyFeature("morsing");
            return;
        }
        if (bPlayingPlayList)
            return;
        ImageView imageView = (ImageView) view;
        if (bEnableMorsing) {
            imageView.setImageResource(R.drawable.morsing_off);
            bEnableMorsing = false;
        }
        else {
            imageView.setImageResource(R.drawable.morsing);
            bEnableMorsing = true;
        }
        // Here the stop case looks at mridangam and morsing, and the restart case at mridangam
        // alone.
        if (!bMridangam && !bEnableMorsing && bMridangamPlaying) {
            bChangingStyle = false;
            onClick_PlayButton(playButton);
            bMridangamPlaying = false;
        }
        if (bMridangamPlaying && bMridangam) {
            bMridangamPlaying = false;
            bChangingStyle = true;
        }
        if (bChangingStyle)
            onClick_PlayButton(playButton);
        else
            updateMridangamData();
    }

    /**
     * The Ma switch is a tambura setting, so a playing tambura is stopped with bWaitforTamburastop
     * set and restarted by its STOP broadcast.
     */
    public void onClick_toggleTamburaMa(View view) {
        if (bTamburama) {
            imageTamburaMa.setImageResource(R.drawable.tamburama_off);
            bTamburama = false;
        }
        else {
            imageTamburaMa.setImageResource(R.drawable.tamburama_on);
            bTamburama = true;
        }
        if (bTamburaPlaying) {
            bWaitforTamburastop = true;
            onClick_TamburaButton(playTambura);
        }
    }

    /**
     * Tapping the editor's background hides the soft keyboard that the style name field may have
     * opened.
     */
    public void onClick_BeatDialogContainer(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Builds the beat editor for iEditStyle: a table with a header row and nine instrument rows of
     * on/off cells. Its dismiss listener saves renames and grid changes by broadcasting saveStyles
     * for the count.
     */
    public void editSequence() {
        final ImageButton resetORdelete;
        final ImageButton publish;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        beatEditorLayout = inflater.inflate(R.layout.beat_editor, parent, false);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View container = beatEditorLayout.findViewById(R.id.container);
        container.requestFocus();

        // The three morsing sample buttons show only once morsing is bought.
        beatEditorLayout.findViewById(R.id.mo1SampleUI).setVisibility(bMorsingFeature?View.VISIBLE:View.GONE);
        beatEditorLayout.findViewById(R.id.mo2SampleUI).setVisibility(bMorsingFeature?View.VISIBLE:View.GONE);
        beatEditorLayout.findViewById(R.id.mo3SampleUI).setVisibility(bMorsingFeature?View.VISIBLE:View.GONE);

        TableLayout scrollable_part = beatEditorLayout.findViewById(R.id.scrollable_part);
        // A built-in's grid is its bank's own STYLE array, the one getStaticSequence() hands back,
        // so the editor works on a copy and a reset still finds the built-in grid.
        boolean[][] bCopy = getSequence().clone();
        for (int i = 0; i < bCopy.length; i++) bCopy[i] = bCopy[i].clone();
        countObjects[iCount].STYLE_BANK.set(iEditStyle, bCopy);
        // set bSequence data from the values we might have ...
        final boolean[][] bSequence = getSequence();
        // Nine rows are built whatever the grid's row count; cells for rows the grid lacks start
        // off.
        beatEditorImages = new ImageView[9][];
        // the bSequence array holds one row of steps per instrument; each row is shown as
        // one table row. An embedded loop will be used here.
        for (int iRow = 0; iRow < 9; iRow ++) {
            TableRow row = (TableRow)scrollable_part.getChildAt(iRow+1); //index 0 is beat name row.
            // Rows 6 to 8 are the morsing rows and are hidden without the feature, though their
            // cells are still built.
            if (iRow >= 6 && iRow <=8)
                row.setVisibility(bMorsingFeature?View.VISIBLE:View.GONE);
            beatEditorImages[iRow] = new ImageView[bSequence[0].length];
            for (int i = 0; i < bSequence[0].length; i++) {
                ImageView v = new ImageView(mContext);
                v.setLayoutParams(lp);
                v.setOnClickListener(imageClickListener);
                // The id puts the row in steps of 100000 plus the step, for example row 2 step 5
                // gives 200005, which imageClickListener decodes.
                v.setId((100000*iRow) + i);
                if (mDebugApp)
                    Log.d("Jalra", "bSequence.length = " + bSequence.length + "; iRow = " + iRow + "; i = " + i);
                // The length checks let a grid with fewer rows or shorter rows than row 0 fill the
                // missing cells as off.
                if ((bSequence.length > iRow) && (bSequence[iRow].length > i) && bSequence[iRow][i]) {
                    v.setImageResource(R.drawable.on);
                    v.setTag("true");
                }
                else {
                    v.setImageResource(R.drawable.off);
                    v.setTag("false");
                }
                row.addView(v,lp);
                beatEditorImages[iRow][i] = v;
                // A spacer follows every fourth step, with id step plus 1000000, for example
                // 1000003 after step 3. Each row has its own spacers with the same ids, and
                // removal searches only within one row.
                if ( (i+1)%4 == 0) { // space after every 4 sixteen notes
                    Space space1 = new Space(mContext);
                    space1.setId(i+1000000);
                    space1.setMinimumWidth(8);
                    row.addView(space1, lp);
                }
            }
        }
        // Reset or Delete..
        resetORdelete = beatEditorLayout.findViewById(R.id.resetORDelete);
        publish = beatEditorLayout.findViewById(R.id.publish);
        // A name found among the count's static styles marks a built-in style: its button resets
        // the grid and publishing is hidden. A style not found there can be deleted and published.
        final int staticStylePosition = countObjects[iCount].staticStyles.indexOf(styleListOpt.get(iEditStyle));
        if (mDebugApp)
            Log.d("Jalra", "iEditStyle = " + iEditStyle + "; staticStylePosition = " + staticStylePosition);
        if (staticStylePosition == -1)
            resetORdelete.setImageResource(R.drawable.ic_action_delete);
        else {
            resetORdelete.setImageResource(R.drawable.ic_action_undo);
            publish.setVisibility(View.GONE);
        }
        resetORdelete.setOnClickListener(view -> {
            // Deleting or resetting is refused while playing, so the service never plays a style
            // removed under it.
            if (bMridangamPlaying) {
                Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
                return;
            }
            if (staticStylePosition == -1){
                // Removes the grid, name and time at the same index from the count and the visible
                // name list, keeping all four lists aligned.
                countObjects[iCount].STYLE_BANK.remove(iEditStyle);
                countObjects[iCount].styleListOpt.remove(iEditStyle);
                countObjects[iCount].styleCreationTime.remove(iEditStyle);
                styleListOpt.remove(iEditStyle);
                styleListAdapter.notifyDataSetChanged();
                playListAdapter.notifyDataSetChanged();
                // When the deleted style was the current one, the previous style is selected. If
                // it was the first, iStyle becomes -1 and nothing is selected or played. A current
                // style after the deleted one moves up a place with the lists.
                if (iStyle == iEditStyle) {
                    iStyle --;
                    if (iStyle > -1) {
                        styleList.setItemChecked(iStyle, true);
                        styleList.setSelection(iStyle);
                        changeStyle(iStyle);
                    }
                }
                else if (iStyle > iEditStyle) {
                    iStyle --;
                    styleList.setItemChecked(iStyle, true);
                }
            }
            else {
                // Reset puts back the built-in grid and stamps a new time, so a public copy with
                // the old time counts as different.
                countObjects[iCount].STYLE_BANK.set(iEditStyle, countObjects[iCount].getStaticSequence(iEditStyle));
                countObjects[iCount].styleCreationTime.set(iEditStyle, Calendar.getInstance().getTimeInMillis());
            }
            // trigger the broadcast to due save of Styles.
            if (mDebugApp)
                Log.d("Jalra", "Activity Calling saveStyles for count object hash " + countObjects[iCount]);
            // The save request names the count; whoever receives saveStyles writes that count's
            // bank.
            Intent iService = new Intent("com.velvalia.jalra.saveStyles");
            iService.putExtra("COUNT", iCount);
            iService.setPackage("com.velvalia.jalra");
            sendBroadcast(iService);
            // Clearing iEditStyle before dismissing makes the dismiss listener skip its rename and
            // save, since this button has already saved.
            iEditStyle = -1;
            // to prevent saving this data again
            beatEditorDialog.dismiss();
        });

        final EditText styleName = beatEditorLayout.findViewById(R.id.styleName);
        // The name as it was when the editor opened; renames are compared against it.
        final String strOriginalStyleName = styleListOpt.get(iEditStyle);
        styleName.setText(strOriginalStyleName);
        styleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only user styles can be renamed; the field shows an error for an empty or
                // duplicate name while typing.
                if (staticStylePosition == -1) {
                    String str = styleName.getText().toString().trim();
                    if (!str.equals(strOriginalStyleName) && styleListOpt.contains(str))
                        styleName.setError("Give a Unique name. " + str + " already exists.");
                    if (str.length() < 1) {
                        styleName.setError("Give a Unique name.");
                    }
                }
        }});

        // Kept in a field so START, STOP and onServiceConnected can switch this icon along with
        // the main play button while the editor is open.
        beatEditorPlayButton = beatEditorLayout.findViewById(R.id.beatEditorPlayButton);
        if (bMridangamPlaying)
            beatEditorPlayButton.setImageResource(R.drawable.ic_stop_button);
        else
            beatEditorPlayButton.setImageResource(R.drawable.ic_play_button);

        // Show the dialog.
        beatEditorDialog = new AlertDialog.Builder(mContext)
                .setView(beatEditorLayout)
                .setMessage(R.string.beatEditor)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // just to close the dialog. Due save will happen in the close event.
                })
                .setOnDismissListener(dialog -> {
                    if (mDebugApp)
                        Log.d("Jalra", "editSequence dismissListener. Calling saveStyles on countObjects[" + iCount + "]");
                    // Cleared so later broadcasts stop touching the closed editor's button.
                    beatEditorPlayButton = null;
                    // A rename is applied only for a user style when the trimmed name differs, has
                    // at least two characters and is not already in the list. It then counts as a
                    // change to save.
                    if (iEditStyle != -1 && staticStylePosition == -1) {
                        String str = styleName.getText().toString().trim();
                        if (!strOriginalStyleName.equals(str)) {
                            if (str.length() > 1 && !styleListOpt.contains(str)) {
                                countObjects[iCount].styleListOpt.set(iEditStyle, str);
                                styleListOpt.set(iEditStyle, str);
                                styleListAdapter.notifyDataSetChanged();
                                bChangedEditSequence = true;
                            }
                        }
                    }
                    // Any change stamps a new creation time before saving, and uploads and
                    // downloads compare that time as the style's version.
                    if (iEditStyle != -1 && bChangedEditSequence) {
                        countObjects[iCount].styleCreationTime.set(iEditStyle, Calendar.getInstance().getTimeInMillis());
                        // trigger the broadcast to due save of Styles.
                        if (mDebugApp)
                            Log.d("Jalra", "Activity Calling saveStyles for count object hash " + countObjects[iCount]);
                        Intent iService = new Intent("com.velvalia.jalra.saveStyles");
                        iService.putExtra("COUNT", iCount);
                        iService.setPackage("com.velvalia.jalra");
                        sendBroadcast(iService);
                    }
                    // Reset for the next editor session, whether or not anything was saved.
                    bChangedEditSequence = false;
                })
                .create();
        beatEditorDialog.show();
        // Widens the dialog to the full screen width after show, when its window attributes exist.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(beatEditorDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        beatEditorDialog.getWindow().setAttributes(wmlp);
        ((TextView) beatEditorLayout.findViewById(R.id.header)).setTextSize(12.0f);
        ((TextView) beatEditorLayout.findViewById(R.id.beat1)).setTextSize(12.0f);
        TableRow row = (TableRow) scrollable_part.getChildAt(0);
        // The layout already holds the label for beat 1, so labels start at 2, one per four steps.
        // For example, 16 steps add "2" to "4" with ids 1025001 to 1025003 and spacers 1050001 to
        // 1050003.
        for (int i = 1; i < bSequence[0].length/4; i ++) {
            row.addView(getTextView(1025000+i, String.format("%d",(i+1) )));
            Space space1 = new Space(mContext);
            space1.setId(i+1050000);
            space1.setMinimumWidth(8);
            row.addView(space1);
        }
    }

    public void onClick_addSteps(View view) {
        // One step of change is one cycle of the count, four steps per beat. If the count label is
        // not a number, one beat (four steps) is used.
        int iBeatCount = 1;
        try {
            iBeatCount = Integer.parseInt(countArray[iCount]);
        }
        catch (NumberFormatException e){
        }
        if (mDebugApp)
            Log.d("Jalra", "iBeatCount = " + iBeatCount);
        boolean[][] bOldSequence = getSequence();
        if (mDebugApp)
            Log.d("Jalra", "bOldSequence = " + bOldSequence[0].length);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TableLayout scrollable_part = beatEditorLayout.findViewById(R.id.scrollable_part);
        boolean[][] bSequence = null;
        if (view.getId() == R.id.addSteps) {
            // Add makes a nine-row grid one cycle longer, for example 16 steps plus 16 for a label
            // of "4", and copies the old values so new steps start off.
            bSequence = new boolean[9][bOldSequence[0].length + (iBeatCount * 4)];
            if (mDebugApp)
                Log.d("Jalra", "New bSequence = "+bSequence[0].length);
            for (int i = 0; i < bSequence.length; i++) {
                for (int j = 0; j < bSequence[i].length; j++) {
                    if (i < bOldSequence.length && j < bOldSequence[i].length) {
                        bSequence[i][j] = bOldSequence[i][j];
                    } else {  // set extra added bSequence locations to false for all instruments.
                        bSequence[i][j] = false;
                    }
                }
            }
            ImageView[][] beatEditorImages_New = new ImageView[bSequence.length][];
            TableRow row = (TableRow) scrollable_part.getChildAt(0);
            if (mDebugApp)
                Log.d("Jalra", String.format("bOldSequence[0].length = %d, bSequence[0].length/4 = %d", bOldSequence[0].length, bSequence[0].length / 4));
            // Header labels are added only for the new groups of four; going from 16 to 32 steps
            // adds "5" to "8" with ids 1025004 to 1025007.
            for (int i = bOldSequence[0].length / 4; i < bSequence[0].length / 4; i++) {
                if (mDebugApp)
                    Log.d("Jalra", String.format("Adding Beat %d", i + 1));
                row.addView(getTextView(1025000 + i, String.format("%d", (i + 1))));
                Space space1 = new Space(mContext);
                space1.setId(i + 1050000);
                space1.setMinimumWidth(8);
                row.addView(space1);
            }
            for (int iRow = 0; iRow < bSequence.length; iRow++) {
                row = (TableRow) scrollable_part.getChildAt(iRow + 1); //index 0 is beat name row.
                beatEditorImages_New[iRow] = new ImageView[bSequence[iRow].length];
                if (mDebugApp)
                    Log.d("Jalra", "beatEditorImages[" + iRow + "].length = " + beatEditorImages[iRow].length);
                // Existing cells are reused by copying their references. Only the cells past the
                // editor's row (row 0's old length) are created below.
                System.arraycopy(beatEditorImages[iRow], 0, beatEditorImages_New[iRow], 0, beatEditorImages[iRow].length);
                for (int i = beatEditorImages[iRow].length; i < bSequence[iRow].length; i++) {
                    ImageView v = new ImageView(mContext);
                    v.setLayoutParams(lp);
                    v.setOnClickListener(imageClickListener);
                    // New cells use the same id scheme as editSequence, so imageClickListener and
                    // later removals find them.
                    v.setId((100000 * iRow) + i);
                    if (bSequence[iRow][i]) {
                        v.setImageResource(R.drawable.on);
                        v.setTag("true");
                    } else {
                        v.setImageResource(R.drawable.off);
                        v.setTag("false");
                    }
                    row.addView(v);
                    beatEditorImages_New[iRow][i] = v;
                    if ((i + 1) % 4 == 0) { // space after every 4 sixteen notes
                        Space space1 = new Space(mContext);
                        space1.setId(i + 1000000);
                        space1.setMinimumWidth(8);
                        row.addView(space1, lp);
                    }
                }
            }
            beatEditorImages = beatEditorImages_New;
        }
        else if (view.getId() == R.id.delSteps) {
            if (mDebugApp)
                Log.d("Jalra", "bOldSequence[0].length = " + bOldSequence[0].length + "; iBeatCount*4 = " + iBeatCount * 4);
            // A style must keep at least one cycle, so removing from a grid exactly one cycle long
            // is refused with an alert.
            if (bOldSequence[0].length == (iBeatCount * 4)) {
                if (mDebugApp)
                    Log.d("Jalra", "Removing last 4 beats NOT allowed");
                alert(String.format(Locale.getDefault(), "Atleast one set of %d beats are required in a Style", iBeatCount));
                return;
            }
            if (mDebugApp)
                Log.d("Jalra", "Removing 4 beats.");
            // The shorter grid keeps the first steps of each old row; for example, 32 steps with a
            // cycle of 16 keep steps 0 to 15.
            bSequence = new boolean[9][bOldSequence[0].length - (iBeatCount * 4)];
            if (mDebugApp)
                Log.d("Jalra", "New bSequence = "+bSequence[0].length);
            for (int i = 0; i < bSequence.length && i < bOldSequence.length; i++) {
                System.arraycopy(bOldSequence[i], 0, bSequence[i], 0, Math.min(bOldSequence[i].length, bSequence[i].length));
            }
            ImageView[][] beatEditorImages_New = new ImageView[bSequence.length][];
            TableRow row = (TableRow) scrollable_part.getChildAt(0);
            // Removes the labels and header spacers for the groups that no longer exist, found by
            // the ids editSequence and add gave them.
            for (int i = bSequence[0].length / 4; i < bOldSequence[0].length / 4; i++) {
                row.removeView(row.findViewById(1025000 + i));
                row.removeView(row.findViewById(1050000 + i));
            }
            for (int iRow = 0; iRow < bSequence.length; iRow++) {
                row = (TableRow) scrollable_part.getChildAt(iRow + 1); //index 0 is beat name row.
                beatEditorImages_New[iRow] = new ImageView[bSequence[iRow].length];
                // Keeps references to the surviving cells, then removes each dropped cell and its
                // trailing spacer from its own row by id.
                System.arraycopy(beatEditorImages[iRow], 0, beatEditorImages_New[iRow], 0, beatEditorImages_New[iRow].length);
                for (int i = bSequence[iRow].length; i < beatEditorImages[iRow].length; i++) {
                    row.removeView(row.findViewById((100000 * iRow) + i));
                    if ((i + 1) % 4 == 0) { // space after every 4 sixteen notes
                        row.removeView(row.findViewById(i + 1000000));
                    }
                }
            }
            beatEditorImages = beatEditorImages_New;
        }
        // The resized array replaces the editor's copy in the bank, so later cell clicks, which
        // look the grid up again, write to it.
        countObjects[iCount].STYLE_BANK.set(iEditStyle, bSequence);
        countObjects[iCount].styleCreationTime.set(iEditStyle, Calendar.getInstance().getTimeInMillis());
        // so closing the editor saves the new length
        bChangedEditSequence = true;
        // If the edited style is the one playing, it restarts with the new length; otherwise only
        // settings are refreshed when idle.
        if (iStyle == iEditStyle) {
            if (bMridangamPlaying) {
                bMridangamPlaying = false;
                bChangingStyle = true;
            }
            if (bChangingStyle)
                onClick_PlayButton(playButton);
            else
                updateMridangamData();
        }
    }

    /**
     * Plays one instrument sample in the app itself, not through the service, on a 44100 Hz stereo
     * 16-bit streaming track reused across taps.
     */
    public void onClick_playSample(View view) {
        if (sampleAudioTrack == null)
            sampleAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    44100, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, 44100,
                    AudioTrack.MODE_STREAM);
        else  {
            // Pausing and flushing drops whatever is left of the previous sample, so taps cut each
            // other off instead of queueing.
            sampleAudioTrack.pause();
            sampleAudioTrack.flush();
        }
        sampleAudioTrack.play();
        byte[] buf = null;
        // Sample indexes follow the editor's nine rows: four mridangam, two jalra, then three
        // morsing, all at the current pitch.
        Instrument instruments = Instrument.getInstance(mContext);
        if (view.getId() == R.id.m1Sample)
            buf = instruments.getInstrument(iPitch, 0);
        else if (view.getId() == R.id.m2Sample)
            buf = instruments.getInstrument(iPitch, 1);
        else if (view.getId() == R.id.m3Sample)
            buf = instruments.getInstrument(iPitch, 2);
        else if (view.getId() == R.id.m4Sample)
            buf = instruments.getInstrument(iPitch, 3);
        else if (view.getId() == R.id.j1Sample)
            buf = instruments.getInstrument(iPitch, 4);
        else if (view.getId() == R.id.j2Sample)
            buf = instruments.getInstrument(iPitch, 5);
        else if (view.getId() == R.id.mo1Sample)
            buf = instruments.getInstrument(iPitch, 6);
        else if (view.getId() == R.id.mo2Sample)
            buf = instruments.getInstrument(iPitch, 7);
        else if (view.getId() == R.id.mo3Sample)
            buf = instruments.getInstrument(iPitch, 8);
        if (buf != null) {
            int bufferSize = buf.length;
            // At 44100 frames per second, two channels and two bytes per sample, 88200 bytes is
            // half a second of audio.
            if (bufferSize > 88200) {
                bufferSize = 88200; // play at most 88200 bytes of the sample
            }
            sampleAudioTrack.write(buf, 0, bufferSize);
        }
    }

    /**
     * Adds a style row from the style list to the playlist with repeat 1, the current count and
     * tempo; refused while the playlist is hidden or playing.
     */
    public void onClick_AddToList(View view) {
        if (bHidePlaylist) {
            Toast.makeText(mContext, "Playlist is hidden", Toast.LENGTH_SHORT).show();
            return;
        }
        // Since we do not allow user to alter the playlist when playing, we do the following
        if (bPlayingPlayList) {
            Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
            return;
        }
        // The clicked button's tag is the row's text view, and that view's tag holds its position.
        CheckedTextView ctv = (CheckedTextView) view.getTag();
        int playListPosition = (Integer)ctv.getTag();
        if (mDebugApp)
            Log.d("Jalra", "AddToList " + ctv.getText() + " (" +playListPosition + ") add.");
        addToPlayList(1, iCount, iTempo, ctv.getText().toString());
    }

	/**
	 * Builds an entry whose title starts as the style name. For example, repeat 2, count 1, tempo
	 * 120 and style "S" give "2|1|S|120|S|120-" plus countArray[1].
	 */
	private void addToPlayList(int repeat, int iCount, int tempo, String bol) {
		StringBuilder item = new StringBuilder();
		item.append(repeat)
			.append('|')
			.append(iCount)
			.append('|')
			.append(bol)
			.append('|')
			.append(tempo)
			.append('|')
			.append(bol)
			.append('|')
			.append(tempo)
			.append('-').append(countArray[iCount]);
		final int currentSize = playListOpt.size();
		// With an empty list or no valid selection the entry goes to the end. Otherwise it goes
		// right after the selected row; for example, with 3 entries and row 1 selected it lands at
		// 2, which becomes selected.
		if(currentSize == 0 || iPlayListSelectedIndex < 0  || iPlayListSelectedIndex >= currentSize) {
			playListOpt.add(item.toString());
			iPlayListSelectedIndex = currentSize;
		}
		else {
			playListOpt.add(iPlayListSelectedIndex + 1, item.toString());
			iPlayListSelectedIndex++;
		}
		playListAdapter.notifyDataSetChanged();
		playList.setItemChecked(iPlayListSelectedIndex,true);
		playList.setSelection(iPlayListSelectedIndex);
	}

	/**
	 * Removes the tapped row. If it was the list's selected row, the selection moves to a
	 * neighbour.
	 */
	public void onClick_DeleteItem(View view) {
		if(bPlayingPlayList) {
			Toast.makeText(mContext, "Not allowed when playlist is playing",Toast.LENGTH_SHORT).show();
			return;
		}
		CheckedTextView textView = (CheckedTextView) view.getTag();
		int pos = (int) textView.getTag();
		if(pos >= playListOpt.size()) {
			return;
		}
		if(mDebugApp) {
			Log.d("Jalra", "DeleteFromList " + textView.getText() + " (" + pos + ") delete.");
		}
		// Read before removal, so it refers to the row that was selected.
		int currentIndex = playList.getSelectedItemPosition();
		playListOpt.remove(pos);
		playListAdapter.notifyDataSetChanged();
		// After deletion, pos+1 is preferred, then pos-1 if that is above 0, otherwise the new
		// last row; an empty list ends with -1 and nothing checked.
		if ( currentIndex == pos) {
			if(pos + 1 < playListOpt.size()) {
				iPlayListSelectedIndex = pos + 1;
			}
			else if (pos - 1 > 0) {
				iPlayListSelectedIndex = pos - 1;
			}
			else {
				iPlayListSelectedIndex = playListOpt.size() - 1;
			}
			if(iPlayListSelectedIndex > -1) {
				playList.setItemChecked(iPlayListSelectedIndex, true);
				playList.setSelection(iPlayListSelectedIndex);
			}
		}
	}

	/**
	 * Looping is fixed when a playlist starts, since it goes in the start broadcast, so it cannot
	 * change during playback.
	 */
	public void onClick_loopPlayList(View view) {
		if(bPlayingPlayList) {
			Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
			return;
		}
		ImageButton loopButton = (ImageButton) view;
		if(bLoopPlayList) {
			loopButton.setImageResource(R.drawable.ic_loop_off_button);
		}
		else {
			loopButton.setImageResource(R.drawable.ic_loop_on_button);
		}
		bLoopPlayList = !bLoopPlayList;
	}
	/**
	 * Recording can toggle any time. The STOP handler also calls this to switch recording off
	 * after saving the last style.
	 */
	public void onClick_recordButton(View view) {
		ImageButton recButton = (ImageButton)view;
		if(bRecordPlayList) {
			recButton.setImageResource(R.drawable.ic_record_button);
		}
		else {
			recButton.setImageResource(R.drawable.ic_recording_button);
		}
		bRecordPlayList = !bRecordPlayList;
	}

	/**
	 * Edits one entry's repeat count. The button's tag holds the entry's row, and the new value
	 * replaces only the first field.
	 */
	public void onClick_repeatCount(View view) {
		if(bPlayingPlayList) {
			Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
			return;
		}
		final Button btn = (Button)view;
		// The button's current text is the starting value and is assumed to be a number.
		int prev = Integer.parseInt(btn.getText().toString());

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View numberPickerView = inflater.inflate(R.layout.number_picker, parent, false);
		final EditText numberPicker = numberPickerView.findViewById(R.id.numberPicker);
		numberPicker.setText(String.format(Locale.getDefault(),"%d", prev));
		AlertDialog repeatSettingsDialog = new AlertDialog.Builder(mContext)
				.setView(numberPickerView)
				.setCancelable(true)
				.setTitle(R.string.repeatCountTitle)
				.setNegativeButton(R.string.close, null)
				.setPositiveButton(R.string.set, (dialog, id) -> {
					try {
						int value = Integer.parseInt(numberPicker.getText().toString());
						if(value < 1) {
							Toast.makeText(mContext, "Minimum is 1",Toast.LENGTH_SHORT).show();
						}
						else {
							btn.setText(String.format(Locale.getDefault(),"%d", value));
							int rowId = (int) btn.getTag();
							String item = playListOpt.get(rowId);
							// Keeps everything from the first '|' on, so "2|1|S|120|S|120-x" with
							// 5 becomes "5|1|S|120|S|120-x".
							playListOpt.set(rowId, value + item.substring(item.indexOf('|')));
						}
					}
					catch (NumberFormatException e) {
						// Any NumberFormatException ends up here, including empty or non-numeric
						// text, not only values too large for an int.
						Toast.makeText(mContext, "Number too large",Toast.LENGTH_SHORT).show();
					}
				})
				.setOnDismissListener((DialogInterface dialog) -> {
				})
				.create();
		repeatSettingsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		repeatSettingsDialog.show();
	}

	/**
	 * Writes the playlist, one entry per line, to a ".lst" file in the app's files directory;
	 * tapping an existing name fills the field, and saving then replaces that file.
	 */
	public void onClick_SavePlayList(View view) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View fileDialogView = inflater.inflate(R.layout.file_dialog,parent, false);
		final EditText fileName = fileDialogView.findViewById(R.id.fileName);
		fileName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (fileName.getText().toString().trim().length() < 1) {
					fileName.setError("Give a file name");
				}
			}
		});
		AlertDialog saveDialog = new AlertDialog.Builder(mContext)
				.setView(fileDialogView)
				.setCancelable(true)
				.setTitle(R.string.fileDialogTitle)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.set, (dialog, id) -> {
					String fileToSave = fileName.getText().toString().trim();
					if(fileToSave.length() < 1) {
						Toast.makeText(mContext, "File name cannot be blank", Toast.LENGTH_SHORT).show();
					}
					else {
						// The extension is added unless already there in any case, so "a" and
						// "a.LST" both end in a ".lst" name.
						if(!fileToSave.toLowerCase().endsWith(".lst")) {
							fileToSave += ".lst";
						}
						try {
							File saveFile = new File(getFilesDir(), fileToSave);
							// FileWriter truncates an existing file of the same name.
							PrintWriter pw = new PrintWriter(new FileWriter(saveFile));
							for (String line : playListOpt) {
								pw.println(line);
							}
							pw.flush();
							pw.close();
							// PrintWriter keeps write errors to itself until asked
							if (pw.checkError()) throw new IOException("write error");
							Toast.makeText(mContext, "Playlist Saved.", Toast.LENGTH_SHORT).show();
						}
						catch (IOException e) {
							Toast.makeText(mContext, "Failed to save file: " + e, Toast.LENGTH_SHORT).show();
							Log.e("Jalra", "Failed to save file: " + e);
						}
					}
					dialog.dismiss();
				})
				.setOnDismissListener((DialogInterface dialog) -> {
					// The shared file-list fields live only as long as this dialog.
					fileListOpt = null;
					fileListAdapter = null;
				})
				.create();
		// requireNonNull throws if the files directory cannot be listed.
		fileListOpt = new LinkedList<>(Arrays.asList(Objects.requireNonNull(getFilesDir().list(playListFileFilter))));
		ListView fileListView = fileDialogView.findViewById(R.id.fileList);
		fileListAdapter = new FileListAdapter(mContext, fileListOpt);
		fileListView.setAdapter(fileListAdapter);
		// Picking a name only fills the field; the file is written when Set is pressed.
		fileListView.setOnItemClickListener((parent, view1, position, id) -> fileName.setText((String) parent.getItemAtPosition(position)));
		saveDialog.show();
		if(mDebugApp)
			Log.d("Jalra", "saveDialogClosed");
	}
	public void onClick_DeleteFile(View view) {
		final TextView textView = (TextView) view.getTag();
		String fileName = textView.getText().toString();
		// The tapped view's tag is the name view, and that view's tag is the row in fileListOpt,
		// which is removed only after the file is deleted.
		int position = (int) textView.getTag();
		if(mDebugApp) {
			Log.d("Jalra", "DeleteFromList " + textView.getText() + " (" + position + ") delete.");
		}
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.deleteFileTitle)
				.setMessage(getString(R.string.deleteMessage) + " " + fileName + getString(R.string.questionMark))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
					try {
						File deleteFile = new File(getFilesDir(), fileName);
						if (deleteFile.exists()) {
							if (deleteFile.delete()) {
								fileListOpt.remove(position);
								fileListAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(mContext, "File does not exists", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(mContext, "Failed to delete file: " + fileName, Toast.LENGTH_LONG).show();
						Log.e("Jalra", "Failed to delete file: " + fileName, e);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}
	/**
	 * Replaces the playlist with the lines of a chosen file and selects the first entry; lines are
	 * not checked against the entry format here.
	 */
	public void onClick_OpenPlayList(View view) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		View fileDialogView = inflater.inflate(R.layout.file_dialog,parent, false);
		final EditText fileName = fileDialogView.findViewById(R.id.fileName);
		AlertDialog openDialog = new AlertDialog.Builder(mContext)
				.setView(fileDialogView)
				.setCancelable(true)
				.setTitle(R.string.fileDialogTitle)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.open, (dialog, id) -> {
					String fileToOpen = fileName.getText().toString();
					try {
						File openFile = new File(getFilesDir(), fileToOpen);
						if(openFile.exists()) {
							BufferedReader br = new BufferedReader(new FileReader(openFile));
							String line;
							// The old list is cleared before reading, so a failed read leaves it
							// partly filled, and the catch below empties it.
							playListOpt.clear();
							while((line = br.readLine()) != null) {
								playListOpt.add(line);
							}
							br.close();
							playListAdapter.notifyDataSetChanged();
							if(playListOpt.size() > 0) {
								iPlayListSelectedIndex = 0;
								playList.setItemChecked(iPlayListSelectedIndex,true);
								playList.setSelection(iPlayListSelectedIndex);
							}
						}
						else {
							Toast.makeText(mContext, "File does not exists", Toast.LENGTH_LONG).show();
						}
					}
					catch (Exception e) {
						Toast.makeText(mContext, fileToOpen + " file is corrupt", Toast.LENGTH_LONG).show();
						Log.e("Jalra", "File read failed", e);
						// On any read error the playlist ends up empty instead of partly loaded.
						playListOpt.clear();
						playListAdapter.notifyDataSetChanged();
					}
					dialog.dismiss();
				})
				.setOnDismissListener((DialogInterface dialog) -> {
					fileListOpt = null;
					fileListAdapter = null;
				})
				.create();
		fileListOpt = new LinkedList<>(Arrays.asList(Objects.requireNonNull(getFilesDir().list(playListFileFilter))));
		ListView fileListView = fileDialogView.findViewById(R.id.fileList);
		fileListAdapter = new FileListAdapter(mContext, fileListOpt);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnItemClickListener((parent, view12, position, id) -> fileName.setText((String) parent.getItemAtPosition(position)));
		openDialog.show();
	}
	/**
	 * Clearing asks for confirmation and sets the selection back to 0.
	 */
	public void onClick_clearPlayList(View view) {
		if(playListOpt.size() == 0) {
			Toast.makeText(mContext, "Playlist is Empty", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle("Clear Playlist")
				.setMessage("Do you want to clear playlist?")
				.setIcon( android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
					playListOpt.clear();
					iPlayListSelectedIndex = 0;
					playListAdapter.notifyDataSetChanged();
				})
				.setNegativeButton(android.R.string.no, null).show();
	}

	/**
	 * Creates an empty user style for the current count, one cycle long, and selects it when
	 * nothing is playing.
	 */
	public void onClick_newStyleButton(View v) {
		EditText txtStyleName = new EditText(mContext);
		txtStyleName.setMaxLines(1);
		txtStyleName.setInputType(InputType.TYPE_CLASS_TEXT);
		txtStyleName.setPadding(16,16,16,16);
		txtStyleName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = txtStyleName.getText().toString().trim();
				// Shows the duplicate and empty-name errors while typing; Create checks the same
				// rules again.
				if(styleListOpt.contains(name)) {
					txtStyleName.setError("Give a Unique name. " + name + " already exists.");
				}
				if(name.length() < 1) {
					txtStyleName.setError("Give a Unique name.");
				}
			}});
		new AlertDialog.Builder(mContext).setTitle("Give Name for New Style")
				.setView(txtStyleName)
				.setPositiveButton("Create", (dialog, whichButton) -> {
					String name = txtStyleName.getText().toString().trim();
					if(name.length() < 1) {
						Toast.makeText(mContext, "Style Name cannot be blank", Toast.LENGTH_SHORT).show();
					}
					else if (styleListOpt.contains(name)) {
						Toast.makeText(mContext, name + " Style Name already exists", Toast.LENGTH_SHORT).show();
					}
					else {
						int i = 1;
						try {
							// For example, a count label of "7" gives a 9 by 28 grid; a label that
							// isn't a number gives 4 steps.
							i = Integer.parseInt(countArray[iCount]);
						}
						catch(NumberFormatException ignored) {
						}
						boolean bank[][] = new boolean[9][i * 4];
						for(boolean row[] : bank)
							Arrays.fill(row, false);
						// Grid, name and time are appended together so indexes stay aligned, and
						// setStyleList then refreshes the visible names.
						countObjects[iCount].STYLE_BANK.add(bank);
						countObjects[iCount].styleListOpt.add(name);
						countObjects[iCount].styleCreationTime.add(Calendar.getInstance().getTimeInMillis());
						setStyleList();
						styleListAdapter.notifyDataSetChanged();
						// While playing, the new style is only added, so the current beat keeps
						// going.
						if(!bMridangamPlaying) {
							iStyle = styleListOpt.size() - 1;
							changeStyle(iStyle);
							styleList.setItemChecked(iStyle, true);
							styleList.setSelection(iStyle);
						}
						if(mDebugApp) {
							Log.d("Jalra","Activity Calling saveStyles for count object hash " + countObjects[iCount]);
						}
						Intent intent = new Intent("com.velvalia.jalra.saveStyles");
						intent.putExtra("COUNT",iCount);
						intent.setPackage("com.velvalia.jalra");
						sendBroadcast(intent);
					}
				})
				.setNegativeButton("Cancel", (dialog, whichButton) -> {
				})
				.show();
	}

	/**
	 * Renames an entry's title and keeps the other fields. Its tokens must all be non-empty, since
	 * StringTokenizer skips empty ones and would shift the fields.
	 */
	public void onClick_EditTitle(View v) {
		final int tag = (int) v.getTag();
		String item = playListOpt.get(tag);
		StringTokenizer stringTokenizer = new StringTokenizer(item,"|");
		final int repeat = Integer.parseInt(stringTokenizer.nextToken());
		final int count = Integer.parseInt(stringTokenizer.nextToken());
		String bol = stringTokenizer.nextToken();
		final int tempo = Integer.parseInt(stringTokenizer.nextToken());
		String title = stringTokenizer.nextToken();
		// Trailing "tempo-count" field, written back unchanged
		String bpmInfo = stringTokenizer.nextToken();
		final EditText editText = new EditText(mContext);
		editText.setMaxLines(1);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setText(title);
		editText.selectAll();
		new AlertDialog.Builder(mContext).setTitle("Edit Title")
				.setMessage("Give a new name")
				.setView(editText)
				.setPositiveButton(R.string.save, (dialog, whichButton) -> {
					String newTitle = editText.getText().toString();
					// The entry is rebuilt as repeat|count|style|tempo|title|rest; a title that
					// contains '|' would split into extra fields.
					String valToSave = repeat +
							"|" +
							count +
							"|" +
							bol +
							"|" +
							tempo +
							"|" +
							newTitle +
							"|" +
							bpmInfo;
					playListOpt.set(tag, valToSave);
					playListAdapter.notifyDataSetChanged();
				})
				.setNegativeButton("Cancel", (dialog, which) -> {})
				.show();
	}

	/**
	 * A plain message box with an OK button, used by billing, sign-in and upload or download
	 * results.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
		bld.setMessage(message);
		bld.setNeutralButton(R.string.ok, null);
		if(mDebugApp) {
			Log.d("Jalra", "Showing alert dialog: " + message);
		}
		bld.create().show();
	}

	/**
	 * The button's tag holds the entry's row; moveDown and moveUp map to direction 1 and 0.
	 */
	public void onClick_movePlayListItem(View view) {
		if(view.getId() == R.id.moveDown) {
			movePlayListItem(1, (int) view.getTag());
		}
		else if(view.getId() == R.id.moveUp) {
			movePlayListItem(0, (int) view.getTag());
		}
	}

	/**
	 * Swaps the entry with its neighbour and selects its new row. Moving the first row up or the
	 * last row down does nothing.
	 */
	private void movePlayListItem(int direction, int index) {
		if(direction == 0) {
			if(index > 0) {
				String prevVal = playListOpt.get(index - 1);
				String currVal = playListOpt.get(index);
				playListOpt.set(index, prevVal);
				playListOpt.set(index - 1, currVal);
				playListAdapter.notifyDataSetChanged();
				playList.setSelection(index - 1);
				playList.setItemChecked(index - 1,true);
			}
		}
		else if(direction == 1) {
			if(index < playListOpt.size()-1 ) {
				String nextVal = playListOpt.get(index + 1);
				String currVal = playListOpt.get(index);
				playListOpt.set(index, nextVal);
				playListOpt.set(index + 1, currVal);
				playListAdapter.notifyDataSetChanged();
				playList.setSelection(index + 1);
				playList.setItemChecked(index + 1,true);
			}
		}

	}

	/**
	 * Playlist and settings lists share one area; this flips which group shows, and it is blocked
	 * while a playlist plays.
	 */
	public void onClick_hidePlayList(View v) {
		if(bPlayingPlayList) {
			Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
			return;
		}
		if(bHidePlaylist) {
			((ImageView)findViewById(R.id.hidePlaylist)).setImageResource(R.drawable.ic_show_playlist);
		}
		else {
			((ImageView)findViewById(R.id.hidePlaylist)).setImageResource(R.drawable.ic_hide_playlist);
		}
		bHidePlaylist = !bHidePlaylist;
		setPlaylistVisibility();
	}

	/**
	 * When hidden, the count, tempo and pitch lists with their labels show; otherwise the playlist
	 * and its buttons show.
	 */
	private void setPlaylistVisibility() {
		int layout1Visibility = View.GONE;
		int layout2Visibility = View.VISIBLE;
		if(bHidePlaylist) {
			layout1Visibility = View.VISIBLE;
			layout2Visibility = View.GONE;
		}
		findViewById(R.id.countText).setVisibility(layout1Visibility);
		findViewById(R.id.countSpace).setVisibility(layout1Visibility);
		findViewById(R.id.bpmText).setVisibility(layout1Visibility);
		findViewById(R.id.bpmSpace).setVisibility(layout1Visibility);
		findViewById(R.id.pitchText).setVisibility(layout1Visibility);
		findViewById(R.id.countList).setVisibility(layout1Visibility);
		findViewById(R.id.countListSpace).setVisibility(layout1Visibility);
		findViewById(R.id.bpmList).setVisibility(layout1Visibility);
		findViewById(R.id.bpmListSpace).setVisibility(layout1Visibility);
		findViewById(R.id.pitchList).setVisibility(layout1Visibility);
		findViewById(R.id.playlistText).setVisibility(layout2Visibility);
		findViewById(R.id.playList).setVisibility(layout2Visibility);
		findViewById(R.id.recordButton).setVisibility(layout2Visibility);
		findViewById(R.id.playListOpenButton).setVisibility(layout2Visibility);
		findViewById(R.id.playListSaveButton).setVisibility(layout2Visibility);
		findViewById(R.id.playListPlayButton).setVisibility(layout2Visibility);
		findViewById(R.id.loopPlayList).setVisibility(layout2Visibility);
	}

	/**
	 * Edits the entry at iEditPlayList in a dialog with repeat, tempo, title, count and style. OK
	 * rebuilds the whole entry string.
	 */
	private void editPlayList() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		View playListItemEditorView = inflater.inflate(R.layout.playlist_editor, parent, false);
		String item = playListOpt.get(iEditPlayList);
		StringTokenizer stringTokenizer = new StringTokenizer(item,"|");
		int repeat = Integer.parseInt(stringTokenizer.nextToken());
		// The stored count is validated but the current count is used
		Integer.parseInt(stringTokenizer.nextToken());
		String bol = stringTokenizer.nextToken();
		// The style is looked up among the current count's styles, and the count spinner starts at
		// the current count rather than the entry's.
		int iStyle = countObjects[iCount].styleListOpt.indexOf(bol);
		int tempo = Integer.parseInt(stringTokenizer.nextToken());
		String title = stringTokenizer.nextToken();
		// Trailing "tempo-count" field is rebuilt on save
		stringTokenizer.nextToken();
		final EditText editTitle = playListItemEditorView.findViewById(R.id.editTitle);
		editTitle.setText(title);
		final EditText editTempo = playListItemEditorView.findViewById(R.id.editTempo);
		editTempo.setText(String.format("%d", tempo));
		final EditText editRepeat = playListItemEditorView.findViewById(R.id.editRepeat);
		editRepeat.setText(String.format("%d", repeat));
		final Spinner countSpinner = playListItemEditorView.findViewById(R.id.countSpinner);
		final Spinner styleSpinner = playListItemEditorView.findViewById(R.id.styleSpinner);

		countSpinner.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, countArray));
		countSpinner.setSelection(iCount);
		styleSpinner.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, countObjects[iCount].styleListOpt));
		styleSpinner.setSelection(iStyle);
		// The style spinner lists the styles of the count chosen in the count spinner.
		countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Changing the count reloads the style spinner with that count's names. Returning
				// to the current count restores the looked-up style; other counts select their
				// first style.
				styleSpinner.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, countObjects[position].styleListOpt));
				styleSpinner.setSelection(position == iCount ? iStyle : 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		final AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setView(playListItemEditorView)
				.setMessage("Edit Playlist")
				.setPositiveButton(R.string.ok, (dialog1, which) -> {
					int r = repeat;
					try {
						r = Integer.parseInt(editRepeat.getText().toString());
					} catch (NumberFormatException ignored) {
					}
					int t = tempo;
					StringBuilder stringBuilder = new StringBuilder();
					// The count is stored as the spinner position, an index into countArray and
					// countObjects, and the style by its name.
					stringBuilder.append(r).append('|')
							.append(countSpinner.getSelectedItemPosition()).append('|')
							.append(styleSpinner.getSelectedItem()).append('|');
					try {
						t = Integer.parseInt(editTempo.getText().toString());
						// A tempo outside 30 to 500 or unparsable text keeps the entry's old
						// tempo.
						if (t < 30 || t > 500) {
							t = tempo;
						}
					} catch (NumberFormatException ignored) {
					}
					// The trailing field is rebuilt from the final tempo and count, for example
					// tempo 100 gives "100-" plus that count's label.
					stringBuilder.append(t).append('|')
							.append(editTitle.getText()).append('|')
							.append(String.format("%d-%s", t, countArray[countSpinner.getSelectedItemPosition()]));
					playListOpt.set(iEditPlayList, stringBuilder.toString());
					playListAdapter.notifyDataSetChanged();
				})
				.setNegativeButton(R.string.cancel, (dialog1, which) -> {
				})
				.create();
		dialog.show();
		// Widens the dialog to full width after show.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
	}

    /**
     * Load the count objects in parallel threads and wait for all of them
     */
    private void loadCountObjects() {
        // Each Count is loaded on its own thread; joining all seven makes this method return only
        // after every slot has been filled or its thread has ended.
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
            // An interrupted join is only logged, and the remaining joins still run.
            try { threads[i].join(); } catch(InterruptedException ie) { Log.e("Jalra",ie.getMessage(),ie); }
        }
    } // loadCountObjects()

    /**
     * Builds a header label styled like the layout's "beat1" label, with the id used later to
     * remove it.
     */
    private TextView getTextView(int id, String text) {
        TextView tvMatchWith = beatEditorLayout.findViewById(R.id.beat1);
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

    /**
     * Sets one tempo, from 30 to 500, for every playlist entry; the dialog starts with the first
     * entry's tempo.
     */
    public void onClick_setTempoForAll( View viewSaved ){
        if( bPlayingPlayList ) {
            Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
            return;
        }
        if( playListOpt.size() == 0 ){
            Toast.makeText(mContext,"Playlist is Empty", Toast.LENGTH_SHORT).show();
            return;
        }
        /* Query the first element for tempo */
        final String tempoStr;
        {
            // Reads the fourth field of the first entry; the first two are parsed only to check
            // that they are numbers.
            String strPlItem = playListOpt.get(0);
            StringTokenizer st = new StringTokenizer(strPlItem, "|");
            Integer.parseInt(st.nextToken()); // repeat
            Integer.parseInt(st.nextToken()); // count
            st.nextToken(); // bol
            int tempo = Integer.parseInt(st.nextToken());
            tempoStr = String.format(Locale.getDefault(), "%d", tempo);
        }

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tempoForAll = layoutInflater.inflate(R.layout.number_picker, parent, false);

        final EditText myEditText = tempoForAll.findViewById(R.id.numberPicker);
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
                    if( (tempo < 30)||(tempo > 500) ){
                        myEditText.setError("Tempo must be between 30 to 500");
                    }
                }
                catch (NumberFormatException nfe) {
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
                            // repeat|count|bol|tempo|title|tempo-countArray[count], and any
                            // fields after the title are replaced. With tempo 90,
                            // "3|2|Basic1|120|Intro|…" becomes "3|2|Basic1|90|Intro|90-" plus
                            // countArray[2]. Every item needs at least five '|'-separated fields,
                            // and count must be valid in countArray.
                            StringBuilder sb = new StringBuilder();
                            for (int iItem = 0; iItem < playListOpt.size(); ++iItem) {
                                sb.delete(0, sb.length());
                                String strPlItem = playListOpt.get(iItem);
                                StringTokenizer st = new StringTokenizer(strPlItem, "|");
                                int repeat = Integer.parseInt(st.nextToken());
                                int count = Integer.parseInt(st.nextToken());
                                String bol = st.nextToken();
                                Integer.parseInt(st.nextToken()); /* skip the old tempo */
                                String title = st.nextToken();
                                sb.append(repeat);
                                sb.append('|');
                                sb.append(count);
                                sb.append('|');
                                sb.append(bol);
                                sb.append('|');
                                sb.append(tempo);
                                sb.append('|');
                                sb.append(title);
                                sb.append('|');
                                sb.append(tempo);
                                sb.append('-');
                                sb.append(countArray[count]);
                                if (mDebugApp) {
                                    Log.d("Jalra", String.format("Before = [%s]\nAfter  = [%s]", strPlItem, sb));
                                }
                                playListOpt.set(iItem, sb.toString());
                            }
                            playListAdapter.notifyDataSetChanged();
                        }
                    } catch(NumberFormatException nfe) {
                        Toast.makeText(mContext,"Number too large", Toast.LENGTH_SHORT).show();
                    }
                })
                .setOnDismissListener((dialog) -> {})
                .create();
        /* Show the soft keyboard when the dialog opens */
        Window window = alertDialog.getWindow();
        // The keyboard shows as soon as the dialog opens, since the only input is the number
        // field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * One progress dialog is created and reused for all sign-in and database waits.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    /**
     * Safe to call when the dialog was never shown, which the many error paths rely on.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Turns the Google ID token into a Firebase credential. On success it replays the action
     * recorded in signInFor with the saved view; on failure it reports and stops.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        if(mDebugApp) Log.d("Jalra", "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if(mDebugApp) Log.d("Jalra", "signInWithCredential:onComplete:" + task.isSuccessful());

                    // The progress dialog is left open on success because the replayed action ends
                    // its own work with hideProgressDialog.
                    if (!task.isSuccessful()) {
                        Log.w("Jalra", "signInWithCredential", task.getException());
                        hideProgressDialog();
                        Toast.makeText(mContext, "Google Authentication failed.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Resubmit the action that asked for the sign-in
                        if( signInFor == SIGNIN_FOR_UPLOAD_STYLE ){
                            onClick_uploadStyleButton(viewSaved);
                        }
                        else if( signInFor == SIGNIN_FOR_DOWNLOAD_STYLE ){
                            onClick_downloadStyleButton(viewSaved);
                        }
                        else if( signInFor == SIGNIN_FOR_UPLOAD_FILE ){
                            onClick_uploadFileButton(viewSaved);
                        }
                        else if( signInFor == SIGNIN_FOR_DOWNLOAD_FILE ){
                            onClick_downloadFileButton(viewSaved);
                        }
                    }
                });
    }

    /**
     * Opens the progress dialog and returns true when a Firebase user is present. Otherwise it
     * starts the Google account picker and returns false, leaving the caller to return and be
     * replayed later.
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

    /**
     * Lists public styles for the current count that are missing locally or differ by time, then
     * saves the checked ones into the bank.
     */
    public void onClick_downloadStyleButton( View viewSaved ){
        // First time ask for user approval and acceptance
        this.viewSaved = viewSaved;
        // The first use asks the user to agree to signing in; accepting calls this method again
        // with the same view.
        if( bAcceptedDownloadingTerms == false ) {
            new AlertDialog.Builder(mContext)
                    .setTitle("SignIn using gmail ID")
                    .setMessage("You will have to sign-in to your google account to download styles from app's public database.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("SignIn", (dialog, which) -> {
                        bAcceptedDownloadingTerms = true;
                        onClick_downloadStyleButton( this.viewSaved );
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
            return;
        }
        else {
            // signInFor stays set only while the picker is open; with a user present it is cleared
            // and work continues.
            signInFor = SIGNIN_FOR_DOWNLOAD_STYLE;
            if( signIn() == true ) {
                signInFor = -1;
            }
            else {
                return;
            }

            String userEmail = user.getEmail();
            if(mDebugApp) { Log.d("Jalra", String.format("%s is the user", userEmail)); }
            // Public styles for count index n live under "styles/countn", each child keyed by
            // style name.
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
                        // A style is offered when its name is new, or when its upload time differs
                        // from the local creation time, which serves as the version.
                        if( (iDownloadStyle == -1) || (countObjects[iCount].styleCreationTime.get(iDownloadStyle) != style.getUploadTime()) ) {
                            stylesNewElements.add(style);
                            styleNamesNew.add(style.getStyleName());
                        }
                    }

                    if( styleNamesNew.size() == 0 ){
                        hideProgressDialog();
                        alert("No new styles available");
                        return;
                    }

                    LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View newStylesPopup = layoutInflater.inflate(R.layout.download_style, parent, false);

                    TextView tvUserEmail = newStylesPopup.findViewById(R.id.userEmail);
                    tvUserEmail.setText("Signed In as " + userEmail);

                    ListView styles = newStylesPopup.findViewById(R.id.publicStyleList);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_list_item_single_choice, styleNamesNew);
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setView(newStylesPopup)
                            .setCancelable(true)
                            .setTitle("Download Count " + countArray[iCount] + " Styles")
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton("Download", (dialog, which) -> {
                                // Download selected items
                                SparseBooleanArray checked = styles.getCheckedItemPositions();
                                // Positions in this list match stylesNewElements, because both
                                // lists were filled in the same loop.
                                for( int i = 0; i < checked.size(); i++ ) {
                                    if( checked.valueAt(i) ) {
                                        Style downloadStyle = stylesNewElements.get(checked.keyAt(i));
                                        if(mDebugApp) { Log.d("Jalra", downloadStyle.toString()); }
                                        // Transactions ensure data is correctly updated even when there are
                                        // multiple concurrent clients by making sure no updates are lost
                                        DatabaseReference postRef = firebaseDatabase.getReference("styles/count" + iCount).child(
                                                downloadStyle.getStyleName());
                                        // The download count goes up only when someone other than
                                        // the author downloads. The transaction retries the
                                        // increment if another client writes at the same time.
                                        if( downloadStyle.getAuthor().equals(userEmail) == false ) {
                                            postRef.runTransaction(new Transaction.Handler() {
                                                @Override
                                                public Transaction.Result doTransaction(MutableData mutableData) {
                                                    // A null value means the record is not in the
                                                    // client's cache yet; the transaction then commits
                                                    // nothing and is retried with the server value.
                                                    Style p = mutableData.getValue(Style.class);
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

                                        // A pattern is rows of '0'/'1' characters separated by
                                        // '|'; for example "1000|0100|" gives two 4-step rows, and
                                        // rows 2 to 8 are filled as off with row 0's length.
                                        String strPattern = downloadStyle.getPattern();
                                        boolean[][] styleP = new boolean[9][];
                                        StringTokenizer st2 = new StringTokenizer(strPattern, "|");
                                        int iEvent;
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
                                        // A local style with the same name, built-in or not, is
                                        // overwritten along with its time; a new name is appended
                                        // to the bank.
                                        int iDownloadStyle = styleListOpt.indexOf(downloadStyle.getStyleName());
                                        if( iDownloadStyle == -1 ) {
                                            countObjects[iCount].STYLE_BANK.add(styleP);
                                            countObjects[iCount].styleListOpt.add(downloadStyle.getStyleName());
                                            countObjects[iCount].styleCreationTime.add(downloadStyle.getUploadTime());
                                            styleListOpt.add(downloadStyle.getStyleName());
                                        }
                                        else {
                                            countObjects[iCount].STYLE_BANK.set(iDownloadStyle,styleP);
                                            countObjects[iCount].styleListOpt.set(iDownloadStyle,downloadStyle.getStyleName());
                                            countObjects[iCount].styleCreationTime.set(iDownloadStyle,downloadStyle.getUploadTime());
                                            styleListOpt.set(iDownloadStyle,downloadStyle.getStyleName());
                                        }
                                        styleListAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Broadcast a request to save the style bank of this count
                                Intent saveStyleBankIntent = new Intent("com.velvalia.jalra.saveStyles");
                                // The save request goes out after the loop even when nothing was
                                // checked.
                                saveStyleBankIntent.putExtra("COUNT", iCount);
                                saveStyleBankIntent.setPackage("com.velvalia.jalra");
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
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    hideProgressDialog();
                    alert("Error reading styles: " + databaseError.getMessage());
                } // onCancelled()
            }); // reference.addListenerForSingleValueEvent()
        }
    } // onClick_downloadStyleButton()

    /**
     * Publishes the grid open in the editor (iEditStyle) under its name; only the author can
     * overwrite it, and only with a newer version.
     */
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
        // Realtime Database keys cannot contain '.', '$', '#', '[', ']', '/' or control
        // characters, and the style name is used as the key.
        if( isValidStyleName(strStyleName) == false ){
            alert("For publishinig StyleName cannot have ., $, #, [, ], /, or ASCII control characters 0-31 or 127.");
            return;
        }
        ImageButton publishButton = beatEditorLayout.findViewById(R.id.publish);
        // Disabled while the async publish runs so repeated taps don't start parallel uploads.
        // Every exit path below re-enables it; a sign-in replays this method, which disables it again.
        publishButton.setEnabled(false);
        // The publish button stays disabled from here until every exit path turns it back on.
        signInFor = SIGNIN_FOR_UPLOAD_STYLE;
        if( signIn() == true ) {
            signInFor = -1;
        }
        else {
            publishButton.setEnabled(true);
            return;
        }
        String userEmail = user.getEmail();
        if(mDebugApp) { Log.d("Jalra", String.format("%s is the user", userEmail)); }
        final StringBuilder strPattern = new StringBuilder();
        {
            boolean bIsStyleEmpty = true;
            // Every cell becomes '0' or '1' and each row ends with '|', so a 9-row, 16-step grid
            // gives 153 characters.
            boolean styleP[][] = countObjects[iCount].STYLE_BANK.get(iEditStyle);
            for( boolean[] bBeats : styleP ) {
                for( boolean bBeat : bBeats ) {
                    strPattern.append(bBeat ? '1' : '0');
                    if( bIsStyleEmpty && bBeat )
                        bIsStyleEmpty = false;
                }
                strPattern.append('|');
            }
            // An all-off grid is not published.
            if( bIsStyleEmpty == true ) {
                publishButton.setEnabled(true);
                hideProgressDialog();
                alert("Style pattern is empty!");
                return;
            }
        }
        final DatabaseReference reference = firebaseDatabase.getReference("styles/count" + iCount);
        if(mDebugApp) { Log.d("Jalra", "styles/count" + iCount + " reference is " + reference ); }
        reference.child(strStyleName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(mDebugApp) { Log.d("Jalra", "Existing Style details = " + dataSnapshot.getValue()); }
                Style s1 = null;
                // An existing record stops the publish if it belongs to someone else, or if its
                // upload time equals the local creation time.
                if( dataSnapshot.getValue() != null ) {
                    s1 = dataSnapshot.getValue(Style.class);
                    if(mDebugApp) { Log.d("Jalra", String.format("Style '%s' exists. Owner is [%s]. Current user is [%s]", strStyleName, s1.getAuthor(), userEmail)); }
                    if( userEmail.equals(s1.getAuthor()) == false ) {
                        publishButton.setEnabled(true);
                        hideProgressDialog();
                        alert("Style called \"" + strStyleName + "\" already exists in public database.\nGive a different Style Name and retry");
                        return;
                    }
                    if(mDebugApp) { Log.d("Jalra", String.format("%d == %d",s1.getUploadTime(), countObjects[iCount].styleCreationTime.get(iEditStyle))); }
                    if( s1.getUploadTime() == countObjects[iCount].styleCreationTime.get(iEditStyle)) {
                        publishButton.setEnabled(true);
                        hideProgressDialog();
                        alert("Latest version of the Style called \"" + strStyleName + "\" already exists in public database.");
                        return;
                    }
                }

                // A republish keeps the download count already stored; a new record starts at 0.
                final int downloadCount = (s1 != null) ? s1.getDownloadCount() : 0;
                Style s2 = new Style(iCount,strStyleName,strPattern.toString(), userEmail, downloadCount,
                        countObjects[iCount].styleCreationTime.get(iEditStyle) );

                // setValue replaces the whole record, and the creation time goes up as the upload
                // time.
                firebaseDatabase.getReference("styles/count" + iCount)
                    .child(strStyleName).setValue(s2).addOnCompleteListener(task -> {
                        Exception ex = task.getException();
                        publishButton.setEnabled(true);
                        hideProgressDialog();
                        if(ex==null) { alert("Published the style \""+strStyleName+ "\" Successfully!\n\nAny user of this app can now download it."); }
                        else { alert("Error published the style \""+strStyleName+ "\": "+ex.getMessage()); }
                    });
            } // onDataChange()

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError){
                // A cancelled read still re-enables the button and closes the progress dialog.
                publishButton.setEnabled(true);
                hideProgressDialog();
                alert("Error saving style \"" + strStyleName + "\". Error: " + databaseError.getMessage() +
                        "\n\nPlease send screen snapshot to app developer");
            } // onCancelled()
        });
    } // onClick_uploadStyleButton()

    /**
     * Creates a fresh banner each time and swaps it into the container. It runs after layout, so
     * getAdSize can use the container's width.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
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

        // The container width in pixels; it is 0 when the container is gone or not laid out yet.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp; for example 1080 px at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Shows the current count's style grids as text in a dialog through forApple.
     */
    public void onClick_displayStyleText(View unused) {
        forApple();

    } // onClick_displayStyleText


    /**
     * Formats every grid of the current count as brace-enclosed rows of b1/b0 with a space before
     * each group of four. For example, an 8-step row reads "{b1,b0,b0,b0, b1,b0,b0,b0}".
     */
    private void forAndroid(){
        final View promptView;

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        promptView = layoutInflaterAndroid.inflate(R.layout.show_style_text, parent, false);

        EditText et = promptView.findViewById(R.id.editText1);
        StringBuilder sb = new StringBuilder();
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

    /**
     * Formats every grid as a StyleListItem with its title and quoted rows of 1/0, grouped by
     * four. For example, an 8-step row reads "1000 1000".
     */
    private void forApple(){
        final View promptView;

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        promptView = layoutInflaterAndroid.inflate(R.layout.show_style_text, parent, false);

        EditText et = promptView.findViewById(R.id.editText1);
        StringBuilder sb = new StringBuilder();
        sb.append("            // ").append(countObjects[iCount].getFileName()).append("\n"); // playlist file name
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

    /**
     * Publishes the playlist file named in the view's tag: first a database record with owner,
     * time and download count, then the file to Storage, then owner and time as file metadata.
     */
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
                        onClick_uploadFileButton(viewSaved);
                    })
                    .setNegativeButton("Decline", null)
                    .show();
            return;
        }

        // signInFor is set before signIn() and reset to -1 only when signIn() returns true. A
        // false return leaves SIGNIN_FOR_UPLOAD_FILE recorded as the pending action.
        signInFor = SIGNIN_FOR_UPLOAD_FILE; // set this always as download and upload requires sign in
        if (!signIn()){
            return;
        }

        signInFor = -1;

        final String userEmail = user.getEmail();
        if (mDebugApp) Log.d("Jalra", String.format("%s is the user", userEmail));
        final String strFileName = (String)theView.getTag(); // get file
        // Database keys cannot hold '.', so "set1.lst" is keyed as "set1" while Storage keeps the
        // full name.
        final String strFileNameKey = strFileName.replace(".lst", ""); // remove .lst, firebase db entry cannot contain .
        final File file = new File(getFilesDir(), strFileName);
        final Uri fileUri = Uri.fromFile(file);

        // Same playlist may already exist on database
        DatabaseReference databaseReferenceChild = firebaseDatabase.getReference("playlists").child(strFileNameKey);
        // A record of the same name blocks the upload if someone else owns it, or if its time
        // equals the local file's last-modified time.
        databaseReferenceChild.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Playlist playlist = null;
                    if (snapshot.getValue() != null) {
                        playlist = snapshot.getValue(Playlist.class);
                        // if different user is trying to overwrite to playlist on firebase
                        if (!userEmail.equals(playlist.getFileOwner())) {
                            hideProgressDialog();
                            alert("A playlist named " + strFileName + " already exists on public database. Please publish it with different file name.");
                            return;
                        }

                        if (file.lastModified() == playlist.getFileTime()){
                            hideProgressDialog();
                            alert("Latest version of the file already exists on public database");
                            return;
                        }
                    }

                    // The download count carries over when the owner republishes.
                    int iDownloadCount = playlist != null ? playlist.getDownloadCount() : 0; // if file exists on public database, carry over its download count
                    Playlist playlist1 = new Playlist(strFileName, userEmail, file.lastModified(), iDownloadCount); // file_name, owner, file_time, initialize download count

                    // Overwrite existing file entry on public database or create a new one
                    DatabaseReference databaseReferenceChild = firebaseDatabase.getReference("playlists").child(strFileNameKey);
                    databaseReferenceChild.setValue(playlist1)
                            .addOnCompleteListener(task -> {
                                final Exception exception = task.getException();
                                if (exception == null) {
                                    // The file goes to Storage only after the record is written,
                                    // so a failed record write uploads nothing.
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

    private boolean isValidStyleName(String styleName) {
        if (styleName == null) return false;
        for (int i=0; i < styleName.length(); i++){
            char ch = styleName.charAt(i);
            // Rejects the characters Realtime Database keys cannot contain: '.', '$', '#', '[',
            // ']', '/', codes 0 to 31 and 127.
            if (ch == '.' || ch == '$' || ch == '#' || ch == '[' || ch == ']' || ch == '/' || ch <= 0x1F || ch == 0x7F) return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve "..", so a name like "../x" that resolves outside
     * getFilesDir() returns false, as does any path error.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String base = getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lists public playlists that are missing locally or differ by time and downloads the checked
     * ones into the files directory.
     */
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
                        onClick_downloadFileButton(viewSaved);
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
            return;
        }

        // Same pattern as the upload: SIGNIN_FOR_DOWNLOAD_FILE stays recorded while signIn() returns
        // false.
        signInFor = SIGNIN_FOR_DOWNLOAD_FILE; // set this always as download and upload requires sign in
        if (!signIn()){
            return;
        }

        signInFor = -1;

        final String userEmail = user.getEmail();
        if (mDebugApp) Log.d("Jalra", String.format("%s is the user", userEmail));

        // The two lists are filled together, so a checked position in the dialog indexes the
        // matching Playlist.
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
                    // Records whose file name resolves outside the files directory are skipped and
                    // never offered.
                    if (!isInsideFilesDir(file)) {
                        continue;
                    }
                    // A playlist is offered when no local file exists or the local last-modified
                    // time differs from the stored time.
                    if (!file.exists() || file.lastModified() != playlist.getFileTime()) {
                        playlistLinkedList.add(playlist);
                        playlistOpt.add(playlist.getFileName());
                    }
                }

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

                        // Each checked position starts its own transaction and file download; the
                        // progress dialog closes right after they start.
                        if (mDebugApp) Log.d("Jalra", "checkedItems.size() = " + checkedItems.size());

                        // Iterate checkedItems to get the downloaded playlist
                        for (int k = 0; k < checkedItems.size(); k++) {
                            if (checkedItems.valueAt(k)) {
                                if (mDebugApp) Log.d("Jalra", "checkedItems.keyAt(k) = " + checkedItems.keyAt(k));
                                final Playlist playlist = playlistLinkedList.get(checkedItems.keyAt(k));
                                if (mDebugApp) Log.d("Jalra", playlist.toString());

                                final String strFileNameKey = playlist.getFileName().replace(".lst", ""); // REMOVE .lst, firebase db entry cannot contain .

                                // increment download count, only if owned by another user
                                if (!playlist.getFileOwner().equals(userEmail)) {
                                    // As with styles, only downloads by someone other than the
                                    // owner bump the count, inside a transaction.
                                    DatabaseReference databaseReferenceChild = firebaseDatabase.getReference("playlists").child(strFileNameKey);
                                    databaseReferenceChild.runTransaction(new Transaction.Handler() {

                                        @Override
                                        public Transaction.Result doTransaction(MutableData mutableData) {
                                            Playlist p = mutableData.getValue(Playlist.class);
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
                                // A download overwrites a local file of the same name.
                                final File file = new File(getFilesDir(), playlist.getFileName());
                                fileRef.getFile(file)
                                    .addOnSuccessListener(fileRefTaskSnapshot -> {
                                        if (mDebugApp) Log.d("Jalra", "Downloaded file " + strFileNameKey + " successfully");
                                        // Setting the local time to the stored time keeps the next
                                        // listing from offering this file again.
                                        if (!file.setLastModified(playlist.getFileTime())) Log.w("Jalra", "Failed to setLastModified on " + strFileNameKey);
                                        // Adds the name to the open file dialog's list once, so a
                                        // file downloaded twice is listed only once.
                                        if (!fileListOpt.contains(playlist.getFileName())) {
                                            fileListOpt.add(playlist.getFileName()); // To show newly downloaded file
                                            fileListAdapter.notifyDataSetChanged();
                                        }
                                    })
                                    .addOnFailureListener(exception -> Log.e("Jalra", "Failed to download file " + strFileNameKey + ": " + exception.getMessage(), exception));
                                } // if (checkedItems.valueAt(k))
                            } // for (int k = 0; k < checkedItems.size(); k++) {
                            hideProgressDialog();
                        })
                        .setOnDismissListener(dialog1 -> {
                        })
                        .create();

                lvDownloadList.setAdapter(downloadPlaylistAdapter);
                lvDownloadList.setOnItemClickListener((adapterView, view, position, id) -> {       // TODO; now this needs to be modified
                });
                hideProgressDialog();
                dialog.show();
            } // public void onDataChange(DataSnapshot snapshot)

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgressDialog();
                alert("Error reading playlists: " + databaseError.getMessage());
            } // public void onCancelled(DatabaseError databaseError)
        });

    } // onClick_downloadFileButton

    /**
     * Both fine tune values go to the bound service when a slider is released; the start intents
     * carry them too.
     */
    public void onClick_fineTune(View unused){
        if (bPlayingPlayList) {
            Toast.makeText(mContext, "Not allowed when playlist is playing", Toast.LENGTH_SHORT).show(); // TODO: Add string setValue to string.xml
            return;
        }

        final View promptFineTuneView;

        LayoutInflater tuneInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        promptFineTuneView = tuneInflater.inflate(R.layout.fine_tune, parent, false);

        SeekBar sbFineTune = promptFineTuneView.findViewById(R.id.sbFineTune);
        TextView sbFineTuneValue = promptFineTuneView.findViewById(R.id.sbFineTuneValue);
        sbFineTuneValue.setText("" + fineTune);
        sbFineTune.setProgress(fineTune);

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
                // Both values are sent together whichever slider moved.
                if (mService != null){
                    mService.setFineTune(fineTune, fineTuneM);
                }
            }
        });

        SeekBar sbFineTuneM = promptFineTuneView.findViewById(R.id.sbFineTuneM);
        TextView sbFineTuneMValue = promptFineTuneView.findViewById(R.id.sbFineTuneMValue);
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
     * Returns a fixed style index per count index for the fill-in. Count index 6 falls through and
     * returns the current style, but onClick_FillInButton never uses it there.
     */
    private int getFillingStyle(){        // map count to default style
        int iFillStyle = iStyle;          // used when the count has no fixed filling style

        // For example, count index 1 gives style 9 and index 3 gives style 4.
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
}
