/*
 * Launches the app through AppStart and reports what its main screen shows: one printed line per
 * chooser list, with checked entries in brackets, then one line naming each shown button and text
 * view that has an id, found by walking the window's view tree. It then lays the window out at 480
 * by 800 pixels, draws it into a bitmap and saves that as a PNG.
 */
package com.velvalia.jalra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README: mvn -q test -Dtest=Start): launches MainActivity as Android does, prints
 * what the main screen shows and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = new AppStart().launch();
        for (int id : new int[] {R.id.styleList, R.id.countList, R.id.bpmList, R.id.pitchList, R.id.playList}) {
            ListView list = activity.findViewById(id);
            StringBuilder line = new StringBuilder(activity.getResources().getResourceEntryName(id) + ":");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A list holding 3, 4 and 5 with 4 checked prints as countList: 3 [4] 5.
                line.append(list.isItemChecked(i) ? " [" : " ").append(list.getAdapter().getItem(i))
                        .append(list.isItemChecked(i) ? "]" : "");
            }
            System.out.println(line);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder buttons = new StringBuilder("buttons:");
        collect(root, buttons);
        System.out.println(buttons);
        // The decor view is measured and laid out by hand at the bitmap's own size, so drawing
        // fills the 480 by 800 bitmap exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void collect(View view, StringBuilder out) {
        // List rows are already printed above, so a list and all its children are skipped here.
        if (view instanceof ListView) return;
        // A view with no id or not shown is not named, but its children are still visited; Button
        // is a TextView, so buttons print their text too, while an ImageButton prints only its
        // name.
        if ((view instanceof Button || view instanceof ImageButton || view instanceof TextView) && view.getId() != View.NO_ID
                && view.isShown()) {
            String name = view.getResources().getResourceEntryName(view.getId());
            out.append(' ').append(name);
            if (view instanceof TextView) out.append("=\"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
