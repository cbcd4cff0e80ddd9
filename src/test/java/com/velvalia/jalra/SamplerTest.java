/*
 * Builds a Sampler from the harmonium sample and a flute program, then feeds it raw MIDI bytes and
 * checks the AudioTrack each note starts. A custom AudioTrack shadow keeps the playback rate and
 * volume the Sampler sets. A write listener collects each written track and its data, keeping only
 * tracks of that shadow. Expected rates are rate(semitones) = 44100 × 2^(semitones/12), where
 * semitones is the key plus the transpose of 3 minus the note the program was added with.
 */
package com.velvalia.jalra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import com.velvalia.midi.Sampler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The harmonium played from a MIDI keyboard. Robolectric has no MIDI service, so the
 * Sampler is built as MediaPlayerService.connectDevice builds it and sent what a keyboard's port sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SamplerTest.RecordingAudioTrack.class)
public class SamplerTest {
    /** Robolectric's AudioTrack drops the playback rate and volume; this one keeps what the app set. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        int rate;
        /**
         * Only the left channel's volume is kept.
         */
        float volume;

        @Implementation
        protected int native_set_playback_rate(int sampleRateInHz) {
            rate = sampleRateInHz;
            // SUCCESS lets setPlaybackRate return without error.
            return AudioTrack.SUCCESS;
        }

        @Implementation
        protected int native_get_playback_rate() {
            return rate;
        }

        @Implementation
        protected void native_setVolume(float left, float right) {
            volume = left;
        }
    }

    private final List<AudioTrack> tracks = new ArrayList<>();
    private final List<byte[]> samples = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener played = (track, data, format) -> {
        // only the sampler's tracks: a stream an earlier test left playing may still write here
        if (!(Shadow.extract(track) instanceof RecordingAudioTrack)) return;
        // One entry per write, so tracks.get(i) and samples.get(i) belong to the i-th note
        // started.
        tracks.add(track);
        samples.add(data);
    };
    private byte[] harmonium;
    private byte[] flute;
    private Sampler sampler;

    @Before
    public void connectKeyboard() {
        ShadowAudioTrack.addAudioDataListener(played);
        Instrument instrument = Instrument.getInstance(RuntimeEnvironment.getApplication());
        harmonium = instrument.convertStreamToByteArray(R.raw.harmonium);
        flute = instrument.convertStreamToByteArray(R.raw.flute);
        // The harmonium is program 0 and plays unshifted at note 62; the flute added below becomes
        // program 1, unshifted at 69.
        sampler = new Sampler(harmonium, 62);
        sampler.setTranspose(3); // pitch D# (iPitch 4 - 1, as the service sets it)
        sampler.setVolume(0.5f);
        sampler.setFineTune(0);
        sampler.addProgram(flute, 69);
    }

    @After
    public void disconnectKeyboard() {
        ShadowAudioTrack.removeAudioDataListener(played);
    }

    @Test
    public void notesPlayTheHarmoniumAtTheirPitchAndAProgramChangePicksTheFlute() throws Exception {
        // Note-on on channel 1, key 60, velocity 100.
        sampler.send(new byte[] {(byte) 0x90, 60, 100}, 0, 3);
        assertEquals(1, tracks.size());
        AudioTrack note = tracks.get(0);
        assertArrayEquals(harmonium, samples.get(0));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, note.getPlayState());
        // 60 + 3 − 62 = 1 semitone: 44100 × 1.0595 ≈ 46722 Hz, allowed within 1.
        assertEquals(rate(60 + 3 - 62), note.getPlaybackRate(), 1);
        assertEquals(0.5f, ((RecordingAudioTrack) Shadow.extract(note)).volume, 0);
        sampler.send(new byte[] {(byte) 0x80, 60, 64}, 0, 3);
        // A note-off for the same key stops that note's track.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, note.getPlayState());

        // A program change to 1 and a note-on in one buffer: the flute plays key 74 at 74 + 3 − 69
        // = 8 semitones, about 70004 Hz.
        sampler.send(new byte[] {(byte) 0xC0, 1, (byte) 0x90, 74, 100}, 0, 5);
        assertArrayEquals(flute, samples.get(1));
        assertEquals(rate(74 + 3 - 69), tracks.get(1).getPlaybackRate(), 1);
    }

    @Test
    public void fineTuneRaisesAChordWhoseNotesStopOneByOne() throws Exception {
        sampler.setFineTune(50);
        sampler.send(new byte[] {(byte) 0x90, 62, 100, (byte) 0x90, 66, 100}, 0, 6);
        // Fine tune 50 is expected halfway between no change and a semitone's ratio: 1 + (1.0595 −
        // 1)/2 ≈ 1.0297.
        double halfStep = 1 + (Math.pow(2, 1 / 12.0) - 1) / 2;
        // Key 62 is 3 semitones (≈ 52444 Hz), raised to ≈ 54003 Hz; key 66 is 7 semitones.
        assertEquals(rate(3) * halfStep, tracks.get(0).getPlaybackRate(), 1);
        assertEquals(rate(7) * halfStep, tracks.get(1).getPlaybackRate(), 1);
        sampler.send(new byte[] {(byte) 0x90, 62, 0}, 0, 3); // note-on at velocity 0 ends the note
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(1).getPlayState());
        // Notes still sounding are stopped by destroy.
        sampler.destroy();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(1).getPlayState());
    }

    private static double rate(int semitones) {
        // rate(0) is 44100, the sample played unshifted.
        return 44100 * Math.pow(2, semitones / 12.0);
    }
}
