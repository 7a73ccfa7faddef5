/*
 * Runs the points screen: it shows the user's balance, hosts three pager tabs and handles the
 * reward tasks. Those tasks are sharing, inviting, interstitial and rewarded-video ads, rating the
 * app in the store, and logging in. onCreate reads the start tab and calls fetchGoldInfo; only
 * when that request succeeds are the pages, listeners and ads created. Most rewards call a
 * RecordRequests endpoint, and on success they change the shared goldInfo record and write it to
 * PrefUtil under "gold_info". They also store the new balance under "total_jifen", add a JiFenDao
 * gain record, update the balance label and refresh the task fragment. onActivityResult brings
 * back results from the store, login, details and share screens and sends each to the matching
 * step.
 */
package com.solnevex.wccomic.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.b.b_2;
import com.braintreepayments.api.b.c_2;
import com.braintreepayments.api.b.l;
import com.braintreepayments.api.models.ae;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.base.AppConstants;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.db.bean.JiFenBean;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.ui.mainFragment.ChargeVipFragment;
import com.solnevex.wccomic.ui.mainFragment.TaskRewardFragment;
import com.solnevex.wccomic.ui.mainFragment.VipExchangeFragment;
import com.solnevex.wccomic.util.AppInitializer;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.NoAdVipUtils;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.ReviewDialog;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.TimeUtil;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.login.FacebookSharer;
import com.solnevex.wccomic.util.login.LoginActionListener;
import com.solnevex.wccomic.util.login.ShareUtils;
import com.solnevex.wccomic.util.login.TwitterShare;
import com.solnevex.wccomic.util.pay.BraintreePayUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Serves as click listener for the views marked needClick, and implements c_2, b_2 and l, whose
 * three a(...) callbacks only log and pass their argument on to the BraintreePayUtil singleton.
 */
