package com.lannovik.school.activity.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lannovik.school.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The week's meals and course plan: one page per weekday, Monday to Friday. */
public class WeekPlanTest extends MainScreensTestCase {

	/** The page of the pager that shows this text in the view with this id, or null. */
	private static View pageShowing(ViewPager pager, int id, String shown) {
		// Only the children the pager currently holds are searched. A page outside that range
		// gives null, so callers poll.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (shown.equals(text(pager.getChildAt(i), id)))
				return pager.getChildAt(i);
		return null;
	}

	/**
	 * The marked tab's label has the colour #F66E73 and the others #666666, as the asserts below
	 * expect.
	 */
	private static int colour(View screen, int tab) {
		return ((TextView) screen.findViewById(tab)).getCurrentTextColor();
	}

	@Test
	public void mealsOfTheTappedAndSwipedDay() {
		signIn("parent1", "123456");
		MrcdActivity meals = Robolectric.buildActivity(MrcdActivity.class).setup().get();
		ViewPager pager = meals.findViewById(R.id.myviewpager);
		// Robolectric's locale (en) names no day as the labels do: 星期一 is marked and shows on opening.
		waitFor(() -> pageShowing(pager, R.id.breakfast, "小米粥、鸡蛋") != null);
		assertEquals(Color.parseColor("#F66E73"), colour(meals.getWindow().getDecorView(), R.id.text1));

		// text3 is the third tab, so the pager moves to the zero-based item 2.
		meals.findViewById(R.id.text3).performClick();
		assertEquals(2, pager.getCurrentItem());
		waitFor(() -> pageShowing(pager, R.id.breakfast, "牛奶、面包") != null);
		View wednesday = pageShowing(pager, R.id.breakfast, "牛奶、面包");
		assertEquals("米饭、清蒸鱼、西兰花", text(wednesday, R.id.lunch));
		assertEquals("馄饨", text(wednesday, R.id.dinner));
		assertEquals(Color.parseColor("#F66E73"), colour(meals.getWindow().getDecorView(), R.id.text3));

		// Swiping to item 4 marks text5 and takes the mark off text3.
		pager.setCurrentItem(4);
		waitFor(() -> pageShowing(pager, R.id.breakfast, "八宝粥、馒头") != null);
		assertEquals("水果沙拉", text(pageShowing(pager, R.id.breakfast, "八宝粥、馒头"), R.id.dinner));
		assertEquals(Color.parseColor("#F66E73"), colour(meals.getWindow().getDecorView(), R.id.text5));
		assertEquals(Color.parseColor("#666666"), colour(meals.getWindow().getDecorView(), R.id.text3));
	}

	@Test
	public void coursePlanOfTheChosenClass() {
		signIn("teacher1", "123456");
		// The plan shown is that of the class in the schoolClass extra, "2" here.
		KcbActivity courses = Robolectric.buildActivity(KcbActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), KcbActivity.class).putExtra("schoolClass", "2"))
				.setup().get();
		ViewPager pager = courses.findViewById(R.id.myviewpager);

		// the marked day, 星期一 (see above), shows on opening
		waitFor(() -> pageShowing(pager, R.id.amtext, "认识颜色（小班）") != null);
		View monday = pageShowing(pager, R.id.amtext, "认识颜色（小班）");
		assertEquals("学习红黄蓝三种颜色", text(monday, R.id.amcontent));
		assertEquals("手工折纸", text(monday, R.id.pmtext));
		assertEquals("折一只纸船", text(monday, R.id.pmcontent));
		// The marked day opens as item 0.
		assertEquals(0, pager.getCurrentItem());
	}
}
