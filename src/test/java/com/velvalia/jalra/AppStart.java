package com.velvalia.jalra;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as Android does: MainActivity from the manifest's launcher intent through
 * create/start/resume, MediaPlayerService started and bound as the activity asks, the main looper idled.
 */
final class AppStart {
    ActivityController<MainActivity> activity;
    ServiceController<MediaPlayerService> service;
    private int startId = 0;
    /** The service of the last launch: its playing thread would outlive the test that left it playing. */
    private static MediaPlayerService lastService;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app in what stands for a new process: the style banks are read again from their files. */
    MainActivity launch() {
        if (lastService != null) stopPlaying(lastService); // as the earlier test's process would have ended
        for (Class<?> bank : new Class<?>[] {Count3.class, Count4.class, Count5.class, Count6.class,
                Count7.class, Count8.class, Talams.class}) {
            try {
                java.lang.reflect.Field instance = bank.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).create();
        deliverStartedServices();
        activity.start().postCreate(null).resume().visible();
        deliverStartedServices();
        idle();
        if (service != null) lastService = service.get();
        return activity.get();
    }

    /** Stops the rhythm and the tambura; a rebuild under way when stopped starts the stream again. */
    static void stopPlaying(MediaPlayerService service) {
        service.stopMridangam();
        Thread build = service.updateMridangamDataThread;
        try {
            if (build != null) build.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        service.stopMridangam();
        service.stopTambura();
    }

    /** Hands every startService/startForegroundService intent the app sent to the service. */
    void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Robolectric lists bindService's intent too; a bind starts nothing (the app's starts carry extras)
            if (intent.getExtras() == null) continue;
            if (service == null) {
                service = Robolectric.buildService(MediaPlayerService.class, intent).create();
                ComponentName name = new ComponentName(app(), MediaPlayerService.class);
                shadowOf(app()).setComponentNameAndServiceForBindService(name, service.get().onBind(intent));
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = name;
                shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                        .setServices(Collections.singletonList(info));
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Leaves the app (activity and service end), then launches it again as a new process. */
    MainActivity restart() {
        activity.pause().stop().destroy();
        if (service != null) service.destroy();
        idle();
        service = null;
        lastService = null;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        return launch();
    }

    /** The view on screen that shows exactly this text (the buttons without an id). */
    static View byText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((TextView) view).getText())) return view;
        }
        throw new AssertionError("nothing shows " + text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes a change as a person taps: returns once the notice that the app sends for it from its own
     * thread is sent, so that a later notice cannot overtake it.
     */
    static void tap(Runnable change) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        int before = sent.size();
        change.run();
        waitUntil("the change's notice is sent", () -> sent.size() > before);
    }

    /** Idles the main looper until the app's own threads have made the condition true (10 s at most). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
