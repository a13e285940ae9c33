/*
 * Checks network and GPS state and prompts the user with a two-button dialog that can open the
 * matching system settings screen. A lazily created singleton keeps one dialog field shared by
 * both prompts, so a new prompt is built only when none is showing. Cancelling a prompt sets a
 * flag that stops checkStatus from showing it again for the life of the instance; choosing
 * settings leaves the flag unset, so a later check can show it again.
 */
package com.welsavio.common.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.ui.component.CommonDialog;
import com.welsavio.dzzc.R;
import com.welsavio.dzzc.surface.MainActivity;

public class LocUtil {
    private static LocUtil mInstance = null;
    private DialogHelper dialog = null;
    /**
     * Set only by the cancel callbacks and never reset.
     */
    private boolean isNetDialogShown = false, isGpsDialogShown = false;
    private CommonDialog.CommonDialogListener netDialogListener = new CommonDialog.CommonDialogListener() {
        @Override
        public void cancel() {
            isNetDialogShown = true;
        }

        @Override
        public void submit() {
            Intent netSet;
            try {
                // The settings button of the network prompt opens data roaming settings; any
                // failure to start it is ignored.
                netSet = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                netSet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.getInstance().startActivity(netSet);
            } catch (Exception ignored) {
            }

        }
    };
    private CommonDialog.CommonDialogListener gpsDialogListener = new CommonDialog.CommonDialogListener() {
        @Override
        public void cancel() {
            isGpsDialogShown = true;
        }

        @Override
        public void submit() {
            Intent gpsSet = null;
            try {
                gpsSet = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                gpsSet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.getInstance().startActivity(gpsSet);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }

        }
    };

    public static LocUtil getInstance() {
        if (mInstance == null) {
            mInstance = new LocUtil();
        }
        return mInstance;
    }

    public void checkStatus() {
        boolean gpsStatus = Utils.isGpsOpened();
        boolean netWorkStatus = Utils.isNetworkConnected();
        LogUtil.d("netWorkStatus=" + netWorkStatus);
        // Network comes first: the GPS prompt is considered only when the network is connected or
        // its prompt was cancelled earlier, so each call shows at most one prompt.
        if (!netWorkStatus && !isNetDialogShown) {
            showNetDialog();
        } else if (!gpsStatus && !isGpsDialogShown) {
            showGpsDialog();
        }
    }

    private void showNetDialog() {
        // A showing dialog blocks a new one, whichever prompt it belongs to; a dismissed one is
        // replaced by a fresh DialogHelper. setCancelable(false) leaves the two buttons as the way
        // to close it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new DialogHelper(MainActivity.getInstance());
            dialog.setTitleContent(null, ResourcesHelper.getString(R.string.locate_net_error_txt));
            dialog.setIconType(CommonDialog.IconType.WIFI);
            dialog.setButtonType(CommonDialog.ButtonType.TWO);
            dialog.setSubmitBtnText(R.string.setting);
            dialog.setCancelBtnText(R.string.cancel);
            dialog.setListener(netDialogListener);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void showGpsDialog() {
        // Public, unlike showNetDialog, and it does not check isGpsDialogShown, so a direct call
        // shows the GPS prompt even after the user cancelled it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new DialogHelper(MainActivity.getInstance());
            dialog.setTitleContent(null, ResourcesHelper.getString(R.string.loc_gps));
            dialog.setIconType(CommonDialog.IconType.GPS);
            dialog.setButtonType(CommonDialog.ButtonType.TWO);
            dialog.setSubmitBtnText(R.string.setting);
            dialog.setCancelBtnText(R.string.cancel);
            dialog.setListener(gpsDialogListener);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
