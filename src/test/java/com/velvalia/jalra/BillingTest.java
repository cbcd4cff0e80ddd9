/*
 * Checks that the paid features (the morsing toggle, playlist play and the beat editor) stay
 * locked until BillingClient holds a purchase. It also checks that a purchase recorded before
 * launch or before a resume is acknowledged and unlocks its feature. Each test drives a
 * MainActivity started through AppStart and reads the outcome from icons, toasts and the editor
 * cell's tag. The purchases recorded for tests are cleared before and after every test so none
 * carries over into the next.
 */
package com.velvalia.jalra;

import static com.velvalia.jalra.SettingsTest.icon;
import static com.velvalia.jalra.SettingsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a feature. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Runs both before and after each test, because a purchase left by one test would unlock
     * features in the next.
     */
    @Before
    @After
    public void cleanPurchases() {
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void aPurchaseFlowLeavesTheFeaturesLocked() {
        MainActivity a = new AppStart().launch();
        ImageView morsing = a.findViewById(R.id.toggleMorsing);
        morsing.performClick();
        AppStart.idle();
        // Still off after the click: the locked toggle starts the purchase flow instead of
        // switching.
        assertEquals(R.drawable.morsing_off, icon(morsing));
        a.findViewById(R.id.playListPlayButton).performClick();
        AppStart.idle();
        // A locked playlist shows no empty-playlist toast; the next test shows that toast once
        // play is allowed.
        assertNotEquals("the playlist does not start", a.getString(R.string.emptyPlaylist), ShadowToast.getTextOfLatestToast());
        assertEquals("the beat editor's cell is unchanged", "false", editCell(a));
        // Each gate reached the purchase flow, which the stand-in ends unbought.
        assertNotEquals("Not yet connected to google play billing service!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordedPurchaseIsAcknowledgedAndUnlocksItsFeatureOnResume() {
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        // Recorded after launch, so only the pause and resume below can pick these purchases up.
        for (String sku : new String[] {"beateditor", "morsing", "playlist"}) BillingClient.recordPurchaseForTest(sku);
        app.activity.pause().resume();
        AppStart.idle();

        List<Purchase> held = heldPurchases();
        assertEquals(3, held.size());
        for (Purchase purchase : held) assertTrue(purchase.toString(), purchase.isAcknowledged());
        ImageView morsing = a.findViewById(R.id.toggleMorsing);
        assertEquals("bought, the morsing is on", R.drawable.morsing, icon(morsing));
        // Once bought, a click switches the toggle off, unlike the locked case in the first test.
        morsing.performClick();
        assertEquals(R.drawable.morsing_off, icon(morsing));
        a.findViewById(R.id.playListPlayButton).performClick();
        assertEquals(a.getString(R.string.emptyPlaylist), ShadowToast.getTextOfLatestToast());
        assertEquals("the beat editor's cell turns on", "true", editCell(a));
    }

    @Test
    public void aNoAdsPurchaseWaitingBeforeTheLaunchIsAcknowledgedBeforeTheMenuExists() {
        // Recorded before the launch, so start-up itself must handle the purchase before the
        // options menu is built; the unchecked menu item shows the menu took it into account.
        BillingClient.recordPurchaseForTest("noads");
        MainActivity a = new AppStart().launch();
        assertEquals(a.getString(R.string.thankYouNoads), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ad_view_container).getVisibility());
        assertFalse(menu(a).findItem(R.id.buyNoAds).isChecked());
    }

    /** Opens the beat editor on the first style, clicks a cell that is off and returns its state. */
    private static String editCell(MainActivity a) {
        ListView styles = a.findViewById(R.id.styleList);
        // Calls the long-click listener directly for position 0 with a null view, so the listener
        // must not need the view.
        styles.getOnItemLongClickListener().onItemLongClick(styles, null, 0, 0);
        AppStart.idle();
        View cell = ShadowDialog.getLatestDialog().findViewById(100001); // row 1, step 1: off in Basic1
        assertEquals("false", cell.getTag());
        cell.performClick();
        // Dismissed so a later lookup of the latest dialog does not find this editor.
        ShadowDialog.getLatestDialog().dismiss();
        return (String) cell.getTag();
    }

    private static List<Purchase> heldPurchases() {
        List<Purchase> held = new ArrayList<>();
        // A fresh client with an empty purchase listener, queried for in-app purchases; the idle()
        // below lets any queued callback fill the list before it is returned.
        BillingClient.newBuilder(AppStart.app()).setListener((result, list) -> { }).build()
                .queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> held.addAll(list));
        AppStart.idle();
        return held;
    }
}
