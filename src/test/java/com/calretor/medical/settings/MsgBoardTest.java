/*
 * Exercises MsgBoardActivity's list against the message store of the test server: paging by
 * dragging up, reloading by pulling down, posting through the toolbar dialog and deleting by long
 * press. The rows helper reads items straight from the MsgBoardAdapter wrapped inside the list's
 * HeaderViewListAdapter, so counts cover messages only. Gestures come from drag, which sends one
 * down event, ten evenly spaced moves and one up to the view. Tests edit server.store.messages
 * between pulls to steer what the next first page returns.
 */
package com.calretor.medical.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.activity.MsgBoardActivity;
import com.calretor.medical.bean.MsgBoardInfo;
import com.calretor.medical.adapter.MsgBoardAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MsgBoardTest extends SettingsTestCase {

    @Test
    public void theBoardLoadsPageByPageAndHandsTheCountBack() {
        signIn("13800000011");
        MsgBoardActivity board = launch(MsgBoardActivity.class);
        ListView list = board.findViewById(R.id.listView);
        // The first page brings 10 rows. List position 0 is taken by a header, so child 1 is the
        // first message.
        waitUntil(() -> rows(list).size() == 10);
        assertEquals("能不能加一个用药提醒？", ((TextView) list.getChildAt(1).findViewById(R.id.content_tv)).getText().toString());
        // The result intent already holds 12 with only 10 rows loaded, so the count handed back is
        // the total, not the loaded rows.
        assertEquals(12, shadowOf(board).getResultIntent().getIntExtra("Intent_msgcount", 0));

        // Dragging the finger from y 400 up to 0 scrolls toward the end of the list. The second
        // page adds the 2 remaining rows, 12 in all.
        drag(list, 400, 0);
        waitUntil(() -> rows(list).size() == 12);
        assertEquals("第一次用，很好", rows(list).get(11).getContent());

        // the page after the last fails: the rows stay, loading more stops
        drag(list, 400, 0);
        waitUntil(() -> "没有更多留言了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(list).size());
        // One more drag after the failed page must not load again: after settling 300 ms, only the
        // single toast of the whole test has been shown.
        drag(list, 400, 0);
        settle(300);
        assertEquals(1, ShadowToast.shownToastCount());

        // pulling down loads the first page again; a failed first page empties the list
        server.store.messages.subList(1, 12).clear();
        pullDown(list);
        waitUntil(() -> rows(list).size() == 1);
        // An empty store makes the first page fail, which empties the list and shows the
        // empty-board toast.
        server.store.messages.clear();
        pullDown(list);
        waitUntil(() -> rows(list).isEmpty());
        assertEquals("还没有留言", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyGoesToTheTopAndOnlyStaffMayDelete() {
        signIn("13800000012");
        MsgBoardActivity board = launch(MsgBoardActivity.class);
        ListView list = board.findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() == 10);
        board.findViewById(R.id.toolbar_iv_right).performClick();
        settle(100);
        // The write dialog is the latest dialog shown; its EditText is found by walking the
        // window's view tree with find.
        AlertDialog write = (AlertDialog) ShadowDialog.getLatestDialog();
        find(write.getWindow().getDecorView(), EditText.class).setText("请加上体重曲线");
        write.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(list).size() == 11);
        // The new reply sits at index 0, ahead of the ten rows already loaded.
        assertEquals("请加上体重曲线", rows(list).get(0).getContent());

        // Position 1 is the first message, here the new reply. For an ordinary user no delete
        // dialog appears.
        longPress(list, 1);
        assertNull(dialog(board.getString(R.string.msgboard_delete)));

        // A second sign-in with the staff number and a fresh board give long press the delete
        // dialog.
        signIn("13900000000");
        MsgBoardActivity staff = launch(MsgBoardActivity.class);
        ListView staffList = staff.findViewById(R.id.listView);
        waitUntil(() -> rows(staffList).size() == 10);
        longPress(staffList, 1);
        confirm(staff.getString(R.string.msgboard_delete));
        waitUntil(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        // The reply at row 0 is deleted, so the former first message is back on top.
        assertEquals("能不能加一个用药提醒？", rows(staffList).get(0).getContent());
    }

    @SuppressWarnings("unchecked")
    private static List<MsgBoardInfo> rows(ListView list) {
        // Unwrapping the header adapter leaves only the message items, so indexes here are one
        // less than list positions.
        return ((MsgBoardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems();
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, with the position also as the id, so no touch
        // timing is needed.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    /** The finger drags the list down until its top shows, then pulls on. */
    private static void pullDown(ListView list) {
        // Each drag moves the finger down 600 pixels, scrolling back toward the top. The loop
        // stops once position 0 is the first visible one.
        while (list.getFirstVisiblePosition() > 0) {
            drag(list, 0, 600);
        }
        // One more drag, made while already at the top, is the pull that reloads.
        drag(list, 0, 600);
    }

    /** A finger moved over the list from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        // All events share one down time, so they form a single gesture. Event times step 10 ms
        // apart, and the up comes at 120 ms.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i lies i tenths of the way: from 400 to 0 the moves fall at 360, 320 and so on,
            // down to 0.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
