/*
 * Drives the instrument toggles, the audio-mix dialog and the fine-tune dialog of a launched
 * MainActivity, and checks that each change reaches the MediaPlayerService that AppStart exposes.
 * It reads service fields directly or through SettingsTest's reflection helpers. The service
 * applies changes off the test thread, so most checks poll with AppStart.waitUntil, while effects
 * shown in the UI are asserted at once. Purchases are cleared before and after each test because
 * the morsing test records one.
 */
package com.velvalia.jalra;

import static com.velvalia.jalra.SettingsTest.click;
import static com.velvalia.jalra.SettingsTest.dialog;
import static com.velvalia.jalra.SettingsTest.field;
import static com.velvalia.jalra.SettingsTest.icon;
import static com.velvalia.jalra.SettingsTest.menu;
import static com.velvalia.jalra.SettingsTest.move;
import static com.velvalia.jalra.SettingsTest.select;
import static com.velvalia.jalra.SettingsTest.speed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** Instruments, and the audio mix volumes and fine tune. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentsTest {
    /**
     * One AppStart per test; launch() sets the service and activity that the tests read
     * afterwards.
     */
    private final AppStart app = new AppStart();

    @Before
    @After
    public void forgetPurchases() {
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void instrumentTogglesShowTheirIconAndReachTheService() {
        MainActivity a = app.launch();
        MediaPlayerService s = app.service.get();
        View mridangam = a.findViewById(R.id.toggleMridangam);
        View jalra = a.findViewById(R.id.toggleJalra);

        // With both the mridangam and the jalra off, play is refused with a toast and the service
        // stays silent.
        mridangam.performClick();
        assertEquals(R.drawable.mridangam_off, icon(mridangam));
        AppStart.waitUntil("mridangam off reaches the service", () -> !s.bMridangam);
        jalra.performClick();
        assertEquals(R.drawable.jalra_off, icon(jalra));
        AppStart.waitUntil("jalra off reaches the service", () -> !s.bJalra);
        a.findViewById(R.id.button).performClick();
        AppStart.idle();
        assertEquals(a.getString(R.string.bothJalraMridangamOff), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isMridangamPlaying());
        jalra.performClick();
        assertEquals(R.drawable.jalra, icon(jalra));
        // Only the jalra comes back on; the check also confirms that the mridangam's off state was
        // kept.
        AppStart.waitUntil("jalra on reaches the service", () -> s.bJalra && !s.bMridangam);

        // Ma while the tambura plays Sa: it stops and starts again on Ma.
        View tambura = a.findViewById(R.id.playTambura);
        tambura.performClick();
        AppStart.waitUntil("tambura plays", () -> icon(tambura) == R.drawable.tambura_stop);
        // iTambura is 0 while Sa plays and 1 once Ma is chosen, the two values the waits below
        // rely on.
        assertEquals(0, s.iTambura);
        View ma = a.findViewById(R.id.toggleTamburaMa);
        ma.performClick();
        assertEquals(R.drawable.tamburama_on, icon(ma));
        // Also waits for the notification's second action to show the pause icon, so the
        // notification reflects a playing tambura again before the stop is sent.
        AppStart.waitUntil("tambura plays Ma", () -> s.iTambura == 1
                && s.jalraNotification.actions[1].icon == R.drawable.ic_tambura_pause);
        // Stopped from the notification's action here and below: a click's thread reads the activity's
        // state, which the service's START notice may not have reached yet.
        a.sendBroadcast(new Intent(MediaPlayerService.BROADCAST_NOTIFICATION_STOP_T).setPackage(a.getPackageName()));
        AppStart.waitUntil("tambura stops", () -> icon(tambura) == R.drawable.tambura_play);
    }

    @Test
    public void morsingIsBehindItsPurchase() {
        MainActivity a = app.launch();
        MediaPlayerService s = app.service.get();
        View morsing = a.findViewById(R.id.toggleMorsing);
        morsing.performClick();
        AppStart.idle();
        // A null latest toast means the purchase flow ran instead of the not-connected message.
        assertNull("no 'not connected' toast: the purchase flow runs", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.morsing_off, icon(morsing));

        BillingClient.recordPurchaseForTest("morsing");
        app.activity.pause().resume();
        AppStart.idle();
        assertEquals(a.getString(R.string.thankYouMorsing), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.morsing, icon(morsing));
        AppStart.tap(morsing::performClick);
        assertEquals(R.drawable.morsing_off, icon(morsing));
        morsing.performClick();
        assertEquals(R.drawable.morsing, icon(morsing));
        AppStart.waitUntil("morsing on reaches the service", () -> s.bMorsing);

        // With the morsing bought, the audio mix shows its volume row.
        select(a, menu(a), R.id.audioMix);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.morsingVolUI).getVisibility());
        // The asserted volumes follow (progress + 1) / 100: 49 gives 0.5 here, and 24 and 74 below
        // give 0.25 and 0.75.
        move(dialog().findViewById(R.id.sbMorsing), 49);
        AppStart.waitUntil("morsing volume reaches the service", () -> s.morsingVolume == 0.5f);
    }

    @Test
    public void audioMixVolumesReachTheService() {
        MainActivity a = app.launch();
        MediaPlayerService s = app.service.get();
        select(a, menu(a), R.id.audioMix);
        SeekBar mridangam = dialog().findViewById(R.id.sbMridangam);
        // Progress 99 is the slider's top, the full volume the mix opens with.
        assertEquals("full volume", 99, mridangam.getProgress());
        assertEquals("no MIDI keyboard: no harmonium volume", View.GONE,
                dialog().findViewById(R.id.harmoniumVolUI).getVisibility());

        move(mridangam, 49);
        AppStart.waitUntil("mridangam volume reaches the service", () -> s.mridangamVolume == 0.5f);
        move(dialog().findViewById(R.id.sbJalra), 24);
        AppStart.waitUntil("jalra volume reaches the service", () -> s.jalraVolume == 0.25f);
        move(dialog().findViewById(R.id.sbTambura), 74);
        // Asserted at once, without a wait, unlike the two volumes above.
        assertEquals(0.75f, s.tamburaVolume, 0f);
    }

    @Test
    public void fineTuneReachesTheServiceAndSurvivesPlayAndUpdates() {
        MainActivity a = app.launch();
        MediaPlayerService s = app.service.get();
        // Found by its visible text rather than by an id.
        AppStart.byText(a.getWindow().getDecorView(), "Fine Tune").performClick();
        move(dialog().findViewById(R.id.sbFineTune), 50);
        move(dialog().findViewById(R.id.sbFineTuneM), 20);
        assertEquals("50", ((TextView) dialog().findViewById(R.id.sbFineTuneValue)).getText().toString());
        // The private sample rates are read by reflection so that later steps can compare against
        // these values.
        int rate = field(s, "sampleRateInHz");
        int rateM = field(s, "sampleRateInHzM");
        // Progress 50 on the tambura slider and 20 on the mridangam slider must give two rates,
        // both above 44100, ordered tambura first.
        assertTrue("tambura tuned above mridangam above 44100", rate > rateM && rateM > 44100);
        dialog().dismiss();

        // Paces the playing loop as a device does.
        ShadowAudioTrack.OnAudioDataWrittenListener pace = (track, bytes, format) -> {
            try {
                // Sleeps about 1 ms per 176 bytes, near real time for 16-bit stereo at 44100 Hz
                // (176400 bytes a second), so the loop does not write as fast as it can.
                Thread.sleep(bytes.length / 176);
            } catch (InterruptedException ignored) {
            }
        };
        ShadowAudioTrack.addAudioDataListener(pace);
        try {
            a.findViewById(R.id.button).performClick();
            AppStart.waitUntil("mridangam plays", s::isMridangamPlaying);
            assertEquals("play keeps the mridangam tuning", rateM, field(s, "sampleRateInHzM"));
            assertEquals("and the tambura's for its next start", rate, field(s, "sampleRateInHz"));
            // Stopped by broadcast for the same reason given in the first test.
            a.sendBroadcast(new Intent(MediaPlayerService.BROADCAST_NOTIFICATION_STOP_M).setPackage(a.getPackageName()));
            AppStart.waitUntil("mridangam stops", () -> !s.isMridangamPlaying());
        } finally {
            // Removed in finally so that a failed assertion cannot leave the pacing attached for
            // later tests.
            ShadowAudioTrack.removeAudioDataListener(pace);
        }
        // A tempo change is the update that must keep both tunings; waiting on iTempo makes sure
        // it reached the service before the rates are compared.
        click(a.findViewById(R.id.bpmList), speed(a, "100"));
        AppStart.waitUntil("tempo update reaches the service", () -> field(s, "iTempo") == 100);
        assertEquals("an update keeps the tuning", rateM, field(s, "sampleRateInHzM"));
        assertEquals(rate, field(s, "sampleRateInHz"));
    }
}
