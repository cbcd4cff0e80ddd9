/*
 * Holds one shared set of nine built-in on/off grid patterns and registers them in the inherited
 * style lists. The constructor first calls loadStyles(), then either fills empty lists with every
 * built-in pattern or inserts only the built-in names that are absent. Three inherited lists stay
 * index-aligned: styleListOpt holds names, STYLE_BANK holds patterns and styleCreationTime holds
 * timestamps. getInstance() creates the single object on first use, and getStaticSequence() hands
 * back a built-in pattern by position.
 */
package com.velvalia.jalra;

import android.content.Context;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

public class Count3 extends Count {
    /**
     * Lazily created by getInstance(); stays null until the first call.
     */
    private static Count3 instance;
    /**
     * Nine patterns, in the same order as the names in staticStyles, so index i here matches name
     * i there. Each pattern has nine rows. Rows are 24 entries long in the three entries named "6
     * Counts" and 12 long in the others, so callers must not assume a fixed row width.
     */
    private boolean[][][] STYLE = {
        {
            //Basic1 - 6 Counts
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b1,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b1,b0,b0,b0,b1,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0}
        },
        {
            //Basic2
            {b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b1,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b1,b0,b0,b0,b1,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0}
        },
        {
            //Basic3
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b1,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0}
        },
        {
            //Basic4
            {b1,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b1,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0}
        },
        {
            //Basic5
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b1,b0,b1,b0,b0,b0,b1},
            {b1,b0,b0,b0,b1,b0,b1,b0,b0,b0,b1,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b1,b0,b0,b1,b0,b1,b0,b0,b0,b1},
            {b1,b0,b0,b0,b1,b0,b1,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0}
        },
        {
            //FillIn1
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0}
        },
        {
            //FillIn2 - 6 Counts
            {b1,b0,b1,b0,b0,b0,b0,b0,b1,b0,b1,b0,b0,b0,b0,b0,b1,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b1,b0,b0,b0,b0,b0,b1,b0,b1,b0,b0,b0,b0,b0,b1,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0}
        },
        {
            //FillIn3 - 6 Counts
            {b0,b1,b0,b0,b1,b0,b1,b0,b0,b0,b1,b0,b0,b1,b0,b1,b0,b0,b0,b1,b0,b0,b1,b0},
            {b0,b0,b1,b0,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b1},
            {b1,b0,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b1,b0,b0,b0,b0,b0,b1,b0,b0,b1,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b1,b0,b0,b0,b1,b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b0,b1,b0,b0,b0,b1},
            {b1,b0,b1,b0,b1,b0,b1,b0,b0,b1,b0,b1,b0,b1,b0,b1,b0,b0,b1,b0,b1,b0,b1,b0},
            {b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0}
        },
        {
            //End
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0}
        }
    };


    /**
     * Private, so the only way to get an object is through getInstance().
     */
    private Count3(Context context){
        parentContext = context;
        // Both fields are assigned before loadStyles() runs, so that inherited call already sees
        // this class's context and file name.
        strFileName = "Count3.dat";
        loadStyles();
        staticStyles = new LinkedList<>(Arrays.asList("Basic1 - 6 Counts",
                                                        "Basic2",
                                                        "Basic3",
                                                        "Basic4",
                                                        "Basic5",
                                                        "FillIn1",
                                                        "FillIn2 - 6 Counts",
                                                        "FillIn3 - 6 Counts",
                                                        "End"));
        // One timestamp is taken up front and shared, so every pattern added during this
        // construction gets the same creation time.
        Long now = Calendar.getInstance().getTimeInMillis();
        // An empty bank after loading means nothing was restored. All nine names, patterns and
        // timestamps are then appended in order, which keeps the three lists aligned from index 0.
        if(STYLE_BANK.size() == 0){
            styleListOpt.addAll(staticStyles);
            for (int i = 0; i < STYLE.length; i++) {
                STYLE_BANK.add(STYLE[i]);
                styleCreationTime.add(now);
            }
        }else{
            // Only built-in names missing from styleListOpt are re-added, each at its position in
            // staticStyles, and the same index is used in all three lists. For example, if only
            // "Basic3" is missing, it goes in at index 2, with STYLE[2] and now at index 2 of the
            // other lists. Names are walked in order, so earlier missing names are inserted before
            // later ones. Under the List contract, an insert index larger than the current size
            // throws IndexOutOfBoundsException.
            for(String style : staticStyles){
                if(styleListOpt.indexOf(style) == -1){
                    styleListOpt.add(staticStyles.indexOf(style), style);
                    STYLE_BANK.add(staticStyles.indexOf(style), STYLE[staticStyles.indexOf(style)]);
                    styleCreationTime.add(staticStyles.indexOf(style), now);
                }
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls cannot build two objects. Only the context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static synchronized Count3 getInstance(Context context){
        if(instance == null){
            instance = new Count3(context);
        }
        return instance;
    }

    /**
     * Reads the built-in array directly rather than STYLE_BANK, so loaded or reordered entries do
     * not affect the result. Valid indexes are 0 to 8, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    boolean[][] getStaticSequence(int index) {
        return STYLE[index];
    }
}
