/*
 * Runs the settings screen. On creation it shows the version, shows the account row only for
 * signed-in users, and totals the size of the app's file, cache, external cache and image
 * directories. Each row opens another screen or a page, or starts a flow. Clearing the cache asks
 * for confirmation, then storage permission, then deletes on a background thread and resets the
 * size label on the UI thread. Logging out clears the session, finishes the MainActivity instance
 * if there is one, and opens the login screen. onResume refreshes the phone-binding row from the
 * "Safe" preference each time the screen returns.
 */
package com.calretor.medical.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.application.MyApplication;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.FileUtils;
import com.calretor.medical.util.PermissionConstants;
import com.calretor.medical.util.PermissionHelper;
import com.calretor.medical.util.PermissionUtils;
import com.calretor.medical.util.UpdateChecker;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private LinearLayout accountLayout;
    private RelativeLayout aboutLayout, clearCacheLayout, updateLayout, adviceLayout, complaintLayout,
            userAgreementLayout, privacyLayout, passwordLayout, logoutLayout;
    private TextView versionText, cacheSizeText, safeStatusText;
    private ImageView safeIcon;

    /**
     * Created only after storage permission is granted, and dismissed on the UI thread once
     * deletion ends.
     */
    private Dialog progressDialog;

    private void findById() {
        toolbar_title.setText(R.string.setting);
        toolbar_iv_left.setVisibility(View.VISIBLE);

        accountLayout = (LinearLayout) findViewById(R.id.layout_account);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.layout_clear_cache);
        updateLayout = (RelativeLayout) findViewById(R.id.layout_update);
        aboutLayout = (RelativeLayout) findViewById(R.id.layout_about);
        userAgreementLayout = (RelativeLayout) findViewById(R.id.layout_user_agreement);
        privacyLayout = (RelativeLayout) findViewById(R.id.layout_privacy);
        passwordLayout = (RelativeLayout) findViewById(R.id.layout_password);
        logoutLayout = (RelativeLayout) findViewById(R.id.layout_logout);
        adviceLayout = (RelativeLayout) findViewById(R.id.layout_advice);
        complaintLayout = (RelativeLayout) findViewById(R.id.layout_complaint);
        versionText = (TextView) findViewById(R.id.tv_version);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        safeStatusText = (TextView) findViewById(R.id.tv_safe_status);
        safeIcon = findViewById(R.id.iv_safe_icon);

        // Shows the version name with a "V" prefix.
        versionText.setText("V" + AppUtils.getVersionName(mContext));

        // The account row is shown only for users that AppUtils.isSignedIn accepts.
        if (AppUtils.isSignedIn(mUserId)) {
            accountLayout.setVisibility(View.VISIBLE);
        } else {
            accountLayout.setVisibility(View.GONE);
        }
        // The cache size is computed once here, not in onResume, so it only changes after a clear
        // or a restart of this screen.
        calculateCacheSize();
    }

    /**
     * Adds up the sizes of the files, cache, external cache and image directories. For example, 2
     * MB + 1 MB + 0 + 3 MB is formatted by FileUtils.formatFileSize, while a total of 0 shows an
     * empty label.
     */
    private void calculateCacheSize() {
        long size = 0;
        File filesDir = mContext.getFilesDir();
        File cacheDir = mContext.getCacheDir();
        size += FileUtils.getDirSize(filesDir);
        size += FileUtils.getDirSize(cacheDir);

        // The external cache is counted only while external storage is mounted, matching
        // clearExternalCache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalCacheDir = mContext.getExternalCacheDir();
            size += FileUtils.getDirSize(externalCacheDir);
        }
        size += FileUtils.getDirSize(new File(ImageConfig.imageDir));
        if (size > 0) {
            String cacheSize = FileUtils.formatFileSize(size);
            cacheSizeText.setText(cacheSize);
        } else {
            cacheSizeText.setText("");
        }
    }

    /**
     * 显示清除缓存对话框
     */
    private void showClearCacheDialog() {
        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
        // Because the dialog is not cancelable, only the confirm or cancel button closes it.
        builder.setMessage(R.string.clear_cache_confirm)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // Deletion starts only after PermissionUtils reports the storage
                        // permissions granted. A denial goes to PermissionHelper.handleDenied with
                        // the never flag.
                        PermissionUtils.request(SettingActivity.this, PermissionConstants.storagePermissions, new PermissionUtils.PermissionCallback() {

                            @Override
                            public void onGranted(List<String> granted, boolean isAll) {
                                // The loading dialog is shown before the worker thread starts, so
                                // it covers the whole deletion.
                                progressDialog = AppUtils.createLoadingDialog(mContext);
                                // Deletion runs off the main thread. The view and dialog updates
                                // are posted back with runOnUiThread, because views may only be
                                // touched on the main thread.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        clearCacheDir(mContext);
                                        clearFilesDir(mContext);
                                        clearExternalCache(mContext);
                                        // The same four locations that calculateCacheSize sums are
                                        // deleted here.
                                        AppUtils.deleteRecursive(new File(ImageConfig.imageDir), mContext);
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                AppUtils.dismissDialog(progressDialog);
                                                ToastUtils.show("清除完成");
                                                // The label is cleared instead of recalculated, so
                                                // it shows empty rather than a formatted zero.
                                                cacheSizeText.setText("");
                                            }
                                        });
                                    }
                                }).start();
                            }

                            @Override
                            public void onDenied(List denied, boolean never) {
                                PermissionHelper.handleDenied(this, denied, never);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示退出登录对话框
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.logout_confirm)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The application-level logout runs first. MainActivity is then finished
                        // through its static instance, and only if one exists, so the login screen
                        // opens with neither screen behind it.
                        MyApplication.getInstance().logout();
                        if (MainActivity.getInstance() != null) {
                            MainActivity.getInstance().finish();
                        }
                        Intent intent = new Intent(mContext, LoginOrRegisterActivity.class);
                        startActivity(intent);
                        // Finishing this screen keeps Back from returning to settings after
                        // logout.
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Attaches every row listener; it needs findById to have bound the views first.
     */
    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Safe == 1 means no mobile is bound (onResume shows it as not bound). That case goes to
                // RegisterActivity with type 2 to bind one; otherwise its password reset (type 1) opens
                // with request code 111.
                if (mPreferences_userinfo.getInt("Safe", 0) == 1) {
                    Intent intent = new Intent(mContext, RegisterActivity.class);
                    intent.putExtra("Intent_registerType", 2);
                    startActivity(intent);
                } else {
                    // Only this branch uses startActivityForResult.
                    Intent intent = new Intent(mContext, RegisterActivity.class).putExtra("Intent_registerType", 1);
                    startActivityForResult(intent, 111);
                }
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        adviceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AdviceActivity.class);
                startActivity(intent);
            }
        });
        complaintLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AdviceActivity.class);
                // Complaints reuse AdviceActivity with Intent_type 3, while the advice row sends
                // no type extra.
                intent.putExtra("Intent_type", 3);
                startActivity(intent);
            }
        });
        updateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new UpdateChecker(true, mContext).checkUpdate();
            }
        });
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The about, user agreement and privacy rows each open a fixed page in
                // WebViewActivity through the Intent_url extra.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("Intent_url", "http://about-site.example/about.html");
                startActivity(intent);
            }
        });
        userAgreementLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("Intent_url", "http://rules-site.example/rule_yh.html");
                startActivity(intent);
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("Intent_url", "http://rules-site.example/rule_ys.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Deletes the external cache directory only while external storage is mounted, mirroring the
     * size check.
     */
    public void clearExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            AppUtils.deleteRecursive(context.getExternalCacheDir(), mContext);
    }

    /**
     * Recursively deletes the app's internal files directory with AppUtils.deleteRecursive.
     */
    public void clearFilesDir(Context context) {
        AppUtils.deleteRecursive(context.getFilesDir(), mContext);
    }

    /**
     * Recursively deletes the app's internal cache directory.
     */
    public void clearCacheDir(Context context) {
        AppUtils.deleteRecursive(context.getCacheDir(), mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Views must be bound before listeners are attached, so findById runs first.
        findById();
        onClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPreferences_userinfo.getInt("Safe", 0) == 1) {
            safeStatusText.setText(R.string.not_bind);
            safeIcon.setVisibility(View.VISIBLE);
        } else {
            safeStatusText.setText(R.string.already_bind_mobile);
            safeIcon.setVisibility(View.GONE);
        }
    }
}
