/*
 * Drives the playlist on a launched MainActivity through real row clicks and dialog buttons, and
 * reads results back from the playlist adapter. Each adapter item is a pipe-separated string:
 * repeat count, count spinner position, style, tempo, title and info, for example
 * "1|1|Basic1|140|Basic1|140-4". Helpers build rows with the adapter's getView and press buttons
 * on the latest dialog, then idle so posted work has run before the assertions. For playback
 * tests, pace installs an AudioTrack write listener that records each buffer's length and contents
 * and sleeps as long as the buffer would play, so written and last are shared between the audio
 * thread and the test thread. tearDown removes that listener and clears purchases, so the next
 * test starts unpaid and unpaced.
 */
package com.velvalia.jalra;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Playlist editing and playing the playlist, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final AppStart app = new AppStart();
    private MainActivity a;
    /**
     * Installed by pace and kept so tearDown can remove it, since ShadowAudioTrack registers
     * listeners through static methods that outlive a test.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener pacer;
    private final List<Integer> written = new ArrayList<>();   // lengths of the streamed buffers
    /**
     * Copy of the latest buffer; volatile because the audio thread sets it while waitUntil lambdas
     * read it on the test thread.
     */
    private volatile byte[] last;

    @After
    public void tearDown() {
        // Null when the test never paced audio.
        if (pacer != null) ShadowAudioTrack.removeAudioDataListener(pacer);
        // Without this, a purchase recorded in one test would unlock paid features in the next.
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void playlistRowsAddMoveRepeatRetitleDeleteClearAndHide() {
        a = showPlaylist();
        // Each style row's image icon appends an entry with repeat 1, the style name as title and
        // the current tempo 140.
        addStyles(0, 1, 2);
        assertEquals(List.of("1|1|Basic1|140|Basic1|140-4", "1|1|Basic2|140|Basic2|140-4",
                "1|1|Basic3|140|Basic3|140-4"), entries(a));
        assertEquals("Basic1 140-4 1", text(0, R.id.textView) + " " + text(0, R.id.textInfo) + " " + text(0, R.id.repeatCount));

        // Trace: [B1,B2,B3], then row 2 up gives [B1,B3,B2], row 0 down gives [B3,B1,B2], and row
        // 0 up leaves the top row in place.
        click(2, R.id.moveUp);
        click(0, R.id.moveDown);
        click(0, R.id.moveUp);
        assertEquals(List.of("Basic3", "Basic1", "Basic2"), styles());

        // Row 1 is now Basic1; a repeat of 0 is refused with a toast before 3 is accepted.
        click(1, R.id.repeatCount);
        answer(R.id.numberPicker, "0");
        assertEquals("Minimum is 1", ShadowToast.getTextOfLatestToast());
        click(1, R.id.repeatCount);
        answer(R.id.numberPicker, "3");
        assertEquals("3", text(1, R.id.repeatCount));

        click(1, R.id.editTitle);
        // The title dialog's EditText has no id to look up, so the first one in its view tree is
        // used.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Intro");
        press(BUTTON_POSITIVE);
        // Only the fifth field, the title, changes; the style in the third field stays Basic1.
        assertEquals("3|1|Basic1|140|Intro|140-4", entries(a).get(1));
        assertEquals("Intro", text(1, R.id.textView));

        // The row's image icon deletes that entry, so Basic3 at row 0 goes.
        click(0, R.id.imageView);
        assertEquals(List.of("Basic1", "Basic2"), styles());

        AppStart.byText(a.getWindow().getDecorView(), "Clear Playlist").performClick();
        press(BUTTON_POSITIVE);
        assertEquals(0, entries(a).size());

        // A second click on the toggle hides the playlist that showPlaylist opened and shows the
        // count list in its place.
        a.findViewById(R.id.hidePlaylist).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.playList).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.countList).getVisibility());
        // While the playlist is hidden, adding is refused with a toast and no entry is appended.
        addStyles(0);
        assertEquals("Playlist is hidden", ShadowToast.getTextOfLatestToast());
        assertEquals(0, entries(a).size());
    }

    @Test
    public void entryEditorAndTempoForAllKeepTempoWithin30To500() {
        a = showPlaylist();
        addStyles(0, 1);
        ListView list = a.findViewById(R.id.playList);
        // A long press opens an editor for all of the row's fields at once.
        list.getOnItemLongClickListener().onItemLongClick(list, row(a, R.id.playList, 0), 0, 0);
        set(R.id.editTitle, "Intro");
        set(R.id.editTempo, "200");
        set(R.id.editRepeat, "2");
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.styleSpinner)).setSelection(2);
        // Style spinner position 2 is Basic3, and the info field is rebuilt from the new tempo as
        // "200-4".
        press(BUTTON_POSITIVE);
        assertEquals("2|1|Basic3|200|Intro|200-4", entries(a).get(0));

        list.getOnItemLongClickListener().onItemLongClick(list, row(a, R.id.playList, 0), 0, 0);
        // 600 is above the range, so OK leaves the entry exactly as it was.
        answer(R.id.editTempo, "600");
        assertEquals("2|1|Basic3|200|Intro|200-4", entries(a).get(0));

        AppStart.byText(a.getWindow().getDecorView(), "Tempo for All").performClick();
        // The dialog opens with 200, the tempo row 0 has at this point.
        assertEquals("200", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker)).getText().toString());
        // 20 is below the range: a toast appears and nothing changes, so the dialog is opened
        // again for 90.
        answer(R.id.numberPicker, "20");
        assertEquals("Tempo must be between 30 to 500", ShadowToast.getTextOfLatestToast());
        AppStart.byText(a.getWindow().getDecorView(), "Tempo for All").performClick();
        answer(R.id.numberPicker, "90");
        // Every entry takes 90, and each info field follows it.
        assertEquals(List.of("2|1|Basic3|90|Intro|90-4", "1|1|Basic2|90|Basic2|90-4"), entries(a));

        list.getOnItemLongClickListener().onItemLongClick(list, row(a, R.id.playList, 1), 1, 1);
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.countSpinner)).setSelection(6); // Talam
        // Idling runs the count spinner's selection handler before OK, so the style becomes the
        // first one in the Talams bank and the info ends in "Talam".
        AppStart.idle();
        press(BUTTON_POSITIVE);
        assertEquals("1|6|" + Talams.getInstance(a).styleListOpt.get(0) + "|90|Basic2|90-Talam", entries(a).get(1));
    }

    @Test
    public void recordingAddsEachStylePlayedWithItsPasses() {
        a = showPlaylist();
        // One-eighth pacing keeps the writes spaced as on a device while passes still finish
        // quickly.
        pace(8);
        ImageView record = a.findViewById(R.id.recordButton);
        record.performClick();
        assertEquals(R.drawable.ic_recording_button, SettingsTest.icon(record));
        a.findViewById(R.id.button).performClick();
        // Two buffers written with the stop icon showing mean Basic1 is streaming; its last buffer
        // is kept to detect when another style takes over.
        AppStart.waitUntil("play", () -> written.size() >= 2 && showsStop());
        byte[] basic1 = last;
        ListView styles = a.findViewById(R.id.styleList);
        // Choosing another style while recording appends Basic1 with the number of passes it
        // played; that number depends on timing, hence the regex.
        styles.performItemClick(row(a, R.id.styleList, 1), 1, 1);
        assertEquals(1, entries(a).size());
        assertTrue(entries(a).get(0), entries(a).get(0).matches("[1-9]\\d*\\|1\\|Basic1\\|140\\|Basic1\\|140-4"));
        // Playback has moved on once the latest buffer differs from Basic1's.
        AppStart.waitUntil("play Basic2", () -> !Arrays.equals(basic1, last));
        AppStart.idle();
        // Stopping appends the style that is playing and turns recording off.
        a.findViewById(R.id.button).performClick();
        AppStart.waitUntil("stop", () -> !showsStop());
        assertEquals(2, entries(a).size());
        assertTrue(entries(a).get(1), entries(a).get(1).matches("[1-9]\\d*\\|1\\|Basic2\\|140\\|Basic2\\|140-4"));
        assertEquals(R.drawable.ic_record_button, SettingsTest.icon(record));
    }

    @Test
    public void playlistPlaysOncePaidEachEntryItsRepeatsSkipsUnknownStylesAndStopsWithLoopOff() {
        BillingClient.clearPurchasesForTest();
        // Seeds the saved playlist before launch with an entry whose style does not exist, then
        // Basic1 at 400 repeated twice and Basic2 at 500 repeated three times, each entry ending
        // in a comma.
        AppStart.app().getSharedPreferences(AppStart.app().getString(R.string.app_name), 0).edit()
                .putString("PLAYLIST", "1|1|Nothing|300|Nothing|300-4,2|1|Basic1|400|Basic1|400-4,"
                        + "3|1|Basic2|500|Basic2|500-4,").commit();
        a = showPlaylist();
        // Real-time pacing keeps each pass on screen long enough for the waits below to see it.
        pace(1);
        View play = a.findViewById(R.id.playListPlayButton);
        play.performClick();
        AppStart.idle();
        // An enabled style list and an idle service show that play did nothing without the
        // purchase.
        assertTrue("locked while unpaid", a.findViewById(R.id.styleList).isEnabled());
        assertFalse(app.service.get().isPlayListPlaying());

        BillingClient.recordPurchaseForTest("playlist");
        // Pause and resume let the activity pick up the purchase, which it confirms with the
        // thank-you toast.
        app.activity.pause().resume();
        AppStart.idle();
        assertEquals(a.getString(R.string.thankYouPlaylist), ShadowToast.getTextOfLatestToast());

        ImageView loop = a.findViewById(R.id.loopPlayList);
        // One click turns looping off, so playing stops after the last entry.
        loop.performClick();
        assertEquals(R.drawable.ic_loop_off_button, SettingsTest.icon(loop));
        play.performClick();
        AppStart.idle();
        // The unknown style is reported and skipped, so row 1 is the first to play.
        assertEquals("Nothing does not exists", ShadowToast.getTextOfLatestToast());
        ListView list = a.findViewById(R.id.playList);
        TextView repeats = a.findViewById(R.id.showPlayListRepeatCount);
        // Row and pass number are polled together because both change from the service thread;
        // these waits catch row 1 on its second pass and row 2 on its third.
        AppStart.waitUntil("entry 1, pass 2", () -> list.getCheckedItemPosition() == 1 && "2".contentEquals(repeats.getText()));
        AppStart.waitUntil("entry 2, pass 3", () -> list.getCheckedItemPosition() == 2 && "3".contentEquals(repeats.getText()));
        // During play, style choice is locked and deleting a row is refused, so all three entries
        // stay.
        assertFalse(a.findViewById(R.id.styleList).isEnabled());
        click(1, R.id.imageView);
        assertEquals(a.getString(R.string.notAllowed), ShadowToast.getTextOfLatestToast());
        assertEquals(3, entries(a).size());

        AppStart.waitUntil("stop after the last entry", () -> !app.service.get().isMridangamPlaying() && !showsStop());
        assertTrue(a.findViewById(R.id.styleList).isEnabled());
        List<Integer> passes;
        // The audio thread still appends to written, so the list is copied under its lock.
        synchronized (written) {
            passes = new ArrayList<>(written);
        }
        Integer b1 = passes.get(0), b2 = passes.get(2);
        // One buffer per pass: 2 of Basic1, then 3 of Basic2, and the skipped entry wrote nothing.
        assertEquals("Basic1 at 400 twice, Basic2 at 500 three times", List.of(b1, b1, b2, b2, b2), passes);
        // A pass at 500 bpm is shorter than one at 400, so its buffer holds fewer bytes.
        assertTrue(b1 > b2);
    }

    @Test
    public void stopDuringThePauseAfterTheLastPassOfAPlaylistThatDoesNotLoop() throws InterruptedException {
        BillingClient.recordPurchaseForTest("playlist");
        a = showPlaylist();
        addStyles(0);
        // With looping off, after its single pass the playback thread waits out a pause before it
        // finishes.
        a.findViewById(R.id.loopPlayList).performClick();
        a.findViewById(R.id.playListPlayButton).performClick();
        MediaPlayerService service = app.service.get();
        // TIMED_WAITING on the audio thread marks that pause, and the stop is issued while the
        // thread sleeps there.
        AppStart.waitUntil("the pause", () -> service.audioTrackThread != null
                && service.audioTrackThread.getState() == Thread.State.TIMED_WAITING);
        // The stop runs off the test thread, so a stop that never returns fails the assertion
        // after the 3 s join instead of hanging the run.
        Thread stop = new Thread(service::stopMridangam); // what the stop button's broadcast runs
        stop.start();
        stop.join(3000);
        assertFalse("the stop returns", stop.isAlive());
        assertFalse(service.isMridangamPlaying());
    }

    private MainActivity showPlaylist() {
        MainActivity activity = app.launch();
        // The click toggles the playlist to visible, which the assertion confirms.
        activity.findViewById(R.id.hidePlaylist).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playList).getVisibility());
        return activity;
    }

    /** Each write takes as long as its bytes play (at 1/faster of real time), as on a device. */
    private void pace(int faster) {
        // Runs on the thread that writes the audio, so sleeping here holds that writer back as a
        // device's blocking write would.
        pacer = (track, bytes, format) -> {
            synchronized (written) {
                written.add(bytes.length);
            }
            last = bytes.clone();
            try {
                // Sleeps bytes × 1000 / 176400 ms, divided by faster; for example, 176400 bytes at
                // faster 8 sleep 125 ms, and integer division lets small buffers sleep 0.
                Thread.sleep(bytes.length * 1000L / 176400 / faster);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the writing thread still sees the interrupt.
                Thread.currentThread().interrupt();
            }
        };
        ShadowAudioTrack.addAudioDataListener(pacer);
    }

    private boolean showsStop() {
        ImageView play = a.findViewById(R.id.button);
        // The play button shows the stop icon only while playing, so this serves as an "is
        // playing" check.
        return SettingsTest.icon(play) == R.drawable.ic_stop_button;
    }

    private void addStyles(int... rows) {
        for (int i : rows) row(a, R.id.styleList, i).findViewById(R.id.imageView).performClick();
    }

    private void click(int playlistRow, int id) {
        row(a, R.id.playList, playlistRow).findViewById(id).performClick();
    }

    private String text(int playlistRow, int id) {
        return ((TextView) row(a, R.id.playList, playlistRow).findViewById(id)).getText().toString();
    }

    private List<String> styles() {
        List<String> names = new ArrayList<>();
        // The third field is the style name.
        for (String e : entries(a)) names.add(e.split("\\|")[2]);
        return names;
    }

    /** The row the list's adapter shows at this position. */
    static View row(MainActivity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // A null convertView makes the adapter build a new row for that position, and clicks on it
        // reach that entry even though the view is never attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> entries(MainActivity a) {
        ListView list = a.findViewById(R.id.playList);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        return items;
    }

    static void set(int field, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(field)).setText(text);
    }

    static void answer(int field, String text) {
        set(field, text);
        press(BUTTON_POSITIVE);
    }

    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles so the button's handler and anything it posted have run before the caller asserts.
        AppStart.idle();
    }

    private static EditText editText(View v) {
        // The loop does not run for views that are not groups; children are searched depth-first
        // before v itself, and the first EditText found is returned, or null if there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return v instanceof EditText ? (EditText) v : null;
    }
}
