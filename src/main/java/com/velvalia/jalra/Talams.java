/*
 * Builds seven fixed rhythm grids, registers them by name in the style bank inherited from Count,
 * and shares one instance of itself through getInstance(). The private constructor fills each grid
 * as nine boolean step rows and stores them in STYLE. It then calls loadStyles() and either seeds
 * the bank with every built-in or appends only the built-in names missing from styleListOpt. Each
 * name is appended together with its grid and a creation timestamp, so the three lists grow by one
 * entry at a time and stay index-aligned. getStaticSequence() returns a built-in grid by its
 * position in the staticStyles name list, which has the same order as STYLE.
 */
package com.velvalia.jalra;

import android.content.Context;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * The bank fields used below (STYLE_BANK, styleListOpt, styleCreationTime, staticStyles,
 * parentContext, strFileName) and the markers b0 and b1 are inherited, not declared here; this
 * class contributes the fixed grids, their names and the merge rule that decides which of them
 * enter the bank.
 */
public class Talams extends Count {

	/**
	 * Created on the first getInstance() call and returned unchanged by every later call; nothing
	 * in this class sets it back to null.
	 */
	private static Talams	instance	= null;
	/**
	 * Built-in grids addressed as STYLE[style][row][step], in the same order as the staticStyles
	 * names. Rows hold 112, 80, 48, 80, 56, 112 and 32 steps for styles 0 to 6. The constructor
	 * fills the field once and getStaticSequence() reads it.
	 */
	private boolean[][][]	STYLE;

