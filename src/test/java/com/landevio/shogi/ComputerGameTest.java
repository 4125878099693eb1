package com.landevio.shogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.landevio.shogi.lib.ListData;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class ComputerGameTest {

	/** A fresh device registers a nickname, then menu button1 opens the computer screen. */
	private static ActivityController<Activity_Ai> computerScreen() throws Exception {
		Start.servers();
		ActivityController<Activity_Top> top = Start.register("ai" + System.nanoTime());
		top.get().findViewById(R.id.button1).performClick();
		ActivityController<Activity_Ai> ai = Start.follow(top, Activity_Ai.class);
		assertTrue(Start.idleUntil(() -> ai.get().txt7.getText().length() > 0, 20000));
		return ai;
	}

	/** Level 0 button: the board opens for result 235 once the login allows a game. */
	private static ActivityController<Activity_Shogiban> level0(ActivityController<Activity_Ai> ai) {
		ai.get().findViewById(R.id.button0).performClick();
		return Start.follow(ai, Activity_Shogiban.class);
	}

	private static boolean picture(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	private static void resign(Activity_Shogiban as) {
		as.btn_toryo.performClick();
		assertEquals("投了しますか？", as.ll3_txt1.getText().toString());
		as.ll3_btn1.performClick();
	}

	/** The engine moves first, the user answers by tapping, the engine replies, the evaluation shows, the user resigns. */
	@Test
	public void playsTheComputerAndResigns() throws Exception {
		ActivityController<Activity_Ai> ai = computerScreen();
		Start.gpsServer.userSide = "-";
		try {
			Activity_Shogiban as = level0(ai).get();
			assertTrue(Start.idleUntil(() -> as.shogi.dm.tesu == 1, 20000));
			assertEquals("main_user", as.shogi.dm.teban);
			assertEquals("sub_user", as.adapter_ban.getItem(as.shogi.dm.sashite_position).owner);
			// the user's avatar and level 0's (9000) come from the game server
			assertTrue(Start.idleUntil(() -> picture(as.image_tokei1) && picture(as.image_tokei2), 20000));
			GridView ban = as.findViewById(R.id.ban);
			ban.performItemClick(null, ListData.getListDataposition(7, 7), 0);
			assertTrue(as.adapter_ban.getItem(ListData.getListDataposition(7, 6)).movable);
			ban.performItemClick(null, ListData.getListDataposition(7, 6), 0);
			assertEquals("3334FU", as.shogi.dm.sashite);
			assertTrue(Start.idleUntil(() -> as.shogi.dm.tesu == 3 && as.hyouka_tesu > 0, 20000));
			assertEquals("sub_user", as.adapter_ban.getItem(as.shogi.dm.sashite_position).owner);
			assertTrue(as.text91.getText().toString(), as.text91.getText().toString().matches("AI評価: -?\\d+\\(.+\\)"));
			resign(as);
			assertEquals(View.VISIBLE, as.ll3.getVisibility());
			assertEquals("あなたの負け\n（投了により）", as.ll3_txt1.getText().toString());
		} finally {
			Start.gpsServer.userSide = null;
		}
	}

	/** The first game passes, a rematch is refused by the server, the level button then shows the limit panel, and the limit release still runs after it. */
	@Test
	public void dailyLimitStopsTheNextGame() throws Exception {
		ActivityController<Activity_Ai> ai = computerScreen();
		Start.gameServer.maxTaisenCount = 1;
		Start.gpsServer.userSide = "+";
		try {
			ActivityController<Activity_Shogiban> board = level0(ai);
			Activity_Shogiban as = board.get();
			assertTrue(Start.idleUntil(() -> as.shogi.dm.teban.equals("main_user"), 20000));
			resign(as);
			as.ll3_btn1.performClick(); // 再対局, past Activity_Ai's check
			assertTrue(Start.idleUntil(() -> as.ll3_txt1.getText().toString().startsWith("1日"), 20000));
			assertEquals("1日の対局数制限(1局)\nを超えました。\n「対局数制限解除」より、\n制限を解除頂けます。", as.ll3_txt1.getText().toString());
			Start.back(board, ai);
			ai.get().findViewById(R.id.button0).performClick();
			assertTrue(Start.idleUntil(() -> ai.get().ll1.getVisibility() == View.VISIBLE, 20000));
			assertEquals("1日の対局数制限(1局)を超えました。\n「対局数制限解除」ボタンより、\n制限を解除頂けます。", ai.get().ll1_txt1.getText().toString());
			assertNull(shadowOf(ai.get()).peekNextStartedActivityForResult());
			ai.get().ll1_btn1.performClick(); // the panel's OK, then 対局数制限解除 as it says
			ai.get().btn7.performClick();
			assertTrue(Start.idleUntil(() -> !ai.get().globals.progress_dlg_ai.isShowing(), 20000));
			assertTrue(ai.get().txt7.getText().toString().startsWith("ご購入頂くと"));
		} finally {
			Start.gameServer.maxTaisenCount = 3;
			Start.gpsServer.userSide = null;
		}
	}

	/** The shop's flow ends unpaid; a paid purchase reaches the server and lifts the limit. */
	@Test
	public void buysTheLimitRelease() throws Exception {
		Activity_Ai ai = computerScreen().get();
		ai.btn7.performClick();
		assertTrue(Start.idleUntil(() -> !ai.globals.progress_dlg_ai.isShowing(), 20000));
		assertEquals("", ai.globals.purchase_date);
		assertEquals("ご購入頂くと、1日3局の対局数制限が\n10日間解除されます。", ai.txt7.getText().toString());
		Purchase paid = new Purchase("{\"purchaseState\":1,\"purchaseToken\":\"t\"}", "");
		ai.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(paid));
		assertTrue(Start.idleUntil(() -> ai.txt7.getText().toString().startsWith("購入済"), 20000));
		assertTrue(ai.txt7.getText().toString().matches("購入済\n\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\dまで有効"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // btn7 is enabled again
		assertTrue(ai.btn7.isEnabled());
		ai.btn7.performClick();
		assertTrue(Start.idleUntil(() -> ai.ll1.getVisibility() == View.VISIBLE, 20000));
		assertEquals("ご購入済みです", ai.ll1_txt1.getText().toString());
	}
}
