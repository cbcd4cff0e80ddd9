/*
 * Builds the one shared Count6 set of styles by pairing a fixed table of eleven boolean patterns
 * with the inherited lists as loadStyles leaves them. getInstance creates the object on first use.
 * The private constructor then sets the context and the file name Count6.dat and calls loadStyles.
 * After that it either seeds empty lists with every static pattern or inserts each static name the
 * stored list lacks at that name's static position. Three inherited lists, styleListOpt,
 * STYLE_BANK and styleCreationTime, are kept in step by position, and getStaticSequence returns
 * one pattern from the fixed table by index.
 */
package com.velvalia.jalra;

import android.content.Context;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Declares only two fields of its own, STYLE and instance, and otherwise works through inherited
 * members: parentContext, strFileName, loadStyles, staticStyles, STYLE_BANK, styleListOpt,
 * styleCreationTime and the static b0 and b1 that fill every cell of STYLE. Its constructor is
 * private, so this class creates objects only through getInstance. All of its setup happens once,
 * in that constructor, and no method shown here changes the three lists afterwards.
 */
public class Count6 extends Count{

    /**
     * Fixed table of eleven patterns, indexed in the same order as the names put into
     * staticStyles: Basic1 to Basic5 at 0 to 4, Nadai1 to Nadai3 at 5 to 7, FillIn1 and FillIn2 at
     * 8 and 9, and End at 10. Each pattern has nine rows, and each cell is either b1 or b0. Rows
     * hold 48 cells in Basic1 and 24 cells in every other pattern. As an instance field, the table
     * is built after super() returns and before the constructor body continues. Adding, removing
     * or reordering a pattern must be matched by the same change to the constructor's name list,
     * or a name will pick up another pattern.
     */
    private boolean [][][] STYLE = {
                                    //Basic1
                                       {{Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0}},
                                    //Basic2
                                       {{Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0}},
                                    //Basic3
                                       {{Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0}},
                                    //Basic4
                                       {{Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b1,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b1,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0}},
                                    //Basic5
                                       {{Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,
                                        Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,
                                        Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0}},
                                    //Nadai1
                                       {{Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0}},
                                    //Nadai2
                                       {{Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b1,Count6.b0,Count6.b0,Count6.b1},
                                       {Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b1,Count6.b0,Count6.b1,Count6.b1,Count6.b1,Count6.b0,Count6.b1},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0}},
                                    //Nadai3
                                       {{Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b1,Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0}},
                                    //FillIn1
                                       {{Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b1,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0}},
                                    //FillIn2
                                       {{Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,
                                        Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b1},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b1,Count6.b0,Count6.b1,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b1,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0}},
                                    //End
                                       {{Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b1,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0},
                                       {Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,
                                        Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0,Count6.b0}}
                                };
    /**
     * Holds the single object that getInstance hands out. It is null until the first successful
     * call, then set once and never cleared by this class, which is the only code that can reach
     * this private field. The context passed on that first call therefore stays referenced through
     * parentContext for as long as this field keeps the object.
     */
    private static  Count6 instance = null;
    
    /**
     * Only getInstance calls this constructor, under the class lock, so at most one object is
     * built as long as construction succeeds. The steps run in a fixed order: superclass setup,
     * the STYLE initializer, context and file name, the load, the static name list, then either
     * seeding or merging. Each later step reads what an earlier one wrote, so reordering them
     * changes which lists are filled and with what.
     */
    private Count6(Context applicationContext)
    {
        // Runs the superclass constructor before anything else here. Java evaluates the STYLE
        // initializer only after this call returns, so any code run inside Count's constructor
        // would find STYLE still null and the context and file name not yet assigned by this
        // class.
        super();
        // Stores the context in the inherited field before loadStyles runs, so it is already set
        // when that call begins. This is the same object passed to the first getInstance call, and
        // it is kept for the life of the singleton.
        parentContext=applicationContext;
        // Names the data file for this subclass. It is assigned before loadStyles, so that call
        // runs with Count6.dat in strFileName rather than whatever value the superclass
        // constructor left there.
        strFileName="Count6.dat";
        // Whatever this call leaves in STYLE_BANK decides the branch below: an empty bank leads to
        // seeding every static pattern, and a non-empty bank leads to merging only the missing
        // names. The call comes before staticStyles is assigned, so it cannot see the name list
        // built just after it.
        loadStyles();
        // Eleven names in the same order as the STYLE table, so a name's position here is the
        // index of its pattern; the merge below relies on this pairing when it looks up STYLE by a
        // name's position. The first name carries the suffix " - 12 Counts" and so differs from
        // the plain Basic1 label on the table. Stored names are matched against these exact
        // strings, so renaming an entry here makes a stored entry under the old name look absent,
        // and a second entry is added under the new name.
        staticStyles=new LinkedList<String>(Arrays.asList("Basic1 - 12 Counts","Basic2","Basic3","Basic4","Basic5","Nadai1","Nadai2","Nadai3","FillIn1","FillIn2","End"));
        // Takes one timestamp, the current time in milliseconds autoboxed to Long, and shares it
        // across every entry this constructor adds, whether it seeds eleven styles or merges a
        // few. Times already present in styleCreationTime are not touched here.
        Long creationTime = Calendar.getInstance().getTimeInMillis();
        // Only an empty STYLE_BANK after loading leads to adding every static pattern. Any other
        // size, even a bank holding only styles whose names are not in the static list, goes to
        // the merge, which adds just the static names the stored list lacks.
        if(STYLE_BANK.size() == 0)
        {
            // Appends all eleven names in static order. Position i in styleListOpt then names the
            // pattern added to STYLE_BANK at position i only if styleListOpt was also empty at
            // this point, because addAll appends after any names already present without checking
            // them.
            styleListOpt.addAll(staticStyles);
            // STYLE.length is 11, matching the number of names just added. The loop walks the
            // table in index order, so each pattern lands at the same position as its name.
            for(int i=0;i<STYLE.length;i++)
            {
                // Adds pattern i to the bank. Pairing this add with the timestamp add below keeps
                // STYLE_BANK and styleCreationTime the same length after every pass.
                STYLE_BANK.add(STYLE[i]);
                // Every seeded pattern gets the same creationTime. Starting from three empty
                // lists, each list ends the loop with eleven entries, index 0 holding Basic1 and
                // index 10 holding End.
                styleCreationTime.add(creationTime);
            }
        }
        else
        {
            //Compare static styles with stored styles. Add the newly introduced static style to stored styles array.
            for(String style: staticStyles)
            {
                // indexOf compares with equals, so the test is exact and case-sensitive, and a
                // name found at any position counts as present. A stored style under a static name
                // is therefore kept as stored, even if its pattern differs from the one in STYLE,
                // and the table copy never replaces it; only names missing entirely are added.
                if(styleListOpt.indexOf(style) == -1)
                {
                    // Inserts the name at its static index and shifts later names right. Example:
                    // stored names run from Basic1 - 12 Counts through Nadai2 at indexes 0 to 6,
                    // followed by FillIn1, FillIn2 and End. Nadai3 has static index 7, so it goes
                    // in at 7, and FillIn1, FillIn2 and End move from 7, 8 and 9 to 8, 9 and 10.
                    // Names are visited in static order, so earlier gaps are filled before later
                    // positions are used. On a standard List, an index larger than the current
                    // size throws IndexOutOfBoundsException.
                    styleListOpt.add(staticStyles.indexOf(style),style);
                    // Inserts STYLE[k] at the same index k as the name, where k is the name's
                    // position in staticStyles. This lookup is correct only while staticStyles and
                    // STYLE keep the same order. In the example above, STYLE[7] goes in at
                    // position 7 of STYLE_BANK, so the name and its pattern still share an index,
                    // provided the two lists were aligned before the insert.
                    STYLE_BANK.add(staticStyles.indexOf(style),STYLE[staticStyles.indexOf(style)]);
                    // The shared creationTime goes in at the same index, keeping the third list
                    // aligned with the other two. staticStyles.indexOf is evaluated again on each
                    // of these three lines and gives the same k every time, because nothing in the
                    // loop changes staticStyles.
                    styleCreationTime.add(staticStyles.indexOf(style), creationTime);
                }
            }
        }
    }
    /**
     * Synchronized on the class, so two threads making the first call cannot both see instance as
     * null and build two objects. The context argument is used only when the object is created.
     * Later calls ignore it and return the object built with the first context, even if they pass
     * a different one.
     */
    public static synchronized Count6 getInstance( Context applicationContext )
    {   
        // Creation is lazy: nothing is built until the first call, so the load and the merge run
        // on that caller's thread, and any other caller waits on the lock until they finish.
        if(instance == null)
        {
            // If the constructor throws, the assignment never happens and instance stays null. The
            // next call then repeats the whole construction, including loadStyles and the seeding
            // or merge, with the context that call passes.
            instance=new Count6(applicationContext);    
        }   
        // Every call after a successful first one returns this same object, so all callers share
        // its lists, and a change made through one caller is seen by the rest.
        return instance;
    }
    
    /**
     * Package-private, so only code in com.velvalia.jalra can call it. Valid indexes are 0 to 10,
     * the same positions as the names in staticStyles; any other index throws
     * ArrayIndexOutOfBoundsException. Index 0 gives nine rows of 48 cells and every other index
     * gives nine rows of 24, so a caller must take the row length from the returned array rather
     * than assume it.
     */
    boolean [][] getStaticSequence(int index)
    {
        // Returns the array held in STYLE itself, not a copy, so writing into the returned rows
        // changes what later calls return. It reads the fixed table rather than STYLE_BANK, so a
        // stored pattern kept under the same name does not affect the result.
        return STYLE[index];
    }
    
    
}
