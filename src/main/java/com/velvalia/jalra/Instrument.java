/*
 * Loads WAV raw resources as PCM sample bytes and builds per-beat byte streams from them. A single
 * lazily created instance holds a Context for resource access. It also holds an LruCache keyed by
 * resource id, which both loaders share. getInstrument picks a resource from a 12-by-9 table and
 * loads it through the cache. It then lays the sample out beat by beat, filling unplayed beats
 * with silence or with the tail of a longer sample.
 */
package com.velvalia.jalra;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Instrument {
	/**
	 * Context whose Resources open the raw files; the singleton keeps the one passed on first
	 * creation.
	 */
	Context parentContext;
	/**
	 * Column indexes into each row of iInstrumentResources; every row has TOTAL_INSTRUMENT
	 * columns.
	 */
	static final int INSTRUMENT_M1 = 0;
	static final int INSTRUMENT_M2 = 1;
	static final int INSTRUMENT_M3 = 2;
	static final int INSTRUMENT_M4 = 3;
	static final int INSTRUMENT_J0 = 4;
	static final int INSTRUMENT_J1 = 5;
	static final int INSTRUMENT_MORSING1 = 6;
	static final int INSTRUMENT_MORSING2 = 7;
	static final int INSTRUMENT_MORSING3 = 8;
	static final int TOTAL_INSTRUMENT = 9;

	/**
	 * LruCache counts entries when sizeOf is not overridden, so this keeps the sample arrays of
	 * the nine most recently used resource ids and evicts older ones, which are reloaded on their
	 * next miss.
	 */
	LruCache<Integer, byte[]> rawBytes = new LruCache<>(TOTAL_INSTRUMENT);
	// The parts raw resource identifiers
	final int[][] iInstrumentResources = new int[][]{
			{R.raw.m4p1b, R.raw.m4p2b, R.raw.m4p3b, R.raw.m4p4b, R.raw.t0, R.raw.t1, R.raw.mop1b, R.raw.mop2b, R.raw.mop3b},
			{R.raw.m4p1c, R.raw.m4p2c, R.raw.m4p3c, R.raw.m4p4c, R.raw.t0, R.raw.t1, R.raw.mop1c, R.raw.mop2c, R.raw.mop3c},
			{R.raw.m4p1cs, R.raw.m4p2cs, R.raw.m4p3cs, R.raw.m4p4cs, R.raw.t0, R.raw.t1, R.raw.mop1cs, R.raw.mop2cs, R.raw.mop3cs},
			{R.raw.m4p1d, R.raw.m4p2d, R.raw.m4p3d, R.raw.m4p4d, R.raw.t0, R.raw.t1, R.raw.mop1d, R.raw.mop2d, R.raw.mop3d},
			{R.raw.m4p1ds, R.raw.m4p2ds, R.raw.m4p3ds, R.raw.m4p4ds, R.raw.t0, R.raw.t1, R.raw.mop1ds, R.raw.mop2ds, R.raw.mop3ds},
			{R.raw.m4p1e, R.raw.m4p2e, R.raw.m4p3e, R.raw.m4p4e, R.raw.t0, R.raw.t1, R.raw.mop1e, R.raw.mop2e, R.raw.mop3e},
			{R.raw.m4p1f, R.raw.m4p2f, R.raw.m4p3f, R.raw.m4p4f, R.raw.t0, R.raw.t1, R.raw.mop1f, R.raw.mop2f, R.raw.mop3f},
			{R.raw.m4p1fs, R.raw.m4p2fs, R.raw.m4p3fs, R.raw.m4p4fs, R.raw.t0, R.raw.t1, R.raw.mop1fs, R.raw.mop2fs, R.raw.mop3fs},
			{R.raw.m4p1g, R.raw.m4p2g, R.raw.m4p3g, R.raw.m4p4g, R.raw.t0, R.raw.t1, R.raw.mop1g, R.raw.mop2g, R.raw.mop3g},
			{R.raw.m4p1gs, R.raw.m4p2gs, R.raw.m4p3gs, R.raw.m4p4gs, R.raw.t0, R.raw.t1, R.raw.mop1gs, R.raw.mop2gs, R.raw.mop3gs},
			{R.raw.m4p1a, R.raw.m4p2a, R.raw.m4p3a, R.raw.m4p4a, R.raw.t0, R.raw.t1, R.raw.mop1a, R.raw.mop2a, R.raw.mop3a},
			{R.raw.m4p1as, R.raw.m4p2as, R.raw.m4p3as, R.raw.m4p4as, R.raw.t0, R.raw.t1, R.raw.mop1as, R.raw.mop2as, R.raw.mop3as}
	};

	private static Instrument instance = null;

	private Instrument(Context parentContext) {
		this.parentContext = parentContext;
	}

	/**
	 * Creates the instance on the first call; later calls return it and ignore their argument.
	 */
	protected static Instrument getInstance(Context parentContext) {
		if (instance == null) {
			instance = new Instrument(parentContext);
		}

		return instance;
	}

	/**
	 * Cache hit and miss tallies, shared by both loaders and only written to the debug log.
	 */
	private int iHit = 0, iMiss = 0;

	/**
	 * Read a WAV raw resource and get its sample data
	 * @param resId raw resource
	 * @return byte array for sound
	 */
	public byte[] convertStreamToByteArray(int resId) {
		// A cache hit returns the stored array itself, so every caller gets the same array
		// instance.
		byte[] byteArray = rawBytes.get(resId);
		if (byteArray == null) {
			try (InputStream is = parentContext.getResources().openRawResource(resId)) {
				byte[] whole = new byte[4];
				byte[] data = new byte[2];
				int len, x;
				int byteRate, subChunk1Size, sampleRate, subChunk2Size, pos;
				short audioFormat, blockAlign, numChannels, bitsPerSample;

				// The header is read field by field in canonical WAV order, with numbers
				// little-endian. subChunk1Size is only logged, so the data chunk header is
				// expected directly after 16 fmt bytes.
				len = is.read(whole, 0, 4); // Skip
				if (MainActivity.mDebugApp) Log.d("Jalra", "First 4 bytes = "+new String(whole));

				ByteBuffer bb = ByteBuffer.allocate(is.read(whole, 0, 4));
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(whole);
				bb.rewind();
				x = bb.getInt();
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 4 bytes (chunkSize) = "+x);

				len = is.read(whole, 0, 4); // Skip
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 4 bytes (format) = "+new String(whole));

				len = is.read(whole, 0, 4); // Skip
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 4 bytes (subChunk1Id) = "+new String(whole));

				bb = ByteBuffer.allocate(is.read(whole, 0, 4));
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(whole);
				bb.rewind();
				subChunk1Size = bb.getInt();
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 4 bytes (subChunk1Size) = "+subChunk1Size);

				bb = ByteBuffer.allocate(is.read(data, 0, 2));
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(data);
				bb.rewind();
				audioFormat = bb.getShort();
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 2 bytes (audioFormat) = "+audioFormat);

				bb = ByteBuffer.allocate(is.read(data, 0, 2));
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(data);
				bb.rewind();
				numChannels = bb.getShort();
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 2 bytes (numChannels) = "+numChannels);

				bb = ByteBuffer.allocate(is.read(whole, 0, 4));
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(whole);
				bb.rewind();
				// Each buffer is sized by the count read, 4 on a full read; for example bytes 44
				// AC 00 00 decode little-endian to 0xAC44, which is 44100.
				sampleRate = bb.getInt();
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 4 bytes (sampleRate) = "+sampleRate);

				bb = ByteBuffer.allocate(is.read(whole, 0, 4));
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(whole);
				bb.rewind();
				byteRate = bb.getInt();
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 4 bytes (byteRate) = "+byteRate);

				bb = ByteBuffer.allocate(is.read(data, 0, 2));
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(data);
				bb.rewind();
				blockAlign = bb.getShort();
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 2 bytes (blockAlign) = "+blockAlign);

				bb = ByteBuffer.allocate(is.read(data, 0, 2));
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(data);
				bb.rewind();
				bitsPerSample = bb.getShort();
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 2 bytes (bitsPerSample) = "+bitsPerSample);

				len = is.read(whole, 0, 4); // Skip
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 4 bytes (subChunk2Id) = "+new String(whole));

				bb = ByteBuffer.allocate(is.read(whole, 0, 4));
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(whole);
				bb.rewind();
				subChunk2Size = bb.getInt();
				if (MainActivity.mDebugApp) Log.d("Jalra", "Next 4 bytes (subChunk2Size) = "+subChunk2Size);

				if (MainActivity.mDebugApp) {
					// The data must hold whole frames of numChannels * bitsPerSample / 8 bytes. For
					// example, 1002 bytes, 2 channels and 16 bits leave 2, which logs "bad".
					pos = subChunk2Size % (numChannels * bitsPerSample / 8);
					Log.d("Jalra", "Buffer Check = "+(pos == 0 ? "good" : "bad"));
				}

				// The data chunk is read until it is whole or the stream ends, and len logs how many
				// bytes arrived. If an IOException is thrown earlier, byteArray is still null when it
				// reaches rawBytes.put, and LruCache rejects null values with a
				// NullPointerException.
				byteArray = new byte[subChunk2Size];
				// len counts bytes copied so far, and each read asks only for the remainder
				// because one read may return fewer bytes; a return of -1 at stream end stops the
				// loop.
				len = 0;
				while (len < subChunk2Size && (x = is.read(byteArray, len, subChunk2Size - len)) > 0) {
					len += x;
				}
				if (MainActivity.mDebugApp) Log.d("Jalra", "data read len = "+len);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The miss is counted and the array cached even when the read ended short, so a partly
			// filled array stays cached under resId.
			iMiss++;
			rawBytes.put(resId, byteArray);
		} else {
			iHit++;
		}

		if (MainActivity.mDebugApp) {
			Log.d("Jalra", String.format("rawBytesLRU Hits = %d, Miss = %d, Total = %d", iHit, iMiss, iHit+iMiss));
		}

		return byteArray;
	}

	public byte[] convertStreamToByteArrayOld(int resId) {
		// Shares rawBytes and the counters with convertStreamToByteArray, so whichever loader
		// first caches a resId decides what later calls to either one return.
		byte[] byteArray = rawBytes.get(resId);
		if (byteArray == null) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			try {
				InputStream is = parentContext.getResources().openRawResource(resId);
				// available() sizes the copy buffer and each read; the loop gathers the whole
				// resource into byteStream.
				int available = is.available(), len;
				byte[] whole = new byte[available];
				while ((len = is.read(whole, 0, available)) > 0) {
					byteStream.write(whole, 0, len);
				}
				is.close();
			} catch (IOException ioe) {
				ioe.printStackTrace(System.err);
			}

			// Everything after a fixed 44-byte header becomes sample data, so any other header
			// layout shifts the samples.
			byteArray = new byte[byteStream.size() - 44];
			// Skip the 44 header bytes
			System.arraycopy(byteStream.toByteArray(), 44, byteArray, 0, byteArray.length);

			try {
				byteStream.close();
			} catch (IOException e) {
			}

			iMiss++;
			rawBytes.put(resId, byteArray);
		} else {
			iHit++;
		}

		if (MainActivity.mDebugApp) {
			Log.d("Jalra", String.format("rawBytesLRU Hits = %d, Miss = %d, Total = %d", iHit, iMiss, iHit+iMiss));
		}

		return byteArray;
	}

	/**
	 * Retrieve the sample bytes for a given resource row and part.
	 * @param instrument row of the resource table
	 * @param part column of the resource table
	 * @return byte array with sample values
	 */
	public byte[] getInstrument(int instrument, int part) {
		// The first index picks one of the twelve table rows and part one of its nine columns;
		// columns 4 and 5 name the same two resources in every row.
		return convertStreamToByteArray(iInstrumentResources[instrument][part]);
	}

	/**
	 * Retrieve the instrument based on parameters
	 * @param instrument row of the resource table
	 * @param part column of the resource table
	 * @param frequency number of bytes per beat
	 * @param frequencies which beats are played
	 * @return byte array with the instrument samples
	 * @throws Exception Pass the exception to the caller
	 */
	public byte[] getInstrument(int instrument, int part, int frequency, boolean[] frequencies) throws Exception {
		// This is the cached array, replaced by a padded copy only when it is shorter than one
		// beat.
		byte[] instrumentBytes = getInstrument(instrument, part);
		byte[] zeroBytes = new byte[frequency];
		for (int i = 0; i < frequency; i++) zeroBytes[i] = 0;

		// Padding to frequency bytes lets every played beat copy a full beat without reading past
		// the sample.
		if (frequency > instrumentBytes.length) {
			byte[] newInstrumentBytes = new byte[frequency];
			System.arraycopy(instrumentBytes, 0, newInstrumentBytes, 0, instrumentBytes.length);
			for (int i = instrumentBytes.length; i < frequency; i++) {
				newInstrumentBytes[i] = 0;
			}
			instrumentBytes = newInstrumentBytes;
		}

		// With one beat the result is either the whole sample, which can be longer than frequency,
		// or frequency zero bytes.
		if (frequencies.length == 1) {
			if (frequencies[0]) {
				return instrumentBytes;
			} else {
				return zeroBytes;
			}
		} else {
			// Each entry of frequencies owns frequency bytes of output; an empty array yields an
			// empty result.
			byte[] streamBuffer = new byte[frequencies.length * frequency];

			for (int i = 0; i < frequencies.length; i++) {
				if (frequencies[i]) {
					System.arraycopy(instrumentBytes, 0, streamBuffer, i * frequency, frequency);

					// Let a longer sample run on into the following silent beats
					int divs = instrumentBytes.length / frequency;
					int taal = i;
					for (int j = 1; j < divs; j++) {
						taal++;
						if ((taal < frequencies.length) && (!frequencies[taal])) {
							System.arraycopy(instrumentBytes, j * frequency, streamBuffer, taal * frequency, frequency);
							// Moving i past the filled beats keeps the outer loop from overwriting
							// them with silence.
							i = taal;
						} else {
							// A played beat or the end of the buffer stops the run-on, so the next
							// played beat restarts the sample.
							break;
						}
					}

				} else {
					System.arraycopy(zeroBytes, 0, streamBuffer, i * frequency, frequency);
				}
			}

			return streamBuffer;
		}
	}
}
