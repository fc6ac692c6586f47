/*
 * Checks the server for a newer app version and, if there is one, runs the download with a
 * progress dialog. checkUpdate posts the current version code; the reply fills updateContent and
 * downloadUrl, and may show the update dialog. Choosing update calls startDownload, which starts
 * and binds VersionService. onServiceConnected hands the service the progress listener and the
 * URL. Progress values go through progressHandler to the progress bar, and "finish" unbinds the
 * service and closes the dialog. Choosing not yet stores a timestamp that keeps the non-forced
 * prompt quiet for three days.
 */
package com.calretor.medical.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.bean.VersionInfo;
import com.calretor.medical.service.VersionService;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class UpdateChecker {
    private boolean forceUpdate = false; // 强制更新的标志
    private int currentVersionCode = 0; // 当前版本
    private static VersionInfo latestVersion; // 最新版本
    private String updateContent = ""; // 版本更新内容
    private String downloadUrl = ""; //下载Url
    private VersionService.DownloadBinder service;
    private Context context;
    private ProgressBar progressBar; // 升级进度条
    private TextView progressText; // 升级进度条百分比
    private Dialog loadingDialog;

    /**
     * A forced check also shows a loading dialog at once. The response handler dismisses it.
     */
    public UpdateChecker(boolean forceUpdate, Context context) {
        this.forceUpdate = forceUpdate;
        this.context = context;
        if (forceUpdate)
            this.loadingDialog = AppUtils.createLoadingDialog(context);
    }

    private void requestVersionInfo() {
        Long lsystemtime = AppUtils.getServerTimeMillis();
        Map<String, String> param = new HashMap<String, String>();
        SharedPreferences pref = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        int userid = pref.getInt("userid", 0);
        param.put("userid", userid + "");
        param.put("timestamp", lsystemtime + "");
        // The token is computed from the same user id and corrected timestamp that are sent with
        // it.
        param.put("token", TokenUtil.getToken(userid, lsystemtime));
        param.put("phonetype", "1");
        currentVersionCode = AppUtils.getVersionCode(context);
        param.put("versionnum", currentVersionCode + "");
        HttpClient.requestWithBaseUrl(context, "XMGetVersion.ashx", param, new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                try {
                    // The cast requires an Activity context. Any other context throws here, and
                    // the catch lets the handler continue.
                    AppUtils.dismissDialogIfAlive(loadingDialog, (Activity) context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // An empty error body makes this throw, so network failures end in the catch
                    // below.
                    JSONObject json = new JSONObject(result);
                    // A missing "code" counts as 1, which is success.
                    int ret = json.optInt("code", 1);
                    if (ret > 0) {
                        latestVersion = JSON.parseObject(json.optString("result"), VersionInfo.class);
                        if (latestVersion.getVersionNum() > currentVersionCode) { // 需要升级
                            String[] expressions = latestVersion.getExpression();
                            for (int i = 0; i < expressions.length; i++) {
                                // Builds numbered lines, e.g. "1.first\n2.second\n". The field is
                                // only ever appended to, so a second check on the same instance
                                // adds to the earlier text.
                                updateContent += (i + 1) + "." + expressions[i] + "\n";
                            }
                            downloadUrl = latestVersion.getDownUrl();
                            if (forceUpdate) {
                                createUpdateDialog().show();
                            } else {
                                Long ltimestamp_old = context.getSharedPreferences("shared_key_setting",
                                        Context.MODE_PRIVATE).getLong("shared_key_version_time", 0);
                                Long ltimestamp_now = System.currentTimeMillis();
                                // 259200000 ms is 72 hours. A non-forced check prompts only if at
                                // least three days have passed since "not yet" was last chosen;
                                // with no stored time the stamp is 0 and it always prompts.
                                if (ltimestamp_now - ltimestamp_old >= 259200000L) {
                                    createUpdateDialog().show();
                                }
                            }
                        } else {
                            // Only a forced check tells the user there is nothing new; an
                            // automatic check stays silent.
                            if (forceUpdate) {
                                ToastUtils.show("已经是最新版本了");
                            }
                        }
                    } else {
                        if (forceUpdate) {
                            ToastUtils.show("已经是最新版本了");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (forceUpdate) {
                        ToastUtils.show(R.string.str_network_error);
                    }
                }

            }
        });
    }

    /**
     * The progress dialog built by startDownload; progressListener relies on it having been set
     * there first.
     */
    AlertDialog dialog;

    // 显示带进度条的版本更新对话框
    public void startDownload() {
        LinearLayout progressLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.progress, null);

        progressBar = (ProgressBar) progressLayout.findViewById(R.id.progress);
        progressText = (TextView) progressLayout.findViewById(R.id.progress_text);
        dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(progressLayout)
                .setTitle(context.getResources().getString(R.string.updating))
                .setNegativeButton(context.getResources().getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancelling unbinds the service, so the "finish" branch later
                                // must not unbind it again.
                                context.unbindService(serviceConnection);
                            }
                        }).create();
        dialog.show();
        // 启动后台服务中的Service
        Intent intent = new Intent(context, VersionService.class);
        // Starting the service as well as binding to it keeps it running after this object
        // unbinds.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void checkUpdate() {
        requestVersionInfo();
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 当绑定服务成功后，获得了一个继承Binder的该Service内部类的实例
            UpdateChecker.this.service = (VersionService.DownloadBinder) service;
            // 设置该实例的进度监听接口
            UpdateChecker.this.service.setProgressListener(progressListener);
            // 执行下载的动作
            UpdateChecker.this.service.startUpdate(downloadUrl);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 进度条的监听接口，当下载进度改变时调用onProgress方法
     */
    public static interface ProgressListener {
        public void onProgress(Object progress);
    }

    private ProgressListener progressListener = new ProgressListener() {

        @Override
        public void onProgress(Object progress) {
            // "finish" ends the download. Any other value must be an Integer percentage, or the
            // cast below throws.
            if ("finish".equals(progress)) {
                // Unbinds only while the dialog is still showing, since the cancel button has
                // already unbound once it was closed.
                if (dialog.isShowing())
                    context.unbindService(serviceConnection);
                dialog.dismiss();
                return;
            }
            int p = (Integer) progress;
            // The percentage is sent to the Handler as the message's what value.
            progressHandler.sendEmptyMessage(p);
        }
    };

    // 消息处理
    @SuppressLint("HandlerLeak")
    // 显示下载进度
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressText.setText(context.getResources()
                    .getString(R.string.downloadversion) + msg.what + "%");
            progressBar.setProgress(msg.what);
        }
    };

    @SuppressLint("NewApi")
    public Dialog createUpdateDialog() {
        AlertDialog dialog = AppUtils.createAlertDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.version_title))
                .setMessage(updateContent)
                .setCancelable(false)
                .setPositiveButton(
                        context.getResources().getString(R.string.version_update),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload();
                                dialog.dismiss();
                            }
                        })

                .setNegativeButton(
                        context.getResources().getString(R.string.version_notyet),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Stores the time of refusal, which the three-day check in
                                // requestVersionInfo compares against.
                                context.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE).edit()
                                        .putLong("shared_key_version_time", System.currentTimeMillis()).commit();
                            }
                        }).create();
        return dialog;
    }

}
