package com.main;

import static org.junit.Assert.*;

import android.widget.TextView;
import com.AppTestBase;
import com.util.HelpTools;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import cn.com.prisavel.quanquancheng.R;

public class HomeTest extends AppTestBase {
	@Test
	public void loading() {
		loggedIn("13710000001", "3520010001");
		Main_DataModel m = Robolectric.buildActivity(Main_DataModel.class).setup().get();
		TextView name = m.findViewById(R.id.text_babyName);
		waitFor(() -> name.getText().length() > 0);
		System.out.println("NAME " + name.getText() + " INFO " + ((TextView) m.findViewById(R.id.text_info)).getText());
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
		System.out.println("PUSHES " + server.takePushes());
		System.out.println("ID " + HelpTools.getXml("currentWatchId"));
	}
}
