package com.velvalia.jalra;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the style banks. A subclass sets parentContext and strFileName, calls loadStyles(), and
 * then seeds or merges its built-in styles into the three lists below.
 */
public abstract class Count {
    static final boolean b1 = true;
    static final boolean b0 = false;

    /**
     * Played while the style is Integer.MAX_VALUE (the End button): one beat with a single closing
     * stroke on mridangam, jalra and morsing.
     */
    static final boolean[][] END_STYLE = {
            {b1,b0,b0,b0},
            {b0,b0,b0,b0},
            {b0,b0,b0,b0},
            {b1,b0,b0,b0},
            {b0,b0,b0,b0},
            {b1,b0,b0,b0},
            {b0,b0,b0,b0},
            {b1,b0,b0,b0},
            {b0,b0,b0,b0}
    };

    Context parentContext;
    String strFileName;
    LinkedList<String> staticStyles;

    /**
     * Index-aligned: entry i of each list belongs to the same style.
     */
    List<String> styleListOpt = new ArrayList<>();
    List<boolean[][]> STYLE_BANK = new ArrayList<>();
    List<Long> styleCreationTime = new ArrayList<>();

    abstract boolean[][] getStaticSequence(int index);

    /**
     * Seeds an empty bank with the built-ins (staticStyles paired by index with builtIns), or puts
     * each missing built-in back at its own index in all three lists. Walking staticStyles in order
     * keeps each insertion index within the list size.
     */
    void addBuiltIns(boolean[][][] builtIns) {
        // All styles added in this call get the same creation time.
        Long now = Calendar.getInstance().getTimeInMillis();
        for (int i = 0; i < builtIns.length; i++) {
            if (styleListOpt.indexOf(staticStyles.get(i)) == -1) {
                styleListOpt.add(i, staticStyles.get(i));
                STYLE_BANK.add(i, builtIns[i]);
                styleCreationTime.add(i, now);
            }
        }
    }

    String getFileName() {
        return strFileName;
    }

    /**
     * Reads strFileName from the app's files dir into the three lists. Without a file the lists
     * stay empty. The format is the one saveStyles() writes.
     */
    void loadStyles() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(parentContext.openFileInput(strFileName)))) {
            int styles = in.readInt();
            for (int i = 0; i < styles; i++) {
                String name = in.readUTF();
                long time = in.readLong();
                boolean[][] style = new boolean[in.readInt()][];
                for (int j = 0; j < style.length; j++) {
                    style[j] = new boolean[in.readInt()];
                    for (int k = 0; k < style[j].length; k++) {
                        style[j][k] = in.readBoolean();
                    }
                }
                // All three are added together so the lists stay aligned.
                styleListOpt.add(name);
                styleCreationTime.add(time);
                STYLE_BANK.add(style);
            }
        } catch (FileNotFoundException e) {
            // first run: the subclass seeds its built-in styles
        } catch (IOException e) {
            Log.e("Jalra", "Error loading " + strFileName, e);
        }
    }

    /**
     * Writes the style count, then for each style its name, creation time, row count, and each
     * row's length and cells.
     */
    synchronized void saveStyles() {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                parentContext.openFileOutput(strFileName, Context.MODE_PRIVATE)))) {
            out.writeInt(STYLE_BANK.size());
            for (int i = 0; i < STYLE_BANK.size(); i++) {
                out.writeUTF(styleListOpt.get(i));
                out.writeLong(styleCreationTime.get(i));
                boolean[][] style = STYLE_BANK.get(i);
                out.writeInt(style.length);
                for (boolean[] row : style) {
                    out.writeInt(row.length);
                    for (boolean cell : row) {
                        out.writeBoolean(cell);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("Jalra", "Error saving " + strFileName, e);
        }
    }
}
