/*
 * Shows a spinning roulette by repeatedly sliding button btn0 downward and relabelling it on every
 * repeat, then finishes with the landed outcome as the activity result code. Each repeat advances
 * roll_num through a nine-slot cycle, sets result to 0, 1 or 2 and vibrates for 100 ms. Pressing
 * btn5 sets stop_flg, after which each repeat lengthens the cycle until a short upward slide is
 * added and the repeat count is cleared. onAnimationEnd then returns result.
 */
package com.landevio.shogi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

public class Roulette extends Activity {

	int len;
	int roll_num = 0;
	int wait_time = 300;
	/**
	 * 0 while spinning freely; once btn5 is pressed it counts slowdown steps.
	 */
	int stop_flg = 0;
	int result = 0;
	Globals globals;
	Vibrator vib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_roulette);
		globals = ((Globals) this.getApplication());

		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		final Button btn0 = findViewById(R.id.button0);

		Display disp = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);

		int height_px = metrics.heightPixels; // height px.

		// Slide distance scales with screen height: 1920 px gives 300, 1280 gives 200, 1000 gives
		// 150 and 800 gives 100.
		if (height_px > 1700) {
			len = 300;
		} else if (height_px > 1100) {
			len = 200;
		} else if (height_px > 900) {
			len = 150;
		} else {
			len = 100;
		}

		final AnimationSet set1 = new AnimationSet(true);
		final TranslateAnimation anime = new TranslateAnimation(0, 0, 0, len);
		anime.setRepeatCount(10000);

		/** アニメーションのスタート/終了を受けるリスナー */
		anime.setAnimationListener(new Animation.AnimationListener() {

			/** アニメーションの終了時 */
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					// Blocks the UI thread for 150 ms before returning result as the result code
					// and closing.
					Thread.sleep(150);
				} catch (InterruptedException e) {
				}

				Intent intent1 = new Intent();
				setResult(result, intent1);
				finish();
			}

			/** アニメーションの開始時 */
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				roll_num++;

				// Slot 0 gives result 1, slots 2, 4 and 7 give 2, and the other five give 0; for
				// example, roll_num 11 lands on slot 2 and gives result 2.
				if (roll_num % 9 == 0) {
					btn0.setText("2手進める");
					result = 1;
				} else if (roll_num % 9 == 1) {
					btn0.setText("はずれ");
					result = 0;
				} else if (roll_num % 9 == 2) {
					btn0.setText("手駒強奪");
					result = 2;
				} else if (roll_num % 9 == 3) {
					btn0.setText("はずれ");
					result = 0;
				} else if (roll_num % 9 == 4) {
					btn0.setText("相手の手駒強奪");
					result = 2;
				} else if (roll_num % 9 == 5) {
					btn0.setText("はずれ");
					result = 0;
				} else if (roll_num % 9 == 6) {
					btn0.setText("はずれ");
					result = 0;
				} else if (roll_num % 9 == 7) {
					btn0.setText("相手の手駒強奪");
					result = 2;
				} else if (roll_num % 9 == 8) {
					btn0.setText("はずれ");
					result = 0;
				}

				// 停止時のアニメーション
				if (stop_flg != 0) {

					// Slowdown trace: stop_flg values 1 to 7 give cycle lengths of 350 to 650 ms.
					// When stop_flg reaches 8, the repeat count is set to 0 and a slide back up by
					// half of len is appended.
					set1.setDuration(wait_time + stop_flg * 50);

					stop_flg++;

					if (stop_flg > 7) {

						TranslateAnimation anime2 = new TranslateAnimation(0, 0, 0, -len / 2);
						anime.setRepeatCount(0);
						set1.addAnimation(anime2);
					}
					set1.reset();
				}

				vib.vibrate(100);

			}

		});

		set1.addAnimation(anime);
		set1.setDuration(wait_time);

		// 終了後も最後の位置を保持する
		set1.setFillAfter(true);

		// アニメーションの開始
		btn0.startAnimation(set1);

		final Button btn5 = findViewById(R.id.button5);
		btn5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				stop_flg = 1;
				// Disabled so a second press cannot reset stop_flg to 1 and restart the slowdown.
				btn5.setEnabled(false);
			}
		});

	}
}
