package com.velvalia.midi;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.midi.MidiReceiver;

import java.util.ArrayList;

/**
 * Plays a MIDI keyboard with recorded samples (44100 Hz 16-bit stereo PCM). Each sounding note has
 * its own static AudioTrack whose playback rate re-pitches the program's sample from its base note
 * to the played note, plus transpose and fine tune.
 */
public class Sampler extends MidiReceiver {
	// Programs in order of adding: 0 harmonium, 1 flute
	private final ArrayList<byte[]> programPcm = new ArrayList<>();
	private final ArrayList<Integer> programBaseNote = new ArrayList<>();
	private int program = 0;
	private int transpose = 0;
	private int fineTune = 0;
	private float volume = 1.0f;
	// Track of each sounding note, null when the note is off
	private final AudioTrack[] tracks = new AudioTrack[128];

	public Sampler(byte[] pcm, int baseNote) {
		addProgram(pcm, baseNote);
	}

	public void addProgram(byte[] pcm, int baseNote) {
		programPcm.add(pcm);
		programBaseNote.add(baseNote);
	}

	public void setTranspose(int semitones) {
		transpose = semitones;
	}

	/**
	 * Hundredths of the step to the next semitone, as the service's fine tune.
	 */
	public void setFineTune(int iPitchDiff) {
		fineTune = iPitchDiff;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	@Override
	public synchronized void onSend(byte[] msg, int offset, int count, long timestamp) {
		int end = offset + count;
		int i = offset;
		while (i < end) {
			int status = msg[i] & 0xF0;
			if ((status == 0x90 || status == 0x80) && i + 2 < end) {
				int note = msg[i + 1] & 0x7F;
				int velocity = msg[i + 2] & 0x7F;
				if (status == 0x90 && velocity > 0) {
					noteOn(note);
				} else {
					noteOff(note);
				}
				i += 3;
			} else if (status == 0xC0 && i + 1 < end) {
				int p = msg[i + 1] & 0x7F;
				if (p < programPcm.size()) {
					program = p;
				}
				i += 2;
			} else {
				i++;
			}
		}
	}

	private void noteOn(int note) {
		noteOff(note);
		byte[] pcm = programPcm.get(program);
		int semitones = note + transpose - programBaseNote.get(program);
		// Same mapping as the service: fine tune moves the pitch linearly within one semitone step.
		double step = Math.pow(2, 1 / 12.0);
		int rate = (int) (44100 * Math.pow(step, semitones) * (1 + (step - 1) / 100 * fineTune));
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, pcm.length,
				AudioTrack.MODE_STATIC);
		track.write(pcm, 0, pcm.length);
		track.setVolume(volume);
		track.setPlaybackRate(rate);
		track.play();
		tracks[note] = track;
	}

	private void noteOff(int note) {
		AudioTrack track = tracks[note];
		if (track != null) {
			track.stop();
			track.release();
			tracks[note] = null;
		}
	}

	/**
	 * Stops all notes and releases their tracks.
	 */
	public synchronized void destroy() {
		for (int note = 0; note < tracks.length; note++) {
			noteOff(note);
		}
	}
}
