/*
 * Static helpers shared across the app: file deletion, unit and screen-size conversion, and
 * reading and writing the "shared_key_setting" and "userinfo" preference files. They also build
 * and dismiss dialogs, show and hide the soft keyboard, and save a bitmap to external storage. The
 * preference keys written by saveUpdateState and saveUserInfo are the ones read back by
 * getPicPressSetting, getPicSizeSetting, isRegistered and isNotRegistered, so those methods agree
 * only while the key names match. getServerTimeMillis reads two stamps from the same settings file
 * to correct the device clock.
 */
package com.calretor.medical.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.application.MyApplication;
import com.calretor.medical.bean.UpdateStateInfo;
import com.calretor.medical.bean.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 辅助类
 */
@SuppressLint("NewApi")
public final class AppUtils {


    /**
     * 递归删除文件或文件夹
     */
    public static void deleteRecursive(File file, Context context) {
        // A null or missing path is a no-op.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            // listFiles returns null when the directory can't be read; that case falls through to
            // a plain delete attempt.
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                // Children are deleted first because File.delete fails on a directory that still
                // has entries.
                for (int i = 0, length = files.length; i < length; i++) {
                    deleteRecursive(files[i], context);
                }
                file.delete();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds to the nearest pixel before truncation, e.g. 10dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context c) {
        // Only an Activity on API 17 or later can use getRealMetrics, which includes the system
        // bars. Any other Context falls back to the display width reported by the window service.
        if (c instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//真实屏幕尺寸
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) c).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            return dm.widthPixels;
        } else
            return ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context c) {
        // Same branching as getScreenWidth, returning the height instead.
        if (c instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//真实屏幕尺寸
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) c).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            return dm.heightPixels;
        } else
            return ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay().getHeight();
    }

    /**
     * 获取按服务器时间差校准后的时间戳
     */
    public static Long getServerTimeMillis() {
        Date d = new Date();
        Long lsystemtime = d.getTime();
        SharedPreferences sharedPref = MyApplication.getInstance().getApplicationContext().
                getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        Long lserver_stamp = sharedPref.getLong("shared_key_serverstamp", 0);
        Long llocal_stamp = sharedPref.getLong("shared_key_localstamp", 0);
        // Offset between server and device clocks as stored at the last sync. If neither stamp was
        // saved, both default to 0 and the device time is returned unchanged. Example: server 1000
        // and local 400 add 600 ms.
        Long lstamp = lserver_stamp - llocal_stamp;
        return lsystemtime + lstamp;
    }

    @SuppressLint("UseValueOf")
    public static int parseColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr))
            return Color.WHITE;
        // Accepts the colour with or without a leading '#'.
        if (colorStr.charAt(0) == '#') {
            colorStr = colorStr.substring(1);
        }
        int color;
        try {
            Integer colorInt = Integer.parseInt(colorStr, 16);
            // Only the red, green and blue bytes are kept, and Color.rgb makes the result fully
            // opaque. For example "FF0000" gives opaque red. An eight-digit value above 7FFFFFFF
            // does not fit in an int, so parseInt throws and the method returns white.
            color = Color.rgb(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));
        } catch (Exception e) {
            e.printStackTrace();
            color = Color.WHITE;
        }
        return color;
    }

    public static int getVersionCode(Context context) {
        // Stays -1 if the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Stays the empty string if the package lookup fails.
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = info.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return version;
    }


    /**
     * 获取图片质量
     */
    public static int getPicPressSetting(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("shared_key_setting",
                Context.MODE_PRIVATE);
        // Falls back to 60 until saveUpdateState has stored a value.
        int press = sharedPref.getInt("shared_key_picpress", 60);
        return press;
    }


    /**
     * 获取图片尺寸
     */
    public static int getPicSizeSetting(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("shared_key_setting",
                Context.MODE_PRIVATE);
        // Falls back to 1500 until saveUpdateState has stored a positive size.
        int size = sharedPref.getInt("shared_key_picsize", 1500);
        return size;
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(final Context context) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity, or the cast throws. Nothing happens when no view has
        // focus, since there is then no window token to pass.
        if (imm != null && ((Activity) context).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * @return sd卡存在返回true else false
     */
    public static boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    public static boolean isRegistered(int userId, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        // True only for user id 1 once saveUserInfo has set the register flag; any other id
        // returns false.
        return userId == 1 && sp.getBoolean("shared_key_hasregister", false);
    }

    public static boolean isNotRegistered(int userId, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        // Also requires user id 1, so for any other id both this method and isRegistered return
        // false.
        return userId == 1 && !sp.getBoolean("shared_key_hasregister", false);
    }


    /**
     * 去掉缩略图地址中的_320
     *
     * @param thumb String[]
     */
    public static String[] stripSuffix320(String[] thumb) {
        if (thumb == null) {
            return null;
        }
        String[] url = new String[thumb.length];
        for (int i = 0, j = thumb.length; i < j; i++) {
            // Removes every "_320" in each string, not just a trailing one. Each element must be
            // non-null.
            url[i] = thumb[i].replace("_320", "");
        }
        return url;
    }

    /**
     * 保存要分享至QQ的缩略图
     */
    public static String saveShareIcon(Context context, Bitmap bitmap) {
        if (!isSdCardMounted())
            return null;

        File dirFile = new File(ImageConfig.imageDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Uses a fixed file name, so each call overwrites the previous icon.
        File file = new File(dirFile, "QQShareIcon.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The return value of compress is not checked, so a failed encode still returns the
            // path.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    // Closing in finally releases the stream on both the success and the failure
                    // path.
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return file.getPath();
    }


    /**
     * 保存应用更新前预处理项
     */
    public static void saveUpdateState(Context ctx, UpdateStateInfo updatestate) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int picsize = updatestate.getPicSize();
        // A size of zero or less leaves the stored maximum unchanged, so readers keep the old
        // value or the 1500 default.
        if (picsize > 0) { //通知照片最大尺寸
            editor.putInt("shared_key_picsize", picsize);
        }
        int picpress = updatestate.getPicPress();
        // Zero means "not sent" and is replaced by 60, matching the default in getPicPressSetting.
        if (picpress == 0) { //通知照片压缩质量
            picpress = 60;
        }
        editor.putInt("shared_key_picpress", picpress);
        editor.putString("shared_key_uptoken", updatestate.getUpToken());
        // commit writes synchronously, so the values are on disk when this method returns.
        editor.commit();
    }


    /**
     * 保存用户信息
     */
    public static void saveUserInfo(Context ctx, UserInfo userinfo) {
        SharedPreferences userinfos = ctx.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor info_editor = userinfos.edit();
        info_editor.putInt("userid", userinfo.getUserID());
        info_editor.putString("UserSecret", userinfo.getUserSecret());
        info_editor.putString("Phone", userinfo.getPhone());
        info_editor.putInt("Safe", userinfo.getSafe());
        // The member list is stored as a JSON string because SharedPreferences can't hold objects.
        info_editor.putString("json_memberinfo", JSON.toJSONString(userinfo.getMembers()));
        info_editor.commit();
        SharedPreferences sp = ctx.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // Sets the flag that isRegistered and isNotRegistered read.
        spEditor.putBoolean("shared_key_hasregister", true);
        spEditor.commit();
    }

    public static ProgressDialog showProgressDialog(Context context, int messageid,
                                                    boolean cancelable) {
        ProgressDialog pd = null;
        // Material dialog theme on API 21 and later, Holo light on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pd = new ProgressDialog(context,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            pd = new ProgressDialog(context,
                    ProgressDialog.THEME_HOLO_LIGHT);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(context.getResources().getString(messageid));
        // Here the flag controls whether the dialog can be cancelled at all, including with the
        // back key.
        pd.setCancelable(cancelable);
        pd.show();
        return pd;
    }

    public static ProgressDialog showProgressDialogWithMessage(Context context, String message,
                                                               boolean cancelable) {
        ProgressDialog pd = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pd = new ProgressDialog(context,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            pd = new ProgressDialog(context,
                    ProgressDialog.THEME_HOLO_LIGHT);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(false);
        pd.setMessage(message);
        // Unlike showProgressDialog, the flag here only controls cancelling by a touch outside the
        // dialog.
        pd.setCanceledOnTouchOutside(cancelable);
        pd.show();
        return pd;
    }

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new AlertDialog.Builder(context, R.style.Dialog_Full).create();
        dialog.show(); // must call show() before invoke setContentView()
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Picks the theme by API level the same way as the progress dialogs.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                : new AlertDialog.Builder(context, ProgressDialog.THEME_HOLO_LIGHT);
    }

    public static void showKeyboardDelayed(final EditText view) {
        final Timer timer = new Timer();
        // Waits 200 ms before asking for the keyboard. The Timer is cancelled after its single run
        // so that its background thread ends.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
                timer.cancel();
            }
        }, 200);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissDialogIfAlive(Dialog dialog, Activity activity) {
        // Skips the dismiss while the activity is finishing.
        if (dialog != null && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * 判断是否已登录：用户id有效且不是1（未登录时的默认id）
     */
    public static boolean isSignedIn(int userId) {
        // For example, 0 and 1 return false and 5 returns true.
        return userId > 0 && userId != 1;
    }
}
