/*
 * Hosts the app's main screen. On creation it shows a welcome overlay, asks for storage
 * permission, then fetches feature switches from the server and stores them in preferences. If
 * nobody is logged in, it registers an account derived from the device id, and only after that
 * hides the overlay and builds the two bottom tab bars. Each server request chains into the next
 * step from both its success and its error callback, so the tabs are set up only after these
 * requests have answered either way. Steps share state mostly through PrefUtil keys written in one
 * place and read in another, such as "switch_18", "is_adult" and "login_tag". EventBus events swap
 * between the main tab bar and the local editing bar, change tabs and toggle night mode, while
 * back presses, permission results and activity results are routed through here.
 */
package com.solnevex.wccomic.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.like.nightmodel.NightModelManager;

import com.android.volley.VolleyError;
import com.common.app.AppInfo;
import com.sdk.common.DeviceUtil;
import com.sdk.update.check.UpdateChecker;
import com.stats.tracker.SessionTracker;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.db.bean.JiFenBean;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.model.record.RegisterRecord;
import com.solnevex.wccomic.model.record.RouteListRecord;
import com.solnevex.wccomic.model.record.SwitchRecord;
import com.solnevex.wccomic.share.ShareMenu;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.ImageUrlHelper;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.NetworkUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.NotificationHelper;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.QqListener;
import com.solnevex.wccomic.util.ShareUtil;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.NoAdVipUtils;
import com.solnevex.wccomic.util.DialogUtil;
import com.solnevex.wccomic.util.PermissionUtil;
import com.solnevex.wccomic.util.BackConfirmDialog;
import com.solnevex.wccomic.util.GiftDialog;
import com.solnevex.wccomic.util.TimeUtil;
import com.solnevex.wccomic.util.EventMessages.ActivityResultEvent;
import com.solnevex.wccomic.util.EventMessages.AddShelfEvent;
import com.solnevex.wccomic.util.EventMessages.CollectActionEvent;
import com.solnevex.wccomic.util.EventMessages.CollectCountEvent;
import com.solnevex.wccomic.util.EventMessages.DayNightEvent;
import com.solnevex.wccomic.util.EventMessages.EditModeEvent;
import com.solnevex.wccomic.util.EventMessages.FavoriteSyncEvent;
import com.solnevex.wccomic.util.EventMessages.ShareResultEvent;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.wedjet.BottomTabHost;
import com.solnevex.wccomic.wedjet.LocalBottomTabHost;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the tab-change listener of myTabHost in initTabs. Only an instance that is the
 * task root goes on past onCreate; any other instance finishes itself at once.
 */
public class MainActivity extends BaseDownLoadActivity implements BottomTabHost.OnTabChangedListener {
    /**
     * Main bottom bar. It is visible by default and hidden while either edit-mode event has
     * switched to local_tabhost.
     */
    @ViewInject(id = R.id.tabhost)
    private BottomTabHost myTabHost;
    /**
     * Alternate bottom bar shown in place of myTabHost during editing. Its visibility is also what
     * onKeyDown and handleBackPress test to tell edit mode apart.
     */
    @ViewInject(id = R.id.local_tabhost)
    private LocalBottomTabHost local_tabhost;
    /**
     * Welcome views cover the screen until proceedToMain hides them. initData hides them at once
     * when the launch intent carries a non-empty "index" extra.
     */
    @ViewInject(id = R.id.iv_welcome)
    private ImageView iv_welcome;
    @ViewInject(id = R.id.welcome_rl)
    private RelativeLayout welcome_rl;
    /**
     * Created in initTabs. It is passed to QQ sharing and to Tencent.onActivityResultData.
     */
    private QqListener shareListener;
    /**
     * 底部标签文字集合
     */
    private static List<String> tabTitles;
    /**
     * Static lists that initData reassigns from string arrays on every onCreate, before initTabs
     * reads them.
     */
    private static List<String> localTabTitles;
    /**
     * 底部标签图标集合
     */
    private static final List<Integer> tabIcons = Arrays.asList(R.drawable.tab1, R.drawable.tab2, R.drawable.tab3, R.drawable.tab3,
            R.drawable.tab4);
    private static final List<Integer> localTabIcons = Arrays.asList(R.drawable.tab_local1, R.drawable.tab_local2, R.drawable.tab_local3);

