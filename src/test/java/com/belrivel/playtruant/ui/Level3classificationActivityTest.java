/*
 * Robolectric tests of Level3classificationActivity, the chapter list reached from MainActivity,
 * run against the stub server's three courses. openCourse always goes through MainActivity so the
 * screen gets the extras a real tap sends, and storeChoice preloads the preferences that
 * ChooseActivity writes, which decide whether the choice prompt appears. Paging and refresh are
 * driven by synthetic touch drags on the PullToRefreshListView. The tests count shown dialogs to
 * tell whether a request was sent, and check row titles, item counts, toasts, started intents and
 * whether the screen finishes.
 */
package com.belrivel.playtruant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrivel.playtruant.ScreenTest;
import com.belrivel.playtruant.R;
import com.belrivel.playtruant.pullrefresh.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Level3classificationActivityTest extends ScreenTest {

    // positions in MainActivity's list of the stand-in's courses
    private static final int MATHS = 0;// lanmu 1, chapters by version and grade
    /**
     * At ten rows a page, 25 chapters give pages of 10, 10 and 5, which the paging test walks
     * through.
     */
    private static final int CHINESE = 1;// lanmu 2, 25 chapters: 3 pages
    private static final int ENGLISH = 2;// lanmu 2, no chapters

    private final Context context = RuntimeEnvironment.getApplication();

    // taps the course in the start screen's list and starts the screen it asks for
    private Level3classificationActivity openCourse(int position) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        ListView courses = main.findViewById(R.id.listview);
        // The three rows are the server's three courses; the next started intent carries the
        // tapped course's extras.
        until(() -> courses.getChildCount() == 3);
        courses.performItemClick(courses.getChildAt(position), position, position);
        return start(Level3classificationActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private void storeChoice(String banbenId, String gradeId) {
        // Writes the same keys that ChooseActivity's submit stores, with the course position as
        // the file suffix; commit writes at once, so the values are in place before the screen
        // reads them.
        context.getSharedPreferences("isShowDialogs" + MATHS, 0).edit().putString("courseid", "1").commit();
        context.getSharedPreferences("saveSelected", 0).edit()
                .putString("banbenId", banbenId).putString("gradeId", gradeId).commit();
    }

    private static PullToRefreshListView pullList(Activity activity) {
        return activity.findViewById(R.id.common_listview);
    }

    private static String firstRow(Activity activity) {
        ListView rows = pullList(activity).getRefreshableView();
        // An empty list reads as an empty title, so until can keep polling instead of failing on a
        // missing child.
        return rows.getChildCount() == 0 ? "" : ((TextView) rows.getChildAt(0)).getText().toString();
    }

    private static void awaitFirstRow(Activity activity, String title) throws Exception {
        until(() -> title.equals(firstRow(activity)));
    }

    private static void awaitRows(Activity activity, int count, int at, String title) throws Exception {
        ListView rows = pullList(activity).getRefreshableView();
        // getCount waits for every loaded item, not just the laid-out children; the item at
        // position at is a Map whose zhangjieTitle is checked.
        until(() -> rows.getCount() == count);
        assertEquals("第1课", firstRow(activity));
        assertEquals(title, ((Map<?, ?>) rows.getItemAtPosition(at)).get("zhangjieTitle"));
    }

    // a finger drag over the widget from y to y + dy, released slowly
    private static void drag(View view, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // The first 20-pixel move in the drag direction gets past the touch slop so that later
        // moves count as a drag; spreading the events over two seconds keeps the release slow, not
        // a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + Math.signum(dy) * 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // Idling afterwards runs whatever the release posted, such as the refresh or the next-page
        // load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dragUpAtEnd(PullToRefreshListView pullList) {
        ListView rows = pullList.getRefreshableView();
        // Selecting the last item scrolls the list to its end, from where an upward drag pulls up
        // for the next page.
        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pullList, 300, -250);
    }

    private static Dialog promptShown() {
        // The prompt is told apart from other dialogs by its rl_sure button; null means no prompt
        // is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.rl_sure) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up event are sent, as in a real key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void courseListsItsFirstPageOrSaysNoData() throws Exception {
        Level3classificationActivity chinese = openCourse(CHINESE);
        awaitFirstRow(chinese, "第1课");
        // The first page holds ten chapters, and the title comes from the courseTitle extra that
        // MainActivity sends.
        assertEquals(10, pullList(chinese).getRefreshableView().getAdapter().getCount());
        assertEquals("初中语文", ((TextView) chinese.findViewById(R.id.txt_title_name)).getText().toString());

        // English has no chapters, so opening it only shows the no-data toast.
        openCourse(ENGLISH);
        until(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pagingGoesForwardStopsAtTheLastPageAndRestartsAfterPullDown() throws Exception {
        Level3classificationActivity activity = openCourse(CHINESE);
        PullToRefreshListView pullList = pullList(activity);
        awaitFirstRow(activity, "第1课");

        dragUpAtEnd(pullList);
        awaitRows(activity, 20, 10, "第11课");// the next page is added below the first

        // scrolling to the end and stopping loads the next page
        ListView rows = pullList.getRefreshableView();
        rows.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike dragUpAtEnd, this drag starts at row 10 and has to scroll to the bottom itself;
        // page 3 then brings the total to 25.
        drag(pullList, 400, -380);
        awaitRows(activity, 25, 20, "第21课");

        // The dialogs shown so far are counted so the next step can show that no request went out.
        int requests = ShadowDialog.getShownDialogs().size();
        dragUpAtEnd(pullList);
        // With all 25 chapters loaded, another pull-up only shows the last-page toast.
        assertEquals("已加载至最后页！", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, ShadowDialog.getShownDialogs().size());// nothing sent

        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging down 300 pixels from the top refreshes the list, which drops pages 2 and 3 and
        // reloads page 1.
        drag(pullList, 100, 300);
        awaitRows(activity, 10, 9, "第10课");// page 1 alone again
        TextView updated = pullList.findViewById(R.id.pull_to_refresh_header_time);
        // The refresh must set the header's last-updated time in the form NN-NN NN:NN with
        // two-digit numbers.
        assertTrue(updated.getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // After the refresh, paging starts again from page 2, so the page counter was reset.
        dragUpAtEnd(pullList);
        awaitRows(activity, 20, 10, "第11课");
    }

    @Test
    public void pullDownRefreshesOnceUntilComplete() throws Exception {
        Level3classificationActivity activity = openCourse(CHINESE);
        PullToRefreshListView pullList = pullList(activity);
        awaitFirstRow(activity, "第1课");
        int requests = ShadowDialog.getShownDialogs().size();
        // Both gestures share one down time and the looper is not idled between them, so the
        // second pull arrives while the first refresh is still pending; exactly one more dialog
        // shows the second pull was ignored.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {// the second drag comes before the first answer
            pullList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            pullList.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 120, 0));
            pullList.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
            pullList.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        }
        assertEquals(requests + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutChoiceThePromptShowsAndBackShowsItAgain() throws Exception {
        Level3classificationActivity activity = openCourse(MATHS);
        // Maths with no stored choice still lists its chapters and also shows the choice prompt.
        awaitFirstRow(activity, "第一章 有理数");
        Dialog prompt = promptShown();
        // Confirming the prompt closes it and starts ChooseActivity for a result.
        prompt.findViewById(R.id.rl_sure).performClick();
        assertFalse(prompt.isShowing());
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseActivity.class.getName(), choose.getComponent().getClassName());

        // With no stored choice, neither the back key nor rl_back closes the screen; each shows
        // the prompt again.
        pressBack(activity);
        assertFalse(activity.isFinishing());
        promptShown().dismiss();
        activity.findViewById(R.id.rl_back).performClick();
        assertFalse(activity.isFinishing());
        assertNotNull(promptShown());

        // Once a choice is stored, rl_back closes the screen.
        storeChoice("1", "1");
        activity.findViewById(R.id.rl_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedChoiceFiltersTheChaptersAndANewChoiceIsFollowed() throws Exception {
        storeChoice("1", "1");
        Level3classificationActivity activity = openCourse(MATHS);
        awaitFirstRow(activity, "第一章 有理数");
        // Version 1 and grade 1 narrow maths to two chapters, and a stored choice keeps the prompt
        // from showing.
        assertEquals(2, pullList(activity).getRefreshableView().getAdapter().getCount());
        assertNull(promptShown());

        activity.findViewById(R.id.btn_choose).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChooseActivity choose = start(ChooseActivity.class, request);
        choose.findViewById(R.id.ll_my_02).performClick();
        GridView grid = choose.findViewById(R.id.gridview);
        until(() -> grid.getChildCount() == 2);
        ChooseActivityTest.tapCell(choose, 0);// 高一上
        ChooseActivityTest.pickFromDropDown(choose, R.id.ll_banben, 2, 1);// 北师大版
        choose.findViewById(R.id.btn_submit).performClick();

        // ChooseActivity's result is handed back by hand, after which the list reloads for the new
        // version and grade and has one chapter.
        shadowOf(activity).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        awaitFirstRow(activity, "第一章 二次函数");
        assertEquals(1, pullList(activity).getRefreshableView().getAdapter().getCount());
        // The back key now closes the screen, because a choice is stored.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooseButtonShowsForLanmuOneOnlyAndOpensChoose() throws Exception {
        // The choose button is hidden for Chinese, a lanmu 2 course, and shown for maths, the
        // lanmu 1 course.
        assertEquals(View.GONE, openCourse(CHINESE).findViewById(R.id.btn_choose).getVisibility());
        storeChoice("1", "1");
        Level3classificationActivity maths = openCourse(MATHS);
        View button = maths.findViewById(R.id.btn_choose);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(ChooseActivity.class.getName(),
                shadowOf(maths).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void rowOpensItsChapterWhichShowsTheTitleAndGoesBack() throws Exception {
        Level3classificationActivity activity = openCourse(CHINESE);
        awaitFirstRow(activity, "第1课");
        ListView rows = pullList(activity).getRefreshableView();
        // Tapping the third row starts the chapter screen with that chapter's zhangjieid from the
        // server data, 203.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("203", intent.getStringExtra("zhangjieid"));

        AnswerDetailActivity detail = start(AnswerDetailActivity.class, intent);
        // The chapter screen's title is the tapped row's title.
        assertEquals("第3课", ((TextView) detail.findViewById(R.id.txt_title_name)).getText().toString());
        detail.findViewById(R.id.rl_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
