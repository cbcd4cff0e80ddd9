/*
 * Plays rhythms through a launched MainActivity and checks the audio that MediaPlayerService
 * writes. Each buffer the shadow AudioTrack receives is captured into a list whose last entry is
 * one pass of the playing style. Lengths are checked as steps in the style times getLength's bytes
 * per step, so tempo, style, fill-in and ending changes show up as length changes. The capture
 * listener also paces the playing loop and ends its wait once the service drops its track.
 * tearDown stops any playback, then removes the listener and clears purchases.
 */
package com.velvalia.jalra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioTrack;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** Play and stop, styles, and a headset unplugged. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final AppStart app = new AppStart();
    private MainActivity a;
    /** Buffers written to AudioTrack, a buffer written again right after itself kept once. */
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    private final ShadowAudioTrack.OnAudioDataWrittenListener capture = (track, data, format) -> {
        // Compared with the last kept buffer, so a pass repeated while nothing changes is stored
        // once; clone() keeps the bytes even if the writer reuses its array.
        if (!Arrays.equals(last(), data)) written.add(data.clone());
        // write() does not block here: pace the playing loop at four times real speed (16-bit
        // stereo, 44100 Hz); a stop ends the wait as it ends a device's blocking write
        long end = System.currentTimeMillis() + data.length * 1000L / 176400 / 4;
        try {
            while (System.currentTimeMillis() < end && stream() != null) Thread.sleep(5);
        } catch (InterruptedException ignored) {
        }
    };

    @Before
    public void setUp() {
        BillingClient.clearPurchasesForTest();
        ShadowAudioTrack.addAudioDataListener(capture);
    }

    @After
    public void tearDown() {
        // Playback is stopped before the capture is removed, and only when launch() set a service.
        if (app.service != null) AppStart.stopPlaying(app.service.get());
        ShadowAudioTrack.removeAudioDataListener(capture);
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void playStreamsTheStyleAtTheTempoTheBeatCounterMovesAndStopEndsIt() throws Exception {
        a = app.launch();
        MediaPlayerService service = app.service.get();
        click(R.id.button);
        AppStart.waitUntil("stop icon", () -> icon(R.id.button) == R.drawable.ic_stop_button && !written.isEmpty());
        byte[] at140 = last(); // a pass: every step of Basic1, as long as the tempo gives
        // Steps in Basic1's first row times the bytes per step at 140 bpm.
        assertEquals(service.countObjects[1].STYLE_BANK.get(0)[0].length * service.getLength(140), at140.length);

        list(R.id.bpmList).performItemClick(null, 4, 4); // 70
        AppStart.waitUntil("slower pass", () -> last().length != at140.length);
        // Half the tempo doubles each step's length, so a pass at 70 is twice as long; the delta
        // allows for rounding in getLength.
        assertEquals(2.0, (double) last().length / at140.length, 0.01);

        // the beat comes from the listener the service gave its AudioTrack
        TextView beat = a.findViewById(R.id.showCount);
        assertEquals("1", beat.getText().toString());
        // One posted position event must move the counter from 1 to 2.
        periodicNotification();
        AppStart.waitUntil("beat 2", () -> "2".equals(beat.getText().toString()));

        click(R.id.button);
        AppStart.waitUntil("play icon", () -> icon(R.id.button) == R.drawable.ic_play_button);
        assertFalse(service.isMridangamPlaying());
        // Stopping also resets the counter to 1.
        assertEquals("1", beat.getText().toString());
    }

    @Test
    public void aStrokeShorterThanABeatPlaysWholeThenSilence() throws Exception {
        a = app.launch();
        Instrument instrument = Instrument.getInstance(a);
        byte[] stroke = instrument.getInstrument(0, 0);
        int beat = app.service.get().getLength(140);
        // Precondition for this case: the stroke is longer than half a beat but shorter than a
        // whole one.
        assertTrue(beat > stroke.length && stroke.length > beat / 2);
        // With pattern {true, false} over two beats, the stroke sits at the start of the first
        // beat and zeros fill the rest, which equals the stroke padded by copyOf to 2 * beat.
        assertArrayEquals(Arrays.copyOf(stroke, 2 * beat), instrument.getInstrument(0, 0, beat, new boolean[] {true, false}));
    }

    @Test
    public void aChosenStylePlaysFillInReturnsToItAndEndStops() {
        a = app.launch();
        MediaPlayerService service = app.service.get();
        List<boolean[][]> bank = service.countObjects[1].STYLE_BANK;
        int length = service.getLength(140);
        click(R.id.button);
        AppStart.waitUntil("playing", () -> icon(R.id.button) == R.drawable.ic_stop_button && !written.isEmpty());
        byte[] basic1 = last();

        ListView styles = list(R.id.styleList);
        styles.performItemClick(null, 1, 1);
        // Identity with the bank's second entry, so the service must play that very array.
        AppStart.waitUntil("style 2 plays", () -> service.bSequence == bank.get(1) && !Arrays.equals(last(), basic1));
        AppStart.idle(); // the service's START notice
        byte[] chosen = last();
        assertEquals(bank.get(1)[0].length * length, chosen.length);

        // Cleared so that the only buffers listed are the fill-in pass and the return to the
        // chosen style.
        written.clear();
        click(R.id.fillInButton);
        assertEquals(R.drawable.ic_atob_button, icon(R.id.fillInButton));
        AppStart.waitUntil("back from the fill-in", () -> icon(R.id.fillInButton) == R.drawable.ic_fill_button
                && written.size() > 1 && Arrays.equals(last(), chosen));
        // The one before last: the fill-in pass written just before the chosen style came back.
        byte[] fill = written.get(written.size() - 2);
        assertEquals(bank.get(9)[0].length * length, fill.length); // count 4 fills with style 10

        written.clear();
        click(R.id.endButton);
        assertEquals(R.drawable.ic_ending_button, icon(R.id.endButton));
        AppStart.waitUntil("stopped after the end", () -> icon(R.id.button) == R.drawable.ic_play_button);
        // The last pass is one pass of the ending style's first row.
        assertEquals(Count.END_STYLE[0].length * length, last().length);
        assertEquals(R.drawable.ic_end_button, icon(R.id.endButton));
        // The chosen style stays selected after the ending.
        assertEquals(1, styles.getCheckedItemPosition());
    }

    @Test
    public void fillInIsRefusedForTalamsAndWhileAPlaylistPlays() {
        // Recorded before launch so that the playlist is already unlocked.
        BillingClient.recordPurchaseForTest("playlist");
        a = app.launch();
        AppStart.tap(() -> list(R.id.countList).performItemClick(null, 6, 6)); // Talam
        click(R.id.button);
        AppStart.waitUntil("talam plays", () -> icon(R.id.button) == R.drawable.ic_stop_button);
        click(R.id.fillInButton);
        assertEquals(a.getString(R.string.notApplicable), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fill_button, icon(R.id.fillInButton));
        click(R.id.button);
        AppStart.waitUntil("stopped", () -> icon(R.id.button) == R.drawable.ic_play_button);

        click(R.id.hidePlaylist);
        ListView styles = list(R.id.styleList);
        // Adds the first style to the playlist through a row built with getView rather than one
        // taken from the screen.
        styles.getAdapter().getView(0, null, styles).findViewById(R.id.imageView).performClick();
        click(R.id.playListPlayButton);
        AppStart.waitUntil("playlist plays", () -> icon(R.id.button) == R.drawable.ic_stop_button);
        click(R.id.fillInButton);
        assertEquals(a.getString(R.string.notAllowed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fill_button, icon(R.id.fillInButton));
    }

    @Test
    public void unpluggingTheHeadsetStopsRhythmAndTambura() {
        a = app.launch();
        MediaPlayerService service = app.service.get();
        AppStart.tap(() -> click(R.id.button));
        click(R.id.playTambura);
        AppStart.waitUntil("both play", () -> service.isMridangamPlaying() && service.isTamburaPlaying());

        // State 1 (plugged in) leaves play running; the stop is expected only after state 0.
        AppStart.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppStart.idle();
        assertTrue(service.isMridangamPlaying());
        AppStart.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppStart.waitUntil("both stopped", () -> !service.isMridangamPlaying() && !service.isTamburaPlaying()
                && icon(R.id.button) == R.drawable.ic_play_button && icon(R.id.playTambura) == R.drawable.tambura_play);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        AppStart.idle();
    }

    private ListView list(int id) {
        return a.findViewById(id);
    }

    private int icon(int id) {
        return SettingsTest.icon(a.findViewById(id));
    }

    private byte[] last() {
        // Locks the synchronized list so that the isEmpty check and the get cannot be split by an
        // add from the audio thread; an empty array instead of null lets Arrays.equals compare
        // from the start.
        synchronized (written) {
            return written.isEmpty() ? new byte[0] : written.get(written.size() - 1);
        }
    }

    /** The service's playing track, null once stopped. */
    private AudioTrack stream() {
        return (AudioTrack) SettingsTest.value(app.service.get(), "audioTrackStream");
    }

    /**
     * ShadowAudioTrack fires no position events: post one as the native side does
     * (AudioTrack.postEventFromNative, NATIVE_EVENT_NEW_POS) for the service's playing track, so
     * the listener the service registered runs on its handler.
     */
    private void periodicNotification() throws Exception {
        Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative",
                Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        // Invoked statically with a null receiver; stream() must still return the playing track
        // here, so this works only while playing.
        post.invoke(null, new WeakReference<>(stream()), 4, 0, 0, null);
    }
}
