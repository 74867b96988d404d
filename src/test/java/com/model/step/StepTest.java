package com.model.step;

import static org.junit.Assert.*;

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

	@Test
	public void weekSteps() {
		Store.Watch w = SettingsTest.watch("3520017621", "13760000021");
		Step_WalkStepMain s = Robolectric.buildActivity(Step_WalkStepMain.class).setup().get();
		waitFor(() -> text(s, R.id.text_todayTarget).length() > 0);
		assertEquals("1500", text(s, R.id.text_finishTsep));
		assertEquals("每日目标3000步", text(s, R.id.text_todayTarget));
		LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
		int total = 0;
		for (int i = 0; i < 7; i++) {
			LocalDate day = monday.plusDays(i);
			total += day.isBefore(today) ? w.weekSteps[i] : day.equals(today) ? w.todaySteps : 0;
		}
		assertEquals(String.valueOf(total), text(s, R.id.text_weekFinishTsep));
		assertEquals(String.format("%02d.%02d", monday.getMonthValue(), monday.getDayOfMonth()), text(s, R.id.text_monday_b));
		assertEquals(String.format("%02d.%02d", monday.plusDays(6).getMonthValue(), monday.plusDays(6).getDayOfMonth()),
				text(s, R.id.text_sunday_b));
		s.findViewById(R.id.step_TopView).performClick();
		assertEquals(Set_ManageSport.class.getName(), next(s).getComponent().getClassName());
	}
}
