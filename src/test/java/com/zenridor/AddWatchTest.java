package com.zenridor;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.AppTestBase;
import com.main.Main_DataModel;
import com.renmetix.Set_MageEquipment_Details;
import com.util.HelpTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.prisavel.quanquancheng.R;

public class AddWatchTest extends AppTestBase {
	@Test
	public void addByPin() {
		loggedIn("13710000001", "3520010001");
		Main_DataModel home = Robolectric.buildActivity(Main_DataModel.class).setup().get();
		waitFor(() -> HelpTools.getXml("currentWatchId") != null);
		AddPutPIN a = Robolectric.buildActivity(AddPutPIN.class).setup().get();
		((EditText) a.findViewById(R.id.edit_number)).setText("3520010002");
		a.findViewById(R.id.edit_PhoneNumber).requestFocus();
		waitFor(() -> "13912340002".equals(((EditText) a.findViewById(R.id.edit_PhoneNumber)).getText().toString()));
		a.findViewById(R.id.bt_confirm).performClick();
		waitFor(() -> a.isFinishing());
		Intent i = next(a);
		assertEquals(Set_MageEquipment_Details.class.getName(), i.getComponent().getClassName());
		System.out.println(ShadowToast.getTextOfLatestToast() + " " + HelpTools.getXml("isMainNumber"));
	}
}
