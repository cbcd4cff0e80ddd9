package com.velvalia.jalra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the service saves on the saveStyles broadcast, a new process reads. Edits kept across a
 * restart are in BeatEditorTest; here what the editor cannot make: rows of different lengths, a bank
 * stored without one of the built-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleBankTest {
    @Test
    public void aSavedBankIsReadBackWholeByANewProcess() {
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        Count bank = Count4.getInstance(a);
        boolean[][] ragged = new boolean[9][];
        int[] lengths = {64, 3, 0, 16, 1, 17, 1000, 9, 40};
        for (int row = 0; row < 9; row++) {
            ragged[row] = new boolean[lengths[row]];
            for (int i = 0; i < lengths[row]; i += row + 1) ragged[row][i] = true;
        }
        bank.styleListOpt.add("Misra – ஏழு");
        bank.STYLE_BANK.add(ragged);
        bank.styleCreationTime.add(1234L);
        List<String> names = new ArrayList<>(bank.styleListOpt);
        List<Long> times = new ArrayList<>(bank.styleCreationTime);
        Object[] grids = bank.STYLE_BANK.toArray();
        saveThroughTheService(a, bank, 1);

        MainActivity again = app.restart();
        Count read = Count4.getInstance(again);
        assertEquals(names, read.styleListOpt);
        assertEquals(times, read.styleCreationTime);
        assertTrue(Arrays.deepEquals(grids, read.STYLE_BANK.toArray()));
    }

    @Test
    public void aStoredBankLackingABuiltInGetsItBackInItsPlace() {
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        Count bank = Count4.getInstance(a);
        for (int i = 0; i < bank.styleCreationTime.size(); i++) bank.styleCreationTime.set(i, 1000L + i);
        bank.styleListOpt.add("Mine");
        bank.STYLE_BANK.add(new boolean[9][16]);
        bank.styleCreationTime.add(7L);
        List<String> names = new ArrayList<>(bank.styleListOpt);
        List<Long> times = new ArrayList<>(bank.styleCreationTime);
        Object[] grids = bank.STYLE_BANK.toArray();
        // as an older version stored it: no Basic3
        bank.styleListOpt.remove(2);
        bank.STYLE_BANK.remove(2);
        bank.styleCreationTime.remove(2);
        saveThroughTheService(a, bank, 1);

        long restarted = System.currentTimeMillis();
        MainActivity again = app.restart();
        Count read = Count4.getInstance(again);
        assertEquals(names, read.styleListOpt);
        assertTrue(Arrays.deepEquals(grids, read.STYLE_BANK.toArray()));
        assertTrue("Basic3 gets a new time", read.styleCreationTime.get(2) >= restarted);
        times.set(2, read.styleCreationTime.get(2));
        assertEquals("every other style keeps its own time", times, read.styleCreationTime);
        assertEquals("Basic3", ((ListView) again.findViewById(R.id.styleList)).getAdapter().getItem(2));
    }

    /** Sends the broadcast the app sends after a change and waits until the service has written the file. */
    private static void saveThroughTheService(MainActivity a, Count bank, int count) {
        File file = new File(a.getFilesDir(), bank.getFileName());
        file.delete();
        a.sendBroadcast(new Intent("com.velvalia.jalra.saveStyles").putExtra("COUNT", count).setPackage(a.getPackageName()));
        AppStart.waitUntil(file.getName() + " saved", file::exists);
        synchronized (bank) { }   // saveStyles holds the bank from opening the file to closing it
    }
}
