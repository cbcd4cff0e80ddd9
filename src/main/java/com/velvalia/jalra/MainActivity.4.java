package com.velvalia.jalra;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    MediaPlayerService mService;
    static boolean mDebugApp = true;
    boolean bBound = false;
    Context mContext;
    Intent startIntent;
    private ImageButton playButton;
    private ImageView playTambura;
    private AdView adView;
    private FrameLayout adContainerView;
    private ViewGroup parent;
    private ListView pitchList;
    private ListView countList;
    private String[] pitchArray = null;
    private String[] countArray = null;
    private MenuItem pitchMenu;
    private MenuItem countMenu;
    private MenuItem speedMenu;
    private MenuItem showAdsMenu;
    private FirebaseAuth mAuth;
    private long mTapPressed;
    private boolean bTamburaPlaying = false;
    private boolean bMridangamPlaying = false;
    private boolean bChangingStyle = false;
    private boolean bWaitforstop = false;
    private boolean bWaitforTamburastop = false;
    private boolean bMidiConnected = false;
    /**
     * These are volatile so that writes from the UI thread are seen by any other thread that reads
     * them.
     */
    private volatile int iCount = 1;
    private volatile int iPitch = 2;
    private volatile int iStyle = 0;
    private volatile int iTempo = 140;
    /**
     * Volumes are fractions from 0 to 1, matching the seek bar mapping in onClick_audioMix.
     */
    private float tamburaVolume = 0.15f;
    private float mridangamVolume = 1.0f;
    private float jalraVolume = 0.05f;
    private float morsingVolume = 0.1f;
    private float harmoniumVolume = 0.6f;
    private boolean bStopOnAudioFocusLost = true;
    private boolean bKeepScreenOn = false;
    private boolean bEnableHarmonium = true;
    private boolean bMridangam = false;
    private boolean bJalra = false;
    private boolean bTamburama = false;
    private int fineTune = 0;
    private int fineTuneM = 0;
    private View tempoLayout;
    private boolean bPlayingPlayList = false;
    boolean bNoAdsFeature = false;
    private AudioTrack sampleAudioTrack;
    boolean bShowAds = true;
    boolean bMorsingFeature = false;
    boolean bEnableMorsing = false;
    private BillingClient billingClient = null;
    private boolean bStopStartBroadCastIsRegistered = false;

    private final BroadcastReceiver quitNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private final BroadcastReceiver beatResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This assumes the broadcast carries extras. A missing BEAT_COUNT key reads as 0.
            updateShowCount(intent.getExtras().getInt("BEAT_COUNT"));
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Start the service if it is not already running.
        if(!isMyServiceRunning()) {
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
            // From Android O on, a background start must go through startForegroundService, and
            // the service then has to call startForeground within the system time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }
        }
        // Binding happens on every start, even when the service was already running. onStop undoes
        // it when bBound is set.
        Intent bindIntent = new Intent(mContext, MediaPlayerService.class);
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);

        // The guard keeps the two receivers from being registered twice. onStop clears it after
        // unregistering. RECEIVER_NOT_EXPORTED limits them to broadcasts from this app.
        if(!bStopStartBroadCastIsRegistered) {
            ContextCompat.registerReceiver(mContext,stopNotificationReceiver, new IntentFilter("com.example.jalra.notifyStartStop"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(mContext,quitNotificationReceiver, new IntentFilter("com.example.jalra.quit"), ContextCompat.RECEIVER_NOT_EXPORTED);
            bStopStartBroadCastIsRegistered = true;
        }
        // The local beat receiver is registered on every onStart and removed on every onStop, so
        // the two calls must stay paired.
        LocalBroadcastManager.getInstance(mContext).
                registerReceiver(beatResetReceiver, new IntentFilter("com.example.jalra.beatReset"));

        launchReviewFlow();
    }

    @Override
    protected void onStop() {
        super.onStop();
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

        // The sample track is released and cleared on every stop, so a later start never reuses a
        // released track.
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

        // pitchArray and countArray must be filled before the menu is built, and iPitch and iCount
        // must be valid indices into them.
        pitchMenu.setTitle(pitchArray[iPitch]);
        countMenu.setTitle(countArray[iCount]);
        speedMenu.setTitle(String.format(Locale.getDefault(), "%d", iTempo));

        MenuItem readAF = menu.findItem(R.id.audioFocus);
        readAF.setChecked(bStopOnAudioFocusLost);
        MenuItem keepSO = menu.findItem(R.id.keepScreenOn);
        keepSO.setChecked(bKeepScreenOn);
        MenuItem enableHarmonium = menu.findItem(R.id.enableHarmonium);
        enableHarmonium.setChecked(bEnableHarmonium);
        showAdsMenu = menu.findItem(R.id.buyNoAds);
        showAdsMenu.setChecked(bShowAds);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedItem = item.getItemId();
        if(selectedItem == R.id.audioFocus) {
            bStopOnAudioFocusLost = !bStopOnAudioFocusLost;
            item.setChecked(bStopOnAudioFocusLost);
            if(mService != null) mService.setAudioFocus(bStopOnAudioFocusLost);
        } else if(selectedItem == R.id.pitch && !bPlayingPlayList) {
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
            // A pick applies at once on click. The Set button does nothing extra, and Close does
            // not undo the choice.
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

            // This list is read fresh from resources, while the menu title comes from countArray.
            // Both must list the counts in the same order, because the same index is used for
            // each.
            String[] countArrayOrg = this.getResources().getStringArray(R.array.counts);
            ArrayAdapter<String> av = new ArrayAdapter<>(mContext,R.layout.simple_list_item_single_choice,countArrayOrg);
            countListView.setAdapter(av);

            countListView.setItemChecked(iCount,true);
            countListView.setSelection(iCount);
            countListView.setOnItemClickListener((parent, view, position, id) -> {
                countList.setSelection(iCount);
                setCountUpdate(position);
            });
            ad.show();
        } else if(selectedItem == R.id.audioMix) {
            onClick_audioMix(findViewById(R.id.audioMix));
        } else if(selectedItem == R.id.speed && !bPlayingPlayList) {
            LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                    String temposs = speedText.getText().toString();
                    // Empty text shows no error. Text that does not parse leaves tempo at 0, which
                    // also fails the 30 to 500 check below.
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
            // The list is preselected at the entry that matches the current title. With no match
            // it stays at the first entry.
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
                        String temposs = speedText.getText().toString();
                        if (!"".equals(temposs)) {
                            int tempo = 0;
                            try {
                                tempo = Integer.parseInt(temposs);
                            } catch (NumberFormatException ignored) {
                            }
                            // A typed value is applied only inside 30 to 500. Empty text, text
                            // that does not parse, and out-of-range numbers all get the same
                            // toast.
                            if (tempo >= 30 && tempo <= 500) {
                                setSpeedUpdate(tempo);
                                selectItemOnSpeedList(true);
                            } else
                                Toast.makeText(mContext, "Tempo must be between 30 to 500", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(mContext, "Tempo must be between 30 to 500", Toast.LENGTH_SHORT).show();
                    })
                    .create();
            // Picking a preset applies it and closes the dialog in one step.
            speedList.setOnItemClickListener((parent, view, position, id) -> {
                setSpeedUpdate(Integer.parseInt((String)speedList.getItemAtPosition(position)));
                selectItemOnSpeedList(true);
                ad.dismiss();
            });
            ad.show();
        } else if(selectedItem == R.id.buyNoAds) {
            if (mDebugApp) Log.d("Jalra", "bNoAdsFeature = "+bNoAdsFeature+"; bShowAds = "+bShowAds);
            // Without the no-ads feature, the menu item starts the purchase. Once the feature is
            // owned, it only toggles whether the ad container is shown.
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
            bKeepScreenOn = !bKeepScreenOn;
            item.setChecked(bKeepScreenOn);
            // The flag is applied to the window, so it holds only while this activity is in front.
            if(bKeepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if(selectedItem == R.id.enableHarmonium) {
            bEnableHarmonium = !bEnableHarmonium;
            item.setChecked(bEnableHarmonium);
            if (mService != null) mService.enableHarmonium(bEnableHarmonium);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setSpeedUpdate(int speed){
        iTempo = speed;
        if(speedMenu != null) speedMenu.setTitle(String.format("%d", iTempo));

        // A new tempo while the mridangam plays goes through the play handler with bChangingStyle
        // set. Otherwise only the data is refreshed.
        if (bMridangamPlaying) {
            bMridangamPlaying = false; bChangingStyle = true;
        }
        if (bChangingStyle) onClick_PlayButton(playButton);
        else updateMridangamData();
    }
    private void setCountUpdate(int count){
        iCount = count;
        if(countMenu != null) countMenu.setTitle(countArray[iCount]);
        countList.setItemChecked(iCount,true);

        // The style list is refreshed before playback is restarted or the data is updated.
        setStyleList();

        if (bMridangamPlaying) {
            // bWaitforstop is set before the play handler runs, so that handler sees a pending
            // stop for a count change.
            bWaitforstop = true;
            onClick_PlayButton(playButton);
        }
        else updateMridangamData();
    }
    private void setPitchUpdate(int pitch){
        iPitch = pitch;
        if(pitchMenu != null) pitchMenu.setTitle(pitchArray[iPitch]);
        pitchList.setItemChecked(iPitch,true);

        // Tambura and mridangam are each handled only if they are currently playing. Each sets its
        // own wait flag before its handler is called.
        if(bTamburaPlaying){ bWaitforTamburastop = true; onClick_TamburaButton(playTambura);}
        if(bMridangamPlaying) {bWaitforstop = true; onClick_PlayButton(playButton);}
        else updateMridangamData();
    }
    public void onClick_speedButton(View v) {
        int id = v.getId();
        // tempoLayout is set only when the speed dialog is inflated, so these buttons must not
        // fire before that dialog has been opened.
        EditText et = tempoLayout.findViewById(R.id.speedText);
        int tempo;
        try {
            tempo = Integer.parseInt(et.getText().toString());
        } catch (NumberFormatException npe){
            // Text that does not parse falls back to the current tempo, so the buttons always step
            // from a number.
            tempo = iTempo;
        }
        if(id == R.id.minux) {
            // Halving only happens if the result stays at 30 or more. 140 becomes 70, but 50 stays
            // 50 because 25 is below the limit.
            if(tempo / 2 >= 30) tempo = tempo / 2;
        } else if(id == R.id.minus) {
            tempo -= 10;
            // A step that would drop below 30 is undone. 35 stays 35 instead of becoming 25.
            if(tempo < 30) tempo += 10;
        } else if(id == R.id.tap) {
            // A tap only counts as the second of a pair if it comes within 2000 ms of the first;
            // otherwise it just records the start time. Resetting mTapPressed to 0 makes the next
            // tap start a new pair.
            if (mTapPressed + 2000 > System.currentTimeMillis()) {
                long tapDiff = (System.currentTimeMillis() - mTapPressed);
                if(tapDiff < 100) tapDiff = 100; // treat taps faster than 100 ms as 100 ms
                mTapPressed =0;
                // Tempo in beats per minute from the gap between two taps. A 430 ms gap gives
                // floor(60000 / 430) = 139, and the 100 ms floor above would give 600, which is
                // clamped to 500.
                tempo = (int)Math.floor(60*1000.0/tapDiff);
                if(tempo < 30) tempo = 30;
                if(tempo >500) tempo = 500;
            } else
                mTapPressed = System.currentTimeMillis();
        } else if(id == R.id.plus) {
            tempo += 10;
            // A step past 500 is undone. 495 stays 495.
            if(tempo > 500) tempo -= 10;
        } else if(id == R.id.plux) {
            tempo = tempo * 2;
            // Doubling past 500 is undone. 300 stays 300 instead of becoming 600.
            if(tempo > 500) tempo = tempo / 2;
        }
        et.setText(String.format(Locale.getDefault(), "%d", tempo));
    }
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
        ll.setVisibility(bMorsingFeature? View.VISIBLE : View.GONE);
        ll = dialogView.findViewById(R.id.harmoniumVolUI);
        ll.setVisibility(bMidiConnected? View.VISIBLE : View.GONE);
        AlertDialog ad = new AlertDialog.Builder(mContext)
                .setView(dialogView)
                .setMessage("Adjust Volume")
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .create();
        ad.show();

        // Seek bar progress is volume * 100 - 1, and the listeners map it back with (progress + 1)
        // / 100. A volume of 0.05 shows as 4 and reads back as 0.05. Progress 0 means 0.01, so no
        // listener here ever sets a volume of zero.
        sbJalra.setProgress((int)(jalraVolume*100.0f)-1);
        sbJalra.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float vol = (float) (seekBar.getProgress()+1)/ 100.0f;
                jalraVolume = vol;
                // While the mridangam is playing, the playing flag is cleared and bChangingStyle
                // is set, so the new volume goes through onClick_PlayButton. When it is idle,
                // updateMridangamData is called instead.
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
                float vol = (float) (seekBar.getProgress()+1)/ 100.0f;
                mridangamVolume = vol;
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
                float vol = (float) (seekBar.getProgress()+1)/ 100.0f;
                morsingVolume = vol;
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
                float vol = (float) (seekBar.getProgress()+1)/ 100.0f;
                tamburaVolume = vol;
                // Tambura and harmonium volumes are sent straight to the service without
                // restarting mridangam playback. Nothing is sent while the service is not bound.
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
                float vol = (float) (seekBar.getProgress()+1)/ 100.0f;
                harmoniumVolume = vol;
                if(mService != null) mService.setHarmoniumVolume(harmoniumVolume);
            }
        });
    }

    private boolean isMyServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The match is by class name against the running services that the system reports.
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
        // The ad view and the billing connection live as long as the activity, so both are
        // released here.
        if(null != adView) adView.destroy();
        if(billingClient != null){
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
