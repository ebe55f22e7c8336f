/*
 * Robolectric tests of ChooseActivity, where a grade, version, school, course and city are picked,
 * checked against the stub server's answers. Most tests open the screen through open with the
 * extras its caller sends, wait with until for the grid or drop-down rows the server fills, and
 * drive it by clicks. They then check the shown text, cell colours, toasts, and the
 * SharedPreferences files saveSelected and isShowDialogs0. tapCell and pickFromDropDown are
 * package-visible so Level3classificationActivityTest can drive this screen the same way.
 */
package com.belrivel.playtruant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrivel.playtruant.ScreenTest;
import com.belrivel.playtruant.R;
import com.belrivel.playtruant.entity.City;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest extends ScreenTest {

    /**
     * ARGB text colours of a selected and an unselected grade cell, compared with
     * getCurrentTextColor.
     */
    private static final int BLOND = 0xFFE0B729;
    private static final int WHITE = 0xFFFFFFFF;

    private final Context context = RuntimeEnvironment.getApplication();

    // as Level3classificationActivity opens it for the course of position 0
    private ChooseActivity open(Intent intent) throws Exception {
        // courseid, position and lanmuid are added after any extras the caller already put, such
        // as lanmu in lanmuWithoutCoursesSaysNoData.
        return start(ChooseActivity.class,
                intent.putExtra("courseid", "1").putExtra("position", 0).putExtra("lanmuid", "1"));
    }

    private ChooseActivity openWithGrades() throws Exception {
        ChooseActivity activity = open(new Intent());
        GridView grid = activity.findViewById(R.id.gridview);
        // The first tab gets three grades from the server, so waiting for three cells ensures the
        // adapter is filled before any cell is read or tapped.
        until(() -> grid.getChildCount() == 3);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TextView cell(Activity activity, int position) {
        return (TextView) ((GridView) activity.findViewById(R.id.gridview)).getChildAt(position);
    }

    static void tapCell(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        // Passing the child view, its position and an id equal to the position imitates a tap, so
        // the grid's item click listener runs.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    // opens a drop-down, waits for its rows and taps the one at position
    static void pickFromDropDown(Activity activity, int dropDown, int rows, int position) throws Exception {
        activity.findViewById(dropDown).performClick();
        // getLatestPopupWindow returns the most recently shown popup, so the click must have
        // opened the drop-down at once.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView listView = (ListView) popup.getContentView();
        // The rows arrive from the server later, so the list is waited on; tapping a row must also
        // dismiss the popup, which the assert below checks.
        until(() -> listView.getChildCount() == rows);
        listView.getChildAt(position).performClick();
        assertFalse(popup.isShowing());
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void gradeTabsLoadTheirGradesAndTheLastTabIsRemembered() throws Exception {
        ChooseActivity activity = openWithGrades();
        assertEquals("初一上", cell(activity, 0).getText().toString());

        // ll_my_02 is the second grade tab; switching to it reloads the grid with two cells and
        // sets the tab's background to the solid drawable.
        activity.findViewById(R.id.ll_my_02).performClick();
        GridView grid = activity.findViewById(R.id.gridview);
        until(() -> grid.getChildCount() == 2);
        assertEquals("高一上", cell(activity, 0).getText().toString());
        assertEquals(R.drawable.tab_left_bg_solid,
                shadowOf(activity.findViewById(R.id.ll_my_02).getBackground()).getCreatedFromResId());

        // A new screen opening straight on the second tab's grades shows that the last tab is kept
        // across screen instances.
        ChooseActivity again = open(new Intent());
        GridView grid2 = again.findViewById(R.id.gridview);
        until(() -> grid2.getChildCount() == 2);
        assertEquals("高一上", cell(again, 0).getText().toString());
    }

    @Test
    public void pickedGradeTurnsBlondTheOldOneWhiteAndItsIdIsSaved() throws Exception {
        ChooseActivity activity = openWithGrades();
        tapCell(activity, 0);
        assertEquals(BLOND, cell(activity, 0).getCurrentTextColor());
        // Tapping cell 2 must colour it and also reset cell 0, so only one grade is highlighted,
        // and the tap alone writes the grade id "3" to saveSelected without any submit.
        tapCell(activity, 2);
        assertEquals(WHITE, cell(activity, 0).getCurrentTextColor());
        assertEquals(BLOND, cell(activity, 2).getCurrentTextColor());
        assertEquals("3", prefs("saveSelected").getString("gradeId", ""));
    }

    @Test
    public void cityPickedOnTheCityScreenIsShown() throws Exception {
        ChooseActivity activity = open(new Intent());
        activity.findViewById(R.id.city_select).performClick();
        // The city button starts CitySelect1Activity, and its intent is replayed here so the city
        // screen runs in the same test.
        Intent request = shadowOf(activity).getNextStartedActivity();
        CitySelect1Activity cityScreen = start(CitySelect1Activity.class, request);
        ListView places = cityScreen.findViewById(R.id.lv_city);
        // Each tap goes one level down, from province to city to district; populateItems is called
        // before every tap because the list is refilled for each level.
        for (int position : new int[] {1, 0, 0}) {// 广东省 广州市 天河区
            shadowOf(places).populateItems();
            places.performItemClick(places.getChildAt(position), position, position);
        }
        assertTrue(cityScreen.isFinishing());
        // The city screen finishes with result code 8, and that code with its result intent is
        // then handed back to ChooseActivity by hand.
        assertEquals(8, shadowOf(cityScreen).getResultCode());

        shadowOf(activity).receiveResult(request, 8, shadowOf(cityScreen).getResultIntent());
        assertEquals("广东省广州市天河区", text(activity, R.id.city_select_txt));
    }

    @Test
    public void cityKeepsItsFieldsThroughAParceledIntent() {
        City city = new City();
        city.setProvince("北京市");
        city.setCity("北京市");
        city.setDistrict("海淀区");
        // Writing the intent to a Parcel and reading it back, with City's class loader set for the
        // extras, shows that City writes and reads its three fields in matching order.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("city", city).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        back.setExtrasClassLoader(City.class.getClassLoader());
        City read = back.getParcelableExtra("city");
        assertEquals("北京市北京市海淀区", read.getProvince() + read.getCity() + read.getDistrict());
    }

    @Test
    public void schoolsAtTheCityDropDownAndTheTappedOneIsShown() throws Exception {
        ChooseActivity activity = open(new Intent());
        ((TextView) activity.findViewById(R.id.city_select_txt)).setText("北京市北京市海淀区");
        pickFromDropDown(activity, R.id.ll_school, 2, 1);
        assertEquals("海淀外国语学校", text(activity, R.id.tv_schoolname));
    }

    @Test
    public void versionsDropDownAndTheTappedOneIsShown() throws Exception {
        ChooseActivity activity = open(new Intent());
        pickFromDropDown(activity, R.id.ll_banben, 2, 0);
        assertEquals("人教版", text(activity, R.id.tv_banbenname));
    }

    @Test
    public void coursesDropDownAndTheTappedOneIsShown() throws Exception {
        ChooseActivity activity = open(new Intent());
        pickFromDropDown(activity, R.id.ll_kecheng, 3, 2);
        assertEquals("初中英语", text(activity, R.id.tv_kecheng));
    }

    @Test
    public void lanmuWithoutCoursesSaysNoData() throws Exception {
        // With the extra lanmu set to 3 the course list comes back empty, so tapping the course
        // drop-down only produces the no-data toast.
        ChooseActivity activity = open(new Intent().putExtra("lanmu", 3));
        activity.findViewById(R.id.ll_kecheng).performClick();
        until(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void submitWithoutVersionAsksForOneAndWithoutGradeSavesNone() throws Exception {
        ChooseActivity activity = openWithGrades();
        // Submitting with no version picked shows a toast and leaves the screen open.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择版本！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Once a version is picked, submit closes the screen even though no grade cell was tapped.
        pickFromDropDown(activity, R.id.ll_banben, 2, 0);
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("", prefs("saveSelected").getString("gradeId", ""));// not the last grade loaded
    }

    @Test
    public void submitSavesTheChoiceAndTheNextOpeningShowsIt() throws Exception {
        ChooseActivity activity = openWithGrades();
        tapCell(activity, 1);
        pickFromDropDown(activity, R.id.ll_banben, 2, 1);
        // Submit saves the version id, grade id, grade text and the cell's position as strings,
        // and saves the course id in isShowDialogs0, whose suffix matches the position extra 0
        // passed by open.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        SharedPreferences saved = prefs("saveSelected");
        assertEquals("2", saved.getString("banbenId", ""));// found back from "北师大版"
        assertEquals("2", saved.getString("gradeId", ""));
        assertEquals("初一下", saved.getString("gradeStr", ""));
        // gradeStrSelected holds the tapped cell's position, 1, as a string.
        assertEquals("1", saved.getString("gradeStrSelected", ""));
        assertEquals("1", prefs("isShowDialogs0").getString("courseid", ""));

        ChooseActivity again = openWithGrades();
        assertEquals("北师大版", text(again, R.id.tv_banbenname));
        // The main looper is advanced 800 ms so that any delayed restore of the highlight has run
        // before cell 1's colour is read.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(BLOND, cell(again, 1).getCurrentTextColor());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        ChooseActivity activity = open(new Intent());
        // rl_back acts as the screen's back button and finishes it.
        activity.findViewById(R.id.rl_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
