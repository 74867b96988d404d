/*
 * Checks the step screen against a watch record built by SettingsTest.watch. It compares today's
 * count, the daily target, the week total and the Monday and Sunday date labels, then the drawn
 * ring and the Monday bar. Finally it checks that tapping the ring opens the sport settings
 * screen. frames draws a view many times, so a growing animation has run out before its canvas is
 * inspected.
 */
package com.model.step;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import com.AppTestBase;
import com.renmetix.Set_ManageSport;
import com.renmetix.SettingsTest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class StepTest extends AppTestBase {
	private static String text(Step_WalkStepMain s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/** The canvas of the view's next frame after its animation has run out. */
	private static Canvas frames(View v) {
		// 200 throwaway draws on a tiny bitmap advance the animation; the bitmap size does not
		// matter, since only the shadow canvas's recorded calls are read.
		for (int i = 0; i < 200; i++)
			v.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		// A fresh canvas for the final draw keeps its history to one frame, which the arc count of
		// 1 below relies on.
		Canvas c = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		v.draw(c);
		return c;
	}

	@Test
	public void weekSteps() {
		Store.Watch w = SettingsTest.watch("3520017621", "13760000021");
		Step_WalkStepMain s = Robolectric.buildActivity(Step_WalkStepMain.class).setup().get();
		waitFor(() -> text(s, R.id.text_todayTarget).length() > 0);
		assertEquals("1500", text(s, R.id.text_finishTsep));
		assertEquals("每日目标3000步", text(s, R.id.text_todayTarget));
		// The week starts on Monday: days before today add that weekday's weekSteps entry, today
		// adds todaySteps, and later days add nothing; on a Wednesday the total is weekSteps[0] +
		// weekSteps[1] + todaySteps.
		LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
		int total = 0;
		for (int i = 0; i < 7; i++) {
			LocalDate day = monday.plusDays(i);
			total += day.isBefore(today) ? w.weekSteps[i] : day.equals(today) ? w.todaySteps : 0;
		}
		assertEquals(String.valueOf(total), text(s, R.id.text_weekFinishTsep));
		// Labels are month.day, each padded to two digits, e.g. 03.04 for 4 March.
		assertEquals(String.format("%02d.%02d", monday.getMonthValue(), monday.getDayOfMonth()), text(s, R.id.text_monday_b));
		assertEquals(String.format("%02d.%02d", monday.plusDays(6).getMonthValue(), monday.plusDays(6).getDayOfMonth()),
				text(s, R.id.text_sunday_b));
		// once grown, a redraw keeps the ring and the bar
		Canvas ring = frames(s.findViewById(R.id.step_TopView)), bar = frames(s.findViewById(R.id.histogram_monday));
		assertEquals(1, shadowOf(ring).getArcPaintHistoryCount());
		// The bar height is steps scaled at 150 per 5000: 2500 steps give a rect 75 high, within
		// 1; if today is Monday, the live count is used.
		int mon = monday.equals(today) ? w.todaySteps : w.weekSteps[0];
		assertEquals(mon / 5000f * 150, shadowOf(bar).getDrawnRect(0).rect.height(), 1);
		s.findViewById(R.id.step_TopView).performClick();
		assertEquals(Set_ManageSport.class.getName(), next(s).getComponent().getClassName());
	}
}
