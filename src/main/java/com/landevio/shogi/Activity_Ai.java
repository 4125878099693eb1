/*
 * Runs the AI shogi menu screen: it picks a layout from globals.amazonFlg, wires the level,
 * limit-removal and close buttons, and routes each request through load_avtivity according to
 * globals.game_type. The level buttons set game_type and com_level and create an
 * Access_User_Get_Ai. load_avtivity then either refreshes the UI, opens the board or another
 * screen, or starts a purchase. A daily game limit applies unless getEnddate finds an active
 * purchase period, which it computes from globals.purchase_date plus globals.max_expire_date. With
 * amazonFlg 0 the screen also loads banner and interstitial ads and connects Google Play Billing
 * to buy, acknowledge and later consume the SKU_GAS product. load_flg and mInputEnable are reset
 * by the lifecycle callbacks.
 */
package com.landevio.shogi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.landevio.android.trivialdrivesample.util.IabHelper;
import com.landevio.shogi.lib.Access_User_Get_Ai;
import com.landevio.shogi.lib.Access_User_Purchase;
import com.landevio.shogi.lib.Dialog_ConfirmOKAi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements PurchasesUpdatedListener so the BillingClient built in startbilling reports purchase
 * results to onPurchasesUpdated. It implements AcknowledgePurchaseResponseListener because
 * handlePurchase passes this object to acknowledgePurchase.
 */
