package com.login;

import static org.junit.Assert.*;

import android.widget.EditText;
import com.AppTestBase;
import com.valvatec.StartActivity;
import com.valvatec.GuideActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import cn.com.prisavel.quanquancheng.R;

public class SmokeTest extends AppTestBase {
	@Test
	public void smoke() {
		StartActivity s = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), next(s).getComponent().getClassName());
		LoginPutNumber n = Robolectric.buildActivity(LoginPutNumber.class).setup().get();
		((EditText) n.findViewById(R.id.edit_phone)).setText("13800000001");
		n.findViewById(R.id.bt_confirm).performClick();
		waitFor(() -> next(n) != null);
	}
}
