/*
 * Exercises the options-menu items (audio focus, keep screen on, harmonium, help, no ads), the
 * double back press, the ad banner and the style-text dialog of a launched MainActivity. Menu
 * choices go through SettingsTest.select on the menu that SettingsTest.menu returns. Effects are
 * read from item checks, window flags, toasts, started activities and MediaPlayerService state.
 * Purchases are cleared before and after each test because the banner test records the no-ads one.
 */
package com.velvalia.jalra;

import static com.velvalia.jalra.SettingsTest.menu;
import static com.velvalia.jalra.SettingsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Style text, the options menu, back twice, the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Before
    @After
    public void cleanPurchases() {
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void optionsMenuStopsOnFocusLossKeepsScreenOnTogglesHarmoniumAndOpensHelp() throws Exception {
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        MediaPlayerService s = app.service.get();
        Menu menu = menu(a);

        // Stop on audio-focus loss is on: a loss stops what plays, the gain brings back only that.
        assertTrue(menu.findItem(R.id.audioFocus).isChecked());
        a.findViewById(R.id.playTambura).performClick();
        AppStart.waitUntil("tambura playing", s::isTamburaPlaying);
        // Focus changes are fed to the service directly, and idle() lets the resulting stop run
        // before the check.
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        AppStart.idle();
        assertFalse(s.isTamburaPlaying());
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppStart.waitUntil("tambura resumed", s::isTamburaPlaying);
        assertFalse("only what the loss stopped comes back", s.isMridangamPlaying());
        a.findViewById(R.id.button).performClick();
        AppStart.waitUntil("mridangam playing", s::isMridangamPlaying);
        // With both playing, a transient loss must stop both, and the next gain must bring both
        // back.
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        AppStart.idle();
        assertFalse(s.isMridangamPlaying() || s.isTamburaPlaying());
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppStart.waitUntil("both resumed", () -> s.isMridangamPlaying() && s.isTamburaPlaying());
        // Turned off, a loss leaves both playing.
        select(a, menu, R.id.audioFocus);
        assertFalse(menu.findItem(R.id.audioFocus).isChecked());
        // The idle() lets any stop run first, so the check cannot pass merely because nothing has
        // run yet.
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        AppStart.idle();
        assertTrue(s.isMridangamPlaying() && s.isTamburaPlaying());

        // Keep screen on sets and clears the window's flag.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The flag starts cleared; each select toggles it, so two selects return it to the start.
        assertEquals(0, a.getWindow().getAttributes().flags & keepOn);
        select(a, menu, R.id.keepScreenOn);
        assertTrue(menu.findItem(R.id.keepScreenOn).isChecked());
        assertEquals(keepOn, a.getWindow().getAttributes().flags & keepOn);
        select(a, menu, R.id.keepScreenOn);
        assertEquals(0, a.getWindow().getAttributes().flags & keepOn);

        // Harmonium: the menu's check and the service follow each other.
        boolean harmonium = menu.findItem(R.id.enableHarmonium).isChecked();
        assertEquals(harmonium, harmoniumEnabled(s));
        select(a, menu, R.id.enableHarmonium);
        assertEquals(!harmonium, menu.findItem(R.id.enableHarmonium).isChecked());
        assertEquals(!harmonium, harmoniumEnabled(s));

        // Help opens its web page.
        select(a, menu, R.id.help);
        // Help starts an ACTION_VIEW activity; only its https scheme is checked, not the address.
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https", help.getData().getScheme());
    }

    @Test
    public void adBannerShownUntilNoAdsIsOwnedThenTheMenuTurnsItOnAndOff() {
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        Menu menu = menu(a);
        ViewGroup banner = a.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Checked means ads show; the check follows the banner's visibility through the rest of
        // the test.
        assertTrue(menu.findItem(R.id.buyNoAds).isChecked());

        // Unpaid, the item only offers the purchase; the stand-in's flow ends with nothing bought.
        select(a, menu, R.id.buyNoAds);
        assertNotEquals("Not yet connected to google play billing service!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(menu.findItem(R.id.buyNoAds).isChecked());

        // Bought: on resume the purchase is acknowledged and the banner goes.
        BillingClient.recordPurchaseForTest("noads");
        // pause() then resume() runs the activity's resume path, which finds and acknowledges the
        // new purchase.
        app.activity.pause().resume();
        AppStart.idle();
        assertEquals(a.getString(R.string.thankYouNoads), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(menu.findItem(R.id.buyNoAds).isChecked());

        // Owned, the item toggles the banner.
        select(a, menu, R.id.buyNoAds);
        assertEquals(View.VISIBLE, banner.getVisibility());
        select(a, menu, R.id.buyNoAds);
        assertEquals(View.GONE, banner.getVisibility());

        // Turned off, it stays off in the next run.
        a = app.restart();
        assertEquals(View.GONE, a.findViewById(R.id.ad_view_container).getVisibility());
    }

    @Test
    public void backPressedTwiceWithinTwoSecondsLeavesTheApp() throws InterruptedException {
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        a.onBackPressed();
        assertEquals(a.getString(R.string.pressBackAgain), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // A second press after the interval only warns again.
        Thread.sleep(2100); // the app reads the wall clock
        // Counts toasts instead of reading text, because the repeated warning has the same text as
        // the first.
        int toasts = ShadowToast.shownToastCount();
        a.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());

        // Pressed right after the last warning, well inside two seconds.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Leaving the app also stops MediaPlayerService.
        assertEquals(MediaPlayerService.class.getName(),
                shadowOf(AppStart.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void styleTextShowsTheCountsStylesWithTheirPatterns() {
        MainActivity a = new AppStart().launch();
        ListView counts = a.findViewById(R.id.countList);
        counts.performItemClick(null, 0, 0); // count 3
        AppStart.idle();
        AppStart.byText(a.getWindow().getDecorView(), "Style Text").performClick();
        AppStart.idle();

        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
        String shown = text.getText().toString();
        // The text opens with the count's file name, indented by twelve spaces.
        assertTrue(shown, shown.startsWith("            // Count3.dat\n"));
        Count3 bank = Count3.getInstance(a);
        // Splitting on "StyleListItem(" gives one more piece than there are matches: N styles give
        // N + 1 pieces, hence the minus one.
        assertEquals(bank.styleListOpt.size(), shown.split("StyleListItem\\(").length - 1);
        for (String style : bank.styleListOpt) {
            assertTrue(style, shown.contains("title: \"" + style + "\","));
        }
        // Basic1's first row, four steps a group.
        assertTrue(shown.contains("title: \"Basic1 - 6 Counts\",\n                style: [\n"
                + "                     \"1000 0000 0000 1010 0000 0000\"\n"));
    }

    private static boolean harmoniumEnabled(MediaPlayerService s) {
        // Reads the service's private flag by reflection through SettingsTest.value.
        return (boolean) SettingsTest.value(s, "bEnableHarmonium");
    }
}
