/*
 * Saves, opens and deletes playlist files in the app's files directory through the playlist's save
 * and open dialogs. PlaylistTest's helpers pick rows, fill the file-name field and press the
 * dialog buttons. Each test launches the app and clicks the playlist toggle first. The tests then
 * read and write getFilesDir() directly to check what the dialogs did.
 */
package com.velvalia.jalra;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.velvalia.jalra.PlaylistTest.answer;
import static com.velvalia.jalra.PlaylistTest.entries;
import static com.velvalia.jalra.PlaylistTest.press;
import static com.velvalia.jalra.PlaylistTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Playlist files and the file dialog's rows, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFilesTest {
    private MainActivity a;

    @Test
    public void savedPlaylistGetsLstAndOpensBack() throws Exception {
        launch();
        // Adds styles 0 and 1 to the playlist; entries() then gives the lines a save should write.
        for (int i : new int[] {0, 1}) row(a, R.id.styleList, i).findViewById(R.id.imageView).performClick();
        List<String> saved = entries(a);
        a.findViewById(R.id.playListSaveButton).performClick();
        // The name is padded with spaces, yet the file is Set1.lst, so the name is trimmed and
        // .lst is appended.
        answer(R.id.fileName, " Set1 ");
        assertEquals("Playlist Saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, Files.readAllLines(new File(a.getFilesDir(), "Set1.lst").toPath()));

        // A third entry is added after the save, so opening the file must replace the list rather
        // than add to it.
        row(a, R.id.styleList, 2).findViewById(R.id.imageView).performClick();
        a.findViewById(R.id.playListOpenButton).performClick();
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.fileList);
        assertEquals("only .lst files are listed", List.of("Set1.lst"), names(files));
        // Clicking the row copies its name into the name field.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        assertEquals("Set1.lst", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fileName)).getText().toString());
        press(BUTTON_POSITIVE);
        assertEquals(saved, entries(a));
        // Opening selects the first entry.
        assertEquals(0, ((ListView) a.findViewById(R.id.playList)).getCheckedItemPosition());
    }

    @Test
    public void blankNameIsRefusedAndAMissingFileIsNotOpened() {
        launch();
        a.findViewById(R.id.playListSaveButton).performClick();
        answer(R.id.fileName, "  ");
        assertEquals("File name cannot be blank", ShadowToast.getTextOfLatestToast());
        // The refused blank name created no .lst file.
        assertEquals(0, a.getFilesDir().list(MainActivity.playListFileFilter).length);

        a.findViewById(R.id.playListOpenButton).performClick();
        answer(R.id.fileName, "None.lst");
        assertEquals("File does not exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileDialogRowDeletesItsFile() throws Exception {
        launch();
        for (String name : new String[] {"A.lst", "B.lst"}) {
            // One playlist line in the saved format, enough for the dialog to list the file.
            Files.write(new File(a.getFilesDir(), name).toPath(), List.of("1|1|Basic1|140|Basic1|140-4"));
        }
        a.findViewById(R.id.playListOpenButton).performClick();
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.fileList);
        // Looks up B.lst's position by name rather than assuming the list's order.
        View row = files.getAdapter().getView(names(files).indexOf("B.lst"), null, files);
        row.findViewById(R.id.imageView).performClick();
        // The negative answer keeps the file; the positive one below deletes it and refreshes the
        // list.
        press(BUTTON_NEGATIVE);
        assertTrue(new File(a.getFilesDir(), "B.lst").exists());
        row.findViewById(R.id.imageView).performClick();
        press(BUTTON_POSITIVE);
        assertFalse(new File(a.getFilesDir(), "B.lst").exists());
        assertEquals(List.of("A.lst"), names(files));
    }

    private void launch() {
        a = new AppStart().launch();
        // Clicks the playlist toggle once after launch, since every test here uses the playlist's
        // buttons and rows.
        a.findViewById(R.id.hidePlaylist).performClick();
    }

    /** The names the file list's rows show. */
    private static List<String> names(ListView files) {
        // Builds each row with getView, so the names come from the adapter even for rows not on
        // screen.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            names.add(((TextView) row.findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }
}
