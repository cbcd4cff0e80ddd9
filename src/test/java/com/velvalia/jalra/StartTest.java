/*
 * Launches the app as Android does and checks the main screen's default choices and that the
 * player service runs: started, bound by the activity, and in the foreground with a notification.
 */
package com.velvalia.jalra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheMainScreenAndRunsThePlayerInTheForeground() {
        AppStart app = new AppStart();
        MainActivity activity = app.launch();

        ListView styles = activity.findViewById(R.id.styleList);
        // Every style in the shared bank gets a row, and Basic1 is the one checked.
        assertEquals(Count4.getInstance(activity).styleListOpt.size(), styles.getAdapter().getCount());
        assertEquals("Basic1", styles.getAdapter().getItem(styles.getCheckedItemPosition()));
        ListView counts = activity.findViewById(R.id.countList);
        assertEquals("4", counts.getAdapter().getItem(counts.getCheckedItemPosition()));
        ListView tempos = activity.findViewById(R.id.bpmList);
        assertEquals("140", tempos.getAdapter().getItem(tempos.getCheckedItemPosition()));
        ListView pitches = activity.findViewById(R.id.pitchList);
        assertEquals("C#", pitches.getAdapter().getItem(pitches.getCheckedItemPosition()));

        // The service must exist, be bound and have posted a foreground notification; the last
        // check reads that notification from the service's Robolectric shadow.
        assertNotNull("service started", app.service);
        assertTrue("service bound", activity.bBound);
        assertNotNull("foreground notification", shadowOf(app.service.get()).getLastForegroundNotification());
    }
}
