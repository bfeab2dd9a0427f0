/*
 * Hosts the Unity player, keeps the screen on, passes activity results to registered callbacks and
 * shows a payment-method picker whose outcome is sent to Unity. onCreate registers the billing
 * result handler under key 0 in the shared static map, and onActivityResult consults that entry
 * before deciding whether the superclass sees the result. SetBillingSwitcherTitle should come
 * before ShowBillingSwitcher, because the dialog reads the title field when it is built. The
 * clicked flag is shared between the list listener and the cancel listener, so a cancel after a
 * choice reports no failure.
 */
package com.ZallaVio.M2WarPlus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.plugin.AndroidPlugin;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.ZallaVio.tools.iabWrapper;
import com.facebook.Settings;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends AndroidPlugin {

    public interface IEventNetResult {
        public boolean cbEvent(int requestCode, int resultCode, Intent data);
    }

    /**
     * Keyed by request code and static, so registrations outlive a single activity instance;
     * registering the same code again replaces the earlier callback.
     */
    protected static Map<Integer, IEventNetResult> mMapNetResults = new TreeMap<Integer, IEventNetResult>();

    private String TAG = "com.ZallaVio.M2WarPlus";
    private String mBillingSwitcherTitle = "";
    boolean mBillingSwitcherClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MainActivity.registerOnActivityResultCBFunc(0, new IEventNetResult() {
            @Override
            public boolean cbEvent(int requestCode, int resultCode, Intent data) {
                return iabWrapper.HandleActivityResult(requestCode, resultCode, data);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {

        // Stays false when no callback exists or the callback throws, so in those cases the result
        // falls through to the superclass.
        boolean ret = false;

        // The billing handler is always registered under key 0
        IEventNetResult ie = mMapNetResults.get(0);

        if (ie != null) {
            try {
                ret = ie.cbEvent(requestCode, responseCode, data);
            } catch (Exception e) {
            }

            // Entries under nonzero codes are removed once any result with that code arrives,
            // while key 0 stays for every later result; for example a result with code 5 drops
            // entry 5 even though the callback invoked was the one under 0.
            if (requestCode != 0)
                mMapNetResults.remove(requestCode);

        }

        Log.d("MainActivity", "onActivityResult called! requestCode: " + requestCode + "  ret:" + ret);
        if (!ret) {
            super.onActivityResult(requestCode, responseCode, data);
        }

    }

    public static void registerOnActivityResultCBFunc(int requestCode, IEventNetResult pcbfunc) {
        mMapNetResults.put(requestCode, pcbfunc);
    }

    public void SetBillingSwitcherTitle(String strTitle) {
        mBillingSwitcherTitle = strTitle;
    }
    public void ShowBillingSwitcher() {
        Log.d(TAG, "ShowBillingSwitcher()");

        // Dialog work must happen on the UI thread, so building and showing are posted there
        // rather than done on the calling thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(UnityPlayer.currentActivity);
                bld.setTitle(mBillingSwitcherTitle);

                ArrayAdapter<String> typelist = new ArrayAdapter<String>(UnityPlayer.currentActivity,
                        getResources().getIdentifier("select_dialog_singlechoice", "layout", getPackageName()));
                typelist.add("台灣大哥大(帳單付費)");
                typelist.add("Google Play");

                // Set dialog
                mBillingSwitcherClicked = false;
                // The negative button dismisses rather than cancels, so it reports the failure
                // itself.
                bld.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage("AppStore", "RequestFailed", "");
                        dialog.dismiss();
                    }
                });
                bld.setAdapter(typelist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mBillingSwitcherClicked = true;
                        dialog.dismiss();
                        // which is the adapter position, so Unity receives "0" for the first entry
                        // and "1" for Google Play.
                        UnityPlayer.UnitySendMessage("AppStore", "ChoosePaymentJavaCallback" , String.valueOf(which));
                    }
                });
                bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    // Cancelling by back press or outside touch reports failure only when no list
                    // entry was chosen.
                    if (!mBillingSwitcherClicked) {
                        UnityPlayer.UnitySendMessage("AppStore", "RequestFailed", "");
                    }
                    }
                });
                bld.show();
            }
        });
    }
}
