package com.velvalia.jalra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity  {
    static boolean mDebugApp = true;

    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo = null;

    private FrameLayout adContainerView;
    private AdView adView;
    private View beatEditorLayout;

    private String gmail;

    private ImageView imageMorsing;

    private List<String> playListOpt;

    private MenuItem showAdsMenu;

    private ListView styleList;
    private ArrayAdapter<String> styleListAdapter;
    private List<String> styleListOpt;
    private ListView speedList;
    private String[] speedArray = null;

    private ImageButton playButton;

    private long mBackPressed;

    Context mContext;
    MediaPlayerService mService;
    Intent startIntent;

    private boolean bTamburaPlaying = false;
    private boolean bMridangamPlaying = false;
    private boolean bChangingStyle = false;

    private boolean bLoopPlayList = true;
    private boolean bRecordPlayList = false;

    private int iEditStyle = -1;
    private int iFillingStyle = -1;
    private int iEndStyle = -1;

    volatile private int iCount = 1;
    volatile private int iPitch = 2;
    volatile private int iStyle = 0;
    volatile private int iTempo = 140;
    volatile private int iPlayListSelectedIndex = 0;

    private float tamburaVolume = 0.15f;
    private float mridangamVolume = 1.0f;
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

    Count[] countObjects = null;

    private boolean askNotificationPermission = true;
    boolean bAcceptedPublishingTerms = false;
    boolean bAcceptedDownloadingTerms = false;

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

    private void updatePurchaseResult(Purchase purchase, boolean bAlert) {
        if (mDebugApp) {
            Log.d("Jalra", "updatePurchaseResult; bAlert = " + bAlert + "; purchase = " + purchase);
        }


        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
            ArrayList<String> skus = purchase.getSkus();
            if ( skus.size() == 0 ) {
                Log.d("Jalra", "purchase.getSkus returned 0 skus");
                return;
            }
            if (skus.contains("noads")) {
                bNoAdsFeature = true;
                if (bAlert) {
                    bShowAds = false;
                    showAdsMenu.setChecked(bShowAds);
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

    private void onBuyFeature(String sku) {
        // launch the purchase UI
        if (mDebugApp) {
            Log.d("Jalra", "Launching purchase flow for " + sku + " Product.");
        }
        if ( skuDetailsList == null || billingClient == null) {
            Log.e("Jalra", "skuDetailsList is NULL");
            Toast.makeText(MainActivity.this,"Not yet connected to google play billing service!",Toast.LENGTH_SHORT).show();
            return;
        }

        SkuDetails itemInfo = null;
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
            BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            Log.e("Jalra", "skuDetails not found");
        }
    }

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

    public boolean[][] getSequence() {
        return countObjects[iCount].STYLE_BANK.get(iEditStyle);
    }

    public void setStyleList() {
        int styleCount = countObjects[iCount].STYLE_BANK.size();
        if (mDebugApp) {
            Log.d("Jalra", "setStyleList - styleCount = " + styleCount);
        }

        if ( iStyle >= styleCount ) {
            iStyle = 0;
        }

        styleListOpt.clear();
        styleListOpt.addAll((countObjects[iCount].styleListOpt));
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
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("TEMPO", iTempo);
        editor.putInt("COUNT", iCount);
        editor.putInt("STYLE", iStyle);
        editor.putInt("PITCH", iPitch);
        editor.putFloat("TamburaVolume", tamburaVolume);
        editor.putInt("FineTuneM", fineTuneM);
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
        if ( mService != null ) {
            mService.setMainActivity(null);
        }
    }

    @Override
    public void onBackPressed() {
        if (mBackPressed + 2000 > System.currentTimeMillis()) {
            stopService(startIntent);
            super.onBackPressed();
        } else {
            launchReviewFlow();
            Toast.makeText(mContext, getString(R.string.pressBackAgain), Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    private void launchReviewFlow() {
        // Only show the In App Review dialog while nothing is playing.
        if ( reviewInfo != null && !bMridangamPlaying && !bTamburaPlaying) {
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> {});
        }
    }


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
            if (mDebugApp) {
                Log.d("Jalra", "Act.updateMridnagamData - Sending updateMIntent");
            }
            updateMIntent.setPackage("com.velvalia.jalra");
            sendBroadcast(updateMIntent);
        }).start();
    }

    private void changeStyle(int editStyleBank) {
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
        iStyle = editStyleBank;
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
        if ( iCount < 6 && bMridangamPlaying) {
            if (iFillingStyle == -1) {
                iFillingStyle = iStyle;
                int iNewFillingStyle = getFillingStyle();
                changeStyle(iNewFillingStyle);
                ((ImageButton) view).setImageResource(R.drawable.ic_atob_button);
            }
        }
        if (iCount == 6) {
            Toast.makeText(mContext, getString(R.string.notApplicable), Toast.LENGTH_SHORT).show();
        }
    }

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

    public void onClick_BeatEditorPlayButton(View view) {
        if (!bMridangamPlaying &&  iEditStyle != iStyle) {
            styleList.setItemChecked(iEditStyle, true);
            changeStyle(iEditStyle);
        }
        onClick_PlayButton(playButton);
    }

    public void onClick_PlayButton(View view) {
        if (!bMridangam && !bJalra & !bEnableMorsing && !bMridangamPlaying ) {
            Toast.makeText(mContext, getString(R.string.bothJalraMridangamOff), Toast.LENGTH_SHORT).show();
            return;
        }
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
                if (mDebugApp) {
                    Log.d("Jalra", "onClick_PlayButton - Sending startMIntent");
                }
                startMIntent.setPackage("com.velvalia.jalra");
                sendBroadcast(startMIntent);
            } else {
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

    public void onClick_StartPlayList(View view) {
        if ( !bPlayListFeature) {
            onBuyFeature("playlist");
            return;
        }
        if (playListOpt.size() < 1 ) {
            Toast.makeText(mContext, getString(R.string.emptyPlaylist), Toast.LENGTH_SHORT).show();
            return;
        }
        if ( bMridangamPlaying && !bPlayingPlayList ) {
            Toast.makeText(mContext, getString(R.string.alreadyPlaying), Toast.LENGTH_SHORT).show();
            return;
        }
        if ( !bPlayingPlayList ) {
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
            startListMIntent.setPackage("com.velvalia.jalra");
            sendBroadcast(startListMIntent);
        } else {
            onClick_PlayButton(playButton);
        }
    }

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
                stopTIntent.putExtra("FROM_ACTIVITY", true);
                if (mDebugApp) {
                    Log.d("Jalra", "onClick_TamburaButton - Sending stopTIntent");
                }
                stopTIntent.setPackage("com.velvalia.jalra");
                sendBroadcast(stopTIntent);
            }
        }).start();
    }

    private void updateShowCount(int i) {
        showCount.setText(String.format(Locale.getDefault(), "%d", i));
    }

    private void updateShowCount() {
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
}
