/*
 * Runs as a foreground media service that plays a looping percussion accompaniment, a looping
 * drone and, when a MIDI keyboard is attached, a sampled harmonium. Broadcast receivers registered
 * in onCreate take start, update and stop requests from the app and from the notification buttons,
 * copy their extras into shared fields (pitch, count, style, tempo, volumes, playlist) and then
 * call the start and stop methods. Percussion audio is built on a worker thread into one of two
 * buffer slots, and a separate playback thread writes the active slot to a streaming AudioTrack in
 * a loop, switching slots when a new buffer is ready and advancing a playlist between passes. The
 * drone uses a static looping AudioTrack, and fine tune is applied to both by changing a playback
 * sample rate. setNotification runs after each start or stop so the notification buttons match the
 * running flags.
 */
package com.velvalia.jalra;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvalia.midi.Sampler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
	/**
	 * Action and instrument labels sent as ACTION and INSTRUMENT extras by notifyActivity;
	 * enableMorsing is also the extra key read for the morsing switch.
	 */
	private final String start = "START";
	private final String stop = "STOP";
	private final String mridangam = "MRIDANGAM";
	private final String tambura = "TAMBURA";
	private final String enableMorsing = "ENABLE_MORSING";

	static final String TAG = "Jalra";
	Context mContext;

	/**
	 * The same id is used by startForeground, every notify call and the re-post after permission,
	 * so each update replaces a single notification.
	 */
	private int notificationId = 1;
	/**
	 * Set once startForeground succeeds, so later start commands only refresh the notification.
	 */
	private boolean bForegroundService = false;

	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();
	private MainActivity mMainActivity;

	private MidiManager midiManager;
	private MidiManager.DeviceCallback midiDeviceCallback = null;

	private boolean bMridangamRunning = false;
	private boolean bTamburaRunning = false;
	/**
	 * When true, onAudioFocusChange stops playback on focus loss and restarts it on gain; onCreate
	 * turns it on and setAudioFocus can change it.
	 */
	private boolean bStopOnAudioFocusLost = false;
	private boolean bEnableHarmonium = true;
	private AudioManager audioManager;

	/**
	 * Streaming track for the percussion mix, created by the playback thread and released under
	 * useStreamLock by stopStreamMridangam.
	 */
	private AudioTrack audioTrackStream = null;

	private AudioTrack tamburaTrack = null;
	/**
	 * Raw resource id of the drone being played, or -1 when no drone track is held.
	 */
	private int tamburaSoundId = -1;
	private int tamburaPlayId = -1;

	/**
	 * Fine tune step shared with the harmonium sampler; updateSampleRateInHz shows how a step maps
	 * to a playback rate.
	 */
	private int fineTune = 0;

	private final int AUDIO_TYPE_MRIDANGAM  = 0;
	private final int AUDIO_TYPE_JALRA = 1;
	private final int AUDIO_TYPE_MORSING = 2;
	private final int AUDIO_TYPE_MIXED = 3;

    /**
     * Beats per minute from the SPEED extra or a playlist entry; getLength turns it into iLength.
     */
    private volatile int iTempo;

    NotificationManagerCompat notificationManager = null;
	NotificationChannel mChannel = null;
	NotificationManager mNotificationManager = null;

	Notification jalraNotification = null;

	private Intent notifyStartStop, notifyStartQuit, notifyBeatReset, startMIntent, stopMIntent,
			startTIntent, stopTIntent, quitIntent;
	private PendingIntent viewPendingIntent;
	private Intent viewIntent;

	Thread audioTrackThread = null;
	Thread updateMridangamDataThread = null;
    /**
     * Semitone frequencies; updateSampleRateInHz reads entry iPitch+1, so these 13 entries allow
     * pitch indexes 0 to 11, the same range as the 12 drone resources per row in startTambura.
     */
    private double [] noteFrequency = {123.47, 130.81, 138.59, 146.83, 155.56, 164.81, 174.61, 185.00, 196.00, 207.65, 220.00, 233.08, 246.94};
    /**
     * Drone playback rate after fine tune; 44100 means no change.
     */
    private int sampleRateInHz = 44100;
    /**
     * Percussion playback rate after its own fine tune; getLength also uses it to turn a tempo
     * into a length.
     */
    private int sampleRateInHzM = 44100;

    /**
     * Two buffer slots: the playback thread reads slot iUseStream while updateMridangamData fills
     * the other, along with the count, length and style that slot was built with.
     */
    private byte [][] streamData = new byte[2][];
    private int[] streamCount = new int[2];
    private int[] streamLength = new int[2];
    private int[] streamStyle = new int[2];
    /**
     * Slot being played, or -1 when stopped; writes go through useStreamLock, and the playback
     * loop ends as soon as it reads -1.
     */
    private volatile int iUseStream = -1;
    private final Object useStreamLock = new Object();
    /**
     * True once a buffer for the current settings sits in the next slot, letting
     * updateMridangamData skip the rebuild; cleared whenever settings change or a slot is switched
     * in.
     */
    boolean bPrepared = false;

    private volatile int iPitch = 0;
    private volatile int iCount = 0;
    private volatile int iStyle = 0;
    private volatile int iLength = 0;
    private volatile int iRepeat = 0;
	/**
	 * Which of the three percussion mixes are audible; a part that is off gets volume 0 in
	 * newAudioMixer rather than being left out of the mix.
	 */
	boolean bMridangam = false, bJalra = false, bMorsing = false;
	/**
	 * Drone resource row: 0 for the first set, 1 when the TAMBURAMA extra is true.
	 */
	int iTambura = 0;
	float tamburaVolume = 0.5f, mridangamVolume = 1.0f, jalraVolume = 1.0f, morsingVolume = 1.0f,
			harmoniumVolume = 0.6f;
	/**
	 * Rows of on/off steps for the selected style; updateMridangamData reads rows 0 to 8.
	 */
	boolean [][] bSequence = null;
	/**
	 * Playlist state: index of the current entry, how many times the list has wrapped, and how
	 * many passes the current entry has played against its repeat count iRepeat.
	 */
	private int iNextInPlayList = 0;
	private int iLoopCount = 0;
    private int iPlayListItemRepeatTrack = 0;
	private boolean bPlayingPlayList = false;
	private boolean bLoopPlaylist = true;
	/**
	 * Entries are strings of four |-separated fields: repeat count, count index, style name and
	 * tempo.
	 */
	private LinkedList<String> playList = new LinkedList<String>();

	/**
	 * Set when focus loss stopped playback, so focus regain restarts only what was playing before.
	 */
	private boolean bMPausedInCall = false;
	private boolean bTPausedInCall = false;

    /**
     * Beat number sent to the activity, running from 1 up to getCount() and advanced by the
     * track's periodic notification.
     */
    int iBeatCount = 1;

	/**
	 * Seven count objects filled by loadCountObjects and indexed by iCount.
	 */
	Count [] countObjects = null;

	/**
	 * isMidiConnected reports whether this sampler exists; it is built once a device output port
	 * opens and dropped by disconnectMidiDevice.
	 */
	private Sampler harmoniumSampler = null;
	private MidiDeviceInfo connectedMidiDeviceInfo = null;
	private MidiDevice connectedMidiDevice = null;
	private MidiOutputPort outputPort = null;

	LocalBroadcastManager broadcaster;

	static final String BROADCAST_NOTIFICATION_START_M = "com.velvalia.jalra.notificationIntentStartM";
	static final String BROADCAST_NOTIFICATION_STOP_M = "com.velvalia.jalra.notificationIntentStopM";
	static final String BROADCAST_NOTIFICATION_UPDATE_M = "com.velvalia.jalra.notificationIntentUpdateM";
	static final String BROADCAST_NOTIFICATION_START_T = "com.velvalia.jalra.notificationIntentStartT";
	static final String BROADCAST_NOTIFICATION_STOP_T = "com.velvalia.jalra.notificationIntentStopT";
	static final String BROADCAST_NOTIFICATION_QUIT = "com.velvalia.jalra.quit";
	static final String BROADCAST_BEAT_RESET = "com.velvalia.jalra.beatReset";
	static final String BROADCAST_START_STOP = "com.velvalia.jalra.notifyStartStop";
    static final String BROADCAST_NOTIFICATION_SAVESTYLES = "com.velvalia.jalra.saveStyles";
    static final String BROADCAST_NOTIFICATION_PERMISSION = "com.velvalia.jalra.post_notification";
	static final String BROADCAST_NOTIFICATION_BACKUP = "com.velvalia.jalra.backup";
	static final int REQUEST_CODE_RESOLUTION = 3;

    /** Binder that hands this service to bound clients */
	public class LocalBinder extends Binder {
		MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}


	/**
	 * 1 until an unplug is seen and again after the next plug; headsetReceiver sends stop requests
	 * while it is 0.
	 */
	private int headsetSwitch = 1;
	/**
	 * Acts only on a change of state: the connected flag starts false, so a first state of 0, such
	 * as the sticky plug broadcast delivered on registration, leaves headsetSwitch at 1 and stops
	 * nothing.
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver(){
		private boolean headsetConnected = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")){
				if (headsetConnected && intent.getIntExtra("state", 0) == 0){
					headsetConnected = false;
					headsetSwitch = 0;
				}
				else if (!headsetConnected && intent.getIntExtra("state", 0) == 1){
					headsetConnected = true;
					headsetSwitch = 1;
				}
			}
			// Any headset broadcast received while unplugged sends both stop requests, whether or
			// not anything is playing.
			if (headsetSwitch == 0) {
				if (isMridangamPlaying()){
					stopMIntent.setPackage("com.velvalia.jalra");
				}
				sendBroadcast(stopMIntent);

				if (isTamburaPlaying()){
					stopTIntent.setPackage("com.velvalia.jalra");
				}
				sendBroadcast(stopTIntent);
			}
		}
	};

	/**
	 * Switches and volumes change only when their extras are present, while pitch and fine tune
	 * are always read, so a missing PITCH becomes 0. With no extras at all, as sent by the
	 * notification button or focus regain, the settings already held in the fields are played.
	 */
	private BroadcastReceiver receiveStartM = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			if (b!=null) {
				if (intent.hasExtra("MRIDANGAM")) {
					bMridangam = b.getBoolean("MRIDANGAM", false);
				}
				if (intent.hasExtra("JALRA")) {
					bJalra = b.getBoolean("JALRA", false);
				}
				if (intent.hasExtra(enableMorsing)) {
					bMorsing = b.getBoolean(enableMorsing, false);
				}
				if (intent.hasExtra("MridangamVolume")) {
					mridangamVolume = b.getFloat("MridangamVolume", 1);
				}
				if (intent.hasExtra("JalraVolume")) {
					jalraVolume = b.getFloat("JalraVolume", 1);
				}
				if (intent.hasExtra("MorsingVolume")) {
					morsingVolume = b.getFloat("MorsingVolume", 1);
				}
				iPitch = b.getInt("PITCH");
				if(harmoniumSampler != null) {
					harmoniumSampler.setTranspose(iPitch - 1);
				}
				// A start counts repeats afresh for the first playlist entry.
				iPlayListItemRepeatTrack = 0;
				fineTune = b.getInt("FineTune");
				if(harmoniumSampler != null) {
					harmoniumSampler.setFineTune(fineTune);
				}
				updateSampleRateInHz(fineTune, b.getInt("FineTuneM"));
				// A playlist is used instead of COUNT, STYLE and SPEED: the entry at START_AT is
				// parsed, and entries whose style name is not in that count's list are skipped
				// with a toast. The entries are appended to playList, which stopStreamMridangam
				// clears.
				String [] pList = b.getStringArray("PLAYLIST");
				if (pList != null) {
					playList.addAll(Arrays.asList(pList));
					bPlayingPlayList = true;
					bPrepared = false;
					iNextInPlayList = b.getInt("START_AT");
					iLoopCount = 0;
					bLoopPlaylist = b.getBoolean("LOOP_PLAYLIST");
					do {
						// For example "2|1|Basic|90" gives two passes at count index 1 with the
						// style named Basic at 90 bpm, and getLength(90) returns 29372 at the
						// default rate.
						StringTokenizer token = new StringTokenizer(playList.get(iNextInPlayList), "|");
						iRepeat = Integer.parseInt(token.nextToken());
						iCount = Integer.parseInt(token.nextToken());
						String style = token.nextToken();
						iTempo =  Integer.parseInt(token.nextToken());
						iLength = getLength(iTempo);

						if (countObjects == null) {
							loadCountObjects();
						}
						iStyle = countObjects[iCount].styleListOpt.indexOf(style);
						if (iStyle == -1) {
							Toast.makeText(getApplicationContext(), style + " does not exists", Toast.LENGTH_SHORT).show();
							iNextInPlayList++;
						}
					} while (iStyle == -1 && iNextInPlayList < pList.length);
					// If every remaining entry was skipped, nothing starts.
					if (iStyle == -1) return;
				}
				else {
					iCount = b.getInt("COUNT");
					iStyle = b.getInt("STYLE");
					iTempo = b.getInt("SPEED");
					iLength = getLength(iTempo);
				}
				setSequence();
			}
			// With all three parts off there is nothing to play, so the request acts as a stop.
			if(!bMridangam && !bJalra && !bMorsing) {
				stopMridangam();
			}
			else {
				updateMridangamData(true);
			}
		}

	};

	/**
	 * Posts the stored notification once the app reports that notification permission was granted.
	 */
	private BroadcastReceiver receivePostNotification = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
				notificationManager.notify(notificationId, jalraNotification);
			}
		}
	};

    /**
     * Saving runs on its own thread so the receiver returns at once; the count objects are loaded
     * first if needed.
     */
    private BroadcastReceiver receiveSaveStyles = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, final Intent intent) {
			if (MainActivity.mDebugApp) Log.d(TAG, "Received request to save Styles");

			final Bundle b = intent.getExtras();
			if (MainActivity.mDebugApp) Log.d(TAG, "extras = " + b);

			if (b!=null) {
				final int iSaveCount = b.getInt("COUNT");
				if (MainActivity.mDebugApp) Log.d(TAG, "calling saveStyles for " + iSaveCount);

				Thread savethread = new Thread(new Runnable(){
						@Override
						public void run() {
							if (countObjects == null) {
								loadCountObjects();
							}
							if (MainActivity.mDebugApp) Log.d(TAG, "Service Calling saveStyles for count object hash " + countObjects[iSaveCount]);

							countObjects[iSaveCount].saveStyles();
						}});
				savethread.start();
			}
		}
	};

	/**
	 * Like receiveStartM without a playlist, but it builds with bPlayAfterUpdate false: the new
	 * buffer waits in the next slot and the slot being played continues until a later start
	 * switches to it.
	 */
	private BroadcastReceiver receiveUpdateM = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			if (b!=null){
				if (intent.hasExtra("MRIDANGAM")) {
					bMridangam = b.getBoolean("MRIDANGAM", false);
				}
				if (intent.hasExtra("JALRA")) {
					bJalra = b.getBoolean("JALRA", false);
				}
				if (intent.hasExtra(enableMorsing)) {
					bMorsing = b.getBoolean(enableMorsing, false);
				}
				if (intent.hasExtra("MridangamVolume")) {
					mridangamVolume = b.getFloat("MridangamVolume", 1);
				}
				if (intent.hasExtra("JalraVolume")) {
					jalraVolume = b.getFloat("JalraVolume", 1);
				}
				if (intent.hasExtra("MorsingVolume")){
					morsingVolume = b.getFloat("MorsingVolume", 1);
				}

				iPitch = b.getInt("PITCH");
				if(harmoniumSampler != null) {
					harmoniumSampler.setTranspose(iPitch - 1);
				}
				fineTune = b.getInt("FineTune");
				if(harmoniumSampler != null) {
					harmoniumSampler.setFineTune(fineTune);
				}
				updateSampleRateInHz(fineTune, b.getInt("FineTuneM"));
				iTempo = b.getInt("SPEED");
				iLength = getLength(iTempo);
				iStyle = b.getInt("STYLE");
				iCount = b.getInt("COUNT");
				setSequence();
			}
			if(!bMridangam && !bJalra && !bMorsing) {
				stopMridangam();
			}
			else {
				bPrepared = false;
				updateMridangamData(false);
			}
		}
	};

	private BroadcastReceiver receiveStopM = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			stopMridangam();
		}
	};

	/**
	 * Reads drone settings when extras are present and starts the drone either way, using the
	 * settings already held when there are none.
	 */
	private BroadcastReceiver receiveStartT = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			if (b!=null) {
				iPitch = b.getInt("PITCH");

				if(harmoniumSampler != null) {
					harmoniumSampler.setTranspose(iPitch - 1);
				}

				if (b.getBoolean("TAMBURAMA")) {
					iTambura = 1;
				} else {
					iTambura = 0;
				}
				tamburaVolume = b.getFloat("TamburaVolume");
				fineTune = b.getInt("FineTune");
				if(harmoniumSampler != null) {
					harmoniumSampler.setFineTune(fineTune);
				}
				updateSampleRateInHz(fineTune, b.getInt("FineTuneM"));
			}
			startTambura();
		}

	};

	private BroadcastReceiver receiveStopT = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MainActivity.mDebugApp) Log.d("tamburaClick", "Received stop");

			stopTambura();
		}

	};

	/**
	 * Leaves the foreground state and asks the service to stop, then sends the quit action again
	 * with the package set; the release work happens in onDestroy.
	 */
	private BroadcastReceiver receiveQuit = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MainActivity.mDebugApp) Log.d("quitClick", "Received Quit");

			stopForeground(true);
			stopSelf();

			notifyStartQuit.setPackage("com.velvalia.jalra");
			sendBroadcast(notifyStartQuit);

		}
	};

	/**
	 * Intents are built before any receiver is registered because the receivers and the
	 * notification send them. Audio focus is requested with this service as listener, and the
	 * count objects are loaded on this thread before onCreate returns.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		mContext = this;
		notifyStartStop = new Intent(BROADCAST_START_STOP);
		notifyStartQuit = new Intent(BROADCAST_NOTIFICATION_QUIT);
		notifyBeatReset = new Intent(BROADCAST_BEAT_RESET);

		startMIntent = new Intent(BROADCAST_NOTIFICATION_START_M);
		stopMIntent = new Intent(BROADCAST_NOTIFICATION_STOP_M);
		startTIntent = new Intent(BROADCAST_NOTIFICATION_START_T);
		stopTIntent = new Intent(BROADCAST_NOTIFICATION_STOP_T);
		quitIntent = new Intent(BROADCAST_NOTIFICATION_QUIT);

		startMIntent.setPackage(mContext.getPackageName());
		stopMIntent.setPackage(mContext.getPackageName());
		startTIntent.setPackage(mContext.getPackageName());
		stopTIntent.setPackage(mContext.getPackageName());
		quitIntent.setPackage(mContext.getPackageName());

		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		ContextCompat.registerReceiver(mContext, receiveStartM, new IntentFilter(BROADCAST_NOTIFICATION_START_M), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(mContext, receiveUpdateM, new IntentFilter(BROADCAST_NOTIFICATION_UPDATE_M), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(mContext, receiveStopM, new IntentFilter(BROADCAST_NOTIFICATION_STOP_M), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(mContext, receiveStartT, new IntentFilter(BROADCAST_NOTIFICATION_START_T), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(mContext, receiveStopT, new IntentFilter(BROADCAST_NOTIFICATION_STOP_T), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(mContext, receiveSaveStyles, new IntentFilter(BROADCAST_NOTIFICATION_SAVESTYLES), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(mContext, receivePostNotification, new IntentFilter(BROADCAST_NOTIFICATION_PERMISSION), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(mContext, receiveQuit, new IntentFilter(BROADCAST_NOTIFICATION_QUIT), ContextCompat.RECEIVER_NOT_EXPORTED);

		broadcaster = LocalBroadcastManager.getInstance(mContext);

		createNotificationObjects();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		bStopOnAudioFocusLost = true;
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		loadCountObjects();
	}

	/**
	 * Integer.MAX_VALUE selects the shared END_STYLE pattern; an index past the count's bank falls
	 * back to 0, so style 9 in a bank of 5 plays style 0 and iStyle becomes 0.
	 */
	public void setSequence() {
		if (countObjects == null) {
			loadCountObjects();
		}
		if (iStyle == Integer.MAX_VALUE) {
			bSequence = Count.END_STYLE;
		} else {
			if (iStyle >= countObjects[iCount].STYLE_BANK.size()){
				iStyle = 0;
			}
			bSequence = countObjects[iCount].STYLE_BANK.get(iStyle);
		}
	}

	/**
	 * Extras here carry the full settings and the buffer is built without playing. PITCH is read
	 * before updateSampleRateInHz, which indexes noteFrequency by iPitch. A START_STICKY restart
	 * may pass a null intent, and then only MIDI and the notification are refreshed.
	 * setNotification has to run before startForeground so jalraNotification is set.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				iPitch = b.getInt("PITCH");
				iCount = b.getInt("COUNT");
				iStyle = b.getInt("STYLE");
				setSequence();
				bMridangam = b.getBoolean("MRIDANGAM");
				bJalra = b.getBoolean("JALRA");
				bMorsing = b.getBoolean(enableMorsing);
				if (b.getBoolean("TAMBURAMA")) {
					iTambura = 1;
				} else {
					iTambura = 0;
				}
				tamburaVolume = b.getFloat("TamburaVolume");
				updateSampleRateInHz(b.getInt("FineTune"), b.getInt("FineTuneM"));
				iTempo = b.getInt("SPEED");
				iLength = getLength(iTempo);
				jalraVolume = b.getFloat("JalraVolume");
				mridangamVolume = b.getFloat("MridangamVolume");
				morsingVolume = b.getFloat("MorsingVolume");
				harmoniumVolume = b.getFloat("HarmoniumVolume");
				bEnableHarmonium = b.getBoolean("EnableHarmonium");

				bPrepared = false;
				updateMridangamData(false);
			}
		}

		connectMidiDevice();

		setNotification();

		// A failure is logged and leaves bForegroundService false, so the next start command tries
		// again.
		if (!bForegroundService) {
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					startForeground(notificationId, jalraNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
				}
				else {
					startForeground(notificationId, jalraNotification);
				}
				bForegroundService = true;
			} catch (Exception e) {
				Log.e(TAG, "Failed to start foreground service", e);
			}
		}

		return START_STICKY;
	}

	/**
	 * Works only when the harmonium is enabled and the device reports MIDI support. Device
	 * callbacks arrive on the looper of the calling thread. Each device already present is passed
	 * to connectDevice, which holds one device at a time, so each new one replaces the one before.
	 */
	private void connectMidiDevice() {
		if(bEnableHarmonium && getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI)) {
			midiManager = (MidiManager) getSystemService(Context.MIDI_SERVICE);
			// One callback at a time: it is unregistered when the harmonium is disabled and on destroy.
			if (midiDeviceCallback == null) midiManager.registerDeviceCallback(midiDeviceCallback = new MidiManager.DeviceCallback() {
				@Override
				public void onDeviceAdded(MidiDeviceInfo newDevice) {
					connectDevice(newDevice, null);
				}
				@Override
				public void onDeviceRemoved(MidiDeviceInfo oldDevice) {
					connectDevice(null, oldDevice);
				}
			}, new Handler(Looper.myLooper()));
			MidiDeviceInfo[] devices = midiManager.getDevices();
			Log.d("Sampler", "there are " + devices.length + " MIDI devices connected");
			for (int i = 0; i < devices.length; i++) {
				connectDevice(devices[i], null);
			}
		}
	}

	/**
	 * Teardown runs roughly in reverse of connectDevice: the sampler is destroyed and detached
	 * from the output port, the port closed and the activity told, then the device closed and its
	 * info cleared. An exception is logged and skips the remaining steps.
	 */
	private void disconnectMidiDevice() {
		try {
			Log.d("Sampler", "disconnecteMidiDevice");
			if(harmoniumSampler != null) {
				harmoniumSampler.destroy();
				if (outputPort != null) {
					outputPort.disconnect(harmoniumSampler);
					outputPort.close();
				}
				harmoniumSampler = null;
				Log.d("Sampler", connectedMidiDeviceInfo.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME) + " Unplugged");
				notifyActivity("MIDI", connectedMidiDeviceInfo.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME) + "|unplugged");
			}
			if (connectedMidiDevice != null) {
				Log.d("Sampler", "disconnecteMidiDevice: connectedMidiDevice.close()");
				connectedMidiDevice.close();
				connectedMidiDevice = null;
			}
			connectedMidiDeviceInfo = null;
		}
		catch (Exception e) {
			Log.e("Sampler", "Failed to close connectedMidiDevice", e);
		}
	}

	/**
	 * Disabling also unregisters the device callback, so added or removed devices no longer
	 * reconnect; onDestroy calls this with false.
	 */
	public void enableHarmonium(boolean bEnable) {
		bEnableHarmonium = bEnable;
		if(bEnable) {
			connectMidiDevice();
		}
		else {
			if (midiDeviceCallback != null) {
				midiManager.unregisterDeviceCallback(midiDeviceCallback);
				midiDeviceCallback = null;
			}
			disconnectMidiDevice();
		}
	}

	/**
	 * Exactly one argument is non-null: oldDevice for a removal, newDevice for an addition. A
	 * removal matters only when its id matches the connected device.
	 */
	private void connectDevice(MidiDeviceInfo newDevice, MidiDeviceInfo oldDevice) {
		if(oldDevice != null) {
			// old device
			if(connectedMidiDeviceInfo != null && oldDevice.getId() == connectedMidiDeviceInfo.getId()) {
				disconnectMidiDevice();
			}
		}
		else {
			// new device; the one already connected is not opened again
			if(connectedMidiDeviceInfo != null && connectedMidiDeviceInfo.getId() == newDevice.getId()) {
				return;
			}
			if(connectedMidiDeviceInfo != null && connectedMidiDeviceInfo.getId() != newDevice.getId()) {
				disconnectMidiDevice();
			}

			// The info is stored before the asynchronous open completes, so a second add of the
			// same id during the open returns early above.
			connectedMidiDeviceInfo = newDevice;
			notifyActivity("MIDI", connectedMidiDeviceInfo.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME) + "|plugged-in");
			Log.d("Sampler", connectedMidiDeviceInfo.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME) + " Plugged-In");
			// Only the first output port is used; the loop breaks there whether or not
			// openOutputPort succeeded. The sampler gets the current pitch, volume and fine tune
			// before it is connected to the port, and the second program is added afterwards.
			midiManager.openDevice(newDevice, new MidiManager.OnDeviceOpenedListener() {
				@Override
				public void onDeviceOpened(MidiDevice midiDevice) {
					if (midiDevice == null) {
						Log.e("Sampler", "Unable to connect device");
					} else {
						connectedMidiDevice = midiDevice;
						MidiDeviceInfo.PortInfo[] ports = connectedMidiDeviceInfo.getPorts();
						for (int i = 0; i < ports.length; i++) {
							if(ports[i].getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT) {
								outputPort = connectedMidiDevice.openOutputPort(ports[i].getPortNumber());
								if(outputPort != null) {
									Instrument instrument = Instrument.getInstance(mContext);
									byte[] harmoniumBytes = instrument.convertStreamToByteArray(R.raw.harmonium);
									harmoniumSampler = new Sampler(harmoniumBytes, 62 /* 'D' - harmonium low sa */);
									harmoniumSampler.setTranspose(iPitch - 1);
									harmoniumSampler.setVolume(harmoniumVolume);
									harmoniumSampler.setFineTune(fineTune);

									outputPort.connect(harmoniumSampler);
									byte[] fluteBytes = instrument.convertStreamToByteArray(R.raw.flute);
									harmoniumSampler.addProgram(fluteBytes, 69 /* 'A' - flute low sa */);

									if (MainActivity.mDebugApp) Log.d("Sampler", connectedMidiDeviceInfo.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME) + " Connected");
									notifyActivity("MIDI", connectedMidiDeviceInfo.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME) + "|connected");
								}
								break;
							}
						}
					}
				}
			}, null);
		}
	}

	/**
	 * Runs on a new thread because reading the raw data and filling a static track takes time. A
	 * track left from an earlier start is released first, so a repeated start replaces the drone.
	 * The resource comes from row iTambura and column iPitch.
	 */
	protected void startTambura() {
		Thread playSound = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						int[][] tamburaPitches = {
								{R.raw.b, R.raw.c, R.raw.cs, R.raw.d, R.raw.ds, R.raw.e, R.raw.f, R.raw.fs, R.raw.g, R.raw.gs, R.raw.a, R.raw.as},
								{R.raw.mb, R.raw.mc, R.raw.mcs, R.raw.md, R.raw.mds, R.raw.me, R.raw.mf, R.raw.mfs, R.raw.mg, R.raw.mgs, R.raw.ma, R.raw.mas},
						};
						if (tamburaSoundId != -1 && tamburaTrack != null) {
							tamburaTrack.stop();
							tamburaTrack.release();
							tamburaTrack = null;
							tamburaSoundId = -1;
						}

						Instrument instrument = Instrument.getInstance(mContext);
						byte[] tamburaBytes = instrument.convertStreamToByteArray(tamburaPitches[iTambura][iPitch]);
						// The static buffer is sized to the whole clip. The loop end is length/4
						// frames because a 16-bit stereo frame takes 4 bytes, e.g. 1,764,000 bytes
						// loop over 441,000 frames; a loop count of -1 repeats without end.
						tamburaTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, tamburaBytes.length,
								AudioTrack.MODE_STATIC);
						tamburaSoundId = tamburaPitches[iTambura][iPitch];

						tamburaTrack.write(tamburaBytes, 0, tamburaBytes.length);
						tamburaTrack.setVolume(tamburaVolume);
						tamburaTrack.setLoopPoints(0, tamburaBytes.length / 4, -1);
						// Fine tune is applied as a playback rate, as computed in
						// updateSampleRateInHz.
						tamburaTrack.setPlaybackRate(sampleRateInHz);
						tamburaTrack.play();

						bTamburaRunning = true;
						notifyActivity(start, tambura);
					}
					catch (Exception e){
						Log.e("startTambura", "Exception", e);
					}

					// Runs even after a failure so the notification matches bTamburaRunning.
					setNotification();
				}

			});

		playSound.start();
	}

    /**
     * Waits for any earlier build to finish, so one build thread at a time writes the slots, then
     * works on a new thread. When bPrepared is already true the build is skipped and, if asked,
     * the prepared slot is just started.
     */
    protected void updateMridangamData(final boolean bPlayAfterUpdate) {
    	if(updateMridangamDataThread != null) {
    		try {
    			updateMridangamDataThread.join();
    		}
    		catch (InterruptedException ie) {
    			Log.e(TAG, "Thread interuptted when waiting for updateMridangamDataThread: " + ie, ie);
    		}
    		updateMridangamDataThread = null;
	 	}
    	updateMridangamDataThread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					if (!bPrepared) {
						Instrument instruments = Instrument.getInstance(mContext);
						// Rows 0 to 3 of bSequence go into the first mix, rows 4 and 5 into the
						// second and rows 6 to 8 into the third, each pair joined by mixAudio,
						// which rescales its result to full range.
						byte [] mridangamData = instruments.getInstrument(iPitch, 0, iLength, bSequence[0]);
						mridangamData = mixAudio(mridangamData, instruments.getInstrument(iPitch, 1, iLength, bSequence[1]), 1.0f);
						mridangamData = mixAudio(mridangamData, instruments.getInstrument(iPitch, 2, iLength, bSequence[2]), 1.0f);
						mridangamData = mixAudio(mridangamData, instruments.getInstrument(iPitch, 3, iLength, bSequence[3]), 1.0f);

						byte [] jalraData = instruments.getInstrument(iPitch, 4, iLength, bSequence[4]);
						jalraData = mixAudio(jalraData, instruments.getInstrument(iPitch, 5, iLength, bSequence[5]), 1.0f);

						byte [] morsingData = instruments.getInstrument(iPitch, 6, iLength, bSequence[6]);
						morsingData = mixAudio(morsingData, instruments.getInstrument(iPitch, 7, iLength, bSequence[7]), 1.0f);
						morsingData = mixAudio(morsingData, instruments.getInstrument(iPitch, 8, iLength, bSequence[8]), 1.0f);

						// The three mixes are summed with their volumes, 0 for a part that is off;
						// the output length follows the first mix.
						byte[] playData = newAudioMixer(new byte[][]{mridangamData, jalraData, morsingData},
								new float[]{(bMridangam ? mridangamVolume : 0), (bJalra ? jalraVolume : 0), (bMorsing ? morsingVolume : 0)});

						// The slot not being played: -1 or 1 gives 0, and 0 gives 1.
						// startStreamMridangam computes the same index, so iUseStream must not
						// change between this build and that call.
						int iNext = (iUseStream == -1 || iUseStream == 1) ? 0 : (iUseStream == 0) ? 1 : -1;
						if (MainActivity.mDebugApp) {
							Log.d(TAG, String.format("iCount = %d iStyle = %d playData.size = %d",
									iCount, iStyle, iLength, playData.length));
						}
						streamData[iNext] = playData;
						streamCount[iNext] = iCount;
						streamStyle[iNext] = iStyle;
						streamLength[iNext] = iLength;
						bPrepared = true;
					}
					// Playback starts only after the slot is filled, on this build thread.
					if(bPlayAfterUpdate) {
						startStreamMridangam();
					}
				}
				catch (Exception e){
					Log.e("updateMridangamData", "Exception", e);
				}
			}

		});

    	updateMridangamDataThread.start();
	}

    /**
     * Frames between beat ticks passed to setPositionNotificationPeriod: the slot's length,
     * doubled for count indexes 5 and 6, e.g. length 26460 at count index 5 gives 52920.
     */
    private int getNotificationPeriod() throws Exception {
    	return (streamLength[iUseStream] * ((streamCount[iUseStream] < 5) ? 1 : 2));
    }

    /**
     * Beats before iBeatCount wraps: count indexes 0 to 5 map to 3 to 8, index 6 depends on the
     * style (style 0 gives 14, style 6 gives 4), and any other case keeps 1.
     */
    private int getCount() throws Exception {
    	int iCounts = 1;
    	if(iUseStream >= 0 && iUseStream <= streamCount.length) {
    		switch(streamCount[iUseStream]) {
    		case 0:
    			iCounts = 3;
    			break;
    		case 1:
    			iCounts = 4;
				break;
    		case 2:
    			iCounts = 5;
				break;
    		case 3:
    			iCounts = 6;
				break;
    		case 4:
    			iCounts = 7;
				break;
    		case 5:
    			iCounts = 8;
				break;
    		case 6:
    			switch (streamStyle[iUseStream]) {
    			case 0:
    				iCounts = 14;
    				break;
    			case 1:
    				iCounts = 10;
    				break;
    			case 2:
    				iCounts = 6;
    				break;
				case 3:
					iCounts = 10;
					break;
    			case 4:
    				iCounts = 7;
    				break;
    			case 5:
    				iCounts = 14;
    				break;
    			case 6:
    				iCounts = 4;
    				break;
    			}
    			break;
    		}
    	}
    	return iCounts;
    }
    
	protected void startStreamMridangam() {
        // Switches playback to the slot just filled by updateMridangamData. The playback loop
        // picks it up on its next write.
        int iNext = (iUseStream == -1 || iUseStream == 1) ? 0 : (iUseStream == 0) ? 1 : -1;
		int iPrevious = iUseStream;
    	synchronized(useStreamLock){
    		iUseStream = iNext;
    	}
    	
    	// While audioTrackThread is set, the running loop picks up the new slot on its next pass;
    	// stopStreamMridangam clears it so the next start makes a new thread.
    	if (audioTrackThread == null){
	    	audioTrackThread = new Thread(new Runnable(){

				@Override
				public void run() {
					if (audioTrackStream == null) {
						// The 44100 here is the track's buffer size in bytes, not a rate; the rate
						// is sampleRateInHzM.
						audioTrackStream = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHzM, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 44100,
								AudioTrack.MODE_STREAM);
						audioTrackStream.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener(){
							@Override
							public void onMarkerReached(AudioTrack track) {
							}

							// Each period advances the beat and broadcasts it locally; a failure
							// in getCount is logged and the beat is still sent.
							@Override
							public void onPeriodicNotification(AudioTrack track) {
								try {
									iBeatCount++;
									if(iBeatCount > getCount()) {
										iBeatCount = 1;
									}
								}
								catch (Exception e) {
									Log.e(TAG, e.getMessage(), e);
								}
								notifyBeatReset.putExtra("BEAT_COUNT", iBeatCount);
								notifyBeatReset.setPackage("com.velvalia.jalra");

								broadcaster.sendBroadcast(notifyBeatReset);

							}});
						audioTrackStream.setPlaybackRate(sampleRateInHzM);
						audioTrackStream.play();
					}

					try {
						// Each pass writes one whole slot; the loop ends once iUseStream is -1,
						// the slot is empty or the track is released.
						while (iUseStream != -1  && streamData[iUseStream] != null && audioTrackStream != null) {
							// This pass plays the slot held now, even if the next playlist entry
							// built below takes over iUseStream before the write.
							byte[] passData = streamData[iUseStream];
                            // When the counter reaches the entry's iRepeat, the next entry is
                            // chosen, wrapping to 0 and counting a loop at the end of the list,
                            // and entries with unknown style names are passed over. With iRepeat 2
                            // the second pass triggers the build, which switches slots while this
                            // pass still writes passData, so the new entry is heard from the third
                            // pass.
                            iPlayListItemRepeatTrack++;
							notifyActivity("RESET", mridangam);

							if (bPlayingPlayList && iPlayListItemRepeatTrack == iRepeat) {
                                iPlayListItemRepeatTrack = 0;
								do {
									iNextInPlayList++;
									if (iNextInPlayList == playList.size()) {
										iNextInPlayList = 0;
										iLoopCount++;
									}
									StringTokenizer token = new StringTokenizer(playList.get(iNextInPlayList), "|");
									iRepeat = Integer.parseInt(token.nextToken());
									iCount = Integer.parseInt(token.nextToken());
									String style = token.nextToken();
									iTempo =  Integer.parseInt(token.nextToken());
									iLength = getLength(iTempo);

									if (countObjects == null) {
										loadCountObjects();
									}
									iStyle = countObjects[iCount].styleListOpt.indexOf(style);
								} while (iStyle == -1);
								setSequence();
								bPrepared = false;
								updateMridangamData(true);
								}

							// The period is reset when the slot's length or count changes, and the
							// beat count restarts at 1.
							if(audioTrackStream.getPositionNotificationPeriod() != getNotificationPeriod()) {
								int iPeriod = getNotificationPeriod();
								if (MainActivity.mDebugApp) {
									Log.d(TAG, String.format("%d", iPeriod));
								}
								audioTrackStream.setPositionNotificationPeriod(iPeriod);
								iBeatCount = 1;
							}

							// A streaming write blocks until the data is queued, which paces the
							// loop to playback speed.
							audioTrackStream.write(passData, 0, passData.length);
							// With looping off, the first wrap of the list ends playback: after a
							// one second pause the slot is set to -1, and stopMridangam runs on
							// another thread because stopStreamMridangam joins this thread and
							// would wait on itself.
							if (!bLoopPlaylist && iLoopCount > 0) {
								Thread.sleep(1000);
								synchronized (useStreamLock) {
									iUseStream = -1;
								}
								Thread stopThread = new Thread(new Runnable() {
									@Override
									public void run() {
										stopMridangam();
									}
								});
								stopThread.start();
							}
						}
					}
					catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}});
	    	
	    	audioTrackThread.start();
    	}
    	
    	// The slot played before the switch is dropped; the playback loop already holds its own
    	// reference for the pass in progress.
    	if(iPrevious != -1) {
    		streamData[iPrevious] = null;
    	}

		bMridangamRunning = true;
		notifyActivity(start, mridangam);
		setNotification();

		bPrepared = false;
     }

	/**
	 * With no track it still clears the flag and updates the notification and the activity.
	 */
	public void stopTambura() {
		if(tamburaTrack != null){
			tamburaTrack.stop();
			tamburaTrack.release();
			tamburaTrack = null;
			tamburaSoundId = -1;
		}
		bTamburaRunning = false;
		setNotification();
		notifyActivity(stop, tambura);

	}
	
	/**
	 * Stop requests are ignored unless percussion is running.
	 */
	public void stopMridangam(){
		if(bMridangamRunning) {
			stopStreamMridangam();
		}
	}
	
	public void stopStreamMridangam() {
		// iUseStream goes to -1 under the lock before the join, which ends the playback loop. The
		// join is outside the lock: the loop's end of a playlist takes the lock too.
		synchronized(useStreamLock) {
			iUseStream = -1;
			bPrepared = false;
			if (audioTrackStream != null) {
				audioTrackStream.pause();
				audioTrackStream.flush();
				audioTrackStream.release();
				audioTrackStream = null;
			}
		}
		if (audioTrackThread != null) {
			try {
				audioTrackThread.join();
			} catch (InterruptedException ie) {
				Log.e(TAG, "Thread Interrupted: " + ie, ie);
			}
			audioTrackThread = null;
		}
		// Playlist state is reset only after the playback thread has ended, since that thread
		// reads and advances it.
		bPlayingPlayList = false;
		bLoopPlaylist = true;
		playList.clear();

		bMridangamRunning = false;

		notifyActivity(stop, mridangam);

		setNotification();
	}

	/**
	 * One intent object is reused, so each call overwrites the previous extras; besides action and
	 * instrument it carries the current style, playlist position and repeat count.
	 */
	private void notifyActivity(String action, String instrument) {
		if (notifyStartStop != null) {
			notifyStartStop.putExtra("ACTION", action);
			notifyStartStop.putExtra("INSTRUMENT", instrument);
            notifyStartStop.putExtra("STYLE", iStyle);
            notifyStartStop.putExtra("PLAYLIST_POS", iNextInPlayList);
            notifyStartStop.putExtra("REPEAT_COUNT", iPlayListItemRepeatTrack);
			notifyStartStop.setPackage("com.velvalia.jalra");
			sendBroadcast(notifyStartStop);
		}
	}

	/**
	 * The harmonium goes first so the MIDI callback is gone before teardown; receivers are then
	 * unregistered so no new request starts audio while percussion and drone are stopped.
	 */
	@Override
	public void onDestroy() {

		if (MainActivity.mDebugApp) Log.d(TAG, "MediaPlayerService onDestroy called");

		enableHarmonium(false);

		unregisterReceiver(receiveStartM);
		unregisterReceiver(receiveUpdateM);
		unregisterReceiver(receiveStopM);
		unregisterReceiver(receiveStartT);
		unregisterReceiver(receiveStopT);
		unregisterReceiver(headsetReceiver);
        unregisterReceiver(receiveSaveStyles);
		unregisterReceiver(receivePostNotification);
		unregisterReceiver(receiveQuit);

		if (audioManager != null) audioManager.abandonAudioFocus(this);

		stopMridangam();
		stopTambura();

		if (notificationManager != null) notificationManager.cancelAll();

		// stopStreamMridangam normally leaves this null; this releases a track still held when
		// percussion was not marked running.
		if (audioTrackStream != null) {
			audioTrackStream.stop();
			audioTrackStream.release();
			audioTrackStream = null;
		}

		bForegroundService = false;
		super.onDestroy();
	}

	public boolean isMridangamPlaying() {
		return bMridangamRunning;
	}

	public boolean isPlayListPlaying() {
		return bPlayingPlayList;
	}

	public boolean isTamburaPlaying(){
		return bTamburaRunning;
	}

	public boolean isMidiConnected() { return harmoniumSampler != null; }

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setAudioFocus(boolean bStopOnFocusLost){
		bStopOnAudioFocusLost = bStopOnFocusLost;
	}

	public void setMainActivity(MainActivity mainActivity) {
		mMainActivity = mainActivity;
	}

	/**
	 * Focus loss values are negative and gains positive, so focusChange <= 0 covers every loss
	 * type. Stopping and restarting use the same broadcasts as the notification buttons, which
	 * carry no extras, so a restart replays the settings held in the fields.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (bStopOnAudioFocusLost) {
            if (focusChange <= 0) {
                if(isTamburaPlaying()) {
                    bTPausedInCall = true;
                    stopTIntent.setPackage("com.velvalia.jalra");
                    sendBroadcast(stopTIntent);
                }
                if(isMridangamPlaying()) {
                    bMPausedInCall = true;
                    stopMIntent.setPackage("com.velvalia.jalra");
                    sendBroadcast(stopMIntent);
                }
            }
            else {
                if (bMPausedInCall) {
                    bMPausedInCall = false;
                    startMIntent.setPackage("com.velvalia.jalra");
                    sendBroadcast(startMIntent);
                }
                if (bTPausedInCall) {
                    bTPausedInCall = false;
                    startTIntent.setPackage("com.velvalia.jalra");
                    sendBroadcast(startTIntent);
                }
            }
		}
	}
	
	/**
	 * Scales little-endian 16-bit samples into a new array, e.g. 20000 at volume 0.5 becomes
	 * 10000; the input length must be even.
	 */
	private byte[] adjustVolume(byte [] rawData, float volume){
		byte[] audioData = new byte [rawData.length];
		short temp = 0;
		for (int i=0; i<rawData.length; i+=2){
			temp = (short) (((rawData[i+1] & 0xff) << 8 ) | (rawData[i] & 0xff));
			temp = (short) (temp * volume);
			audioData[i] = (byte) temp;
			audioData[i+1] = (byte) (temp >> 8);
		}
		
		return audioData;
	}

	/**
	 * Sums any number of inputs sample by sample, each scaled to -1..1 and multiplied by its
	 * volume, then clips the sum to -1..1. The output has as many samples as the first input, and
	 * shorter inputs add nothing past their end. E.g. 20000 and 20000 at volume 1 give 1.22,
	 * clipped to 1.0 and written as 32767.
	 */
	protected byte[] newAudioMixer(byte[][] allinputs, float [] volume) {
		short [][] inputs = new short[allinputs.length][];
		for(int j = 0; j < allinputs.length; j++) {
			try {
				ByteBuffer bb = ByteBuffer.wrap(allinputs[j]);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				ShortBuffer sb = bb.asShortBuffer();
				inputs[j] = new short[sb.capacity()];
				sb.get(inputs[j]);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		short [] output = new short[inputs[0].length];

		for(int i = 0; i < output.length; i++) {
			float mix = 0;
			for(int j = 0; j < inputs.length; j++) {
				if(i < inputs[j].length) {
					mix += (inputs[j][i] / 32768.0f)*volume[j];
				}
			}
			if(mix > 1.0f) mix = 1.0f;
			if(mix < -1.0f) mix = -1.0f;
			output[i] = (short)Math.min(mix * 32768.0f, 32767.0f);
		}

		byte[] rv = new byte[output.length * 2];
		ByteBuffer bb = ByteBuffer.wrap(rv);
		bb.order(ByteOrder.LITTLE_ENDIAN);//JAVA is big-endian, but byte-Streams are little-endian
		ShortBuffer sb = bb.asShortBuffer();
		sb.put(output);

		return rv;
	}

	/**
	 * Converts both inputs to little-endian samples and hands them to mixAsShort, which reuses a
	 * as the output, so the result has a's length.
	 */
	protected byte[] mixAudio(byte[] a, byte[] b, float volume) {
		short[] a_s = null;
		short[] b_s = null;
		try {
			ByteBuffer bb_a = ByteBuffer.wrap(a);
			bb_a.order(ByteOrder.LITTLE_ENDIAN);
			ShortBuffer sb_a = bb_a.asShortBuffer();
			a_s = new short[sb_a.capacity()];
			sb_a.get(a_s);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ByteBuffer bb_b = ByteBuffer.wrap(b);
			bb_b.order(ByteOrder.LITTLE_ENDIAN);
			ShortBuffer sb_b = bb_b.asShortBuffer();
			b_s = new short[sb_b.capacity()];
			sb_b.get(b_s);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return mixAsShort(a_s, b_s, volume);
	}

	/**
	 * Adds b times volume2 to a over their common length, then scales so the largest absolute sum
	 * becomes 32767; e.g. a peak sum of 16384 doubles every sample. Samples of a past b's end get
	 * the same factor. When all input is silent, 0 over 0 rounds to 0, so silence stays silence.
	 */
	private byte[] mixAsShort(short[] a, short[] b, float volume2) {
		float a_s = 0,b_s = 0;
		int max = 0;
		for (int i = 0; i < a.length && i < b.length; i++) {
			a_s = a[i]/32768.0f;
			b_s = (b[i]/32768.0f) * volume2;
			a[i] = (short) (a_s * 32768.0f);
			b[i] = (short) (b_s * 32768.0f);
			max = (Math.abs(a[i] + b[i]) > max) ? Math.abs(a[i] + b[i]) : max;
		}
		for (int i=0; i< a.length; i++) {//normalize a & b
			b_s = (i < b.length) ? b[i] : 0;
			b_s = Math.round((a[i] + b_s)*32767/max);
			a[i] =  (short)((b_s > 32767) ? 32767 : ((b_s < -32768) ? -32768 : b_s)); //clip to 16 bit max value 
		}
	
		byte[] rv = new byte[a.length * 2];
		ByteBuffer bb = ByteBuffer.wrap(rv);
		bb.order(ByteOrder.LITTLE_ENDIAN);//JAVA is big-endian, but byte-Streams are little-endian
		ShortBuffer sb = bb.asShortBuffer();
		sb.put(a);

		return rv;
	}
	
	/**
	 * The channel id is the app name string, which setNotification also passes to its builder, so
	 * the two must stay equal. Channel sound is off, and the content intent opens MainActivity.
	 */
	protected void createNotificationObjects() {
		viewIntent = new Intent(mContext, MainActivity.class);
		viewIntent.putExtra("android.intent.extra.EVENT_ID", 1);

		viewPendingIntent = PendingIntent.getActivity(mContext, 0, viewIntent, PendingIntent.FLAG_IMMUTABLE);
		
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(mContext);
        }

		if (mNotificationManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			// The id of the channel.
			String id = getString(R.string.app_name);
			// The user-visible name of the channel.
			CharSequence name = getString(R.string.app_name);
			// The user-visible description of the channel.
			String description = getString(R.string.app_name);

			mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
			// Configure the notification channel.
			mChannel.setDescription(description);
			mChannel.setSound(null,null);
			mNotificationManager.createNotificationChannel(mChannel);
		}
	}
	
	/**
	 * Rebuilt from the running flags on each call: each part's button sends a stop broadcast while
	 * it plays and a start broadcast otherwise, with quit third, and the compact view shows all
	 * three. It is posted only with notification permission, but jalraNotification is kept for
	 * startForeground and the permission receiver.
	 */
	protected void setNotification()
	{
		NotificationCompat.Builder notificationBuilder = null;

		PendingIntent quitPendingIntent = PendingIntent.getBroadcast(mContext, 0, quitIntent, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Action quitAction = new NotificationCompat.Action.Builder(R.drawable.ic_action_close, getString(R.string.close),quitPendingIntent).build();

		NotificationCompat.Action mridangamAction = null, tamburaAction = null;

		if (isMridangamPlaying()) {
			// Every broadcast PendingIntent uses request code 0; they stay distinct because their
			// intents have different actions.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,0,stopMIntent,PendingIntent.FLAG_IMMUTABLE);
			mridangamAction = new NotificationCompat.Action.Builder(R.drawable.ic_mridangam_pause, this.getString(R.string.mridangam),pendingIntent).build();
		} else if (!isMridangamPlaying()) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,0,startMIntent,PendingIntent.FLAG_IMMUTABLE);
			mridangamAction = new NotificationCompat.Action.Builder(R.drawable.ic_mridangam_play, this.getString(R.string.mridangam),pendingIntent).build();
		}
		
		if (isTamburaPlaying()) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,0,stopTIntent,PendingIntent.FLAG_IMMUTABLE);
			tamburaAction = new NotificationCompat.Action.Builder(R.drawable.ic_tambura_pause, this.getString(R.string.tambura),pendingIntent).build();
		}
		 else if (!isTamburaPlaying()) {
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,0,startTIntent,PendingIntent.FLAG_IMMUTABLE);
		    tamburaAction = new NotificationCompat.Action.Builder(R.drawable.ic_tambura_play, this.getString(R.string.tambura),pendingIntent).build();
	    }

		notificationBuilder = new NotificationCompat.Builder(mContext, getString(R.string.app_name));
		notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
		.setSmallIcon(R.drawable.ic_stat_name)
		.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
		.setContentTitle(this.getString(R.string.app_name))
		.setContentIntent(viewPendingIntent)
		.setShowWhen(false)
		.setOngoing(true)
		.setAutoCancel(false)
		.addAction(mridangamAction)
		.addAction(tamburaAction)
		.addAction(quitAction)
		.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
        		.setShowActionsInCompactView(0,1,2));
           	
        if (notificationManager != null) {
			jalraNotification = notificationBuilder.build();
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
				notificationManager.notify(notificationId, jalraNotification);
			}
        }

	}
	
	/**
	 * Applies a new fine tune live: the drone only changes its playback rate, while the percussion
	 * buffer is rebuilt and switched in because its length depends on sampleRateInHzM.
	 */
	public void setFineTune(int iPitchDiff, int iPitchDiffM) {
		fineTune = iPitchDiff;

		updateSampleRateInHz(iPitchDiff, iPitchDiffM);

		if(tamburaTrack != null && isTamburaPlaying()) {
			tamburaTrack.setPlaybackRate(sampleRateInHz);
		}

		if(audioTrackStream != null) {
			iLength = getLength(iTempo);
			bPrepared = false;
			updateMridangamData(true);
		}

		if(harmoniumSampler != null) {
			harmoniumSampler.setFineTune(iPitchDiff);
		}
	}

	/**
	 * One step is a hundredth of the gap to the next semitone, and the rate is 44100 times the
	 * raised frequency over the base. E.g. iPitch 0 and step 50: 123.47 + 50 × 0.0734 = 127.14 Hz,
	 * giving (int)(127.14 × 44100 / 123.47) = 45410; step 0 gives 44100. iPitch must be set first.
	 */
	public void updateSampleRateInHz(int iPitchDiff, int iPitchDiffM) {
		sampleRateInHz = (int)(((noteFrequency[iPitch] + ((noteFrequency[iPitch+1] - noteFrequency[iPitch])/100) * iPitchDiff) * 44100)/ noteFrequency[iPitch]);
		sampleRateInHzM = (int)(((noteFrequency[iPitch] + ((noteFrequency[iPitch+1] - noteFrequency[iPitch])/100) * iPitchDiffM) * 44100)/ noteFrequency[iPitch]);
	}

	/**
	 * The field is kept even when nothing plays, so the next startTambura uses it.
	 */
	public void setTamburaVolume(float volume) {

		if(tamburaTrack != null && isTamburaPlaying()){
			tamburaTrack.setVolume(volume);
		}
		tamburaVolume = volume;
	}
	/**
	 * Stored even without a sampler, so a sampler built later in connectDevice starts at this
	 * volume.
	 */
	public void setHarmoniumVolume(float volume) {

		if(harmoniumSampler != null){
			harmoniumSampler.setVolume(volume);
		}
		harmoniumVolume = volume;
	}

	/**
	 * Builds the seven count objects on parallel threads and joins them all, so the array is full
	 * on return unless a join is interrupted. Indexes 0 to 5 hold Count3 to Count8 and 6 holds
	 * Talams, matching the count indexes used by getCount.
	 */
	private void loadCountObjects () {
		countObjects = new Count[7];
		Thread [] loadCountObject = new Thread[7];
		loadCountObject[0] = new Thread(new Runnable() {
			@Override
			public void run() {
				countObjects[0] = Count3.getInstance(mContext);
			}
		});

		loadCountObject[1] = new Thread(new Runnable() {
			@Override
			public void run() {
				countObjects[1] = Count4.getInstance(mContext);
			}
		});

		loadCountObject[2] = new Thread(new Runnable() {
			@Override
			public void run() {
				countObjects[2] = Count5.getInstance(mContext);
			}
		});

		loadCountObject[3] = new Thread(new Runnable() {
			@Override
			public void run() {
				countObjects[3] = Count6.getInstance(mContext);
			}
		});

		loadCountObject[4] = new Thread(new Runnable() {
			@Override
			public void run() {
				countObjects[4] = Count7.getInstance(mContext);
			}
		});

		loadCountObject[5] = new Thread(new Runnable() {
			@Override
			public void run() {
				countObjects[5] = Count8.getInstance(mContext);
			}
		});

		loadCountObject[6] = new Thread(new Runnable() {
			@Override
			public void run() {
				countObjects[6] = Talams.getInstance(mContext);
			}
		});

		for(int i = 0; i < loadCountObject.length; i++) {
			loadCountObject[i].start();
		}
		for(int i = 0; i < loadCountObject.length; i++) {
			try {
				loadCountObject[i].join();
			}
			catch (InterruptedException ie) {
				Log.e("Jalra", ie.getMessage(), ie);
			}
		}
	}

	/**
	 * Milliseconds per beat times sampleRateInHzM, made a multiple of 4. E.g. 90 bpm: 60000/90 =
	 * 666 ms, 44100 × 666 / 1000 = 29370, rounded to 29372. A remainder of 1 rounds down;
	 * remainders of 2 and 3 round up.
	 */
	protected int getLength(int iSpeed) {

		int iLength = 60000/iSpeed;
		int x = sampleRateInHzM * iLength / 1000;
		// align the sample count to a multiple of 4 bytes
		if (x % 4 != 0) {
			x = (x+1)%4 == 0 ? x+1 : x;
			x = (x+2)%4 == 0 ? x+2 : x;
			x = (x+3)%4 == 0 ? x-1 : x;
		}
		return x;
	}
}
