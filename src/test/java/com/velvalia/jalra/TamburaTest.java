package com.velvalia.jalra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** The tambura and the notification's actions. */
@RunWith(RobolectricTestRunner.class)
public class TamburaTest {
    private final AppStart app = new AppStart();
    private MainActivity a;
    /** The last bytes written to an AudioTrack, and how many writes there were. */
    private volatile byte[] last;
    private final AtomicInteger writes = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener capture = (track, data, format) -> {
        last = data.clone();
        writes.incrementAndGet();
        try {
            Thread.sleep(20); // write() does not block here: paces the rhythm's playing loop
        } catch (InterruptedException ignored) {
        }
    };

    @Before
    public void setUp() {
        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAudioTrack.addAudioDataListener(capture);
    }

    @After
    public void tearDown() {
        if (app.service != null) AppStart.stopPlaying(app.service.get());
        ShadowAudioTrack.removeAudioDataListener(capture);
    }

    @Test
    public void tamburaPlaysSaThenMaAtTheChosenPitchAndStops() throws IOException {
        a = app.launch();
        MediaPlayerService service = app.service.get();
        AppStart.tap(() -> ((ListView) a.findViewById(R.id.pitchList)).performItemClick(null, 4, 4)); // D#

        click(R.id.playTambura);
        AppStart.waitUntil("tambura plays", () -> icon(R.id.playTambura) == R.drawable.tambura_stop);
        assertArrayEquals(pcm(R.raw.ds), last);

        click(R.id.toggleTamburaMa);
        assertEquals(R.drawable.tamburama_on, icon(R.id.toggleTamburaMa));
        // the service tells the activity it started before it updates the notification
        AppStart.waitUntil("Ma plays", () -> writes.get() == 2 && action(1).getIcon().getResId() == R.drawable.ic_tambura_pause);
        AppStart.idle(); // the START notice, sent before the notification, reaches the activity before the next click
        assertEquals(R.drawable.tambura_stop, icon(R.id.playTambura));
        assertArrayEquals(pcm(R.raw.mds), last);

        click(R.id.playTambura);
        AppStart.waitUntil("tambura stops", () -> icon(R.id.playTambura) == R.drawable.tambura_play);
        assertFalse(service.isTamburaPlaying());
    }

    @Test
    public void aStartWhileTheTamburaPlaysReleasesTheTrackItReplaces() throws Exception {
        a = app.launch();
        MediaPlayerService service = app.service.get();
        PendingIntent play = action(1).actionIntent; // the notification's play, tapped after the app's
        click(R.id.playTambura);
        AppStart.waitUntil("tambura plays", () -> writes.get() == 1 && service.isTamburaPlaying());
        AudioTrack first = (AudioTrack) SettingsTest.value(service, "tamburaTrack");
        play.send();
        AppStart.waitUntil("played again", () -> {
            AudioTrack now = (AudioTrack) SettingsTest.value(service, "tamburaTrack");
            return now != null && now != first && now.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        });
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
    }

    @Test
    public void notificationActionsPlayAndStopRhythmAndTamburaAndQuitClosesTheApp() throws Exception {
        a = app.launch();
        MediaPlayerService service = app.service.get();

        assertEquals(R.drawable.ic_mridangam_play, action(0).getIcon().getResId());
        action(0).actionIntent.send();
        AppStart.waitUntil("rhythm plays", () -> writes.get() > 0 && icon(R.id.button) == R.drawable.ic_stop_button
                && action(0).getIcon().getResId() == R.drawable.ic_mridangam_pause);
        action(0).actionIntent.send();
        AppStart.waitUntil("rhythm stops", () -> icon(R.id.button) == R.drawable.ic_play_button);
        assertFalse(service.isMridangamPlaying());
        assertEquals(R.drawable.ic_mridangam_play, action(0).getIcon().getResId());

        assertEquals(R.drawable.ic_tambura_play, action(1).getIcon().getResId());
        action(1).actionIntent.send();
        AppStart.waitUntil("tambura plays", () -> icon(R.id.playTambura) == R.drawable.tambura_stop
                && action(1).getIcon().getResId() == R.drawable.ic_tambura_pause);
        assertArrayEquals(pcm(R.raw.cs), last); // the pitch C#, Sa
        action(1).actionIntent.send();
        AppStart.waitUntil("tambura stops", () -> icon(R.id.playTambura) == R.drawable.tambura_play);

        action(2).actionIntent.send();
        // the quit notice has the quit action's name: the service takes it too, again and again
        // until it is gone, so run the looper a step at a time
        for (int i = 0; i < 10 && !a.isFinishing(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        app.service.destroy(); // as Android does once the finished activity has unbound
        AppStart.idle();
    }

    /** The action as the service's posted notification shows it now. */
    private static Notification.Action action(int i) {
        return shadowOf(AppStart.app().getSystemService(NotificationManager.class)).getNotification(1).actions[i];
    }

    /** The PCM data of a raw WAV file: the data chunk after its 44-byte header. */
    private static byte[] pcm(int raw) throws IOException {
        try (InputStream in = AppStart.app().getResources().openRawResource(raw)) {
            byte[] wav = in.readAllBytes();
            int size = ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            return Arrays.copyOfRange(wav, 44, 44 + size);
        }
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        AppStart.idle();
    }

    private int icon(int id) {
        return SettingsTest.icon(a.findViewById(id));
    }
}
