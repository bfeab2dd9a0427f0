/*
 * Checks what MainActivity adds around the game: its start, routing of the purchase result to
 * iabWrapper, resilience when a registered result handler throws, and the dialog that picks a
 * payment method. Results are delivered by starting a real Intent and answering it through
 * Robolectric, so they reach the activity's onActivityResult as on a device.
 */
package com.ZallaVio.M2WarPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.plugin.AndroidPlugin;
import android.view.WindowManager;
import android.widget.ListAdapter;

import com.ZallaVio.tools.iabWrapper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class MainActivityTest extends GameTest {
    @Test
    public void startHostsTheGameKeepsTheScreenOnAndPingsFacebook() {
        // setup() ran onCreate, where UnityPlayerActivity sets currentActivity, and the install
        // ping is read from the Facebook stub's log with the app id string as MainActivity passes
        // it.
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("publishInstall com.ZallaVio.M2WarPlus YOUR_FACEBOOK_APP_ID",
                ShadowLog.getLogsForTag("Facebook").get(0).msg);
    }

    private void purchaseAnswers(int resultCode, Intent data) {
        Intent purchase = new Intent("purchase");
        // Starting with RC_REQUEST lets Robolectric pair the answer with that request code when it
        // hands it to onActivityResult.
        activity.startActivityForResult(purchase, iabWrapper.RC_REQUEST);
        shadowOf(activity).receiveResult(purchase, resultCode, data);
    }

    @Test
    public void billingTakesOnlyThePurchaseFlowsResult() {
        // Another request code is refused and sends nothing, even with null data.
        assertFalse(iabWrapper.HandleActivityResult(5, Activity.RESULT_OK, null));
        purchaseAnswers(Activity.RESULT_CANCELED, null);
        // RESULT_OK alone is not enough: a non-zero RESPONSE_CODE still fails, as does a missing
        // INAPP_PURCHASE_DATA.
        purchaseAnswers(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        // the store answers paid
        purchaseAnswers(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\"}"));
        assertEquals(Arrays.asList("AppStore.RequestFailed()", "AppStore.RequestFailed()",
                "AppStore.RequestSucceeded({\"orderId\":\"1\"})"), sent());
    }

    @Test
    public void aFailingResultHandlerStillLetsThePluginHaveTheResult() {
        // A registered handler that throws must not keep the album's cancel from reaching the
        // game.
        MainActivity.registerOnActivityResultCBFunc(0, (requestCode, resultCode, data) -> {
            throw new IllegalStateException();
        });
        AndroidPlugin.selectAlbumImage();
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("PlatformAPIListener.onImageCancel()"), sent());
    }

    private AlertDialog showSwitcher() {
        activity.SetBillingSwitcherTitle("Pay with");
        activity.ShowBillingSwitcher();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void billingSwitcherReportsThePickOrTheFailure() {
        AlertDialog dialog = showSwitcher();
        assertEquals("Pay with", shadowOf(dialog).getTitle());
        ListAdapter entries = dialog.getListView().getAdapter();
        // The entries are fixed strings in this order, so item 1 is Google Play.
        assertEquals(Arrays.asList("台灣大哥大(帳單付費)", "Google Play"), Arrays.asList(entries.getItem(0), entries.getItem(1)));
        shadowOf(dialog).clickOnItem(1);
        // Idling the main looper runs any work still posted before sent() is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("AppStore.ChoosePaymentJavaCallback(1)"), sent());

        // The negative button and cancelling the dialog each report one RequestFailed, with no
        // payment choice.
        showSwitcher().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        showSwitcher().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("AppStore.ChoosePaymentJavaCallback(1)", "AppStore.RequestFailed()",
                "AppStore.RequestFailed()"), sent());
    }
}
