package com.bridatec.album.hutil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bridatec.album.R;
import com.bridatec.album.happlication.AppConfig;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers shared by the screens and services.
 */
public class AppUtils {

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses the dialog unless it is gone already or its activity is finishing.
     */
    public static void dismissDialog(Dialog dialog, Activity activity) {
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * The services run in the foreground, so from Android O on they are started as foreground services.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The class name of the launcher entry that is enabled now, for notifications that reopen the app.
     */
    public static String getLauncherActivityName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null || intent.getComponent() == null) {
            return "";
        }
        return intent.getComponent().getClassName();
    }

    /**
     * Seconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * An amount in yuan times 100, as a whole number of fen.
     */
    public static String formatAmount(double amount) {
        return String.valueOf(Math.round(amount));
    }

    /**
     * A colour such as "#ff0000"; anything else gives the default text colour.
     */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    public static String createUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void showNetworkError(Context context) {
        ToastUtils.show(R.string.toast_network_error);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Context context) {
        if (context instanceof Activity) {
            PermissionUtils.requestPermissions((Activity) context, PermissionConstants.STORAGE_PERMISSIONS, new PermissionUtils.OnPermissionListener() {
                @Override
                public void onGranted(java.util.List<String> permissions, boolean all) {
                }
            });
        }
    }

    public static void enableComponent(Context context, ComponentName component) {
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void disableComponent(Context context, ComponentName component) {
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Deletes the folder's contents and the folder itself; a null folder is skipped.
     */
    public static boolean deleteDir(File dir, Context context) {
        if (dir == null) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child, context);
            }
        }
        return dir.delete();
    }

    /**
     * A calculator result as shown: the number to 12 digits without trailing zeros, or "" when the
     * result is no number (a division by 0).
     */
    public static String getResultValue(Context context, String result) {
        try {
            double d = Double.parseDouble(result);
            if (!Double.isInfinite(d) && !Double.isNaN(d)) {
                return new BigDecimal(d).round(new MathContext(12)).stripTrailingZeros().toPlainString();
            }
        } catch (NumberFormatException e) {
        }
        return "";
    }

    /**
     * What follows the shown value: nothing for a number, the error text otherwise.
     */
    public static String getResultSuffix(Context context, String result) {
        return TextUtils.isEmpty(getResultValue(context, result)) ? context.getString(R.string.calc_error) : "";
    }

    /**
     * Where a stored file (FilehInfo.FileNameNew, see toStoredValue) is downloaded or streamed
     * from: its file storage address through the setting. "" and null come back as they are.
     */
    public static String getSavePath(String storedValue) {
        return TextUtils.isEmpty(storedValue) ? storedValue : HttpUtils.host(storedValue);
    }

    /**
     * A file storage key, as EncodeUtils.encode gives it, as the value kept for it: its address
     * in file storage ("" and null stay).
     */
    public static String toStoredValue(String encodedKey) {
        return TextUtils.isEmpty(encodedKey) ? encodedKey : StorageUtils.STORAGE_URL + "file/" + encodedKey;
    }

    public static boolean isVipActive(Context context) {
        return context.getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getInt(AppConfig.userVip, 0) > 0;
    }
}
