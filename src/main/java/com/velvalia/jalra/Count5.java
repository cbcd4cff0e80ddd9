/*
 * Provides one shared style bank whose built-in patterns are 9-row grids of 20 steps, which is 5
 * beats at 4 steps a beat. The first getInstance call runs the constructor. It loads Count5.dat
 * into the inherited lists, names the eight built-ins, and merges any that are missing through
 * addBuiltIns. getStaticSequence returns a grid by its STYLE position. Nothing here writes the
 * file, so the merged bank is saved only when saveStyles is called.
 */
package com.velvalia.jalra;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Singleton holding the built-in patterns for this count and merging them into the style bank.
 */
public class Count5 extends Count {
    /**
     * Null until the first getInstance call, then the single object for this count, holding the
     * Context that was passed first.
     */
    private static Count5 instance;
    /**
     * Each style has 9 rows of 20 steps, 4 steps a beat. The order must match staticStyles,
     * because the two are paired by index. FillIn1 sits at index 6, the fill-in style that
     * MainActivity.getFillingStyle picks for this count.
     */
    private boolean[][][] STYLE = {
        {
            //Basic1
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0}
        },
        {
            //Basic2
            {b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0}
        },
        {
            //Basic3
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b1},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0}
        },
        {
            //Basic4
            {b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0}
        },
        {
            //Basic5
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0},
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0}
        },
        {
            //Basic6
            {b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b1},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0,b0,b0,b1,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0}
        },
        {
            //FillIn1
            {b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0},
            {b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0},
            {b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0},
            {b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0},
            {b1,b0,b1,b0,b1,b0,b1,b0,b1,b0,b1,b0,b1,b0,b1,b0,b1,b0,b1,b0},
            {b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1,b0,b0,b0,b1}
        },
        {
            //End
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b1,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0},
            {b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0,b0}
        }
    };


    /**
     * Only getInstance calls this. The three steps depend on each other: loadStyles needs
     * parentContext and strFileName, and addBuiltIns needs staticStyles, so moving any assignment
     * below the call that reads it breaks construction.
     */
    private Count5(Context context){
        parentContext = context;
        // Must be set before loadStyles(), which runs next.
        strFileName = "Count5.dat";
        // Runs before addBuiltIns(), which seeds an empty bank or merges the missing built-ins.
        loadStyles();
        // Eight names matched one-to-one with the eight STYLE grids. addBuiltIns looks each one up
        // with indexOf, so the order here decides which grid a name gets and where a missing
        // built-in is inserted.
        staticStyles = new LinkedList<>(Arrays.asList("Basic1",
                                                        "Basic2",
                                                        "Basic3",
                                                        "Basic4",
                                                        "Basic5",
                                                        "Basic6",
                                                        "FillIn1",
                                                        "End"));
        // A saved file may not keep built-ins at their own indexes. For example, if it holds Mine
        // and then Basic1, Basic1 is found and skipped. Basic2 then goes in at 1, each later
        // built-in goes in at its own index, and End lands at 7. The result is Mine, Basic2 to
        // Basic6, FillIn1, End, Basic1, with FillIn1 still at bank index 6 and Basic1 pushed to 8.
        addBuiltIns(STYLE);
    }

    /**
     * Only the first caller's Context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized Count5 getInstance(Context context){
        // Checked under the class lock, so concurrent first calls build one object, and the file
        // is read only once per process.
        if(instance == null){
            instance = new Count5(context);
        }
        return instance;
    }

    /**
     * STYLE order decides the index here, not STYLE_BANK order. In the merge example above, Basic1
     * is STYLE index 0 but bank index 8.
     */
    @Override
    boolean[][] getStaticSequence(int index) {
        // The argument is used as a style index from 0 to 7; anything else throws
        // ArrayIndexOutOfBoundsException. The returned array is STYLE's own, so changes to it
        // alter the built-in pattern.
        return STYLE[index];
    }
}
