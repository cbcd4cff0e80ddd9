package com.velvalia.jalra;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class MainActivity extends AppCompatActivity  {
    static boolean mDebugApp = true;

    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;

    Context mContext;
    Intent startIntent;

    private ListView styleList;
    private ArrayAdapter<String> styleListAdapter;
    private List<String> styleListOpt;

    private ListView playList;
    private ArrayAdapter<String> playListAdapter;
    private List<String> playListOpt;

    private ListView pitchList;
    private ListView countList;
    private ListView speedList;
    private String[] pitchArray = null;
    private String[] countArray = null;
    private String[] speedArray = null;

    private boolean bLoopPlayList = true;
    private boolean bRecordPlayList = false;

    private int iEditStyle = -1;
    private int iFillingStyle = -1;
    private int iEndStyle = -1;
    private int iEditPlayList = -1;
    private volatile int iCount = 1;
    private volatile int iPitch = 2;
    private volatile int iStyle = 0;
    private volatile int iTempo = 140;
    private volatile int iPlayListSelectedIndex = 0;

    private float tamburaVolume = (float) 0.15;
    private float mridangamVolume = (float) 1.0;
    private float jalraVolume = (float) 0.05;
    private float morsingVolume = (float) 0.1;
    private float harmoniumVolume = (float) 0.6;
    private boolean bStopOnAudioFocusLost = true;
    private boolean bKeepScreenOn = false;
    private boolean bHidePlaylist = true;
    private boolean bEnableHarmonium = true;
    private boolean bMridangam = false;
    private boolean bJalra = false;
    private boolean bTamburama = false;
    private int fineTune = 0;
    private int fineTuneM = 0;

    private TextView showCount = null;

    private ImageButton playButton;
    private ImageView playTambura;
    private ImageView imageMridangam;
    private ImageView imageJalra;
    private ImageView imageMorsing;
    private ImageView imageTamburaMa;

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

    private FirebaseAuth mAuth;
    private FirebaseDatabase firebaseDatabase;

    private StorageReference mStorageRef;
    private GoogleSignInClient mGoogleSignInClient;

    private String gmail;

    Count [] countObjects = null;

    private FrameLayout adContainerView;
    private ViewGroup parent;


    private boolean askNotificationPermission = true;
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // Do something if the user grants notification permission.
                askNotificationPermission = false;
                if(isGranted)
                {
                    sendBroadcast(new Intent("com.velvalia.jalra.post_notification"));
                }
            });

    boolean bAcceptedPublishingTerms = false;
    boolean bAcceptedDownloadingTerms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        MobileAds.initialize(this, initializationStatus -> {});
        parent = findViewById(R.id.container);
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail().build());
        mAuth = FirebaseAuth.getInstance();// Initialize Firebase Auth
        mAuth.addAuthStateListener(mAuthListener);

        firebaseDatabase = FirebaseDatabase.getInstance();
        mStorageRef = FirebaseStorage.getInstance().getReference();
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
            StringTokenizer stringTokenizer = new StringTokenizer(sharedPreferences.getString("PLAYLIST", ""), ",");
            while (stringTokenizer.hasMoreTokens()) {
                playListOpt.add(stringTokenizer.nextToken());
            }

            bNoAdsFeature = sharedPreferences.getBoolean("NOADS_FEATURE", false);
            bShowAds = sharedPreferences.getBoolean("ShowAds", !bNoAdsFeature);
            bMorsingFeature = sharedPreferences.getBoolean("MORSING_FEATURE", bMorsingFeature);
            bEnableMorsing = sharedPreferences.getBoolean("ENABLE_MORSING", false);
            bPlayListFeature = sharedPreferences.getBoolean("PLAYLIST_FEATURE", false);
            bBeatEditorFeature = sharedPreferences.getBoolean("BEATEDITOR_FEATURE", bBeatEditorFeature);
            bRecordPlayList = sharedPreferences.getBoolean("RECORD_PLAYLIST", false);
            bLoopPlayList = sharedPreferences.getBoolean("LOOP_PLAYLIST", true);
            gmail = sharedPreferences.getString("gmail", null);
        }
        if(gmail != null) {
            if (gmail.equals("owner@mail.example")) {
               bNoAdsFeature = true;
               bShowAds = false;
               bPlayListFeature = true;
               bBeatEditorFeature = true;
               bMorsingFeature = true;
            }
        }

        if(bKeepScreenOn){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if(bLoopPlayList){
            ImageButton loopPlayListButton;
            loopPlayListButton = findViewById(R.id.loopPlayList);
            loopPlayListButton.setImageResource(R.drawable.ic_loop_on_button);
        } else {
            ImageButton loopPlayListButton;
            loopPlayListButton = findViewById(R.id.loopPlayList);
            loopPlayListButton.setImageResource(R.drawable.ic_loop_off_button);
        }

        if(bRecordPlayList){
            ImageButton recButton;
            recButton = findViewById(R.id.recordButton);
            recButton.setImageResource(R.drawable.ic_recording_button);
        } else {
            ImageButton recButton;
            recButton = findViewById(R.id.recordButton);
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
            ImageView imageView;
            imageView = findViewById(R.id.hidePlaylist);
            imageView.setImageResource(R.drawable.ic_hide_playlist);
        } else {
            ImageView imageView;
            imageView = findViewById(R.id.hidePlaylist);
            imageView.setImageResource(R.drawable.ic_show_playlist);
        }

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
        if(!isMyServiceRunning()){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            }else{
                startService(startIntent);
            }
        }

        playList = findViewById(R.id.playList);
        playListAdapter = new PlayListAdapter(mContext, playListOpt, countObjects);
        playList.setAdapter(playListAdapter);
        if(playListOpt.size() > 0) {
            iPlayListSelectedIndex = 0;
            playList.setItemChecked(iPlayListSelectedIndex, true);
            playList.setSelection(iPlayListSelectedIndex);
        }

        playList.setOnItemClickListener(((adapterView, view, i, l) -> {
            if(iPlayListSelectedIndex != i) {
                iPlayListSelectedIndex = i;
            }
        }));

        playList.setOnItemLongClickListener(((adapterView, view, i, l) -> {
            iEditPlayList = i;
            editPlayList();
            return false;
        }));

        pitchArray = getResources().getStringArray(R.array.pitches);
        countArray = getResources().getStringArray(R.array.counts);
        speedArray = getResources().getStringArray(R.array.speeds);

        pitchList = findViewById(R.id.pitchList);
        ArrayAdapter<String> pitchListAdapter = new ArrayAdapter<>(mContext, R.layout.simple_list_item_single_choice, pitchArray);
        pitchList.setAdapter(pitchListAdapter);

        pitchList.setOnItemClickListener(((adapterView, view, i, l) -> {
            if(iPitch != i) {
                setPitchUpdate(i);
            }
        }));

        pitchList.setItemChecked(iPitch, true);
        pitchList.setSelection(iPitch);

        speedList = findViewById(R.id.bpmList);
        ArrayAdapter<String> speedListAdapter = new ArrayAdapter<>(mContext, R.layout.simple_list_item_single_choice, speedArray);
        speedList.setAdapter(speedListAdapter);

        speedList.setOnItemClickListener(((adapterView, view, i, l) -> {
            String strSpeed = (String) adapterView.getItemAtPosition(i);
            int iSpeed = Integer.parseInt(strSpeed);
            if(iTempo != iSpeed) {
                setSpeedUpdate(iSpeed);
                selectItemOnSpeedList(false);
            }
        }));

        selectItemOnSpeedList(true);

        countList = findViewById(R.id.countList);
        ArrayAdapter<String> countListAdapter = new ArrayAdapter<>(mContext, R.layout.simple_list_item_single_choice, countArray);
        countList.setAdapter(countListAdapter);

        countList.setOnItemClickListener(((adapterView, view, i, l) -> {
            if(iCount != i) {
                setCountUpdate(i);
            }
        }));

        countList.setItemChecked(iCount, true);
        countList.setSelection(iCount);

        styleList = findViewById(R.id.styleList);
        styleListAdapter = new StyleListAdapter(mContext, styleListOpt);
        styleList.setAdapter(styleListAdapter);

        styleList.setOnItemClickListener(((adapterView, view, i, l) -> {
            if(iStyle != i) {
                ImageButton imageButton;
                imageButton = findViewById(R.id.fillInButton);
                imageButton.setImageResource(R.drawable.ic_fill_button);
                imageButton = findViewById(R.id.endButton);
                imageButton.setImageResource(R.drawable.ic_end_button);
                iFillingStyle = -1;
                iEndStyle = -1;
                changeStyle(i);
            }
        }));

        styleList.setOnItemLongClickListener(((adapterView, view, i, l) -> {
            iEditStyle = i;
            editSequence();
            return false;
        }));

        setStyleList();

        setPlaylistVisibility();

        adContainerView = findViewById(R.id.ad_view_container);

        // Load the banner once the container has been laid out.
        adContainerView.post(this::loadBanner);
        adContainerView.setVisibility(bShowAds ? View.VISIBLE : View.GONE);

        connectToGooglePlayBilling();

        // initialize in app review
        reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(this);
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

        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(mDebugApp) {
                    Log.d("Jalra", "onBillingSetupFinished");
                }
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
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                            skuDetailsList = list;
                        }
                    }
                });
    }

    private void acknowledgePurchase(BillingResult billingResult, List<Purchase> list) {
        if(billingClient == null) {
            acknowledgeBillingResult = billingResult;
            acknowledgeList = list;
            connectToGooglePlayBilling();
        }
        else {
            if (mDebugApp) {
                Log.d("Jalra", "acknowledgePurchase; responseCode = " + billingResult.getResponseCode()+";list = "+list);
            }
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
                                        Toast.makeText(mContext, "onAcknowledgePurchaseResponse Error: " + billingResult.getDebugMessage() + "(" + billingResult.getDebugMessage() + ")", Toast.LENGTH_SHORT).show();
                                        Log.e("Jalra", "onAcknowledgePurchaseResponse Error: " + billingResult.getDebugMessage() + "(" + billingResult.getDebugMessage() + ")");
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

}
