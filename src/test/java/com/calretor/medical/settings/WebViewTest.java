/*
 * Drives WebViewActivity by calling its WebView's chrome and view clients directly through
 * Robolectric's ShadowWebView. open launches the activity with an "Intent_url" extra and stores
 * the activity, its WebView and the shadow in fields that every test then uses, so each test calls
 * open first. The tests cover the title and back navigation, JavaScript dialogs, which pages get
 * the "/ddtdyy/" marker in the user agent, and the album and camera paths of the file chooser.
 * chooseFile passes a list's add method as the ValueCallback, so answers collect in order.
 */
package com.calretor.medical.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.activity.AlbumImageGridActivity;
import com.calretor.medical.activity.WebViewActivity;
import com.calretor.medical.application.ImageConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewTest extends SettingsTestCase {

    /**
     * This and the next two fields are set only by open and stay null before it runs.
     */
    private WebViewActivity web;
    private WebView view;
    private ShadowWebView page;

    private void open(String url) {
        web = launch(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("Intent_url", url));
        view = web.findViewById(R.id.webview_ww_clome);
        page = shadowOf(view);
    }

    @Test
    public void aPageOpensWithItsTitleAndBackWalksItsHistoryThenCloses() {
        open("about-site.example/about.html");
        assertEquals("http://about-site.example/about.html", page.getLastLoadedUrl());
        // The chrome client is called just as the WebView would call it on receiving a title.
        page.getWebChromeClient().onReceivedTitle(view, "关于我们");
        assertEquals("关于我们", text(web, R.id.toolbar_title));

        TextView back = web.findViewById(R.id.toolbar_tv_left);
        assertEquals(web.getString(R.string.webview_back), back.getText().toString());
        // Close stays hidden until the page-finished call below, made with two history entries.
        assertEquals(View.GONE, web.findViewById(R.id.top_tv_close).getVisibility());
        page.pushEntryToHistory("http://about-site.example/about.html");
        page.pushEntryToHistory("https://about-site.example/team.html");
        // With two entries in history, finishing the second page makes the close control visible.
        page.getWebViewClient().onPageFinished(view, "https://about-site.example/team.html");
        assertEquals(View.VISIBLE, web.findViewById(R.id.top_tv_close).getVisibility());
        // The first back calls goBack once and the activity stays open; the second back finishes
        // it.
        back.performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        back.performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void thePagesAlertConfirmAndPromptAreDialogs() {
        open("http://about-site.example/form.html");
        WebChromeClient chrome = page.getWebChromeClient();
        // Each JsResult gets a no-op listener, and only its recorded state is checked.
        chrome.onJsAlert(view, "", "已保存", new JsResult(r -> { }));
        confirm("已保存");
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(view, "", "提交吗？", confirm);
        // The neutral button of the confirm dialog cancels the result.
        answer("提交吗？", DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shadowOf(confirm).wasCancelled());
        JsPromptResult prompt = new JsPromptResult(r -> { });
        chrome.onJsPrompt(view, "", "称呼", "小明", prompt);
        // The prompt's default value fills the EditText, which is found in the dialog's view tree.
        EditText name = find(dialog("称呼").getWindow().getDecorView(), EditText.class);
        assertEquals("小明", name.getText().toString());
        name.setText("小红");
        // Confirming the prompt, found by its message, returns the edited text.
        confirm("称呼");
        assertEquals("小红", prompt.getStringResult());
        // a touch outside the prompt answers it as cancelled
        JsPromptResult left = new JsPromptResult(r -> { });
        chrome.onJsPrompt(view, "", "年龄", "", left);
        dialog("年龄").onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        // Idling the main looper runs the work queued by the outside touch before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(left).wasCancelled());
    }

    @Test
    public void theUserAndItsWebTokenGoOnlyToTheOpenedHostOverHttps() {
        open("https://about-site.example/me.html");
        WebSettings settings = view.getSettings();
        WebViewClient client = page.getWebViewClient();
        // Opened over https, the page gets the marker in the user agent.
        assertTrue(settings.getUserAgentString().contains("/ddtdyy/"));
        // a link to another site, or to plain http, is loaded without them
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other-site.example/"));
        assertEquals("https://other-site.example/", page.getLastLoadedUrl());
        assertFalse(settings.getUserAgentString().contains("/ddtdyy/"));
        // Plain http on the same host returns false, so the WebView loads it, still without the
        // marker.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://about-site.example/news.html"));
        assertFalse(settings.getUserAgentString().contains("/ddtdyy/"));
        // Going back to the https host that was opened brings the marker back.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://about-site.example/me.html"));
        assertTrue(settings.getUserAgentString().contains("/ddtdyy/"));
        // and so is another site that back returns to
        page.pushEntryToHistory("https://other-site.example/");
        page.pushEntryToHistory("https://about-site.example/me.html");
        // The left toolbar button goes back from the last entry to the other-site one.
        web.findViewById(R.id.toolbar_tv_left).performClick();
        assertFalse(settings.getUserAgentString().contains("/ddtdyy/"));
    }

    @Test
    public void aFileInputGetsThePickedPictureOrAnEmptyAnswer() {
        open("http://about-site.example/upload.html");
        List<Uri[]> answers = new ArrayList<>();
        // The album row asks for storage first; the picker starts only after the grant.
        chooseFile(R.id.item_popupwindows_photo, answers);
        answerPermissions(web, true);
        ShadowActivity.IntentForResult album = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(AlbumImageGridActivity.class.getName(), album.intent.getComponent().getClassName());
        // The album is started with request code 101; the camera below uses 102.
        assertEquals(101, album.requestCode);
        // The album returns a path string, and the answer is that path as a file Uri.
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("Intent_images", "/pics/a.jpg"));
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/pics/a.jpg"))}, answers.get(0));

        // refusing the camera, or backing out of it, answers empty, and the input works again
        chooseFile(R.id.item_popupwindows_camera, answers);
        // Refusing the permission records null as answer 1.
        answerPermissions(web, false);
        chooseFile(R.id.item_popupwindows_camera, answers);
        answerPermissions(web, true);
        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(102, camera.requestCode);
        // Backing out of the camera records null as answer 2.
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        chooseFile(R.id.item_popupwindows_camera, answers);
        // The camera was granted earlier, so this tap starts it with no new prompt. RESULT_OK with
        // no data still answers with the fixed file.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNull(answers.get(1));
        assertNull(answers.get(2));
        // The expected path joins imageDir and the file name with no separator added.
        assertEquals(Uri.fromFile(new File(ImageConfig.imageDir + "webpic.jpg")), answers.get(3)[0]);
    }

    /** The page's file input is tapped and the user picks a row of the sheet. */
    private void chooseFile(int row, List<Uri[]> answers) {
        // answers::add is the ValueCallback, so every answer, null included, is appended in order.
        // The chooser params are passed as null.
        page.getWebChromeClient().onShowFileChooser(view, answers::add, null);
        // The chosen row is in the latest popup window the app showed.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }
}
