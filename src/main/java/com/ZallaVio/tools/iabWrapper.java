/*
 * Turns the result of the purchase flow, launched with RC_REQUEST, into exactly one message to the
 * game's AppStore object: RequestSucceeded with the purchase data, or RequestFailed with an empty
 * message.
 */
package com.ZallaVio.tools;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class iabWrapper {
    // The request code the purchase flow is launched with
    public static final int RC_REQUEST = 10001;

    // Takes the purchase flow's result and tells the game; any other result is left alone.
    public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_REQUEST)
            return false;

        // A null Intent gives -1 and null purchase data, so it always ends in RequestFailed; an
        // Intent without RESPONSE_CODE counts as 0.
        int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null)
            UnityPlayer.UnitySendMessage("AppStore", "RequestSucceeded", purchaseData);
        else
            UnityPlayer.UnitySendMessage("AppStore", "RequestFailed", "");
        return true;
    }
}
