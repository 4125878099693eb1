package com.landevio.shogi.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.landevio.shogi.Activity_Shogiban;
import com.landevio.shogi.Globals;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShogiRulesTest {
	Activity_Shogiban as;
	Shogi s;
	Shogi.DataManager dm;

	/** The board outside any network game (game_type 3), initial position, main_user (first) to move. */
	@Before
	public void openBoard() {
		((Globals) RuntimeEnvironment.getApplication()).game_type = 3;
		as = Robolectric.buildActivity(Activity_Shogiban.class).setup().get();
		s = as.shogi;
		dm = s.dm;
	}

	/** Puts a piece of owner on x,y, or in owner's hand when x is 0. */
	void put(int id, String owner, int x, int y) {
		Shogi.Koma k = dm.koma[id];
		if (!k.isTegoma && dm.ban.get(k.x, k.y) == id) dm.ban.set(0, k.x, k.y);
		k.setOwner(owner);
		k.isTegoma = x == 0;
		if (x > 0) {
			dm.ban.set(id, x, y);
			k.setPosi(x, y, 0);
		}
	}

	/** Only the kings (5,9 and 5,1) stay on the board; every other piece is in main_user's hand. */
	void bare() {
		for (int i = 2; i <= 40; i++) if (i != 21) put(i, "main_user", 0, 0);
	}

	static HashMap<String, Integer> at(int x, int y) {
		HashMap<String, Integer> m = new HashMap<>();
		m.put("x", x);
		m.put("y", y);
		return m;
	}

	/** The squares the app marks for the piece (its own square included), as "xy" row by row. */
	String marks(int id) {
		dm.setKomaMovableClass_all(id);
		StringBuilder b = new StringBuilder();
		for (int y = 1; y <= 9; y++) for (int x = 1; x <= 9; x++) if (s.movable_ban_all.get(x, y) != 0) b.append(' ').append(x).append(y);
		return b.toString().trim();
	}

	String said() {
		return as.ll1_txt1.getText().toString();
	}

	@Test
	public void legalSquaresFollowEachPieceRaysBlocksAndPins() {
		assertEquals("76 77", marks(14)); // pawn one step forward
		assertEquals("98 99", marks(10)); // lance stops before its own pawn on 9,7
		assertEquals("18 28 38 48 58 68 78", marks(2)); // rook blocked by its own bishop, knight and pawn
		put(14, "main_user", 7, 6);
		assertEquals("33 44 55 66 77 88", marks(3)); // bishop's ray ends on the enemy pawn it may take
		dm.teban = "sub_user"; // sub_user's moves are main_user's mirrored
		assertEquals("33 34", marks(34));
		assertEquals("91 92", marks(31));
		put(38, "sub_user", 7, 4);
		assertEquals("81 73", marks(29));
		dm.teban = "main_user"; // a gold pinned against its king by a rook keeps to the file (王手放置)
		put(16, "main_user", 0, 0);
		put(22, "sub_user", 5, 5);
		put(4, "main_user", 5, 8);
		assertEquals("57 58", marks(4));
	}

	@Test
	public void promotionIsForcedOrOfferedAndACapturedPieceLosesIt() {
		assertEquals(0, dm.doNariConfirm(14, 3)); // 0 asks, 1 plain move, 2 forced
		assertEquals(2, dm.doNariConfirm(14, 1));
		assertEquals(0, dm.doNariConfirm(10, 2));
		assertEquals(2, dm.doNariConfirm(10, 1));
		assertEquals(0, dm.doNariConfirm(8, 3));
		assertEquals(2, dm.doNariConfirm(8, 2));
		assertEquals(1, dm.doNariConfirm(14, 4));
		assertEquals(1, dm.doNariConfirm(4, 1)); // gold
		put(6, "main_user", 4, 3);
		assertEquals(0, dm.doNariConfirm(6, 4)); // leaving the enemy camp
		dm.teban = "sub_user";
		assertEquals(0, dm.doNariConfirm(34, 7));
		assertEquals(2, dm.doNariConfirm(34, 9));
		assertEquals(1, dm.doNariConfirm(34, 6));
		dm.teban = "main_user";

		assertTrue(s.komaIdo(dm, 14, at(7, 6), 0, 0));
		assertEquals("7776FU", dm.sashite);
		put(12, "main_user", 9, 2);
		assertTrue(s.komaIdo(dm, 12, at(9, 1), 0, 0)); // to the last row: promoted without asking
		assertEquals("sto", dm.koma[12].getKoma_name());
		assertEquals(View.INVISIBLE, as.ll2.getVisibility());
		assertTrue(dm.koma[31].isTegoma && dm.koma[31].owner.equals("main_user"));

		put(14, "main_user", 7, 4);
		assertFalse(s.komaIdo(dm, 14, at(7, 3), 0, 0)); // into the camp: asked, nothing moves yet
		assertEquals(View.VISIBLE, as.ll2.getVisibility());
		assertEquals(38, dm.ban.get(7, 3));
		as.dragged_id = 14;
		as.ll2_btn1.performClick(); // 成る
		assertEquals(14, dm.ban.get(7, 3));
		assertEquals("7473TO", dm.sashite);
		assertEquals("sub_user", dm.teban);
		assertTrue(s.komaIdo(dm, 29, at(7, 3), 0, 0)); // the sub knight takes the promoted pawn
		assertTrue(dm.koma[14].isTegoma);
		assertEquals("gfu", dm.koma[14].getKoma_name());
	}

	@Test
	public void dropsKeepToEmptySquaresAndTheDropRules() {
		bare();
		put(21, "sub_user", 1, 1);
		put(4, "main_user", 2, 3);
		put(8, "main_user", 3, 3);
		dm.setSettableClass();
		assertFalse(as.adapter_ban.getItem(ListData.getListDataposition(2, 3)).movable);
		assertTrue(as.adapter_ban.getItem(ListData.getListDataposition(5, 5)).movable);

		assertFalse(s.komaUchi(dm, 12, at(1, 2), 0)); // the pawn would mate: 打ち歩詰め
		assertEquals("置けません（打ち歩詰め）", said());
		assertTrue(s.komaUchi(dm, 10, at(1, 2), 0)); // a lance may mate
		assertTrue(dm.tsumi_flg);
		put(10, "main_user", 0, 0);
		put(8, "main_user", 0, 0); // the king may now flee to 2,1: a pawn check is allowed
		assertTrue(s.komaUchi(dm, 12, at(1, 2), 0));
		assertEquals("0012FU", dm.sashite);
		put(12, "main_user", 0, 0);

		assertFalse(s.komaUchi(dm, 12, at(6, 1), 0)); // far row
		assertEquals("置けません", said());
		put(13, "main_user", 6, 6);
		assertFalse(s.komaUchi(dm, 12, at(6, 4), 0));
		assertEquals("二歩です", said());
		assertFalse(s.komaUchi(dm, 9, at(7, 2), 0)); // knight on the last two rows
		assertEquals("置けません", said());
		put(22, "sub_user", 5, 5); // the rook checks the king on 5,9
		assertFalse(s.komaUchi(dm, 5, at(4, 4), 0));
		assertEquals("置けません（王手放置）", said());
		assertTrue(s.komaUchi(dm, 5, at(5, 7), 0));
		assertEquals(5, dm.ban.get(5, 7));
	}

	@Test
	public void checkIsMateOnlyWithoutEscapeBlockOrCapture() {
		bare();
		put(21, "sub_user", 1, 1);
		put(2, "main_user", 1, 5);
		put(4, "main_user", 2, 3);
		put(8, "main_user", 3, 3);
		put(40, "sub_user", 0, 0);
		s.checkTsumi(dm); // sub_user can drop its pawn in between
		assertTrue(dm.oute_flg && !dm.tsumi_flg);
		dm.oute_flg = false;
		put(40, "main_user", 0, 0);
		s.checkTsumi(dm);
		assertTrue(dm.tsumi_flg && !dm.oute_flg);
		dm.tsumi_flg = false;
		put(8, "main_user", 0, 0); // the king escapes to 2,1
		s.checkTsumi(dm);
		assertTrue(dm.oute_flg && !dm.tsumi_flg);
		dm.oute_flg = false;
		put(2, "main_user", 1, 2);
		put(4, "main_user", 0, 0);
		put(8, "main_user", 3, 3); // only taking the unprotected rook saves the king
		s.checkTsumi(dm);
		assertTrue(dm.oute_flg && !dm.tsumi_flg);
		dm.oute_flg = false;
		for (int i = 2; i <= 40; i++) if (i != 12 && i != 21) put(i, "sub_user", 0, 0);
		put(1, "main_user", 9, 9);
		put(21, "sub_user", 8, 7);
		put(3, "sub_user", 7, 7);
		put(4, "sub_user", 9, 7);
		put(5, "sub_user", 7, 8);
		// the bishop checks main_user; only the pawn dropped on 8,8 saves the king, and that pawn
		// checks the sub king in its turn
		dm.teban = "sub_user";
		as.ll1.setVisibility(View.INVISIBLE);
		s.checkTsumi(dm);
		assertTrue(dm.oute_flg && !dm.tsumi_flg);
		assertEquals(View.INVISIBLE, as.ll1.getVisibility()); // the trial drops showed no message
	}

	@Test
	public void sennichiteComesOnTheFourthRepetition() {
		for (int i = 1; i <= 6; i++) {
			assertFalse(s.checkSennichi(dm));
			put(1, "main_user", 5, i % 2 == 1 ? 8 : 9);
		}
		assertTrue(s.checkSennichi(dm));
	}

	@Test
	public void opponentMovesAsTextAreFlippedForTheSecondPlayerAndApplied() {
		dm.sente = "sub_user";
		dm.teban = "sub_user";
		as.commandFromCom1("7776FU");
		assertTrue(as.adapter_ban.getItem(ListData.getListDataposition(3, 3)).active);
		as.commandFromCom2("7776FU", "9:58");
		assertEquals(34, dm.ban.get(3, 4));
		assertEquals("7776FU", dm.sashite);
		assertEquals("main_user", dm.teban);
		assertEquals("9:58", as.text2.getText().toString());
		dm.teban = "sub_user";
		put(23, "sub_user", 0, 0);
		as.commandFromCom2("0046KA", "");
		assertEquals(23, dm.ban.get(6, 4));
		dm.teban = "sub_user";
		put(36, "sub_user", 5, 6);
		as.commandFromCom2("5453TO", "");
		assertEquals(36, dm.ban.get(5, 7));
		assertEquals("gto", dm.koma[36].getKoma_name());
		assertTrue(dm.koma[16].isTegoma && dm.koma[16].owner.equals("sub_user"));
	}

	@Test
	public void gameEndNamesTheResultAndItsReason() {
		String[][] cases = {
				{ "main", "resigntoryo", "あなたの負け\n（投了により）" },
				{ "sub", "resigntimeup", "あなたの勝ち\n(時間切れにより）" },
				{ "sub", "resigntimeup1", "あなたの勝ち\n（投了により）" },
				{ "main", "resignsen", "引き分け\n（千日手により）" },
				{ "sub", "resigntsumi", "あなたの勝ち\n（詰みにより）" },
				{ "main", "resigntimeout", "あなたの負け\n（接続不良により）" },
				{ "sub", "resigntimeout3", "あなたの勝ち\n（原因不明の接続不良）" },
				{ "main", "comerror", "あなたの負け\n(接続不良により）" },
				{ "main", "resignclose", "マッチング失敗\n再対局お願いします" },
				{ "taisenover", "", "1日の対局数制限(2局)\nを超えました。\n「対局数制限解除」より、\n制限を解除頂けます。" },
				{ "", "resign", "ゲーム終了\n" } };
		for (String[] c : cases) {
			dm.teban = "main_user";
			as.ll4.setVisibility(View.VISIBLE);
			as.Game_end(c[0], c[1]);
			assertEquals(c[1], c[2], as.ll3_txt1.getText().toString());
			assertEquals(View.VISIBLE, as.ll3.getVisibility());
			assertEquals(View.INVISIBLE, as.ll4.getVisibility());
			assertEquals("", dm.teban);
			assertFalse(as.btn_toryo.isEnabled());
		}
	}

	@Test
	public void footerBandsTheEvaluationFromTheUsersSide() {
		int[] values = { 0, 199, -199, 200, 499, 500, 1499, 1500, -200, -500, -1500 };
		String[] bands = { "互角", "互角", "互角", "やや優勢", "やや優勢", "優勢", "優勢", "勝勢", "やや劣勢", "劣勢", "敗勢" };
		for (int i = 0; i < values.length; i++) {
			as.change_footer(4, values[i], "ok");
			assertEquals("AI評価: " + values[i] + "(" + bands[i] + ")", as.text91.getText().toString());
		}
		dm.tesu = 7; // level 0 past ±10000, or "err": the last value stays, with its age
		as.change_footer(7, 20000, "ok");
		assertEquals("AI評価: -1500(敗勢)", as.text91.getText().toString());
		assertEquals(" (3手前の評価)", as.text92.getText().toString());
		as.change_footer(7, 300, "err");
		assertEquals("AI評価: -1500(敗勢)", as.text91.getText().toString());
		as.globals.com_level = 1;
		as.change_footer(8, 20000, "ok");
		assertEquals("AI評価: 9999(勝勢)", as.text91.getText().toString());
		assertEquals("", as.text92.getText().toString());
		dm.sente = "sub_user"; // the engine speaks for sente
		as.change_footer(9, 600, "ok");
		assertEquals("AI評価: -600(劣勢)", as.text91.getText().toString());
	}

	@Test
	public void clockShowsMinutesAndPaddedSecondsAndTimeUpLoses() {
		MyCountDownTimer t = new MyCountDownTimer(600000, 100, as);
		t.onTick(65999);
		assertEquals("1:05", as.text1.getText().toString());
		dm.teban = "sub_user";
		t.onTick(600000);
		assertEquals("10:00", as.text2.getText().toString());
		t.onTick(9000);
		assertEquals("0:09", as.text2.getText().toString());
		assertSame(as.drawable_caution_time, as.ll_tokei2.getBackground());
		dm.teban = "main_user";
		t.onTick(999);
		assertEquals("0:00", as.text1.getText().toString());
		assertEquals("あなたの負け\n(時間切れにより）", as.ll3_txt1.getText().toString());
	}
}