    /**
     * The only Message.what value adHandler acts on; showInterstitialAd reschedules with this same
     * value.
     */
    private final  int initialValue=1;
    /**
     * Counts show attempts in showInterstitialAd and is reset in onCreate. Attempts 1 to 5
     * reschedule when no ad is loaded, and attempt 6 stops the loop.
     */
    private int  adRetryCount=0;
    /**
     * Created during field initialisation on the thread that builds the activity, so its messages
     * are handled on that thread's looper. It does nothing while NoAdVipUtils reports the no-ad
     * state as active.
     */
    private Handler adHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==initialValue){
                if(!NoAdVipUtils.isNoAdActive()){
                    showInterstitialAd();
                }
            }
        }
    };
    private InterstitialAd interstitialAd;
    /**
     * Stays true unless the launch intent has a non-empty "index" extra.
     */
    boolean showWelcome = true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // 需在 super.onCreate 之前绑定夜间模式
        NightModelManager.getInstance().attach(this);
        super.onCreate(savedInstanceState);
        Log.e("main","onCreate");
        // A second launch that lands on top of an existing task finishes here, before any EventBus
        // registration or network request is made.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        initContentView(BaseActivity.ThemeStyle.NONE_THEME, R.layout.main_activity);
        // Launch counter read by onKeyDown, where the exit dialog path needs a stored value of
        // exactly 1. If the stored count reads 0 on first run, it becomes 1 here, and the next
        // launch makes it 2.
        int switchBack=PrefUtil.getInt("switch_back");
        PrefUtil.put("switch_back",switchBack+1);
        PrefUtil.put("switch_back_time",System.currentTimeMillis());
        // Runs before anything reads the sign-in preferences "qian_days" and "current_day_7".
        resetDailySignIn();
        NoAdVipUtils.init();
        adRetryCount=0;
        PrefUtil.put("ad_showtime", 0L);
        // initData must run first: it loads the tab titles and registers with EventBus before the
        // asynchronous switch request can reach initTabs. The route request runs independently of
        // that chain.
        initData();
        requestSwitches(savedInstanceState,getIntent());
        requestRoutes();
    }

    /**
     * Either outcome ends in ImageUrlHelper.show. A successful response goes through
     * showRouteInfo, and an error passes an empty string.
     */
    private void requestRoutes() {
        RequestManager.request(
                new ApiRequest2<RouteListRecord>(
                        false,
                        RouteListRecord.Input.buildInput(AppInfo.getAppId(this)),
                        resp -> {
                            showRouteInfo(resp);
                        },
                        err ->onRouteError(err)
                )
        );
    }

    private void onRouteError(VolleyError err) {
        ImageUrlHelper.show(this,"");
    }

    /**
     * EventBus registration here pairs with the unregister in onDestroy. The permission request is
     * made whether or not the welcome overlay is shown.
     */
    private void initData() {
        tabTitles = Arrays.asList(getResources().getStringArray(R.array.tvlist));
        localTabTitles = Arrays.asList(getResources().getStringArray(R.array.tvlist_local));
        EventBus.getDefault().register(this);
        StatusBarUtil.setStatusBarColor(this,R.color.welcome_bg);

        Intent intent=getIntent();
        if(intent!=null) {
            // The same "index" extra later selects a tab in handleIndexIntent, so a launch that
            // targets a tab skips the overlay.
            String index = intent.getStringExtra("index");
            Log.e("main", "index==" + index);
            if (!TextUtils.isEmpty(index)) {
                showWelcome = false;
            }
        }
        requestStoragePermission();
        if(!showWelcome){
            iv_welcome.setVisibility(View.GONE);
            welcome_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from proceedToMain, after the switch and registration chain. Both bars receive
     * the saved bundle, and the saved tab index is read with the key that onSaveInstanceState
     * writes.
     */
    private void initTabs(Bundle savedInstanceState) {
        Log.d("main","null != bundle.initView");
        myTabHost.setup(savedInstanceState,getSupportFragmentManager(), R.id.flContainer, tabTitles,tabIcons,-1,-1);
        myTabHost.setOnTabChangedListener(this);
        local_tabhost.setup(savedInstanceState,R.id.flContainer, localTabTitles,localTabIcons,-1,-1);
        if(savedInstanceState!=null){
            onTabChanged(savedInstanceState.getInt(BottomTabHost.TAB_INDEX_KEY));
        }
        shareListener = new QqListener();
        // The sign-in dialog can only follow a successful gold-info request. A failure is ignored
        // and no dialog appears.
        RecordRequests.requestGoldInfo(this, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                showSignInDialog();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * The bundle and intent are carried through every callback so that proceedToMain can hand them
     * on to initTabs and handleLaunchIntent.
     */
    private void requestSwitches( Bundle savedInstanceState, Intent result) {
        RequestManager.request(
                new ApiRequest2<SwitchRecord>(
                        false,
                        SwitchRecord.Input.buildInput(this),
                        resp -> {
                            applySwitches(savedInstanceState,result,resp);
                        }
                        , err ->onSwitchError(savedInstanceState,result,err)
                )
        );
    }

    /**
     * On a failed switch request all four flags are stored as false. The code then takes the same
     * login-or-register branch as applySwitches, so startup still reaches the tabs.
     */
    private void onSwitchError( Bundle savedInstanceState, Intent result,VolleyError err) {
        PrefUtil.put("is_adult",false);
        PrefUtil.put("switch_18", false);
        PrefUtil.put("switch_xiangqing_18", false);
        PrefUtil.put("switch_pay_88",false);
        if(UserAccountManager.isLoggedIn()){
                proceedToMain(savedInstanceState,result);
        }else {
            String id= DeviceUtil.getDeviceId(this);
            // Non-empty ids are cut to 15 characters, for example a 16-character id loses its last
            // character. A null or empty id is passed on unchanged.
            String data1= TextUtils.isEmpty(id)?id:
                    (id.length()>15?id.substring(0,15):id);
            register(data1,WelcomeActivity.newPassword(),savedInstanceState,result);
        }
    }

    /**
     * Both the response and the error callback end in proceedToMain, so registration never stops
     * startup.
     */
    private void register(String account, String password,
                          Bundle savedInstanceState,Intent result) {
        RequestManager.request(
                new ApiRequest2<RegisterRecord>(
                        false, RegisterRecord.Input.buildInput(account,password),
                        resp -> {
                            onRegisterResult(account,savedInstanceState,result,resp);
                        },
                        err ->onRegisterError(savedInstanceState, result,err)
                )
        );
    }

    private void onRegisterError(Bundle savedInstanceState, Intent result,VolleyError err) {

        // The failure toast is shown and startup continues without a logged-in account.
        String erroInfo=getResources().getString(R.string.zhuceshibai);
        ToastUtil.show(erroInfo);
        proceedToMain(savedInstanceState,result);
    }

    /**
     * Code 1000 is the only success and saves the login. Codes 3000 and 4000 map to their own
     * strings, and any other code shows the server's info text if present. A null response or
     * empty info falls back to the zhuceshibai string, for example code 4000 shows yonghuyizhuce.
     */
    private void onRegisterResult(String account, Bundle savedInstanceState, Intent result,RegisterRecord resp) {
        String erroInfo=null;
        if (resp!=null&&resp.code==1000) {
            erroInfo=getResources().getString(R.string.zhucechenggong);
            ToastUtil.show(erroInfo);
            saveLoginInfo(resp,account);
        }else {
            if(resp!=null&&resp.code==3000){
                erroInfo=getResources().getString(R.string.canshuyichang);
            }else if(resp!=null&&resp.code==4000){
                erroInfo=getResources().getString(R.string.yonghuyizhuce);
            }else if(resp!=null&&!TextUtils.isEmpty(resp.info)){
                erroInfo=resp.info;
            }else {
                erroInfo=getResources().getString(R.string.zhuceshibai);
            }
            ToastUtil.show(erroInfo);
        }
        proceedToMain(savedInstanceState,result);
    }

    /**
     * The password is stored empty while both tokens and the user id are kept. The whole response
     * is also saved as JSON, and "login_tag" starts the 30-minute window that onResume checks.
     */
    private void saveLoginInfo(RegisterRecord resp, String account) {
        PrefUtil.put("is_adult_local",true);
        PrefUtil.put("login_tag",System.currentTimeMillis());
        PrefUtil.put("user_account_type", "over_sea");
        PrefUtil.put("user_account", account);
        PrefUtil.put("user_pwd", "");
        PrefUtil.put("access_token", resp.accessToken);
        PrefUtil.put("refresh_token", resp.refreshToken);
        PrefUtil.put("login_userId", resp.userId);
        PrefUtil.put("user_account_info", GsonHolder.getGson().toJson(resp));
    }

    private void applySwitches(Bundle savedInstanceState, Intent result, SwitchRecord resp) {
        // "is_adult" is true only when the response exists and its s field equals 1.
        PrefUtil.put("is_adult",resp!=null&&resp.s==1);
        // switch_18 and switch_xiangqing_18 are cleared before the loop, but switch_pay_88 is not,
        // so it keeps its earlier stored value when the list has no code "88". When a code
        // repeats, the last entry wins. For example, [{"18",1},{"88",0}] stores switch_18 true,
        // switch_xiangqing_18 false and switch_pay_88 false.
        if (resp!= null&&resp.list!=null&&resp.list.size() > 0) {
            PrefUtil.put("switch_18", false);
            PrefUtil.put("switch_xiangqing_18", false);
            for (int i = 0; i < resp.list.size(); i++) {
                if (resp.list.get(i).code.equals("18")) {
                    PrefUtil.put("switch_18", resp.list.get(i).status == 1);
                }
                if (resp.list.get(i).code.equals("66")) {
                    PrefUtil.put("switch_xiangqing_18", resp.list.get(i).status == 1);
                }
                if (resp.list.get(i).code.equals("88")) {
                    PrefUtil.put("switch_pay_88", resp.list.get(i).status == 1);
                }
            }
        }else {
            PrefUtil.put("switch_18", false);
            PrefUtil.put("switch_xiangqing_18", false);
            PrefUtil.put("switch_pay_88", false);
        }

        if(UserAccountManager.isLoggedIn()){
                proceedToMain(savedInstanceState,result);
        }else {
            String id= DeviceUtil.getDeviceId(this);
            String data1= TextUtils.isEmpty(id)?id:
                    (id.length()>15?id.substring(0,15):id);
                register(data1,WelcomeActivity.newPassword(),savedInstanceState,result);
        }
    }

    /**
     * Switches the status bar from the welcome colour, removes the overlay and builds the tabs.
     * Only then does it handle the launch intent, so autoLogin runs once the main UI exists.
     */
    private void proceedToMain(Bundle savedInstanceState, Intent result) {
        StatusBarUtil.setStatusBarColor(this,R.color.red_main_head_bg);
        iv_welcome.setVisibility(View.GONE);
        welcome_rl.setVisibility(View.GONE);
        initTabs(savedInstanceState);
        handleLaunchIntent(result);
    }

    /**
     * A response with at least one route is serialised whole to JSON. A null or empty response
     * passes an empty string, as the error path does.
     */
    private void showRouteInfo(RouteListRecord resp) {
        String url=resp!=null&&resp.routes!=null&&resp.routes.size()>0
                ?new Gson().toJson(resp):"";
        ImageUrlHelper.show(this,url);
    }
    /**
     * Shows the gift dialog only when three checks pass. "is_adult" must be true, the per-day key
     * ("isshow_today" + TimeUtil.today() + user id) must not be set, and the user's opt-out key
     * must not be set. The per-day key is written before the dialog opens, so dismissing it still
     * counts for today.
     */
    private void showSignInDialog() {
        if (PrefUtil.getBoolean("is_adult")) {
            boolean isShow = PrefUtil.getBoolean("isshow_today" + TimeUtil.today() + PrefUtil.getString("login_userId"));
            if (isShow) {
                return;
            } else {
                boolean isCurrentDay = PrefUtil.getBoolean("isshow_fuli" + PrefUtil.getString("login_userId"));
                if (isCurrentDay) {
                    return;
                }
                PrefUtil.put("isshow_today" + TimeUtil.today() + PrefUtil.getString("login_userId"), true);
                GiftDialog giftDialog = new GiftDialog();
                giftDialog.show(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        giftDialog.dismiss();
                        switch (v.getId()) {
                            case R.id.bt_ok:
                                RecordRequests.requestSignInfo(MainActivity.this, new ActionCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        Gson gson = new Gson();
                                        GoldInfoRecord goldInfo = gson.fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
                                        // Rewards cycle over seven keys: signCount 6 looks up key
                                        // 7, and signCount 7 gives 7 % 7 + 1 = 1, starting again.
                                        // The same value becomes the new stored signCount.
                                        int day = goldInfo.taskProgress.signCount;
                                        Map<Integer, Integer> array = goldInfo.taskConfig.signConfig;
                                        final int gold = array.get(day % 7 + 1);
                                        // Stores the coin total as the old total plus this reward.
                                        // For example, 120 coins plus a reward of 10 stores 130.
                                        PrefUtil.put("total_jifen", goldInfo.taskProgress.totalCoin+gold);
                                        Log.e("main", "jifen_count=" + PrefUtil.getInt("total_jifen"));
                                        Toast.makeText(MainActivity.this, String.format(getResources().getString(R.string.hasget_jifen), ""+gold), Toast.LENGTH_SHORT).show();
                                        goldInfo.taskProgress.signCount = day % 7 + 1;
                                        goldInfo.taskProgress.totalCoin = goldInfo.taskProgress.totalCoin+gold;
                                        // The updated copy is written back, so the next sign-in
                                        // reads the advanced count and total.
                                        PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
                                        // A ticked checkbox sets the per-user opt-out key, and
                                        // later calls then return before showing the dialog.
                                        if (giftDialog.isChecked()) {
                                            PrefUtil.put("isshow_fuli" + PrefUtil.getString("login_userId"), true);
                                        }
                                        PrefUtil.put("qian_current_day" + PrefUtil.getString("login_userId"), TimeUtil.today());
                                        JiFenDao jiFenDao = new JiFenDao(MainActivity.this);
                                        // Each sign-in reward is also saved as a local gain record
                                        // through JiFenDao.
                                        JiFenBean qiandaojifen =new JiFenBean(1,TimeUtil.getCurrentTime(),gold,getString(R.string.jifen_qiandao));
                                        jiFenDao.addGainRecord(qiandaojifen);
                                    }

                                    @Override
                                    public void onFailure(int code) {
                                        Toast.makeText(MainActivity.this, getString(R.string.lingqu_fail), Toast.LENGTH_SHORT).show();
                                    }
                                });

                                break;
                            case R.id.bt_more:
                                CartoonNavigator.startActivity(MainActivity.this, JiFenActivity.class);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * A file path saved under "apk_absolute_path_1" is removed once and then cleared, so the step
     * is skipped until a new path is stored. autoLogin gets the launch intent, and "login_tag"
     * restarts the 30-minute relogin window.
     */
    public void handleLaunchIntent(Intent intent) {
        // 删除
        String path= PrefUtil.getString("apk_absolute_path_1");
        if(!TextUtils.isEmpty(path)){
            File file=new File(path);
            file.delete();
            PrefUtil.put("apk_absolute_path_1", "");
        }
        UserAccountManager.autoLogin(this,intent);
        PrefUtil.put("login_tag",System.currentTimeMillis());
    }
    /**
     * When permission is already granted, download setup and the update check start at once.
     * Otherwise request code 1 is used, and onRequestPermissionsResult starts the same two calls
     * on a grant.
     */
    private void requestStoragePermission() {
        List<String> permissions = Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!PermissionUtil.hasAllPermissions(this, permissions)) {
            PermissionUtil.requestPermissions(this, permissions,1,
                    getResources().getString(R.string.shifouyunxuper), () -> showPermissionRationale(permissions));
        } else {
            initDownload(0);
            UpdateChecker.checkUpdate(0, this, AppInfo.getAppId(this), AppInfo.getVersionName(this));
        }
    }

    private void showPermissionRationale(List<String> permissions) {
        DialogUtil.showPermissionDialog(this,
                getResources().getString(R.string.wufajuxushiyong),
                getResources().getString(R.string.querenkaiqi),
                getResources().getString(R.string.yirenjujue),
                view -> onPermissionDialogClick(permissions, view));
    }

    /**
     * bt_ok asks again with request code 1. bt_cancel exits the app, and other view ids only close
     * the dialog.
     */
    private void onPermissionDialogClick(List<String> permissions, View ownerState) {
        DialogUtil.dismissPermissionDialog();
        switch (ownerState.getId()) {
            case R.id.bt_ok:
                ActivityCompat.requestPermissions(MainActivity.this,
                        permissions.toArray(new String[permissions.size()]),
                        1);
                break;
            case R.id.bt_cancel:
                CartoonNavigator.exit(this);
                break;
            default:
                break;
        }
    }
    /**
     * Applies the chosen theme, then sets the status bar back to red_main_head_bg in both cases.
     */
    public void setNightMode(boolean isNight) {
        if(isNight){
            NightModelManager.getInstance().applyNightModel(this);
        }else {
            NightModelManager.getInstance().applyDayModel(this);
        }
        StatusBarUtil.setStatusBarColor(this,R.color.red_main_head_bg);
    }
    private final int flag=1;
    /**
     * Time of the back press that showed the "press again" toast; handleBackPress compares against
     * it.
     */
    private long lastBackPressTime = 0;
    /**
     * Every branch for the back key returns true, so the default back behaviour never runs. The
     * exit dialog appears only when switch_18 is on, the local bar is hidden, the launch counter
     * is exactly 1 and TimeUtil.isInTimeLimit is false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ownerState) {
        //监听是否点击了键盘上的返回按钮
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if(PrefUtil.getBoolean("switch_18")&&local_tabhost.getVisibility()!=View.VISIBLE){
                int switchBack=PrefUtil.getInt("switch_back");
                if( switchBack==1&&!TimeUtil.isInTimeLimit()){
                    showExitAdDialog();
                    return true;
                }else {
                    handleBackPress();
                    return true;
                }
            }else {
                handleBackPress();
                return true;
            }
        }
        return super.onKeyDown(keyCode, ownerState);
    }

    /**
     * Each call counts one attempt. With no ad loaded it retries one second later through
     * adHandler, for at most six attempts in all.
     */
    private void showInterstitialAd() {
        adRetryCount++;
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        }else {
            if(adRetryCount<6){
                adHandler.sendEmptyMessageDelayed(initialValue,1000);
            }
        }
    }

    /**
     * Posts a notification first and then shows the confirm dialog. Only bt_ok opens
     * ChenRenMainActivity, and any other button just closes the dialog.
     */
    private void showExitAdDialog() {
        NotificationHelper notificationHelper=new NotificationHelper(this);
        notificationHelper.showNotification(getString(R.string.notify_title),getString(R.string.notify_desc),"https://www.baidu.com");
        String title=getResources().getString(R.string.chenren_title);
        String buttonTitle1=getResources().getString(R.string.chenren_sure);
        String buttonTitle2=getResources().getString(R.string.chenren_cancel);
        BackConfirmDialog.show(this,title,buttonTitle1,buttonTitle2, view -> onDialogClick(view));
    }

    private void onDialogClick(View view) {
        BackConfirmDialog.dismiss();
        if (view.getId() == R.id.bt_ok) {
            CartoonNavigator.startActivity(this, ChenRenMainActivity.class);
        }
    }

    /**
     * In edit mode, back posts an exit event that onShowOrHideEvent in this activity handles by
     * restoring the main bar. Otherwise presses at 10000 ms and then 11500 ms are 1500 apart,
     * within 2000, so the task moves to the back while the activity is kept. A second press at
     * 12500 ms instead would be 2500 apart and show the toast again.
     */
    private void handleBackPress() {
        if(local_tabhost.getVisibility()==View.VISIBLE) {
            EventBus.getDefault().post(new EditModeEvent(EditModeEvent.TYPE_EXIT));
        }else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.again_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                 moveTaskToBack(true);
            }
        }
    }

    /**
     * Resets the counter to 0 and stores the date seven days back in three cases: when no date is
     * stored, when the count has reached 7, or when TimeUtil.isDifferentDay reports a difference.
     */
    private void resetDailySignIn() {
        if (TextUtils.isEmpty(PrefUtil.getString("current_day_7"))||
                PrefUtil.getInt("qian_days")==7||
                TimeUtil.isDifferentDay(TimeUtil.today(),PrefUtil.getString("current_day_7"))){
            PrefUtil.put("qian_days",0);
            PrefUtil.put("current_day_7",TimeUtil.daysAgo(7));
        }
    }
    public void showShareDialog() {
        ShareMenu.show(this, false, position ->
            shareToPlatform(position)
        );
    }

    /**
     * Checks the network before anything else. Positions 0 and 1 call the QQ and Qzone helpers and
     * return, positions 2 and 3 share to WeChat with scene 0 or 1, and any other position does
     * nothing.
     */
    private void shareToPlatform(int position) {
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.show(getResources().getString(R.string.lianjiewl));
            return;
        }
        String title=getResources().getString(R.string.sharetitle);
        String content=getResources().getString(R.string.sharecontent);
        IWXAPI wxApi;
        int scene;
        switch (position) {
            case 0:
                ShareUtil.shareToQq(2, BaseApplication.tencent, shareListener, this,
                        "https://mmbiz.qlogo.cn/mmbiz_png/RTMaDfovwlq1whwR5Tm1O5qbJWogsmnaNmbStotJvGVsSzqcJEynicITDLmUS52AEDAEeRofic7etdgn9icwB1vmA/0?wx_fmt=png",
                        "http://share.example/c/share.html", title, content);
                return;
            case 1:
                ShareUtil.shareToQzone(2, BaseApplication.tencent, shareListener, this,
                        "https://mmbiz.qlogo.cn/mmbiz_png/RTMaDfovwlq1whwR5Tm1O5qbJWogsmnaNmbStotJvGVsSzqcJEynicITDLmUS52AEDAEeRofic7etdgn9icwB1vmA/0?wx_fmt=png",
                        "http://share.example/c/share.html", title, content);
                return;
            case 2:
                wxApi = BaseApplication.wxApi;
                scene = 0;
                break;
            case 3:
                wxApi = BaseApplication.wxApi;
                scene = 1;
                break;
            default:
                return;
        }
        ShareUtil.shareToWeChat(true, 2, wxApi, scene, this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), "",
                "http://share.example/c/share.html", title, content);
    }

    /**
     * 保存当前选择的tab
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key written here is the one initTabs reads to restore the tab.
        outState.putInt(BottomTabHost.TAB_INDEX_KEY, myTabHost.getCurrentTab());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTabChanged(int index) {

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a new intent sent to this existing instance switch tabs through its "index" extra.
        handleIndexIntent(intent);
    }
    /**
     * With a null argument it falls back to getIntent() and also hides the welcome views. In both
     * paths "index" must be a decimal integer string, for example "2" selects tab 2, and a
     * non-numeric value makes parseInt throw.
     */
    private void handleIndexIntent(Intent intent) {
        String index;
        if(intent==null){
            Intent ownerState = getIntent();
            if (ownerState == null) {
                return;
            }
            index = ownerState.getStringExtra("index");
            Log.e("main", "index==" + index);
            if (TextUtils.isEmpty(index)) {
                return;
            }
            iv_welcome.setVisibility(View.GONE);
            welcome_rl.setVisibility(View.GONE);
        }else {
            index = intent.getStringExtra("index");
            Log.e("main", "index111==" + index);
            if (TextUtils.isEmpty(index)) {
                return;
            }
        }
        myTabHost.setCurrentTab(Integer.parseInt(index));
    }


    /**
     * Re-applies day or night mode from "is_night" on each resume. When login_tag is not -1 and
     * lies more than 1,800,000 ms (30 minutes) in the past, it logs in again and restamps it. For
     * example, old 1,000,000 and now 2,900,000 differ by 1,900,000, which triggers a relogin.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.resumeTracking(this);
        if(PrefUtil.getBoolean("is_night")){
            NightModelManager.getInstance().applyNightModel(this);
        }else{
            NightModelManager.getInstance().applyDayModel(this);
        }
        long old=PrefUtil.getLong("login_tag");
        long cu=System.currentTimeMillis();
        // Requiring cu > old skips the check when the clock reads earlier than the stored stamp.
        if(old!=-1&&cu>old){
            if((cu-old)>1800000){
                UserAccountManager.loginWithStoredAccount();
                PrefUtil.put("login_tag",cu);
            }
        }

    }
    /**
     * Detaching before super.onDestroy mirrors the attach made before super.onCreate.
     */
    @Override
    protected void onDestroy() {
        /**
         * 去除注册
         * */
        NightModelManager.getInstance().detach(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SessionTracker.stopTracking(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.pauseTracking(this);
    }

    /**
     * A 1234/1234 pair selects tab 1, and codes 10103 or 10104 go to the Tencent SDK with
     * shareListener. Request 0 with RESULT_OK (-1) is reposted only when data is present, and
     * requests 64207 or 1007 with RESULT_OK are reposted as ShareResultEvent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("main","onActivityResult.requestCode="+requestCode+",,resultCode="+resultCode);
        if(requestCode==1234&&resultCode==1234){
            myTabHost.setCurrentTab(1);
        }else if((requestCode==10103||requestCode==10104)){
            Tencent.onActivityResultData(requestCode,resultCode,data,shareListener);
        }else if(requestCode==0&&resultCode==-1){
            if(data!=null){
                EventBus.getDefault().post(new ActivityResultEvent(requestCode,resultCode,data));
            }
        }else if((requestCode==64207&&resultCode==-1) || (requestCode==1007&&resultCode==-1)){
            EventBus.getDefault().post(new ShareResultEvent(requestCode,resultCode,data));
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // The map starts with the storage permission marked granted, and entries from the
            // result arrays overwrite it. If the arrays leave that permission out, it counts as
            // granted.
            Map<String,Integer> permissionsResult = new HashMap<>();
            permissionsResult.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
            for (int i=0;i<permissions.length;i++){
                permissionsResult.put(permissions[i],grantResults[i]);
            }
            // A grant starts download setup and the update check, the same as the already-granted
            // path. A denial shows a toast and exits the app.
            if(permissionsResult.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                initDownload(0);
                UpdateChecker.checkUpdate(0, this, AppInfo.getAppId(this), AppInfo.getVersionName(this));
            }else {
                String shoudongper=getResources().getString(R.string.shoudongper);
                ToastUtil.show(shoudongper);
                CartoonNavigator.exit(this);
            }
        }
    }
    /**
     * Entering swaps to the local bar with click type 0, and exiting shows the main bar again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowOrHideEvent(EditModeEvent  showorhide) {
        if(showorhide.type==EditModeEvent.TYPE_ENTER){
            myTabHost.setVisibility(View.GONE);
            local_tabhost.setVisibility(View.VISIBLE);
            local_tabhost.setClickType(0);
        }else if(showorhide.type==EditModeEvent.TYPE_EXIT){
            myTabHost.setVisibility(View.VISIBLE);
            local_tabhost.setVisibility(View.GONE);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangEvent(CollectActionEvent  showorhide) {
        // Selects the main-bar tab at the index carried in the event.
        myTabHost.setCurrentTab(showorhide.tabIndex);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectSizeEvent(CollectCountEvent  showorhide) {
        // Passes the selected-item count from the event to the local bar.
        local_tabhost.setSize(showorhide.count);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectShowOrHideEvent(AddShelfEvent  showorhide) {
        if(showorhide.type==EditModeEvent.TYPE_ENTER){
            myTabHost.setVisibility(View.GONE);
            local_tabhost.setVisibility(View.VISIBLE);
            local_tabhost.setClickType(1);
            local_tabhost.setSize(0);
        }else if(showorhide.type==EditModeEvent.TYPE_EXIT){
            myTabHost.setVisibility(View.VISIBLE);
            local_tabhost.setVisibility(View.GONE);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDataEvent(FavoriteSyncEvent  showorhide) {
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDayOrNightEvent(DayNightEvent event) {
        setNightMode(event.isNight);
    }

    /**
     * Removes every tab fragment in one transaction committed with state loss allowed, then
     * recreates. Any exception during the removal is ignored, so super.recreate still runs.
     */
    @Override
    public void recreate() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (BaseFragment2 fragment:myTabHost.fragments){
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
        super.recreate();
    }
}