public class JiFenActivity extends BaseActivity implements View.OnClickListener, c_2, b_2, l {
    /**
     * The three tab labels and the underline views view_hua1 to view_hua3 are paired by index;
     * selectTab keeps them in step with the pager page.
     */
    @ViewInject(id = R.id.tv_tab1, needClick = true)
    private TextView tv_tab1;
    @ViewInject(id = R.id.view_hua1)
    private TextView view_hua1;
    @ViewInject(id = R.id.tv_tab2, needClick = true)
    private TextView tv_tab2;
    @ViewInject(id = R.id.view_hua2)
    private TextView view_hua2;
    @ViewInject(id = R.id.tv_tab3, needClick = true)
    private TextView tv_tab3;
    @ViewInject(id = R.id.view_hua3)
    private TextView view_hua3;
    /**
     * Gets its adapter only inside initPages, so it shows no pages until the gold info request
     * succeeds.
     */
    @ViewInject(id = R.id.view_pager)
    private ViewPager view_pager;
    //header
    @ViewInject(id = R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(id = R.id.tv_title_center)
    private TextView tv_title_center;
    /**
     * Shows the points balance; every reward path rewrites it, onResume reloads it from
     * "total_jifen", and coinFragment2 is given this view to update itself.
     */
    @ViewInject(id = R.id.tv_get_good)
    private TextView tv_get_good;
    @ViewInject(id = R.id.tv_back_arrow, needClick = true)
    private TextView tv_back_arrow;
    /**
     * Shows either the remaining no-ad days followed by the day suffix, or the non-VIP label.
     */
    @ViewInject(id = R.id.vip_type)
    private TextView vip_type;
    @ViewInject(id = R.id.iv_jifen_mingxi, needClick = true)
    private ImageView iv_jifen_mingxi;
    @ViewInject(id = R.id.iv_jifen_chongzhi, needClick = true)
    private ImageView iv_jifen_chongzhi;
    @ViewInject(id = R.id.iv_jifen_paiming, needClick = true)
    private ImageView iv_jifen_paiming;
    /**
     * Bottom pay bar, visible only on tab index 2; its text is the selected price, and a click on
     * it calls vipFragment2.pay().
     */
    @ViewInject(id = R.id.vip_bottom_tv, needClick = true)
    private TextView vip_bottom_tv;
    @ViewInject(id = R.id.vip_bottom_ll, needClick = true)
    private LinearLayout vip_bottom_ll;
    @ViewInject(id = R.id.myjifen_ll, needClick = true)
    private LinearLayout myjifen_ll;
    @ViewInject(id = R.id.paihang_ll, needClick = true)
    private LinearLayout paihang_ll;
    /**
     * Created in initPages, which runs before any task or ad listener that writes gain records
     * through it is set up.
     */
    JiFenDao jifenDao;
    /**
     * Parsed copy of the "gold_info" preference: taskConfig holds limits and coin amounts,
     * taskProgress holds counters and totalCoin. Reward handlers change it and serialize it back.
     */
    GoldInfoRecord goldInfo;
    private InterstitialAd interstitialAd;//广告插屏
    private RewardedVideoAd rewardedVideoAd;//广告视屏
    /**
     * Becomes true in onRewardedVideoCompleted, is read when the video closes, and goes back to
     * false once the video reward request ends, whether it succeeds or fails.
     */
    boolean rewardGranted = false;
    /**
     * Its order sets the tab index: 0 tasks, 1 exchange, 2 VIP charge. FragmentTabAdapter,
     * selectTab and onActivityResult all rely on that order.
     */
    private List<? extends BaseFragment2> fragments;

    private void fetchGoldInfo() {
        // The dialog is dismissed in both callbacks, so the screen is blocked only while the
        // request runs.
        ProgressDialogHelper.showProgressDialog(JiFenActivity.this, getString(R.string.srl_header_loading));
        RecordRequests.requestGoldInfo(this, new ActionCallback() {
            @Override
            public void onFailure(int i) {
                ProgressDialogHelper.dismissProgressDialog();
            }

            @Override
            public void onSuccess(Object o) {
                try {
                    // The pages are built before goldInfo is parsed. If any step in this block
                    // throws, the later steps are skipped, but the dialog below is still
                    // dismissed.
                    initPages();
                    updateUserHeader();
                    // The record is read back from PrefUtil, not from the callback argument o.
                    goldInfo = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
                    // An ad object is created only when its watch limit is above 0; otherwise
                    // interstitialAd or rewardedVideoAd stays null, which is why the lifecycle
                    // methods test for null.
                    if (goldInfo.taskConfig.watchAdTimeslimit > 0) {
                        loadInterstitialAd();
                    }
                    if (goldInfo.taskConfig.watchVideoTimeslimit > 0) {
                        initRewardedVideo();
                    }
                    // The server total is stored first and then read back, so the label matches
                    // what onResume will show later.
                    PrefUtil.put("total_jifen", goldInfo.taskProgress.totalCoin);
                    int jifen = PrefUtil.getInt("total_jifen");
                    tv_get_good.setText(jifen + "");
                } catch (Exception e) {
                }
                ProgressDialogHelper.dismissProgressDialog();
            }
        });
    }

    /**
     * 开启googleplay
     *
     * @param context
     */
    private void openAppStore(Context context) {
        try {
            // Tries a market: link tied to the Play Store app first. If nothing can handle it, it
            // builds an https store page for any browser, and if that also resolves to nothing it
            // returns without a message.
            String marketSchema = "market://details?id=" + getPackageName();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(marketSchema));
            marketIntent.setPackage("com.android.vending");

            // A null result from resolveActivity means no installed app handles the intent.
            if (marketIntent.resolveActivity(context.getPackageManager()) == null) {
                String httpsScheme = "https://play.google.com/store/apps/details?id=" + getPackageName();
                marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(httpsScheme));
                if (marketIntent.resolveActivity(context.getPackageManager()) == null) {
                    return;
                }
            }
            // Uses request code 1002; onActivityResult opens the rating dialog only when this code
            // comes back with result code 0.
            startActivityForResult(marketIntent, 1002);
        } catch (ActivityNotFoundException ex) {
            Log.e("main", "GoogleMarket Intent not found");
        }
    }

    /**
     * Reads the stored nickname and avatar URL. An empty avatar shows the default drawable, and an
     * empty nickname shows the guest string.
     */
    private void updateUserHeader() {
        String nickName = PrefUtil.getString("login_nickname");
        String headUrl = PrefUtil.getString("login_headurl");
        if (!TextUtils.isEmpty(headUrl)) {
            ImageLoader.loadImage(this, headUrl, R.drawable.ic_defult_header, iv_head, 0);
        } else {
            iv_head.setImageResource(R.drawable.ic_defult_header);
        }
        if (!TextUtils.isEmpty(nickName)) {
            tv_title_center.setText(nickName);
        } else {
            tv_title_center.setText(getString(R.string.youke));
        }
    }

    /**
     * Expects 0 to 2 and marks the matching tab selected, with its underline in the red color and
     * the others white. For id 2, tab3 and view_hua3 are highlighted and the pay bar is shown; any
     * other value unselects all three and hides the bar.
     */
    private void selectTab(int id) {
        tv_tab1.setSelected(id == 0);
        tv_tab2.setSelected(1 == id);
        tv_tab3.setSelected(2 == id);
        view_hua1.setBackgroundColor(id == 0 ? getResources().getColor(R.color.jifen_red_main_bg) : getResources().getColor(R.color.cl_white));
        view_hua2.setBackgroundColor(1 == id ? getResources().getColor(R.color.jifen_red_main_bg) : getResources().getColor(R.color.cl_white));
        view_hua3.setBackgroundColor(2 == id ? getResources().getColor(R.color.jifen_red_main_bg) : getResources().getColor(R.color.cl_white));
        vip_bottom_ll.setVisibility(2 == id ? View.VISIBLE : View.GONE);
    }

    /**
     * Kept as fields so the listeners and onClick can reach the fragments. All three are null
     * until initPages runs, which is why onClick checks vipFragment2.
     */
    TaskRewardFragment taskFragment2;
    VipExchangeFragment coinFragment2;
    ChargeVipFragment vipFragment2;
    FragmentTabAdapter pagerAdapter;

    /**
     * Creates the DAO, the fragments and the adapter, adds a page listener, moves to
     * startPosition, and wires the fragment callbacks. Each call builds new fragments and adds one
     * more page listener.
     */
    private void initPages() {
        jifenDao = new JiFenDao(this);
        taskFragment2 = new TaskRewardFragment();
        coinFragment2 = new VipExchangeFragment();
        vipFragment2 = new ChargeVipFragment();
        fragments = Arrays.asList(taskFragment2, coinFragment2, vipFragment2);
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        view_pager.setAdapter(pagerAdapter);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Called directly because with startPosition 0 the pager's current item does not change,
        // so onPageSelected cannot be relied on for the first highlight.
        selectTab(startPosition);
        view_pager.setCurrentItem(startPosition);

        // Receives every tap from the task fragment and decides the action by the clicked view's
        // id; coin is used only by the claim button.
        taskFragment2.setOnRewardClickListener(new TaskRewardFragment.OnRewardClickListener() {
            @Override
            public void onRewardClick(View view, int coin) {
                // the pages write the record too (sign-in, VIP exchange): work on the stored one
                goldInfo = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
                switch (view.getId()) {
                    case R.id.btn_lingqu://领取
                        // The claim button shows the amount passed from the fragment as the new
                        // balance, without reading the preference.
                        tv_get_good.setText(coin + "");
                        break;
                    case R.id.login_tv:
                    case R.id.login_ll:
                        // Login is started with request code 1003; a result code of 1003 makes
                        // onActivityResult call grantThirdLoginReward.
                        CartoonNavigator.startForResult(JiFenActivity.this, LoginAndRegistActivity.class, 1003);
                        break;
                    case R.id.yaoqing_tv:
                    case R.id.yaoqing_ll:
                        ShareUtils.shareUrl(JiFenActivity.this, getString(R.string.app_name), new LoginActionListener() {
                            @Override
                            public void onFailure() {
                                Toast.makeText(JiFenActivity.this, getString(R.string.fenxiangshibai), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess() {
                                // The invite counter is changed and saved only on this device; no
                                // RecordRequests call is made for it.
                                goldInfo.taskProgress.shareUserTimes += 1;//,请求成功后的修改
                                PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
                                taskFragment2.setGoldInfo(goldInfo);
                                taskFragment2.refreshShareUserTask();
                                Toast.makeText(JiFenActivity.this, getString(R.string.fenxiang_success_wait), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case R.id.fenxiang_tv:
                    case R.id.fenxiang_ll:
                        PrefUtil.getInt(AppConstants.KEY_SHARE_NUMS);//分享次数
                        // The share task is capped by the config: with shareTimeslimit 3 and
                        // shareTimes 3, only the done toast appears and no share sheet opens.
                        if (goldInfo.taskProgress.shareTimes >= goldInfo.taskConfig.shareTimeslimit) {
                            Toast.makeText(JiFenActivity.this, getString(R.string.renwufinish), Toast.LENGTH_SHORT).show();
                        } else {
                            ShareUtils.shareUrl(JiFenActivity.this, getString(R.string.app_name), new LoginActionListener() {
                                @Override
                                public void onFailure() {
                                    Toast.makeText(JiFenActivity.this, getString(R.string.fenxiangshibai), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess() {
                                    // The share reward needs two successes in a row: the share SDK
                                    // reporting success and then the server request in
                                    // grantShareReward.
                                    grantShareReward();
                                }
                            });
                        }
                        break;
                    case R.id.kanguanggao_tv:
                    case R.id.kanguanggao_ll:
                        // "current_times" is written when a watch-ad reward succeeds and makes a
                        // 5000 ms gate. For example, a reward at t and a tap at t+3000 gives 3000
                        // < 5000, so the wait toast shows. Past the gate, a stored KEY_AD_NUMS
                        // below 50 posts message 1 to the handler.
                        int adNums = PrefUtil.getInt(AppConstants.KEY_AD_NUMS);
                        long currentTimes = PrefUtil.getLong("current_times");
                        if ((System.currentTimeMillis() - currentTimes) < 1000 * 5) {//间隔5 秒
                            Toast.makeText(JiFenActivity.this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
                        } else {
                            if (adNums < 50) {
                                handler.sendEmptyMessage(1);
                            } else {
                                Toast.makeText(JiFenActivity.this, getString(R.string.renwufinish), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.kanshipin_tv:
                    case R.id.kanshipin_ll:
                        // Works the same way for the video task, using "current_times_video", a
                        // stored KEY_VIDEO_NUMS below 10 and message 2.
                        int videoNubs = PrefUtil.getInt(AppConstants.KEY_VIDEO_NUMS);
                        long currentTimesVideo = PrefUtil.getLong("current_times_video");
                        if ((System.currentTimeMillis() - currentTimesVideo) < 1000 * 5) {//间隔5 秒
                            Toast.makeText(JiFenActivity.this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
                        } else {
                            if (videoNubs < 10) {
                                handler.sendEmptyMessage(2);
                            } else {
                                Toast.makeText(JiFenActivity.this, getString(R.string.renwufinish), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.charge_tv:
                    case R.id.charge_ll:
                        CartoonNavigator.startActivity(JiFenActivity.this, ChargeActivity.class);
                        break;
                    case R.id.jifen_haoping_tv:
                    case R.id.jifen_haoping:
                        // Rating is granted once: after grantAppraiseReward sets hasAppraised,
                        // this shows the done toast instead of opening the store.
                        if (goldInfo.taskProgress.hasAppraised) {
                            Toast.makeText(JiFenActivity.this, getString(R.string.renwufinish), Toast.LENGTH_SHORT).show();
                        } else {
                            openAppStore(JiFenActivity.this);
                        }
                        break;
                }
            }
        });
        coinFragment2.setCoinTextView(tv_get_good);
        // The remaining days are counted from the stored "date_noad" value.
        if (NoAdVipUtils.isNoAdByDate()) {//没有广告的会员
            vip_type.setText(TimeUtil.getRemainDays(PrefUtil.getLong("date_noad")) + getString(R.string.day));
        } else {
            vip_type.setText(getString(R.string.vip_user_no));
        }
        // This default price label stays until the VIP fragment reports a choice through
        // onPriceSelected.
        vip_bottom_tv.setText(getString(R.string.zhifu) + "12.99");
        vipFragment2.setOnGoodSelectedListener(new ChargeVipFragment.OnGoodSelectedListener() {
            @Override
            public void onPriceSelected(String price) {
                vip_bottom_tv.setText(getString(R.string.zhifu) + price);
            }
        });
        vipFragment2.setOnChargeSuccessListener(new ChargeVipFragment.OnChargeSuccessListener() {
            @Override
            public void onChargeSuccess() {//支付成功后
                // "date_noad" is read again after a payment, so the day count covers the newly
                // bought period.
                vip_type.setText(TimeUtil.getRemainDays(PrefUtil.getLong("date_noad")) + getString(R.string.day));
            }
        });
    }

    private void grantShareReward() {
        // On success it adds 1 to shareTimes and adds shareCoin to totalCoin, then writes both
        // preferences. For example, 120 plus a shareCoin of 10 stores and shows 130; on failure
        // only a toast appears.
        RecordRequests.requestShareInfo(JiFenActivity.this, new ActionCallback() {
            @Override
            public void onFailure(int i) {
                Toast.makeText(JiFenActivity.this, getString(R.string.lingqu_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                goldInfo.taskProgress.shareTimes += 1;//,请求成功后的修改
                int jifen = goldInfo.taskProgress.totalCoin;
                PrefUtil.put("total_jifen", jifen + goldInfo.taskConfig.shareCoin);
                goldInfo.taskProgress.totalCoin = jifen + goldInfo.taskConfig.shareCoin;
                // Saving the record here keeps "gold_info" current, since the click listener
                // reloads it on its next tap.
                PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
                int jifenNow = PrefUtil.getInt("total_jifen");
                tv_get_good.setText(jifenNow + "");//,请求成功后的修改
                // Logs the gain with the current time, the coin amount and a label string, for the
                // points detail screen.
                jifenDao.addGainRecord(new JiFenBean(1, TimeUtil.getCurrentTime(), goldInfo.taskConfig.shareCoin, getString(R.string.jifen_share)));
                taskFragment2.setGoldInfo(goldInfo);
                // The fragment gets the changed record first, so refreshShareTask draws the new
                // count.
                taskFragment2.refreshShareTask();
                Toast.makeText(JiFenActivity.this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化加载插屏广告数据,并且提前加载广告数据
     */
    private void loadInterstitialAd() {
        // The first ad loads right away, so one may already be ready when the user taps the
        // watch-ad task; each close then loads the next one.
        MobileAds.initialize(this, getString(R.string.google_appid1));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.google_chaping_unit_id2));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // The click reward applies only when a limit is set and not yet reached. With a
                // limit of 2, clickAdTimes 1 grants it and clickAdTimes 2 does nothing.
                int clickAdTimeslimit = goldInfo.taskConfig.clickAdTimeslimit;
                if (clickAdTimeslimit > 0 && goldInfo.taskProgress.clickAdTimes < clickAdTimeslimit) {//任务未完成
                    grantClickAdReward();
                }
            }

            @Override
            public void onAdClosed() {
                // Every close asks for the watch-ad reward and then loads a new ad, so later taps
                // can show one.
                grantWatchAdReward();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("test", "onAdFailedToLoad.errorCode===" + i);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("test", "onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                Log.d("test", "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Log.d("test", "onAdOpened");
                Toast.makeText(JiFenActivity.this, getResources().getString(R.string.ad_click), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 点击广告,获取积分
     */
    private void grantClickAdReward() {
        // Starts from the balance stored in "total_jifen" and adds clickAdCoin. It adds 1 to
        // clickAdTimes and saves both values, but does not refresh the task fragment, and a failed
        // request shows nothing.
        RecordRequests.requestClickAdInfo(this, new ActionCallback() {
            @Override
            public void onFailure(int i) {
            }

            @Override
            public void onSuccess(Object o) {
                int jifen = PrefUtil.getInt("total_jifen");
                goldInfo.taskProgress.clickAdTimes += 1;
                goldInfo.taskProgress.totalCoin = jifen + goldInfo.taskConfig.clickAdCoin;
                PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
                PrefUtil.put("total_jifen", jifen + goldInfo.taskConfig.clickAdCoin);//增加总积分
                int jifenNow = PrefUtil.getInt("total_jifen");
                tv_get_good.setText(jifenNow + "");
                jifenDao.addGainRecord(new JiFenBean(1, TimeUtil.getCurrentTime(), goldInfo.taskConfig.clickAdCoin, getString(R.string.jifen_clickguanggao)));
                Toast.makeText(JiFenActivity.this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 看广告,获取积分
     */
    private void grantWatchAdReward() {
        RecordRequests.requestWatchAdInfo(this, new ActionCallback() {
            @Override
            public void onFailure(int i) {
                Toast.makeText(JiFenActivity.this, getString(R.string.lingqu_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                // This timestamp starts the 5-second gate that the watch-ad task checks.
                PrefUtil.put("current_times", System.currentTimeMillis());
                goldInfo.taskProgress.watchAdTimes += 1;//看广告次数
                Log.d("test", "onAdClosed");
                int jifen = goldInfo.taskProgress.totalCoin;
                PrefUtil.put("total_jifen", jifen + goldInfo.taskConfig.watchAdCoin);//增加总积分
                goldInfo.taskProgress.totalCoin = jifen + goldInfo.taskConfig.watchAdCoin;
                PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
                // The label shows the computed sum: a totalCoin of 200 plus a watchAdCoin of 5
                // shows 205.
                tv_get_good.setText((jifen + goldInfo.taskConfig.watchAdCoin) + "");
                taskFragment2.setGoldInfo(goldInfo);
                taskFragment2.refreshWatchAdTask();
                jifenDao.addGainRecord(new JiFenBean(1, TimeUtil.getCurrentTime(), goldInfo.taskConfig.watchAdCoin, getString(R.string.jifen_kanguanggao)));
                Toast.makeText(JiFenActivity.this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取积分,看视屏,
     */
    private void grantWatchVideoReward() {
        // Both outcomes reset rewardGranted, so a later close without a completed video does not
        // ask for the reward again.
        RecordRequests.requestWatchVideoInfo(this, new ActionCallback() {
            @Override
            public void onFailure(int i) {
                rewardGranted = false;
                Toast.makeText(JiFenActivity.this, getString(R.string.lingqu_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                // This timestamp starts the 5-second gate that the video task checks.
                PrefUtil.put("current_times_video", System.currentTimeMillis());
                goldInfo.taskProgress.watchVideoTimes += 1;//看视屏次数
                int jifen = goldInfo.taskProgress.totalCoin;
                PrefUtil.put("total_jifen", jifen + goldInfo.taskConfig.watchVideoCoin);//增加总积分
                goldInfo.taskProgress.totalCoin = jifen + goldInfo.taskConfig.watchVideoCoin;
                PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
                tv_get_good.setText((jifen + goldInfo.taskConfig.watchVideoCoin) + "");
                taskFragment2.setGoldInfo(goldInfo);
                taskFragment2.refreshWatchVideoTask();
                // Logs the gain with the kanshipin string as its label, using the same record
                // layout as the other rewards.
                jifenDao.addGainRecord(new JiFenBean(1, TimeUtil.getCurrentTime(), goldInfo.taskConfig.watchVideoCoin, getString(R.string.kanshipin)));
                Toast.makeText(JiFenActivity.this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
                rewardGranted = false;
            }
        });
    }

    /**
     * Message 1 shows the interstitial and message 2 the rewarded video; other values are ignored.
     * It is created with the activity on the main thread, so ads are shown from that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showInterstitial();
                    break;
                case 2:
                    showRewardedVideo();
                    break;
            }
        }
    };

    /**
     * 初始化加载视屏
     */
    private void initRewardedVideo() {
        // Gets the shared rewarded-video instance, attaches the listener, then loads the first ad;
        // each close loads another.
        MobileAds.initialize(this, getString(R.string.google_appid1));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            // Left empty: completion is tracked in onRewardedVideoCompleted, not here.
            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("test", "onRewardedVideoAdOpened");//关闭时会刷新积分
                // If the user closes the video early, rewardGranted is still false, so only the
                // failure toast appears and no request is sent.
                if (rewardGranted) {//true 是看完了视屏
                    grantWatchVideoReward();
                } else {
                    Toast.makeText(JiFenActivity.this, getString(R.string.lingqushibai), Toast.LENGTH_SHORT).show();
                }
                rewardedVideoAd.loadAd(getString(R.string.google_video_unit_id),
                        new AdRequest.Builder().build());
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d("test", "onRewardedVideoAdFailedToLoad.i=" + i);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d("test", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d("test", "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("test", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d("test", "onRewardedVideoCompleted");
                // Only this callback sets the flag; the reward request itself is made when the
                // video closes.
                rewardGranted = true;
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d("test", "onRewardedVideoAdOpened");
            }
        });
        rewardedVideoAd.loadAd(getString(R.string.google_video_unit_id),
                new AdRequest.Builder().build());
    }

    /**
     * Does nothing if no ad has finished loading, so a tap before the load completes has no
     * effect.
     */
    private void showRewardedVideo() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Runs on the 1003 login result with no server request. It reloads the header from the stored
     * profile, sets "login_do", marks hasThirdLogin, adds thirdLoginCoin, logs the gain and
     * refreshes the login task.
     */
    private void grantThirdLoginReward() {
        updateUserHeader();
        //登录状态
        PrefUtil.put("login_do", true);
        goldInfo.taskProgress.hasThirdLogin = true;
        int jifen = goldInfo.taskProgress.totalCoin;
        PrefUtil.put("total_jifen", jifen + goldInfo.taskConfig.thirdLoginCoin);
        goldInfo.taskProgress.totalCoin = jifen + goldInfo.taskConfig.thirdLoginCoin;
        // The label is read back from "total_jifen", which was just set to the old total plus
        // thirdLoginCoin.
        int jifenNow = PrefUtil.getInt("total_jifen");
        tv_get_good.setText(jifenNow + "");
        jifenDao.addGainRecord(new JiFenBean(1, TimeUtil.getCurrentTime(), goldInfo.taskConfig.thirdLoginCoin, getString(R.string.login_register)));
        PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
        taskFragment2.setGoldInfo(goldInfo);
        taskFragment2.refreshLoginTask();
        Toast.makeText(JiFenActivity.this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
    }

    private void showRateDialog() {
        // Any button dismisses the dialog; only bt_ok leads to the appraise reward request.
        ReviewDialog.show(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewDialog.dismiss();
                if (v.getId() == R.id.bt_ok) {
                    grantAppraiseReward();
                }
            }
        });
    }

    /**
     * 给好评,获取积分
     */
    private void grantAppraiseReward() {
        // On success it sets "haoping_do" and hasAppraised, adds appraiseAppCoin, saves the record
        // and refreshes the appraise task; on failure only a toast appears.
        RecordRequests.requestAppRiseInfo(JiFenActivity.this, new ActionCallback() {
            @Override
            public void onFailure(int i) {
                Toast.makeText(JiFenActivity.this, getString(R.string.lingqu_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                PrefUtil.put("haoping_do", true);
                goldInfo.taskProgress.hasAppraised = true;//首次给好评,也要添加积分
                int jifen = goldInfo.taskProgress.totalCoin;
                PrefUtil.put("total_jifen", jifen + goldInfo.taskConfig.appraiseAppCoin);
                goldInfo.taskProgress.totalCoin = jifen + goldInfo.taskConfig.appraiseAppCoin;
                PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
                int jifenNow = PrefUtil.getInt("total_jifen");
                tv_get_good.setText(jifenNow + "");//,请求成功后的修改
                taskFragment2.setGoldInfo(goldInfo);
                taskFragment2.refreshAppraiseTask();
                jifenDao.addGainRecord(new JiFenBean(1, TimeUtil.getCurrentTime(), goldInfo.taskConfig.appraiseAppCoin, getString(R.string.geihaoping)));
                Toast.makeText(JiFenActivity.this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void a(int requestCode) {
        Log.e("main", "onCancel.requestCode=" + requestCode);
        BraintreePayUtil.getInstance().onCancel(requestCode);
    }

    @Override
    public void a(ae paymentMethodNonce) {
        // Passes the received value unchanged to BraintreePayUtil.onPaymentMethodNonce.
        BraintreePayUtil.getInstance().onPaymentMethodNonce(paymentMethodNonce);
    }

    @Override
    public void a(Exception error) {
        // Logs and forwards the error to BraintreePayUtil.onError.
        Log.e("main", "onCancel.onError");
        BraintreePayUtil.getInstance().onError(error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends results on by request code. Code 1000 with result 1000 or 1001 picks tab 0 or 1;
        // 1002 with result 0 opens the rating dialog; 1003 with 1003 grants the login reward; 1004
        // shows a toast; 1007 goes to TwitterShare. Anything else goes to FacebookSharer; for
        // example, 1002 with result -1 ends up there.
        Log.d("main", "onActivityResult64207.requestCode=" + requestCode + ",,resultCode=" + resultCode);
        if (requestCode == 1000 && resultCode == 1000) {
            view_pager.setCurrentItem(0);
        } else if (requestCode == 1000 && resultCode == 1001) {
            view_pager.setCurrentItem(1);
        } else if (requestCode == 1002 && resultCode == 0) {//从应用商店返回
            showRateDialog();
        } else if (requestCode == 1003 && resultCode == 1003) {
            grantThirdLoginReward();
        } else if (requestCode == 1004) {
            Toast.makeText(this, getString(R.string.fenxiang_success_wait), Toast.LENGTH_SHORT).show();
        } else if (requestCode == 1007) {
            TwitterShare.onActivityResult(requestCode, resultCode, data);
        } else {
            FacebookSharer.onActivityResult(requestCode, resultCode, data);
        }
        // super still runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Maps each tab label to position 0, 1 or 2, then moves the pager and highlights the tab
        // directly.
        if (view.getId() == R.id.tv_tab1 || view.getId() == R.id.tv_tab2 || view.getId() == R.id.tv_tab3) {
            int position = 0;
            if (view.getId() == R.id.tv_tab1) position = 0;
            else if (view.getId() == R.id.tv_tab2) position = 1;
            else position = 2;
            view_pager.setCurrentItem(position);
            selectTab(position);
        } else if (view.getId() == R.id.tv_back_arrow) {
            finish();
        } else if (view.getId() == R.id.iv_jifen_mingxi || view.getId() == R.id.myjifen_ll) {
            // The details screen is opened with code 1000, so its result code can switch the tab
            // in onActivityResult.
            CartoonNavigator.startForResult(this,JiFenMingxiActivity.class,1000);
        } else if (view.getId() == R.id.iv_jifen_chongzhi) {
            CartoonNavigator.startActivity(this, ChargeActivity.class);
        } else if (view.getId() == R.id.iv_jifen_paiming || view.getId() == R.id.paihang_ll) {
            Toast.makeText(this,getString(R.string.no_gongneng),Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.vip_bottom_tv) {
            // vipFragment2 is null until initPages has run, so an early tap does nothing.
            if (vipFragment2 != null) {
                vipFragment2.pay();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.NONE_THEME, R.layout.jifen_activity);
        StatusBarUtil.setStatusBarColor(JiFenActivity.this, R.color.cl_no_color);
        try {
            // Reads the "pos" extra with 0 as default; it must be set before fetchGoldInfo,
            // because initPages reads startPosition.
            startPosition = getIntent().getIntExtra("pos", 0);
        } catch (Exception e) {
        }
        // AppInitializer runs before the gold info request starts.
        new AppInitializer().init(this);
        fetchGoldInfo();
    }

    /**
     * The tab to open first, read from the "pos" extra in onCreate and used by initPages.
     */
    int startPosition = 0;

    @Override
    public void onDestroy() {
        // The rewarded ad gets the activity's destroy, pause and resume events only if it was
        // created.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
        super.onResume();
        // Reloads the stored balance on every resume, so changes made on other screens show when
        // the user returns.
        int jifenNow = PrefUtil.getInt("total_jifen");//刷新本地保存的积分
        tv_get_good.setText(jifenNow + "");
    }

    /**
     * Supplies the pages from the fragments list. destroyItem is empty, so pages moving off screen
     * are never detached and all three fragments stay alive.
     */
    private class FragmentTabAdapter extends FragmentPagerAdapter {

        FragmentTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // fragments must be assigned before this adapter is attached; initPages does that
            // first.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