	/**
	 * Private, so getInstance() is its only caller. The order inside matters: grids are built and
	 * published first, loadStyles() runs next, and only then are the built-ins compared against
	 * what was restored.
	 */
	private Talams(Context context) {
		// Count's no-argument constructor runs before any inherited list is touched below.
		super();
		// step markers as provided by Count
		final boolean BEAT = b1;
		final boolean REST = b0;
		// each built-in style is a grid of nine step rows of equal length
		boolean[][][] STYLE = new boolean[7][][];

		// First grid: each row is written as 14 groups of 8, giving 112 steps. A beat's index is 8
		// × group + column, counting from zero, which is how the step numbers in the comments
		// below are worked out.
		boolean[][] STYLE1 = new boolean[9][];
		// Row 0 beats at steps 12, 28, 44, 60 and 76, then in pairs at 90, 92 and 106, 108 (group
		// 11 column 2 is 8 × 11 + 2 = 90).
		STYLE1[0] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 1 has only three beats: steps 34, 42 and 105.
		STYLE1[1] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, BEAT, REST, REST, REST, REST, REST, REST, };
		// Row 2 opens all 14 groups with a beat (0, 8, …, 104) and adds column-6 beats in groups
		// 4, 5 and 10 to 13, at steps 38, 46, 86, 94, 102 and 110.
		STYLE1[2] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 3 beats at column 4 of every group (4, 12, …, 108) and also at column 2 of the last
		// four groups, steps 82, 90, 98 and 106.
		STYLE1[3] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 4 beats at steps 0, 32, 48 and 80 only.
		STYLE1[4] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Row 5 beats at column 0 in ten groups and skips groups 0, 4, 6 and 10, exactly where row
		// 4 beats, so rows 4 and 5 never share a step in this grid.
		STYLE1[5] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST, };
		// Row 6 repeats row 3's column-4 beats and adds column 2 in groups 4, 5 and 10 to 13, at
		// steps 34, 42, 82, 90, 98 and 106.
		STYLE1[6] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 7 beats at column 0 in groups 0, 2, 4, 5, 6, 8 and 10 to 13, plus column 6 at steps
		// 38, 46, 86, 94, 102 and 110, the same column-6 steps as row 2.
		STYLE1[7] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 8 holds a single beat at step 105, the same step as row 1's last beat.
		STYLE1[8] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, BEAT, REST, REST, REST, REST, REST, REST, };
		// Slot 0 pairs with the first name in staticStyles; both the bank merge and
		// getStaticSequence() rely on slot k and name k staying together.
		STYLE[0] = STYLE1;

		// Second grid: 10 groups of 8, so 80 steps per row.
		boolean[][] STYLE2 = new boolean[9][];
		// Row 0 beats at 12, 28 and 44, then in pairs at 58, 60 and 74, 76.
		STYLE2[0] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 1 beats at 34, 42 and 73, the first grid's row 1 shape with its last beat moved into
		// the shorter row.
		STYLE2[1] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, BEAT, REST, REST, REST, REST, REST, REST, };
		// Row 2 beats at column 0 of all ten groups and at column 6 of groups 4 to 9, steps 38,
		// 46, 54, 62, 70 and 78.
		STYLE2[2] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 3 beats at column 4 of every group and at column 2 of groups 6 to 9, steps 50, 58,
		// 66 and 74.
		STYLE2[3] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 4 beats at steps 0, 32 and 48.
		STYLE2[4] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Row 5 fills column 0 of every group except 0, 4 and 6, the groups row 4 uses, so these
		// two rows never coincide here.
		STYLE2[5] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST, };
		// Row 6 keeps column 4 throughout and adds column 2 in groups 4 to 9, steps 34 through 74
		// in steps of 8.
		STYLE2[6] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 7 beats at 0 and 16, then at columns 0 and 6 of groups 4 to 9, from 32, 38 up to 72,
		// 78.
		STYLE2[7] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 8 has one beat, step 73, matching row 1's last beat.
		STYLE2[8] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, BEAT, REST, REST, REST, REST, REST, REST, };
		// Slot 1 pairs with the second staticStyles name.
		STYLE[1] = STYLE2;

		// Third grid: 6 groups of 8, so 48 steps per row.
		boolean[][] STYLE3 = new boolean[9][];
		// Row 0 beats at 12, then in pairs at 26, 28 and 42, 44.
		STYLE3[0] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 1 beats at steps 2, 10 and 41.
		STYLE3[1] = new boolean[] { REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, BEAT, REST, REST, REST, REST, REST, REST, };
		// Row 2 beats at columns 0 and 6 of all six groups, twelve beats from 0, 6 to 40, 46.
		STYLE3[2] = new boolean[] { BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 3 beats at column 4 of every group and at column 2 of groups 2 to 5, steps 18, 26,
		// 34 and 42.
		STYLE3[3] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 4 beats at steps 0 and 16.
		STYLE3[4] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Row 5 beats at 8, 24, 32 and 40, the column-0 slots row 4 leaves empty.
		STYLE3[5] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST, };
		// Row 6 beats at column 2 of every group and adds column 4 in groups 2 to 5, steps 20, 28,
		// 36 and 44.
		STYLE3[6] = new boolean[] { REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 7 has the same twelve beats as row 2 in this grid.
		STYLE3[7] = new boolean[] { BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 8 has one beat, step 41, matching row 1's last beat.
		STYLE3[8] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, BEAT, REST, REST, REST, REST, REST, REST, };
		// Slot 2 pairs with the third staticStyles name.
		STYLE[2] = STYLE3;

		// Fourth grid: 10 groups of 8, so 80 steps per row.
		boolean[][] STYLE4 = new boolean[9][];
		// Row 0 beats at 12, 20, 36, 44, 52, 56, 64, 74 and 78.
		STYLE4[0] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, BEAT, REST, };
		// Row 1 beats at column 2 of groups 3 to 6 (26, 34, 42, 50) and then at 75, 77 and 79.
		STYLE4[1] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, BEAT, REST, BEAT, REST, BEAT, };
		// Row 2 beats at column 0 of groups 0 to 6 (0 to 48), is silent in groups 7 and 8, and
		// ends with 72, 73 and 76.
		STYLE4[2] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, BEAT, REST, REST, BEAT, REST, REST, REST, };
		// Row 3 beats at column 4 of groups 0 to 6 (4 to 52), then at 56 and 64, with nothing in
		// the last group.
		STYLE4[3] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Row 4 beats at steps 0, 56 and 64.
		STYLE4[4] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Row 5 beats at column 0 of groups 1 to 7 and 9 (8 to 56, then 72); unlike the other
		// grids, it shares step 56 with row 4.
		STYLE4[5] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST, };
		// Row 6 beats at 4, 12, 20 and 28, then 34, 42 and 50, then 74, 77 and 78.
		STYLE4[6] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, BEAT, BEAT, REST, };
		// Row 7 beats at column 0 of every group except 1 and 3, adds 36, 44 and 52, and ends with
		// 75, 76 and 79.
		STYLE4[7] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, BEAT, BEAT, REST, REST, BEAT, };
		// Row 8 has one beat, step 73.
		STYLE4[8] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, BEAT, REST, REST, REST, REST, REST, REST, };
		// Slot 3 pairs with the fourth staticStyles name.
		STYLE[3] = STYLE4;

		// Fifth grid: 7 groups of 8, so 56 steps per row.
		boolean[][] STYLE5 = new boolean[9][];
		// Row 0 beats at 12, 20, 36, 44 and 52.
		STYLE5[0] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST, };
		// Row 1 beats at column 2 of groups 3 to 6: 26, 34, 42 and 50.
		STYLE5[1] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST, };
		// Row 2 beats at column 0 of all seven groups and adds 46 and 54.
		STYLE5[2] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 3 beats at column 4 of every group, 4 through 52.
		STYLE5[3] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST, };
		// Row 4 beats at steps 0, 24 and 40.
		STYLE5[4] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Row 5 beats at 8, 16, 32 and 48, the column-0 slots row 4 leaves empty.
		STYLE5[5] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST, };
		// Row 6 beats at 4, 20, 34, 42, 46, 48 and 54.
		STYLE5[6] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 7 beats at column 0 of groups 0 to 5 (0 to 40), adds 36 and 44, and ends with 50 and
		// 52.
		STYLE5[7] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, BEAT, REST, REST, REST, };
		// Row 8 of this grid has no beats at all; in each of the other six grids row 8 holds at
		// least one.
		STYLE5[8] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Slot 4 pairs with the fifth staticStyles name.
		STYLE[4] = STYLE5;

		// Sixth grid: 14 groups of 8, so 112 steps per row, the same length as the first grid.
		boolean[][] STYLE6 = new boolean[9][];
		// Row 0 beats at 0, 16 and 32, then at 52, 68, 92 and 108.
		STYLE6[0] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST, };
		// Row 1 beats only at 82, 90 and 98.
		STYLE6[1] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Row 2 beats at column 0 of groups 1, 3 and 5 to 13, adds column 6 in groups 10 to 13
		// (86, 94, 102, 110), and also beats at 106.
		STYLE6[2] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, BEAT, REST, REST, REST, BEAT, REST, };
		// Row 3 beats at 0, 16 and 32 and at column 4 of every other group, e.g. 12, 28, then 44
		// through 108.
		STYLE6[3] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST, };
		// Row 4 beats at steps 0, 40, 80 and 96.
		STYLE6[4] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Row 5 fills column 0 of the ten groups that row 4 leaves empty.
		STYLE6[5] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST, };
		// Row 6 beats at 8, 24, 44, 56, 64, 72, 82, 90, 98 and 108.
		STYLE6[6] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST, };
		// Row 7 beats at 0, 12, 16, 28, 32, 40, 48, 52, 60, 68 and 76, then at columns 0 and 6 of
		// groups 10 to 13, and at 106.
		STYLE6[7] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST,
								BEAT, REST, BEAT, REST, REST, REST, BEAT, REST, };
		// Row 8 beats at 84, 92 and 100.
		STYLE6[8] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Slot 5 pairs with the sixth staticStyles name.
		STYLE[5] = STYLE6;

		// Seventh grid: 4 groups of 8, so 32 steps per row, the shortest of the seven.
		boolean[][] STYLE7 = new boolean[9][];
		// Row 0 beats at 12 and 28.
		STYLE7[0] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST, };
		// Row 1 has a single beat at 26.
		STYLE7[1] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST, };
		// Row 2 beats at 0, 8, 16, 24 and 30.
		STYLE7[2] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 3 beats at 4, 12, 20 and 28.
		STYLE7[3] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST, };
		// Row 4 beats only at step 0.
		STYLE7[4] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST, };
		// Row 5 beats at 8, 16 and 24, the groups row 4 leaves empty.
		STYLE7[5] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST, };
		// Row 6 beats at 4, 12, 20 and 26.
		STYLE7[6] = new boolean[] { REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST,
								REST, REST, BEAT, REST, REST, REST, REST, REST, };
		// Row 7 is identical to row 2: 0, 8, 16, 24 and 30.
		STYLE7[7] = new boolean[] { BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, REST, REST,
								BEAT, REST, REST, REST, REST, REST, BEAT, REST, };
		// Row 8 has one beat, step 28.
		STYLE7[8] = new boolean[] { REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, REST, REST, REST, REST,
								REST, REST, REST, REST, BEAT, REST, REST, REST, };
		// Slot 6 pairs with the seventh and last staticStyles name.
		STYLE[6] = STYLE7;

		// The local named STYLE shadows the field, so every assignment above went to the local;
		// this line makes the finished grids visible to getStaticSequence().
		this.STYLE = STYLE;

		// The context and file name are set before loadStyles() runs, so anything it reads from
		// these inherited fields is already in place.
		parentContext = context;
		strFileName = "Talams.dat";
		// This must come before the STYLE_BANK.size() test below, which uses the loaded state to
		// choose between seeding every built-in and topping up missing ones.
		loadStyles(); // load the contents of the file onto the STYLE_BANK

		// Names in the same order as STYLE: position k names STYLE[k]. For example "Khanda Ata" at
		// position 5 names the 112-step sixth grid. Reordering either list would pair names with
		// the wrong grids in both branches below.
		staticStyles = new LinkedList<String>(Arrays.asList("Chatushra Dhruva", "Chatushra Matya", "Chatushra Roopaka",
								"Mishra Jampa", "Thrisra Triputa", "Khanda Ata", "Chatushra Eka"));

		// Read once, so every built-in added during this construction gets the same millisecond
		// timestamp.
		Long creationTime = Calendar.getInstance().getTimeInMillis();
		// An empty bank after loading means nothing was restored, so all seven built-ins are
		// seeded in their fixed order.
		if (STYLE_BANK.size() == 0) {

			// All seven names are appended at once, and the loop then appends grids and times in
			// the same order. When the three lists start out equal in length, name k, grid k and
			// time k end up sharing an index.
			styleListOpt.addAll(staticStyles);
			for (int i = 0; i < STYLE.length; i++) {
				STYLE_BANK.add(STYLE[i]);
				styleCreationTime.add(creationTime);
			}
		}
		else {
			// Otherwise only names missing from the restored list are added. A name that is
			// already present keeps the grid and time the bank already holds at its position, and
			// nothing here replaces them.
			for (String s: staticStyles) {
				// The lookup follows List.indexOf, so it uses equals, is case-sensitive, and
				// returns the first match or -1.
				int position = styleListOpt.indexOf(s);
				// Example: if the restored list holds every built-in except "Khanda Ata", this is
				// true once. staticStyles.indexOf then gives 5, and STYLE[5] with the shared
				// timestamp is appended after the restored entries, at the end of all three lists.
				if (position == -1) {
					styleListOpt.add(s);
					// a built-in style's grid sits at the same index as its name
					STYLE_BANK.add(STYLE[staticStyles.indexOf(s)]);
					// Appended in the same step as the name and grid, so the time list stays
					// aligned with the other two.
					styleCreationTime.add(creationTime);
				}
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances. Only the first
	 * caller's context reaches parentContext; later calls ignore their argument and get the object
	 * whose bank was already merged.
	 */
	public static synchronized Talams getInstance(Context context) {
		// On the first call, construction, file loading and merging all run while the class lock
		// is held, so other callers of this method wait until the merge is done.
		if (instance == null) instance = new Talams(context);
		return instance;
	}

	/**
	 * Returns the built-in grid whose name is at sequenceId in staticStyles. Valid ids are 0 to 6,
	 * and any other value throws ArrayIndexOutOfBoundsException. The returned array is the one
	 * held in STYLE, not a copy, so writing into it changes what later calls return.
	 */
	@Override
	boolean[][] getStaticSequence(int sequenceId) {

		// This reads the field, not STYLE_BANK, so it yields the grid object built in the
		// constructor, whatever the bank now holds at that position.
		return STYLE[sequenceId];
	}
}
