/*
 * Robolectric tests that drive the beat editor through the app's own screens: launch through
 * AppStart, long-press a style row to open the editor dialog, click its cells, step buttons, name
 * field and reset/delete button, then check the bank's STYLE_BANK, styleListOpt and
 * styleCreationTime against the style list. The helpers read the editor's table back into a grid,
 * so the bank and the screen can be compared cell by cell. The saved helper deletes the bank's
 * file before an action and waits for it to be written again, so checks that follow see the
 * finished save. Tests that need stored data call restart, which makes the banks read their files
 * again.
 */
package com.velvalia.jalra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The beat editor and new styles, in the count of 4 the app starts with. */
@RunWith(RobolectricTestRunner.class)
public class BeatEditorTest {
    /**
     * Running both before and after each test keeps a purchase recorded by one test from unlocking
     * cell edits in another.
     */
    @Before
    @After
    public void cleanPurchases() {
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void longPressOpensTheEditorAndCellEditsWaitForThePurchase() {
        // Kept in a variable because the activity controller is needed later to pause and resume.
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        Count bank = Count4.getInstance(a);
        AlertDialog editor = edit(a, 0);
        assertTrue("the editor shows Basic1", Arrays.deepEquals(bank.STYLE_BANK.get(0), shown(editor)));

        // Before the purchase a click starts the purchase flow and leaves both the cell's tag and
        // the bank unchanged.
        cells(editor, 0).get(1).performClick();   // an off cell
        AppStart.idle();
        assertNull("the purchase flow starts (no 'not connected' toast)", ShadowToast.getTextOfLatestToast());
        assertEquals("false", cells(editor, 0).get(1).getTag());
        assertFalse(bank.STYLE_BANK.get(0)[0][1]);

        BillingClient.recordPurchaseForTest("beateditor");
        // The pause and resume come between recording the purchase and the second click, so the
        // activity is resumed again before the click that must now change the cell.
        app.activity.pause().resume();
        AppStart.idle();
        cells(editor, 0).get(1).performClick();
        assertEquals("true", cells(editor, 0).get(1).getTag());
        assertTrue(bank.STYLE_BANK.get(0)[0][1]);
    }

    @Test
    public void stepsGrowAndShrinkByOneCycleButOneCycleStays() {
        MainActivity a = new AppStart().launch();
        Count bank = Count4.getInstance(a);
        AlertDialog editor = edit(a, 0);
        // Basic1 has only one cycle of 16 steps, so this delete is refused with a dialog and the
        // row stays 16 long.
        editor.findViewById(R.id.delSteps).performClick();
        AppStart.idle();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Atleast one set of 4 beats are required in a Style",
                ((android.widget.TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertEquals(16, bank.STYLE_BANK.get(0)[0].length);

        boolean[][] before = copy(bank.STYLE_BANK.get(0));
        // Adding grows every row by one cycle: 16 steps become 32, checked on the last row, row 8.
        editor.findViewById(R.id.addSteps).performClick();
        assertEquals(32, bank.STYLE_BANK.get(0)[8].length);
        assertTrue(Arrays.deepEquals(bank.STYLE_BANK.get(0), shown(editor)));
        // Deleting right after adding removes the added cycle, so the grid equals the copy taken
        // before the add.
        editor.findViewById(R.id.delSteps).performClick();
        assertEquals(16, cells(editor, 0).size());
        assertTrue(Arrays.deepEquals(before, bank.STYLE_BANK.get(0)));
    }

    @Test
    public void playSampleSendsTheStrokeToAudioTrack() {
        MainActivity a = new AppStart().launch();
        AlertDialog editor = edit(a, 0);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The listener records bytes written to any AudioTrack; it is removed right after the
        // click, so only the click's writes are compared.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> played.write(bytes, 0, bytes.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        editor.findViewById(R.id.j1Sample).performClick();
        ShadowAudioTrack.removeAudioDataListener(listener);
        // pitch C# (2), part 4 (the first jalra stroke), at most half a second of it
        byte[] sample = Instrument.getInstance(a).getInstrument(2, 4);
        // Samples shorter than 88200 bytes are compared whole, longer ones by their first 88200
        // bytes only.
        assertArrayEquals(Arrays.copyOf(sample, Math.min(sample.length, 88200)), played.toByteArray());
    }

    @Test
    public void renameTakesOnlyAFreshNameAndOnlyForAUserStyle() {
        MainActivity a = new AppStart().launch();
        Count bank = Count4.getInstance(a);
        saved(bank, () -> newStyle(a, "Mine"));
        int mine = bank.styleListOpt.size() - 1;
        // Each refused name is typed into a newly opened editor and closed; the user style keeps
        // the name Mine every time.
        for (String refused : new String[] {"", "Basic2", "x"}) {
            AlertDialog editor = edit(a, mine);
            ((EditText) editor.findViewById(R.id.styleName)).setText(refused);
            close(editor);
            assertEquals(refused, "Mine", bank.styleListOpt.get(mine));
        }
        AlertDialog editor = edit(a, mine);
        EditText name = editor.findViewById(R.id.styleName);
        name.setText("");
        // The error shows as soon as the field is emptied, before the editor is closed.
        assertEquals("Give a Unique name.", String.valueOf(name.getError()));
        // The spaces are trimmed: the style and its list row are both named Groove.
        name.setText(" Groove ");
        saved(bank, () -> close(editor));
        assertEquals("Groove", bank.styleListOpt.get(mine));
        assertEquals("Groove", styles(a).getAdapter().getItem(mine));

        // The name field of a built-in style is ignored on close.
        AlertDialog builtIn = edit(a, 0);
        ((EditText) builtIn.findViewById(R.id.styleName)).setText("Mine2");
        close(builtIn);
        assertEquals("a built-in keeps its name", "Basic1", bank.styleListOpt.get(0));
    }

    @Test
    public void resetPutsABuiltInBackAndDeleteDropsAUserStyle() {
        BillingClient.recordPurchaseForTest("beateditor");
        MainActivity a = new AppStart().launch();
        Count bank = Count4.getInstance(a);
        boolean[][] basic1 = copy(bank.STYLE_BANK.get(0));
        AlertDialog editor = edit(a, 0);
        cells(editor, 0).get(1).performClick();
        saved(bank, () -> close(editor));
        // The reset is pressed in a newly opened editor; for a built-in it restores the grid
        // copied at launch.
        saved(bank, () -> edit(a, 0).findViewById(R.id.resetORDelete).performClick());
        assertTrue("Basic1's built-in grid is back", Arrays.deepEquals(basic1, bank.STYLE_BANK.get(0)));
        close(edit(a, 0));

        saved(bank, () -> newStyle(a, "Mine"));
        int mine = bank.styleListOpt.size() - 1;
        ListView styles = styles(a);
        // A newly made style becomes the checked row.
        assertEquals(mine, styles.getCheckedItemPosition());
        // For a user style the same button deletes it, from the names, the grids, the creation
        // times and the list adapter.
        saved(bank, () -> edit(a, mine).findViewById(R.id.resetORDelete).performClick());
        assertFalse(bank.styleListOpt.contains("Mine"));
        assertEquals(mine, bank.STYLE_BANK.size());
        assertEquals(mine, bank.styleCreationTime.size());
        assertEquals(mine, styles.getAdapter().getCount());
        assertEquals("the style before it is chosen", mine - 1, styles.getCheckedItemPosition());

        saved(bank, () -> newStyle(a, "Mine"));
        saved(bank, () -> newStyle(a, "Next"));
        // Next, made after Mine at position mine + 1, is chosen; deleting Mine moves it up, so it
        // stays chosen at position mine.
        saved(bank, () -> edit(a, mine).findViewById(R.id.resetORDelete).performClick());
        assertEquals("Next stays chosen", mine, styles.getCheckedItemPosition());
    }

    @Test
    public void stepsChangeInAStoredStyleWithFewerAndShorterRows() {
        AppStart app = new AppStart();
        Count bank = Count4.getInstance(app.launch());
        // on is 32 long with only step 0 set; copyOf gives a 16-long row with the same first step.
        boolean[] on = new boolean[32];
        on[0] = true;
        bank.STYLE_BANK.set(1, new boolean[][] {Arrays.copyOf(on, 16), {false, true, false, false}});
        // Style 1 gets a 16-step first row and a 4-step second row, style 2 a 32-step first row;
        // each has only two rows, and the restart makes the bank read them from the file.
        bank.STYLE_BANK.set(2, new boolean[][] {on, {false, true, false, false}});
        bank.saveStyles();
        MainActivity a = app.restart();
        bank = Count4.getInstance(a);
        for (int style = 1; style <= 2; style++) {
            AlertDialog editor = edit(a, style);
            editor.findViewById(style == 1 ? R.id.addSteps : R.id.delSteps).performClick();
            boolean[][] grid = bank.STYLE_BANK.get(style);
            // Row 8 exists after the change although only two rows were stored, and matching the
            // editor's nine shown rows proves the grid has nine.
            assertEquals(style == 1 ? 32 : 16, grid[8].length);
            // The set steps of both stored rows keep their places.
            assertTrue(grid[0][0] && grid[1][1]);
            assertTrue("each cell shown once", Arrays.deepEquals(grid, shown(editor)));
            close(editor);
        }
    }

    @Test
    public void editsAreKeptAcrossARestart() {
        BillingClient.recordPurchaseForTest("beateditor");
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        Count bank = Count4.getInstance(a);
        AlertDialog basic2 = edit(a, 1);
        basic2.findViewById(R.id.addSteps).performClick();
        saved(bank, () -> close(basic2));

        saved(bank, () -> newStyle(a, "Mine"));
        int mine = bank.styleListOpt.size() - 1;
        AlertDialog editor = edit(a, mine);
        cells(editor, 0).get(0).performClick();
        cells(editor, 5).get(2).performClick();
        ((EditText) editor.findViewById(R.id.styleName)).setText("Groove");
        saved(bank, () -> close(editor));

        List<String> names = new ArrayList<>(bank.styleListOpt);
        List<Long> times = new ArrayList<>(bank.styleCreationTime);
        // Taken before restart, because launch clears the banks' instance fields and
        // Count4.getInstance then builds a new bank from the file.
        Object[] grids = bank.STYLE_BANK.toArray();
        MainActivity again = app.restart();
        Count read = Count4.getInstance(again);
        assertEquals(names, read.styleListOpt);
        assertEquals(times, read.styleCreationTime);
        assertTrue(Arrays.deepEquals(grids, read.STYLE_BANK.toArray()));
        assertEquals("Groove", styles(again).getAdapter().getItem(mine));
        assertTrue(Arrays.deepEquals((boolean[][]) grids[mine], shown(edit(again, mine))));
    }

    @Test
    public void newStyleIsMadeInTheCurrentCountListedChosenAndSavedUnlessItsNameIsBlankOrTaken() {
        MainActivity a = new AppStart().launch();
        ((ListView) a.findViewById(R.id.countList)).performItemClick(null, 5, 5);   // count 8
        Count bank = Count8.getInstance(a);
        int before = bank.styleListOpt.size();
        newStyle(a, "  ");
        assertEquals("Style Name cannot be blank", ShadowToast.getTextOfLatestToast());
        newStyle(a, "Basic1");
        assertEquals("Basic1 Style Name already exists", ShadowToast.getTextOfLatestToast());
        // Neither refused name adds a row.
        assertEquals(before, styles(a).getAdapter().getCount());

        saved(bank, () -> newStyle(a, "Mine"));
        assertEquals("Mine", bank.styleListOpt.get(before));
        // A new style in count 8 is nine rows of 32 steps, all off.
        assertTrue(Arrays.deepEquals(new boolean[9][32], bank.STYLE_BANK.get(before)));
        assertEquals("Mine", styles(a).getAdapter().getItem(before));
        assertEquals(before, styles(a).getCheckedItemPosition());
        assertFalse(Count4.getInstance(a).styleListOpt.contains("Mine"));
    }

    private static ListView styles(MainActivity a) {
        return a.findViewById(R.id.styleList);
    }

    /** Long-presses a style row: the beat editor opens. */
    private static AlertDialog edit(MainActivity a, int row) {
        ListView styles = styles(a);
        // The listener is called directly with a null view; only the position matters to the test.
        styles.getOnItemLongClickListener().onItemLongClick(styles, null, row, row);
        AppStart.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void close(AlertDialog editor) {
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    /** Presses "New Style", types the name and presses Create. */
    private static void newStyle(MainActivity a, String name) {
        AppStart.byText(a.getWindow().getDecorView(), "New Style").performClick();
        AppStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is found by type: findEdit returns the first EditText in a depth-first
        // walk of the dialog's views.
        findEdit(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        // The loop condition includes the instanceof check, so a view that is neither an EditText
        // nor a group returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The on/off cells of one grid row in the editor's table. */
    private static List<ImageView> cells(AlertDialog editor, int row) {
        // Child 0 of the table is not a grid row, so grid row r is child r + 1.
        TableRow r = (TableRow) ((TableLayout) editor.findViewById(R.id.scrollable_part)).getChildAt(row + 1);
        List<ImageView> cells = new ArrayList<>();
        // Only children tagged with a String count as cells; the tag is "true" or "false" for the
        // cell's state.
        for (int i = 0; i < r.getChildCount(); i++) if (r.getChildAt(i).getTag() instanceof String) cells.add((ImageView) r.getChildAt(i));
        return cells;
    }

    /** The grid as the editor's cells show it. */
    private static boolean[][] shown(AlertDialog editor) {
        // Nine rows, the row count of every grid these tests check.
        boolean[][] grid = new boolean[9][];
        for (int row = 0; row < 9; row++) {
            List<ImageView> cells = cells(editor, row);
            grid[row] = new boolean[cells.size()];
            for (int i = 0; i < grid[row].length; i++) grid[row][i] = "true".equals(cells.get(i).getTag());
        }
        return grid;
    }

    private static boolean[][] copy(boolean[][] grid) {
        // Each row is cloned, so later edits to the bank's rows do not change the copy.
        return Arrays.stream(grid).map(boolean[]::clone).toArray(boolean[][]::new);
    }

    /** Runs the action, then waits until the service's save thread has written the bank's file anew. */
    private static void saved(Count bank, Runnable action) {
        File file = new File(AppStart.app().getFilesDir(), bank.getFileName());
        // Deleting first makes exists() turn true only once the action's save has created the file
        // again.
        file.delete();
        action.run();
        AppStart.waitUntil(file.getName() + " saved", file::exists);
        // The file can exist as soon as it is opened, before its contents are written; entering
        // the empty block waits until saveStyles lets go of the bank.
        synchronized (bank) { }   // saveStyles holds the bank from opening the file to closing it
    }
}
