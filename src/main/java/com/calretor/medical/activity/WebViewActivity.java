/*
 * Displays the web page given in the Intent_url extra in a WebView and connects it to native
 * screens. If the URL lacks a scheme, http is added. Its host becomes the only host whose https
 * pages receive the user id and a hashed web token appended to the user agent, and setUserAgent
 * recomputes this on each followed link and each back step. Page alerts, confirms and prompts
 * appear as native dialogs. File inputs open a bottom sheet whose album or camera choice comes
 * back through onActivityResult to the stored file callback, and the back key walks the page
 * history before closing.
 */
package com.calretor.medical.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.FileUtils;
import com.calretor.medical.util.HashUtil;
import com.calretor.medical.util.PermissionConstants;
import com.calretor.medical.util.PermissionHelper;
import com.calretor.medical.util.PermissionUtils;
import com.calretor.medical.view.dialog.BottomSheetDialog;

import java.io.File;
import java.util.List;

/**
 * 网页
 */
@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewActivity extends BaseActivity {
    private int mPersonId = 0;
    protected WebView mWebView;
    /**
     * Current page address: set from the intent in findById and replaced by each followed link in
     * shouldOverrideUrlLoading.
     */
    private String mUrl;
    /**
     * Host of the first URL, fixed for the life of the activity; only https pages on this host get
     * the extended user agent.
     */
    private String mHost;
    /**
     * The WebView's default user agent, captured in setWebSetting. setUserAgent always starts from
     * this string, so the suffix is never added twice.
     */
    private String mUserAgent;

    private ProgressBar progressbar;
    private TextView top_tv_close;
    private TextView tv_webview_tip;

    private View.OnClickListener mWebViewItemsOnClick;
    private View.OnClickListener mAlbumItemsOnClick;

    /**
     * Bottom sheet offering album or camera; a new one is created for each file request.
     */
    private BottomSheetDialog mAlbumWindow;

    /**
     * Answer channel for a file input on the older openFileChooser path; null when no request is
     * pending.
     */
    private ValueCallback<Uri> mUploadFile;
    // for 5.0+
    private ValueCallback<Uri[]> mUploadFileForAndroid5;
    /**
     * Decides which of the two callbacks the album handler and onActivityResult answer; set by
     * whichever chooser entry ran last.
     */
    private boolean mIsAndroid5;

    /**
     * Prefix of the string that getWebToken hashes.
     */
    private static String WEB_KEY = "YOUR_WEB_KEY";
    /**
     * Name of the file the camera writes into ImageConfig.imageDir, which request 102 reads back.
     */
    private static String LOCALIMGFILENAME = "webpic.jpg";

    private void findById() {
        this.mUrl = getIntent().getStringExtra("Intent_url");
        this.mPersonId = getIntent().getIntExtra("Intent_personid", 0);
        if (this.mUrl == null) {
            this.mUrl = "";
        }
        String tmpUrl = this.mUrl.toLowerCase();
        if ((!tmpUrl.startsWith("http://")) && (!tmpUrl.startsWith("https://")) && (!tmpUrl.startsWith("ftp://"))) {
            this.mUrl = ("http://" + this.mUrl);
        }
        this.mHost = Uri.parse(this.mUrl).getHost();

        mWebView = (WebView) findViewById(R.id.webview_ww_clome);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        tv_webview_tip = (TextView) findViewById(R.id.tv_webview_tip);

        toolbar_tv_left.setText(R.string.webview_back);
        toolbar_tv_left.setVisibility(View.VISIBLE);
        toolbar_iv_right.setImageResource(R.drawable.selector_white_bg);
        top_tv_close = (TextView) findViewById(R.id.top_tv_close);
    }

    private String getWebToken(int userId, String... values) {
        // Appends WEB_KEY, then the user id only when it is positive, then each extra value in
        // order, and hashes the whole with HashUtil.hash. For example, user 42 with no values
        // hashes WEB_KEY followed by 42, while user 0 hashes WEB_KEY alone.
        StringBuffer buffer = new StringBuffer();
        if (userId > 0) {
            buffer.append(WEB_KEY + userId);
        } else {
            buffer.append(WEB_KEY);
        }
        for (String value : values) {
            buffer.append(value);
        }
        return HashUtil.hash(buffer.toString());
    }

    private void onClickListener() {
        toolbar_tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same synthetic back press as the hardware key, so this label steps
                // back through page history before closing.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        top_tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen at once, skipping any page history.
                finish();
            }
        });
        this.mAlbumItemsOnClick = new View.OnClickListener() {
            public void onClick(View view) {
                // The sheet is dismissed first for every choice, including the ones that only
                // cancel.
                if (mAlbumWindow != null) {
                    mAlbumWindow.dismiss();
                }
                switch (view.getId()) {
                    case R.id.item_popupwindows_photo:
                        // Album: after storage permission is granted, the image grid opens in
                        // picking mode, and its answer comes back as request 101.
                        PermissionUtils.request(WebViewActivity.this, PermissionConstants.storagePermissions, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted(List<String> granted, boolean all) {
                                Intent intent = new Intent(mContext, AlbumImageGridActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("Intent_isSelectPic", true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 101);
                            }

                            @Override
                            public void onDenied(List<String> denied, boolean never) {
                                // A refused permission still sends the page an empty answer, so
                                // its file input is not left waiting.
                                PermissionHelper.showDeniedTip(this, denied, never);
                                answerEmpty();
                            }
                        });
                        break;
                    case R.id.item_popupwindows_camera:
                        PermissionUtils.request(WebViewActivity.this, PermissionConstants.cameraPermissions, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted(List<String> granted, boolean all) {
                                // Camera: the picture goes to a fixed file in
                                // ImageConfig.imageDir, whose folder is created if missing, and is
                                // read back under request 102; each capture overwrites the
                                // previous one.
                                File dir = new File(ImageConfig.imageDir);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                File file = new File(dir, LOCALIMGFILENAME);
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(mContext, file));
                                startActivityForResult(intent, 102);
                            }

                            @Override
                            public void onDenied(List<String> denied, boolean never) {
                                PermissionHelper.showDeniedTip(this, denied, never);
                                answerEmpty();
                            }
                        });

                        break;
                    default:
                        // Any other item answers the pending callback of the current path with
                        // null, which ends the page's request without a file.
                        if (mIsAndroid5) {
                            mUploadFileForAndroid5.onReceiveValue(null);
                            mUploadFileForAndroid5 = null;
                        } else {
                            mUploadFile.onReceiveValue(null);
                            mUploadFile = null;
                        }
                        break;
                }
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSetting() {
        WebSettings webSettings = this.mWebView.getSettings();

        // 使能Javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Together with the wide viewport and overview mode, this first shows the page zoomed out
        // to fit the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 表单自动保存
        webSettings.setSaveFormData(true);

        // 开启选择位置
        webSettings.setGeolocationEnabled(true);
        // 开启DOM storage
        webSettings.setDomStorageEnabled(true);

        // Every load goes to the network and never to the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // This must be read before setUserAgent runs, because setUserAgent builds on the default
        // string.
        mUserAgent = webSettings.getUserAgentString();
        setUserAgent(this.mUrl);
        this.mWebView.requestFocus();
        this.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * The user's id and web token go in the user agent only to the opened page's host, over https.
     *
     * @return whether the user agent changed
     */
    private boolean setUserAgent(String url) {
        Uri uri = Uri.parse(url);
        String agent = mUserAgent;
        if ("https".equalsIgnoreCase(uri.getScheme()) && mHost != null && mHost.equalsIgnoreCase(uri.getHost())) {
            agent += "/ddtdyy/" + mUserId + "/" + getWebToken(mUserId);
        }
        WebSettings webSettings = this.mWebView.getSettings();
        // Compares the result with the agent in force, so the caller learns whether a reload is
        // needed to send the new agent.
        if (agent.equals(webSettings.getUserAgentString())) {
            return false;
        }
        webSettings.setUserAgentString(agent);
        return true;
    }

    private void showWebView() {
        this.mWebView.loadUrl(this.mUrl);
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with any other scheme, such as tel: or mailto:, are stopped: returning
                // true keeps the WebView from loading them, and nothing else handles them here.
                String lowerUrl = url.toLowerCase();
                if ((!lowerUrl.startsWith("http://")) && (!lowerUrl.startsWith("https://")) && (!lowerUrl.startsWith("ftp://"))) {
                    return true;
                }
                // Stores the link as the current page address.
                mUrl = url;
                if (setUserAgent(url)) {
                    // loaded anew, so that the page's own request already goes with the new user agent
                    view.loadUrl(url);
                    return true;
                }
                // The agent is unchanged, so the WebView loads the link itself.
                return false;
            }
        });

        this.mWebView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                // Shown as a native dialog, but confirm below releases the script at once without
                // waiting for OK.
                AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
                builder.setTitle(R.string.webview_tip).setMessage(message).setPositiveButton(
                        R.string.ok, null);
                // Consumes every key, so the back key cannot close the dialog; only its button
                // can.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return true;
                    }
                });
                builder.create().show();

                result.confirm();
                return true;
            }

            // Each way out answers the result once: OK confirms, while Cancel or a dialog cancel
            // cancels. Keys are consumed, so back does not cancel it.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
                builder.setTitle(R.string.webview_tip).setMessage(message).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        result.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return true;
                    }
                });
                builder.create().show();
                return true;
            }

            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue,
                                      final JsPromptResult result) {
                AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
                builder.setTitle(R.string.webview_tip).setMessage(message);
                // Single-line field filled with the page's default value; OK returns its text to
                // the script.
                final EditText editText = new EditText(view.getContext());
                editText.setSingleLine();
                editText.setText(defaultValue);
                builder.setView(editText).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm(editText.getText().toString());
                            }
                        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        result.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return true;
                    }
                });
                builder.create().show();

                return true;
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 percent. Any lower value shows it again and sets its
                // progress, so a new load brings it back.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    if (progressbar.getVisibility() == View.GONE) {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the toolbar title.
                toolbar_title.setText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Android 5+ entry: keeps the array callback and flags this path for the album
                // handler and onActivityResult. Returning true tells the WebView that the request
                // is taken.
                mIsAndroid5 = true;
                mUploadFileForAndroid5 = filePathCallback;
                mAlbumWindow = new BottomSheetDialog(WebViewActivity.this, mAlbumItemsOnClick);
                mAlbumWindow.showAtLocation(findViewById(R.id.webview_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return true;
            }

            // Entry for older WebViews. The two- and three-argument forms below ignore their
            // accept type and capture hints and end here.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadFile = valueCallback;
                mIsAndroid5 = false;
                mAlbumWindow = new BottomSheetDialog(WebViewActivity.this, mAlbumItemsOnClick);
                mAlbumWindow.showAtLocation(findViewById(R.id.webview_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooser(valueCallback);
            }
        });

        this.mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are not fetched here; the link goes to whatever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, for either request code, sends the page an empty answer.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Album pick: the chosen path arrives in the Intent_images extra; without extras
                // the page gets null.
                case 101:
                    if (mIsAndroid5) {
                        if (mUploadFileForAndroid5 == null) {
                            // No pending callback means the request was already answered, so there
                            // is nothing to do.
                            return;
                        }
                        if (data != null && data.getExtras() != null) {
                            String path = data.getExtras().getString("Intent_images");
                            mUploadFileForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(new File(path))});
                        } else {
                            mUploadFileForAndroid5.onReceiveValue(null);
                        }
                        // Cleared after answering, so a later result cannot answer the same
                        // request twice.
                        mUploadFileForAndroid5 = null;
                    } else {
                        if (mUploadFile == null) {
                            return;
                        }
                        if (data != null && data.getExtras() != null) {
                            String path = data.getExtras().getString("Intent_images");
                            mUploadFile.onReceiveValue(Uri.fromFile(new File(path)));
                        } else {
                            mUploadFile.onReceiveValue(null);
                        }
                        mUploadFile = null;
                    }
                    break;
                // Camera: the photo is read from the fixed file the capture intent was told to
                // write.
                case 102:
                    if (mIsAndroid5) {
                        if (mUploadFileForAndroid5 == null) {
                            return;
                        }
                        String path = ImageConfig.imageDir + LOCALIMGFILENAME;
                        mUploadFileForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(new File(path))});
                        mUploadFileForAndroid5 = null;
                    } else {
                        if (mUploadFile == null) {
                            return;
                        }
                        String path = ImageConfig.imageDir + LOCALIMGFILENAME;
                        mUploadFile.onReceiveValue(Uri.fromFile(new File(path)));
                        mUploadFile = null;
                    }
                    break;
            }
        } else {
            answerEmpty();
        }
    }

    /**
     * Hands the page's file input an empty answer (picking cancelled or refused), so that it works again.
     */
    private void answerEmpty() {
        // Both channels are checked regardless of mIsAndroid5, so whichever one is pending gets
        // the empty answer.
        if (mUploadFileForAndroid5 != null) {
            mUploadFileForAndroid5.onReceiveValue(null);
            mUploadFileForAndroid5 = null;
        }
        if (mUploadFile != null) {
            mUploadFile.onReceiveValue(null);
            mUploadFile = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: findById sets mUrl, mHost and the views; onClickListener builds the album
        // handler the choosers use; setWebSetting captures the default agent before setUserAgent
        // runs; only then is the page loaded.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);

        findById();
        onClickListener();
        setWebSetting();
        this.mWebView.setVisibility(View.VISIBLE);
        showWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (this.mWebView.canGoBack()) {
                // canGoBack guarantees an entry before the current one. Its URL sets the agent
                // before goBack loads it, so the returning page gets the matching agent.
                WebBackForwardList history = this.mWebView.copyBackForwardList();
                setUserAgent(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                this.mWebView.goBack();
            } else {
                finish();
            }
            // Back presses are always consumed here and end either in a history step or in finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void pageFinished(WebView view, String url) {
        // The close label appears once there is history to skip; it is not hidden again here.
        if (this.mWebView.canGoBack()) {
            top_tv_close.setVisibility(View.VISIBLE);
        }
    }

    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }
    }
}
