/*
 * Sets pitch, count and tempo from the side lists and the menu dialogs, then saves state and
 * checks it after a restart. Results are read from the views and, through reflection, from private
 * fields of the running MediaPlayerService, waiting until those fields change because the service
 * is updated asynchronously. The options menu is built once per activity with onCreateOptionsMenu
 * and reused, since titles are asserted on that same Menu. PlaylistTest also uses the static
 * helpers.
 */
package com.velvalia.jalra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pitch, count and tempo, and settings kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppStart app = new AppStart();

    @Test
    public void sideListsAndMenuDialogsSetPitchCountAndTempo() {
        MainActivity a = app.launch();
        MediaPlayerService s = app.service.get();
        ListView pitches = a.findViewById(R.id.pitchList);
        ListView counts = a.findViewById(R.id.countList);
        AppStart.tap(() -> click(pitches, 5));
        AppStart.tap(() -> click(counts, 2));
        click(a.findViewById(R.id.bpmList), speed(a, "200"));
        // Count position 2 loads the Count5 bank into the style list.
        assertStyles(a, Count5.getInstance(a));
        // No view shows iPitch, iCount or iTempo, and the wait covers the time they take to reach
        // the service.
        AppStart.waitUntil("pitch, count and tempo reach the service",
                () -> field(s, "iPitch") == 5 && field(s, "iCount") == 2 && field(s, "iTempo") == 200);

        Menu menu = menu(a);
        select(a, menu, R.id.pitch);
        // Pitch 8 in the dialog also checks "G" in the side pitch list.
        click(dialog().findViewById(R.id.pitchList), 8);
        assertEquals("G", checked(pitches));
        select(a, menu, R.id.count);
        click(dialog().findViewById(R.id.countList), 0);
        // Count 0 in the dialog sets the menu title to "3" and loads the Count3 bank.
        assertEquals("3", menu.findItem(R.id.count).getTitle().toString());
        assertStyles(a, Count3.getInstance(a));
    }

    @Test
    public void tempoDialogTypedValueStepsTapAndPresets() throws Exception {
        MainActivity a = app.launch();
        MediaPlayerService s = app.service.get();
        Menu menu = menu(a);
        AlertDialog d = tempoDialog(a, menu);
        assertEquals("140", text(d));
        // Steps trace 140 → 70 with minux → 140 with plux → 130 with minus → 140 with plus.
        assertEquals("70", press(d, R.id.minux));
        assertEquals("140", press(d, R.id.plux));
        assertEquals("130", press(d, R.id.minus));
        assertEquals("140", press(d, R.id.plus));
        press(d, R.id.tap);
        // The taps are 500 ms apart; the range 60 to 120 allows for timing slack.
        Thread.sleep(500);
        int tapped = Integer.parseInt(press(d, R.id.tap));
        assertTrue("500 ms between taps is about 120 bpm: " + tapped, tapped >= 60 && tapped <= 120);

        ((EditText) d.findViewById(R.id.speedText)).setText("250");
        // 250 is not a preset: the menu title shows 250, while the side list checks 260.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals("250", menu.findItem(R.id.speed).getTitle().toString());
        assertEquals("260", checked(a.findViewById(R.id.bpmList)));
        AppStart.waitUntil("typed tempo reaches the service", () -> field(s, "iTempo") == 250);

        d = tempoDialog(a, menu);
        // A preset applies at once and closes the dialog without OK.
        click(d.findViewById(R.id.speedList), speed(a, "100"));
        assertFalse("a preset closes the dialog", d.isShowing());
        assertEquals("100", checked(a.findViewById(R.id.bpmList)));
        AppStart.waitUntil("preset reaches the service", () -> field(s, "iTempo") == 100);
    }

    @Test
    public void tempoIsKeptBetween30And500() {
        MainActivity a = app.launch();
        Menu menu = menu(a);
        // Values just outside both ends: the field shows an error while the value is typed, OK
        // then shows a toast, and the tempo stays 140.
        for (String refused : new String[] {"29", "501"}) {
            AlertDialog d = tempoDialog(a, menu);
            EditText text = d.findViewById(R.id.speedText);
            text.setText(refused);
            assertNotNull("typing " + refused + " shows an error", text.getError());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppStart.idle();
            assertEquals("Tempo must be between 30 to 500", ShadowToast.getTextOfLatestToast());
            assertEquals("140", menu.findItem(R.id.speed).getTitle().toString());
        }
        AlertDialog d = tempoDialog(a, menu);
        // Each start value is paired with a step that would cross a bound, for example 35 − 10 =
        // 25 and 495 + 10 = 505, and the field keeps its value.
        String[] stays = {"50", "35", "495", "300"};
        int[] buttons = {R.id.minux, R.id.minus, R.id.plus, R.id.plux};
        for (int i = 0; i < buttons.length; i++) {
            ((EditText) d.findViewById(R.id.speedText)).setText(stays[i]);
            assertEquals("a step out of 30-500 is undone", stays[i], press(d, buttons[i]));
        }
        // Two taps with no pause between them would give a tempo above 500, which is clamped.
        press(d, R.id.tap);
        assertEquals("taps closer than 100 ms clamp at 500", "500", press(d, R.id.tap));
    }

    @Test
    public void settingsAreKeptAcrossARestart() {
        MainActivity a = app.launch();
        MediaPlayerService s = app.service.get();
        // The mridangam is toggled off and tambura Ma on, and the restart expects those icons.
        AppStart.tap(a.findViewById(R.id.toggleMridangam)::performClick);
        a.findViewById(R.id.toggleTamburaMa).performClick();
        AppStart.tap(() -> click(a.findViewById(R.id.pitchList), 4));
        AppStart.tap(() -> click(a.findViewById(R.id.countList), 0));
        ListView styles = a.findViewById(R.id.styleList);
        AppStart.tap(() -> click(styles, 2));
        // Only the style's name is compared after the restart.
        String style = checked(styles);
        AppStart.tap(() -> click(a.findViewById(R.id.bpmList), speed(a, "180")));
        a.findViewById(R.id.hidePlaylist).performClick();
        // Adds style row 1 to the playlist, so one entry must survive the restart.
        styles.getAdapter().getView(1, null, styles).findViewById(R.id.imageView).performClick();
        // The restart begins only after the service holds every change.
        AppStart.waitUntil("the changes reach the service", () -> field(s, "iPitch") == 4
                && field(s, "iCount") == 0 && field(s, "iStyle") == 2 && field(s, "iTempo") == 180);
        select(a, menu(a), R.id.audioMix);
        AppStart.tap(() -> move(dialog().findViewById(R.id.sbJalra), 49));
        move(dialog().findViewById(R.id.sbTambura), 24);
        AppStart.byText(a.getWindow().getDecorView(), "Fine Tune").performClick();
        move(dialog().findViewById(R.id.sbFineTune), 30);
        move(dialog().findViewById(R.id.sbFineTuneM), 60);
        // Sample rates the service derived from the fine-tune bars, compared later with those of
        // the restarted service.
        int rate = field(s, "sampleRateInHz");
        int rateM = field(s, "sampleRateInHzM");

        MainActivity again = app.restart();
        assertEquals("D#", checked(again.findViewById(R.id.pitchList)));
        assertEquals("3", checked(again.findViewById(R.id.countList)));
        assertEquals(style, checked(again.findViewById(R.id.styleList)));
        assertEquals("180", checked(again.findViewById(R.id.bpmList)));
        assertEquals(R.drawable.mridangam_off, icon(again.findViewById(R.id.toggleMridangam)));
        assertEquals(R.drawable.tamburama_on, icon(again.findViewById(R.id.toggleTamburaMa)));
        assertEquals(1, ((ListView) again.findViewById(R.id.playList)).getAdapter().getCount());
        select(again, menu(again), R.id.audioMix);
        assertEquals(49, ((SeekBar) dialog().findViewById(R.id.sbJalra)).getProgress());
        assertEquals(24, ((SeekBar) dialog().findViewById(R.id.sbTambura)).getProgress());
        AppStart.byText(again.getWindow().getDecorView(), "Fine Tune").performClick();
        assertEquals(30, ((SeekBar) dialog().findViewById(R.id.sbFineTune)).getProgress());
        assertEquals(60, ((SeekBar) dialog().findViewById(R.id.sbFineTuneM)).getProgress());
        // The new service is tuned from its start intent, before any play.
        MediaPlayerService restarted = app.service.get();
        assertEquals(rate, field(restarted, "sampleRateInHz"));
        assertEquals(rateM, field(restarted, "sampleRateInHzM"));
        // A jalra bar left at 49 gives the restarted service a volume of 0.5.
        assertEquals(0.5f, restarted.jalraVolume, 0f);
    }

    private static void assertStyles(MainActivity a, Count bank) {
        ListView styles = a.findViewById(R.id.styleList);
        // A matching row count and first name identify the bank the list shows.
        assertEquals(bank.styleListOpt.size(), styles.getAdapter().getCount());
        assertEquals(bank.styleListOpt.get(0), styles.getAdapter().getItem(0));
    }

    private static AlertDialog tempoDialog(MainActivity a, Menu menu) {
        select(a, menu, R.id.speed);
        return dialog();
    }

    private static String text(AlertDialog d) {
        return ((EditText) d.findViewById(R.id.speedText)).getText().toString();
    }

    /**
     * Clicks a dialog button and returns the field's text after the click.
     */
    private static String press(AlertDialog d, int button) {
        d.findViewById(button).performClick();
        return text(d);
    }

    static Menu menu(MainActivity a) {
        MenuBuilder menu = new MenuBuilder(a);
        // The activity fills the menu it is given, and the tests read titles back from this same
        // object.
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    static void select(MainActivity a, Menu menu, int id) {
        a.onOptionsItemSelected(menu.findItem(id));
        // Idles so the item's dialog is showing before dialog() fetches it.
        AppStart.idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(ListView list, int position) {
        // Passes a newly built row view, as a tap would, with the id equal to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppStart.idle();
    }

    static String checked(ListView list) {
        // Reads the checked row's item, so the list must have a row checked.
        return list.getAdapter().getItem(list.getCheckedItemPosition()).toString();
    }

    static int speed(MainActivity a, String tempo) {
        // Index of the tempo string in R.array.speeds, or -1 if it is not a preset.
        return Arrays.asList(a.getResources().getStringArray(R.array.speeds)).indexOf(tempo);
    }

    /** A user drags the bar's thumb to the progress and lets go. */
    static void move(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop tracking wrap setProgress because the app's listener may act on either,
        // as in a real drag.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        AppStart.idle();
    }

    static int icon(View image) {
        // The resource id the drawable was created from, so icons compare as R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** A private int field of the service, where no view shows it. */
    static int field(MediaPlayerService s, String name) {
        // Unboxes, so the field must hold an int.
        return (int) value(s, name);
    }

    /** A private field of the service, as it is now. */
    static Object value(MediaPlayerService s, String name) {
        try {
            // getDeclaredField finds only fields declared in MediaPlayerService itself, not
            // inherited ones.
            java.lang.reflect.Field f = MediaPlayerService.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(s);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of returning a value.
            throw new AssertionError(e);
        }
    }
}
