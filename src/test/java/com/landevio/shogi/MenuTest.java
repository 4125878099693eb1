package com.landevio.shogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.landevio.shogi.lib.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void serverDownShowsCannotConnectPanel() {
		Setting.http_ip = "localhost:1";
		Activity_Top at = Robolectric.buildActivity(Activity_Top.class).setup().get();
		assertTrue(Start.idleUntil(() -> at.ll1.getVisibility() == View.VISIBLE, 20000));
		assertTrue(at.ll1_txt1.getText().toString().startsWith("サーバーに接続できません"));
		assertEquals("ver3.68", ((android.widget.TextView) at.findViewById(R.id.txtver)).getText().toString());
	}
}
