/*
 * Reports uncaught exceptions and then ends the process. init saves the handler that was installed
 * before and puts this one in its place as the process-wide default. On a crash, handleException
 * shows a toast on a new looper thread and fills the shared infos map with app version data and
 * Build fields. buildCrashReport then joins that map with the full stack trace and cause chain,
 * and uploadCrashReport sends the text with the user id, a timestamp and a token. After a
 * three-second pause the process exits. init must run first, because the upload reads preferences
 * through the context it stores.
 */
package com.calretor.medical.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Eager singleton created when the class loads; the constructor is private, so this is the
     * only instance.
     */
    private static CrashHandler instance = new CrashHandler();

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Handler that was the default before init ran. It is used only when handleException declines,
     * which happens only for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Set by init before the handler is registered, so it is present whenever uncaughtException
     * runs as the default handler.
     */
    private Context context;

    // 用来存储设备信息
    private Map<String, String> infos = new HashMap<String, String>();

    // 用于格式化日期
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");

    private CrashHandler() {
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // The old default must be read before it is replaced. Calling init a second time would
        // store this handler as its own fallback.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so every real crash takes this
        // branch and ends the process. Only a null throwable with a saved handler is passed on.
        if (handleException(ex) || defaultHandler == null) {
            try {
                // The 3000 ms pause gives the toast thread time to show its message before the
                // process is torn down.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "error : ", e);
            }
            // System.exit normally does not return; killProcess stays as a second way to end the
            // process.
            System.exit(1);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // ToastUtils needs a Looper on the calling thread, and the crashing thread may not have
        // one. This thread prepares its own Looper and loops until the process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ToastUtils.show("很抱歉,程序出现异常,我们将尽快处理.");
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        collectDeviceInfo(context);
        // 上传崩溃日志
        buildCrashReport(ex);
        // Returns true once the report has been built and handed to the upload, whatever the
        // upload's result.
        return true;
    }

    /**
     * The report has one "key=value" line per infos entry, in HashMap order, followed by the trace
     * text. The method always returns null, and the caller ignores the value.
     */
    private String buildCrashReport(Throwable e) {
        StringBuffer sb = new StringBuffer();
        for(Map.Entry<String, String> entry :infos.entrySet()){
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        // After the top-level trace, each cause in the chain is printed again as its own full
        // trace, from the nearest cause to the root. For A caused by B caused by C, that is A's
        // trace, then B's, then C's.
        Throwable cause = e.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter into the StringWriter, so toString below sees all of the
        // text.
        printWriter.close();
        sb.append(writer.toString());
        uploadCrashReport(sb.toString());
        return null;
    }

    /**
     * 上传奔溃日志
     *
     * @param report
     */
    private void uploadCrashReport(String report) {
        // The timestamp comes from AppUtils' server time, and the same value goes into both the
        // timestamp parameter and the token.
        Long timestamp = AppUtils.getServerTimeMillis();
        Map<String, String> paramMap = new HashMap<>();
        // Falls back to 0 when no user id is stored, so a crash with no stored user id is sent as
        // userid "0".
        int userId = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("userid", 0);
        paramMap.put("userid", userId + "");
        paramMap.put("timestamp", timestamp + "");
        // The token is computed from the same userId and timestamp that are sent next to it.
        paramMap.put("token", TokenUtil.createToken(userId, timestamp));
        paramMap.put("error", report);
        // The endpoint is a relative name passed to HttpClient.requestWithBaseUrl. The callback is
        // empty, so any response is discarded.
        HttpClient.requestWithBaseUrl(context, "XMELog.ashx", paramMap, new HttpCallback() {
            @Override
            public void onResult(String result) {

            }
        });
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // If the package lookup fails, the error is only logged and the Build fields below are
            // still collected.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the four-letter text "null", so every value in
                // the map is non-null text.
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                // writeTime records when the collection ran, formatted with the dateFormat
                // pattern.
                String writeTime = dateFormat.format(new Date());
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
                infos.put("writeTime", writeTime);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        // Walks Build's declared fields by reflection; field.get(null) reads static values. Each
        // field has its own try, so one failing read or a null value (toString throws) is logged
        // and the loop goes on to the next field.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }
}