public class Activity_Ai extends Activity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    //ここからfirebase
    private FirebaseAnalytics mFirebaseAnalytics;
    //ここまでfirebase

    //ここからGoogleplayBilling
    private BillingClient billingClient;
    /**
     * Set only by the querySkuList callback. It stays null until that callback succeeds, so until
     * then getSkuDetails returns null and startPurchase does nothing.
     */
    List<SkuDetails> mySkuDetailsList;
    static final String TAG                         = "AI_SHOGI";
    /**
     * onActivityResult uses this request code to hand results to mHelper instead of dismissing the
     * progress dialog.
     */
    static final int    RC_REQUEST                  = 10001; // Request code for purchase flow
    /**
     * The single in-app product ID that querySkuList requests details for and that
     * onBuyGasButtonClicked buys.
     */
    static final String SKU_GAS                     = "gas";
    //ここまでBilling

    public IabHelper mHelper;

    public Button    btn7,         ll1_btn1;
    public TextView  txt0,txt0_2,  txt7, ll1_txt1;
    public LinearLayout ll1;
    public Dialog_ConfirmOKAi dialog_confirmok;
    public Handler handler;
    public Globals globals;
    public SharedPreferences pref;

    /**
     * Gate for load_avtivity. It is set to 1 when a board activity is launched and reset to 0 in
     * onResume, so repeated callbacks cannot open a second board before the screen resumes.
     */
    int load_flg;

    /**
     * Filled by the InterstitialAdLoadCallback in onCreate and set to null on load failure.
     * showInterstitial checks it for null before showing.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Ad unit ID passed to InterstitialAd.load in onCreate.
     */
    private String AdMobID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Passed as the view argument to loadInterstitial and showInterstitial. Nothing in this class
     * assigns it, so it stays null.
     */
    private View viewAd = null;
    /**
     * Bound for Random.nextInt in showInterstitial, so an ad shows with probability 1/Interval
     * (here 1 in 2). outEnddate sets it to 0 while a purchase is active, which makes
     * showInterstitial return immediately.
     */
    private int Interval = 2;// 2回に1回実行


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The requestWindowFeature call below must run before any setContentView, which is why the
        // layout is chosen only after it.
        super.onCreate(savedInstanceState);
        //---タイトルを消す---
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The Application object cast to Globals; nearly every handler below reads or writes its
        // fields (game_type, com_level, display size, counts, purchase data).
        globals = ((Globals) getApplication());
        globals.GlobalsInitFromAi(this);


        //Amazon判定
        if(globals.amazonFlg==0) {
            //firebase
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Only this branch loads ads. Later, only this same flag value wires button7 and
            // starts billing, so adView, btn7 and txt7 are used only when amazonFlg is 0.
            setContentView(R.layout.activity_ai);

            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdView adView = findViewById(R.id.adView);
            // Admob広告欄
            AdRequest adRequest = new AdRequest.Builder().build();
            // The same adRequest is reused for the interstitial load below.
            adView.loadAd(adRequest);

            // Interstitial ads（インタースティシャル広告）を読み込む
            InterstitialAd.load(this, AdMobID, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The callback runs asynchronously. Until it does, mInterstitialAd is
                            // null and showInterstitial only logs that no ad is ready.
                            mInterstitialAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.toString());
                            mInterstitialAd = null;
                        }
                    });
        }else if(globals.amazonFlg==1) {
            //Amazon
            setContentView(R.layout.activity_ai_amazon);
        }else  {
            //AppPlaymarket（apppass）
            setContentView(R.layout.activity_ai_apppass);
        }

        // Main-thread handler stored for shared use. The button listeners create their own
        // Handlers for the re-enable delay.
        handler = new Handler();
        Drawable drawable = getResources().getDrawable(R.drawable.aaa);
        pref = getSharedPreferences("pref", MODE_PRIVATE);

        //version取得
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";

        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ll1 = findViewById(R.id.dialog1);
        ll1_txt1 = findViewById(R.id.dialog1_text1);
        ll1_btn1 = findViewById(R.id.dialog1_btn1);
        // Used by load_avtivity to show the daily-limit and already-purchased messages.
        dialog_confirmok = new Dialog_ConfirmOKAi(Activity_Ai.this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int display_w = displayMetrics.widthPixels;
        int display_h = displayMetrics.heightPixels;
        float display_x = displayMetrics.xdpi;
        float display_y = displayMetrics.ydpi;

        float calc_x, calc_y;
        // Pixels divided by dots per inch give inches. For example, 1080 px at 480 xdpi gives 2.25
        // in, and 1920 px at 480 ydpi gives 4.0 in.
        calc_x = display_w / display_x;        // 横幅(インチ)
        calc_y = display_h / display_y;        // 縦幅(インチ)
        double display_inch;
        // Pythagoras on the two sides. With the figures above, sqrt(2.25² + 4.0²) = sqrt(21.0625)
        // ≈ 4.59 inches.
        display_inch = Math.sqrt((calc_x * calc_x) + (calc_y * calc_y));    // 対角(インチ)

        // Published through globals so other screens can size themselves without measuring again.
        globals.display_width = display_w;
        globals.display_height = display_h;
        globals.display_inch = display_inch;


        final Button btn0 = findViewById(R.id.button0);
        btn0.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disables the button for 2000 ms so rapid taps cannot fire several
                        // requests. The posted Runnable re-enables it on the main thread.
                        btn0.setEnabled(false);
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                btn0.setEnabled(true);
                            }
                        }, 2000);
                        globals.Progress_load_ai();
                        // game_type 1 sends load_avtivity to the daily-limit check and then the
                        // board; com_level 0 is this button's difficulty.
                        globals.game_type = 1;
                        globals.com_level = 0;
                        new Access_User_Get_Ai(Activity_Ai.this);
                    }
                });


        final Button btn1 = findViewById(R.id.button1);
        btn1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn1.setEnabled(false);
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                btn1.setEnabled(true);
                            }
                        }, 2000);
                        globals.Progress_load_ai();
                        globals.game_type = 1;
                        // Same flow as button0, with difficulty 1.
                        globals.com_level = 1;
                        new Access_User_Get_Ai(Activity_Ai.this);
                    }
                });


        final Button btn2 = findViewById(R.id.button2);
        btn2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn2.setEnabled(false);
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                btn2.setEnabled(true);
                            }
                        }, 2000);
                        globals.Progress_load_ai();
                        globals.game_type = 1;
                        // Same flow as button0, with difficulty 2.
                        globals.com_level = 2;
                        new Access_User_Get_Ai(Activity_Ai.this);
                    }
                });


        final Button btn3 = findViewById(R.id.button3);
        btn3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn3.setEnabled(false);
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                btn3.setEnabled(true);
                            }
                        }, 2000);
                        globals.Progress_load_ai();
                        globals.game_type = 1;
                        // Same flow as button0, with difficulty 3.
                        globals.com_level = 3;
                        new Access_User_Get_Ai(Activity_Ai.this);
                    }
                });


        // btn7 and txt7 are assigned only here. updateUi touches them under the same amazonFlg
        // check, so other flag values never reach them while they are null.
        if(globals.amazonFlg==0) {
            btn7 = findViewById(R.id.button7);
            btn7.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn7.setEnabled(false);
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    btn7.setEnabled(true);
                                }
                            }, 2000);
                            globals.Progress_load_ai();
                            // game_type 7 sends load_avtivity to the purchase branch. com_level is
                            // left as it was.
                            globals.game_type = 7;
                            new Access_User_Get_Ai(Activity_Ai.this);
                        }
                    });

            txt7 = findViewById(R.id.text7);
            ImageView img7 = findViewById(R.id.img7);

            // Billing is connected only for this flag; the result of the connection arrives
            // asynchronously in startbilling's listener.
            startbilling();
        }else if(globals.amazonFlg==1) {
            //Amazonでは"対局数制限解除"ガソリンボタンなし
            ImageView img7 = findViewById(R.id.img7);
        }


        final Button closebutton = findViewById(R.id.closebutton);
        closebutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Resetting load_flg lets the next load_avtivity act again after returning from the board.
        // game_type 0 makes that call only refresh the UI through updateUi.
        load_flg = 0;
        mInputEnable = true;
        globals.game_type = 0;//リセット
        new Access_User_Get_Ai(Activity_Ai.this);

    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, mInputEnable is false, so both dispatch methods drop all key and touch
        // events.
        mInputEnable = false;

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Call the following to ignore event.
        if (!mInputEnable) {
            // Returning false without calling super means the event reaches no view.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Call the following to ignore event.
        if (!mInputEnable) {
            return false;
        }
        return super.dispatchTouchEvent(ev); //returns true if the event was handled, false otherwise
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(globals.amazonFlg==0) {
            loadInterstitial(viewAd);
        }
    }

    /**
     * Starts true; onResume sets it true and onPause sets it false.
     */
    private boolean mInputEnable = true;


    /**
     * Central dispatcher on globals.game_type. Nothing happens while load_flg is nonzero.
     * Otherwise it refreshes the UI (0), checks the limit and opens the board (1), opens the board
     * directly (game_type_taisen or 3), opens my page (5) or the info screen (6), or starts the
     * purchase (7). After that it runs the version check and dismisses the progress dialog.
     */
    public void load_avtivity() {

        if (load_flg != 0) return;

        if(globals.game_type==0) {
            //iniの状況・ボタンのの状況を設定
            updateUi();
        } else if(globals.game_type==1) {
            //1:次の対局

            //対戦数のチェック（購入期間中は制限なし）
           if (getEnddate() == null && globals.taisen_count >= globals.max_taisen_count) {
               dialog_confirmok.show("1日の対局数制限" + "(" + globals.max_taisen_count + "局)" + "を超えました。"
                       + "\n" + "「対局数制限解除」ボタンより、" + "\n" + "制限を解除頂けます。");
           }else {
               //対局へ
                load_flg = 1;
                Intent intent = new Intent(this, Activity_Shogiban.class);
                startActivityForResult(intent, 235);
           }

        } else if(globals.game_type==globals.game_type_taisen) {

            // Started without a request code, so returning from this board triggers no
            // interstitial.
            load_flg = 1;

                Intent intent = new Intent(this, Activity_Shogiban.class);
                startActivity(intent);

        } else if(globals.game_type==3) {

            load_flg = 1;

            Intent intent = new Intent(this, Activity_Shogiban.class);
            startActivity(intent);

        } else if(globals.game_type==5) {
            //game_type = 5  マイページ
            Intent intent = new Intent(this, Activity_Mypage.class);
            // game_type 5 and 6 do not set load_flg, so a later call is not blocked.
            startActivity(intent);

        } else if(globals.game_type==6) {
            //game_type = 6  使い方
            Intent intent = new Intent(this, Activity_Info.class);
            startActivity(intent);

        } else if(globals.game_type==7) {
            //game_type = 7  ガソリン
            if (getEnddate() == null) {
                // A purchase starts only when no period is active. Otherwise the user is told the
                // purchase already exists.
                onBuyGasButtonClicked();
            }else {
                dialog_confirmok.show("ご購入済みです");
            }


        }


        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The check runs only when the installed versionCode is greater than the value
        // globals.getVersion returns. It then calls showReviewDialog and globals.writeVersion.
        if (packageInfo != null && packageInfo.versionCode > globals.getVersion()) {
            showReviewDialog();
            globals.writeVersion();
        }
        // Reached on every path past the load_flg gate. The early return above leaves the progress
        // dialog as it is.
        globals.progress_dlg_ai.dismiss();

    }

    /**
     * Opens Name_input with the caller's request code, so its result comes back through
     * onActivityResult under that code.
     */
    public void Input_name(int code) {
        Intent intent = new Intent(this, Name_input.class);
        startActivityForResult(intent, code);
        globals.writeVersion();
        return;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A board started with 235 always leads here, whatever its result code, and may show an
        // interstitial only when amazonFlg is 0.
        if(requestCode == 235){
            if(globals.amazonFlg==0) {
                showInterstitial(viewAd,Interval);
            }
        }else if (resultCode != 1) {
            // Any result code other than 1 under RC_REQUEST goes to mHelper. Other request codes
            // only close the progress dialog.
            if ( requestCode ==RC_REQUEST) {
                Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
                // Returns without calling super when mHelper is null.
                if (mHelper == null) return;
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }

            }else{
                globals.progress_dlg_ai.dismiss();
            }

        } else {
            // A resultCode of 1 from any request code other than 235 re-runs the dispatcher with
            // the current game_type. For example, Name_input returning 1 continues the pending
            // action.
            load_avtivity();
        }
    }

    //ここからgoogleplayBilling　
    public void startbilling(){

        // This activity receives purchase results as the listener. The Play Billing builder
        // requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(Activity_Ai.this)
                .setListener(Activity_Ai.this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int billingResponseCode = billingResult.getResponseCode();
                // Only a successful setup queries the SKU details and consumes earlier purchases.
                // Failures and disconnects only print, so startPurchase will find no details.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    querySkuList();
                    Consume();
                } else {
                    System.out.println("aaaaa");
                    System.out.println(billingResponseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("aaaaa");
                System.out.println("Billing Servise Disconnected. Retry");
            }
        });
    }

    //ガソリンーーーーーーーーーー
    public void onBuyGasButtonClicked() {
        Log.d(TAG, "Buy gas button clicked.");
        setWaitScreen(true);
        Log.d(TAG, "Launching purchase flow for gas.");

        startPurchase(SKU_GAS);
    }


    /**
     * Linear scan of the cached list; if several entries match, the last one wins. It returns null
     * when the list is not loaded yet or has no match.
     */
    SkuDetails getSkuDetails(String sku) {
        SkuDetails skuDetails = null;
        if (mySkuDetailsList != null) {
            for (SkuDetails details : mySkuDetailsList) {
                if (details.getSku().equals(sku)) {
                    skuDetails = details;
                }
            }
        }
        return skuDetails;
    }


    /**
     * Asynchronously requests INAPP details for SKU_GAS.
     */
    void querySkuList() {
//課金IDをArrayListに追加
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_GAS);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                StringBuffer strBuf = new StringBuffer("");
                final int billingResponseCode = billingResult.getResponseCode();

                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // On OK the cache is replaced even when the list is null. Other response codes
                    // leave the previous cache unchanged.
                    mySkuDetailsList = skuDetailsList;

                    //This list should contain the products added above
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {

                            // The summary is built only in this local buffer.
                            strBuf.append("Sku=" + skuDetails.getSku() + " Price=" + skuDetails.getPrice() + "\n");
                        }

                    } else {
                        strBuf.append("No Sku");
                    }
                }
            }
        });
    }

    /**
     * Returns silently when the SKU details are missing. Otherwise it opens the Play purchase
     * sheet, and the outcome arrives later in onPurchasesUpdated.
     */
    void startPurchase(String sku) {
        //購入ボタンを押された後の処理
        SkuDetails skuDetails = getSkuDetails(sku);
        if (skuDetails != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);

            System.out.println("aaaaa");
            System.out.println(responseCode.getResponseCode());

        }


    }

    // If you need to alert the user about an error with IAB setup, use this method
    void complain(String message) {
        // Only logs the message under TAG.
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    /**
     * Refreshes the limit-removal button only when amazonFlg is 0, the only case in which btn7 and
     * txt7 were found.
     */
    public void updateUi() {

        //Amazon判定
        if(globals.amazonFlg==0) {

            //-----------------------------------
            //txt7（ガソリンボタン）
            // 購入済み:有効期限を表示
            // 未購入or有効期限切れ:購入の説明を表示
            //-----------------------------------
            btn7.setText("対局数制限解除");
            // outEnddate also hides the banner and sets Interval to 0 when a period is active, so
            // this line controls ads as well as text.
            txt7.setText(outEnddate(getEnddate()));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // very important:
        Log.d(TAG, "Destroying helper.");
        // Releases mHelper, if one is set, and clears the reference.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Returns the expiry Calendar while the purchase period is active, and null otherwise. It
     * parses globals.purchase_date with the pattern yyyy-MM-dd HH:mm:ss and adds max_expire_date
     * days. Any parse or other exception also yields null, which callers treat as not purchased.
     */
    public Calendar getEnddate() {

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 E曜日");

        //期限日
        Date date1 = null;
        int DD = globals.max_expire_date;

        try {
            date1 = sdf1.parse(globals.purchase_date);
            //---------------------------------
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            cal1.add(Calendar.DATE, DD);
            //---------------------------------
            //今日
            Calendar cal2 = Calendar.getInstance();
            //---------------------------------
            String str1 = sdf2.format(cal1.getTime());
            String str2 = sdf2.format(cal2.getTime());
            // Expiry compared with now. For example, a purchase at 10:00 with 30 days expires at
            // 10:00 thirty days later. At 09:59 that day the method returns the Calendar; at 10:01
            // it returns null.
            int res = cal1.compareTo(cal2);
            if(res>=0){
                return cal1;
            }else{
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    //-------------------------------------------------
    // outEnddate
    //-------------------------------------------------
    public String outEnddate(Calendar cal){
        String str="";

        if(cal==null){
            // With no active period, the text explains the limit and how many days a purchase
            // removes it.
            str="ご購入頂くと、1日"+globals.max_taisen_count+"局の"+"対局数制限が"+"\n"+globals.max_expire_date+"日間解除されます。";
            return str;
        }


        // Found by ID in the current layout. Its only caller, updateUi, reaches this point only
        // when amazonFlg is 0.
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);
        // Turns off interstitials for the rest of this activity's life, since showInterstitial
        // returns when interval is 0.
        Interval =0;
        //----------------------------------
        SimpleDateFormat sdf = new SimpleDateFormat("購入済\nyyyy/MM/dd HH:mm"+"まで有効");
        str = sdf.format(cal.getTime());
        return str;
    }



    //ここから広告ーーーーーーーーーーーーーーーーーー

    public void loadInterstitial(View view) {

    }

    /**
     * Show ads only in some percent.
     */
    public void showInterstitial(View view, int interval) {

        // Random.nextInt needs a positive bound, so this guard is required. It also means 0
        // disables the ads.
        if(interval ==0)return;//Interval=10の場合、10%だけ下記のif文に入る
        // Returns 0 to interval-1. With interval 2, only the value 0 out of {0, 1} shows the ad,
        // so the chance is 50%.
        int random = new Random().nextInt(interval);
        //0〜(Interval-1)の間で出てきた乱数が0のときの確率だけ下記のif文に入る
        //例)Interval=10の場合、乱数が0の時のみ下記に入るので全体の10%だけ下記のif文に入る

        Log.d("debug", "random=" + random);

        if (random == 0) {

            // A single loaded instance is shown if present; in this class it is loaded only once,
            // in onCreate.
            if ( mInterstitialAd != null) {
                mInterstitialAd.show(this);

            } else {
                Log.d("debug", "Interstitial ad was not ready to be shown...... ");
            }
        }
    }
//ここまで広告ーーーーーーーーーーーーーーーーーーー

    void setWaitScreen(boolean set) {

    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
        final int billingResponseCode = billingResult.getResponseCode();

        // Only an OK result with a non-null list is processed. Cancellations and errors skip
        // straight to updateUi.
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                boolean purchased = false;
                for (Purchase purchase : purchases) {
                    if ("purchased".equals(handlePurchase(purchase))) {
                        purchased = true;
                    }
                }
                // Access_User_Purchase is created at most once per callback, even if several
                // purchases arrive.
                if (purchased) {
                    new Access_User_Purchase(Activity_Ai.this);
                }

            }

        }

        // Runs for every result code, so the button text reflects whatever globals holds at this
        // point.
        updateUi();
        setWaitScreen(false);


    }

    /**
     * Maps the purchase state to a result string. An unacknowledged PURCHASED purchase is
     * acknowledged asynchronously, and the method returns "purchased" without waiting for that to
     * finish.
     */
    String handlePurchase(Purchase purchase) {
        String purchase_res = "none";
        int purchaseState = purchase.getPurchaseState();

        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // This activity receives the acknowledgement result through
                // onAcknowledgePurchaseResponse.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);

            }

            purchase_res = "purchased";

        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            purchase_res = "pending";
        } else if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            purchase_res = "unspecified state";
        } else {
            purchase_res = "error";
        }

        return purchase_res;
    }


    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Only reads the response code; no further action follows.
        final int billingResponseCode = billingResult.getResponseCode();

    }

    /**
     * Asynchronously queries INAPP purchases and consumes every acknowledged one, which lets
     * SKU_GAS be bought again. The method returns 0 at once, before the query completes.
     */
    int getPurchasesList(ArrayList<Purchase> purchase) {
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // 承認済みの購入を消費する

                int kazu = purchases.size();
                for (int i = 0; i < kazu; i++) {
                    if (purchases.get(i).isAcknowledged()) {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchases.get(i).getPurchaseToken())
                                        .build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                                final int billingResponseCode = billingResult.getResponseCode();
                                for (Purchase purchase1 : purchase) {
                                    // The comparison result is discarded, so the callback has no
                                    // effect on the list.
                                    purchase1.getPurchaseToken().equals(purchaseToken);
                                }
                            }
                        };
                        billingClient.consumeAsync(consumeParams, listener);
                    }
                }


            }
        });

        return 0;
    }

    /**
     * Called after billing setup succeeds. It passes a new empty list, so the consume callbacks
     * iterate over nothing.
     */
    void Consume() {
        ArrayList<Purchase> array_purchase = new ArrayList<>();
        getPurchasesList(array_purchase);
    }

    /**
     * Maps the four AdRequest error codes to their constant names. Any other code yields an empty
     * string.
     */
    private String getErrorReason(int errorCode) {
        final String errorReason;
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "ERROR_CODE_INTERNAL_ERROR";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "ERROR_CODE_INVALID_REQUEST";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "ERROR_CODE_NETWORK_ERROR";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "ERROR_CODE_NO_FILL";
                break;
            default:
                errorReason = "";
        }
        return errorReason;
    }

    public void showReviewDialog  () {
    }

}
