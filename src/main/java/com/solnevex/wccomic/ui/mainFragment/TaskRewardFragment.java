/*
 * Shows the daily sign-in and coin tasks from a GoldInfoRecord stored as JSON under "gold_info".
 * onViewCreated parses that record and, when one is present, bindData fills the reward texts,
 * sign-in tabs and claim button. Each refresh method then sets one task row's progress, finished
 * state and visibility. Task row clicks are passed to OnRewardClickListener with 0. The claim
 * button calls requestSignInfo; on success it rereads the stored record, advances signCount within
 * the seven-day cycle, adds rewardCoin to the total, writes everything back to preferences, logs a
 * gain in JiFenDao and reports the new total.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.db.bean.JiFenBean;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.TimeUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.wedjet.SignDaoView;

import java.util.ArrayList;
import java.util.List;

public class TaskRewardFragment extends BaseFragment2 implements View.OnClickListener {
    @ViewInject(id = R.id.login_ll, needClick = true)
    private LinearLayout login_ll;
    @ViewInject(id = R.id.haopin_renwu, needClick = true)
    private TextView haopin_renwu;
    @ViewInject(id = R.id.kanguangao_finish, needClick = true)
    private TextView kanguangao_finish;
    @ViewInject(id = R.id.fenxiang_finish, needClick = true)
    private TextView fenxiang_finish;
    @ViewInject(id = R.id.kanshipin_finish, needClick = true)
    private TextView kanshipin_finish;
    @ViewInject(id = R.id.yaoqing_finish, needClick = true)
    private TextView yaoqing_finish;

    @ViewInject(id = R.id.jifen_haoping_tv, needClick = true)
    private TextView jifen_haoping_tv;
    @ViewInject(id = R.id.kanguanggao_tv, needClick = true)
    private TextView kanguanggao_tv;
    @ViewInject(id = R.id.fenxiang_tv, needClick = true)
    private TextView fenxiang_tv;
    @ViewInject(id = R.id.kanshipin_tv, needClick = true)
    private TextView kanshipin_tv;
    @ViewInject(id = R.id.yaoqing_tv, needClick = true)
    private TextView yaoqing_tv;
    @ViewInject(id = R.id.login_tv, needClick = true)
    private TextView login_tv;
    @ViewInject(id = R.id.jifen_haoping, needClick = true)
    private LinearLayout jifen_haoping;
    @ViewInject(id = R.id.kanguanggao_ll, needClick = true)
    private LinearLayout kanguanggao_ll;
    @ViewInject(id = R.id.fenxiang_ll, needClick = true)
    private LinearLayout fenxiang_ll;
    @ViewInject(id = R.id.kanshipin_ll, needClick = true)
    private LinearLayout kanshipin_ll;
    @ViewInject(id = R.id.yaoqing_ll, needClick = true)
    private LinearLayout yaoqing_ll;

    @ViewInject(id = R.id.haopin_desc)
    private TextView haopin_desc;    //好评desc
    @ViewInject(id = R.id.guanggao_desc)
    private TextView guanggao_desc;   //观看广告desc
    @ViewInject(id = R.id.video_desc)
    private TextView video_desc;    //看视频desc
    @ViewInject(id = R.id.share_desc)
    private TextView share_desc;   //分享app  desc
    @ViewInject(id = R.id.yaoqing_desc)
    private TextView yaoqing_desc;   //邀请注册desc
    @ViewInject(id = R.id.btn_lingqu, needClick = true)
    private TextView btn_lingqu;

    @ViewInject(id = R.id.jibin_pingjia)
    private TextView jibin_pingjia;
    @ViewInject(id = R.id.jinbi_kanguanggao)
    private TextView jinbi_kanguanggao;
    @ViewInject(id = R.id.jinbi_kanshipin)
    private TextView jinbi_kanshipin;
    @ViewInject(id = R.id.jinbi_login )
    private TextView jinbi_login ;

    @ViewInject(id = R.id.jinbi_yaoqing)
    private TextView jinbi_yaoqing;
    @ViewInject(id = R.id.jinbi_share)
    private TextView jinbi_share;

    @ViewInject(id = R.id.tv_day_refresh)
    private TextView tv_day_refresh;

    @ViewInject(id = R.id.signview)
    private SignDaoView signDaoView;

    @ViewInject(id = R.id.charge_tv, needClick = true)
    private TextView charge_tv;
    @ViewInject(id = R.id.charge_ll, needClick = true)
    private LinearLayout charge_ll;

    /**
     * Created in bindData and used by the claim success callback, so claiming depends on bindData
     * having run.
     */
    JiFenDao jiFenDao;
    /**
     * Seven labels, one per day of the sign-in cycle, in display order.
     */
    private List<String> signLabels;//签到的tab数据
    /**
     * Coins for the next sign-in. bindData sets it, and both the claim button text and the success
     * callback's new total use it.
     */
    int rewardCoin = 0;

    /**
     * Expects goldInfo and its taskProgress and taskConfig to be non-null, because they are
     * dereferenced before any check. It is called only from onViewCreated, after the null test on
     * goldInfo.
     */
    private void bindData() {
        jiFenDao = new JiFenDao(getActivity());
        signLabels = new ArrayList<>();
        signLabels.add(getString(R.string.fuli_1));
        signLabels.add(getString(R.string.fuli_2));
        signLabels.add(getString(R.string.fuli_3));
        signLabels.add(getString(R.string.fuli_4));
        signLabels.add(getString(R.string.fuli_5));
        signLabels.add(getString(R.string.fuli_6));
        signLabels.add(getString(R.string.fuli_7));
        signDaoView.setTitles(signLabels);

        int signCount = goldInfo.taskProgress.signCount;
        if (goldInfo.taskConfig.signConfig != null) {
            // The reward shown is for the next sign-in, so it is looked up at signCount % 7 + 1. For
            // example, signCount 2 reads entry 3; after day 7 the cycle starts again at entry 1.
            // When signConfig is null, rewardCoin stays 0.
            rewardCoin = goldInfo.taskConfig.signConfig.get(signCount % 7 + 1);
        }
        // Each description fills a string resource with a config value, turned into text by
        // concatenation with "". The ad, video and share texts join two or three formatted pieces,
        // and the last piece carries their times limit.
        haopin_desc.setText(String.format(getResources().getString(R.string.haopingwenan), ""+goldInfo.taskConfig.appraiseAppCoin));
        guanggao_desc.setText(String.format(getResources().getString(R.string.jifen_guangao), ""+goldInfo.taskConfig.watchAdCoin) +
                              String.format(getResources().getString(R.string.jifen_guangao2),""+goldInfo.taskConfig.clickAdCoin) +
                              String.format(getString(R.string.jifen_guangao1),goldInfo.taskConfig.watchAdTimeslimit+""));
        video_desc.setText(String.format(getResources().getString(R.string.kanshipindesc), ""+goldInfo.taskConfig.watchVideoCoin)
                + String.format(getString(R.string.kanshipindesc1), goldInfo.taskConfig.watchVideoTimeslimit+""));
        share_desc.setText(String.format(getResources().getString(R.string.fenxiangyingyong), ""+goldInfo.taskConfig.shareCoin)
        + String.format(getString(R.string.fenxiangyingyong1), goldInfo.taskConfig.shareTimeslimit+""));

        yaoqing_desc.setText(String.format(getResources().getString(R.string.yaoqing_desc), ""+goldInfo.taskConfig.shareUserCoin));





        // Each badge reads "+", then the coin value, then the jinbi string. For example,
        // watchAdCoin 5 gives "+5" followed by that string.
        jibin_pingjia.setText("+"+goldInfo.taskConfig.appraiseAppCoin +getString(R.string.jinbi));
        jinbi_kanguanggao.setText("+"+goldInfo.taskConfig.watchAdCoin+getString(R.string.jinbi));
        jinbi_kanshipin.setText("+"+goldInfo.taskConfig.watchVideoCoin+getString(R.string.jinbi));
        jinbi_login.setText("+"+goldInfo.taskConfig.thirdLoginCoin+getString(R.string.jinbi));
        jinbi_share.setText("+"+goldInfo.taskConfig.shareCoin+getString(R.string.jinbi));

        jinbi_yaoqing.setText("+"+goldInfo.taskConfig.shareUserCoin+getString(R.string.jinbi));


        // When the record has no zone, the refresh time is computed for "GMT+8".
        if(goldInfo!=null&&!TextUtils.isEmpty(goldInfo.zone)){
            tv_day_refresh.setText(String.format(getString(R.string.day_refresh),TimeUtil.getRefreshTime(goldInfo.zone)));
        }else {
            tv_day_refresh.setText(String.format(getString(R.string.day_refresh),TimeUtil.getRefreshTime("GMT+8")));
        }

        // Highlights the tab for the stored signCount. The claim callback later moves the
        // highlight through this same method.
        updateSignTab(signCount);

        // The claimed-today marker is stored per user under "qian_current_day" + login_userId. The
        // button shows as claimed only if the stored day is today and signCount > 0.
        String current_day = PrefUtil.getString("qian_current_day" +PrefUtil.getString("login_userId"));
        if (!TextUtils.isEmpty(current_day) && TimeUtil.today().equals(current_day) && goldInfo.taskProgress.signCount > 0) {
            btn_lingqu.setText(getString(R.string.coin_hasget_today));
            btn_lingqu.setClickable(false);
            btn_lingqu.setSelected(true);

        } else {

            // Otherwise the button shows rewardCoin, the amount the next claim adds. Its clickable
            // state is not changed here.
            btn_lingqu.setSelected(false);
            btn_lingqu.setText(String.format(getResources().getString(R.string.fuli_lingqu), ""+rewardCoin));//领取这里同样也要有动态的

        }


    }

    /** 更新签到tab */
    public void updateSignTab(int cur){
        // Does nothing while signDaoView is not bound.
        if (signDaoView!=null){
            signDaoView.setTabSelected(cur);
        }
    }

    /**
     * Shared by bindData, the refresh methods and the claim callback. It is replaced by
     * onViewCreated and again on each successful claim.
     */
    GoldInfoRecord goldInfo;

    /**
     * onViewCreated overwrites this field with the record parsed from "gold_info", so a value set
     * here before view creation is replaced.
     */
    public void setGoldInfo(GoldInfoRecord goldInfo) {
        this.goldInfo = goldInfo;
    }

    OnRewardClickListener onRewardClickListener;

    public void setOnRewardClickListener(OnRewardClickListener onRewardClickListener) {
        this.onRewardClickListener = onRewardClickListener;
    }

    /**
     * cur_gain_jifen is 0 for every task-row and charge click. After a successful claim it is the
     * new coin total.
     */
    public interface OnRewardClickListener {
        void onRewardClick(View v , int cur_gain_jifen);
    }

    /** app好评任务 */
    public void refreshAppraiseTask() {
        // A finished appraisal hides the row and marks its text as done with (1/1). Nothing in
        // this method makes the row visible again.
        if (goldInfo.taskProgress.hasAppraised) {
            jifen_haoping.setVisibility(View.GONE);
            jifen_haoping_tv.setText(getString(R.string.hasfinish));
            jifen_haoping_tv.setSelected(true);
            jifen_haoping_tv.setClickable(false);
            haopin_renwu.setText("(" + 1 + "/" + 1 + ")");
        }
        // A zero reward hides the row even when the task is not done.
        if (goldInfo.taskConfig.appraiseAppCoin == 0) {
            jifen_haoping.setVisibility(View.GONE);
        }
    }

    /**
     * The row is hidden if any of three conditions holds: third-party login is already done, the
     * stored account type is non-empty and not "over_sea", or the login reward is 0. Nothing here
     * shows it again.
     */
    public void refreshLoginTask() {
        if (goldInfo.taskProgress.hasThirdLogin) {
            login_ll.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(PrefUtil.getString("user_account_type"))&&!PrefUtil.getString("user_account_type").equals("over_sea")){
            login_ll.setVisibility(View.GONE);
        }

        if (goldInfo.taskConfig.thirdLoginCoin == 0) {
            login_ll.setVisibility(View.GONE);
        }
    }

    /** 观看广告任务 */
    public void refreshWatchAdTask() {
        int cur_count = goldInfo.taskProgress.watchAdTimes;
        int tatal = goldInfo.taskConfig.watchAdTimeslimit;
        // Below the limit the row shows the real count. At or above it, the text view is disabled
        // and the counter is capped. For example, 7 views with a limit of 5 show (5/5).
        if (cur_count < tatal) {
            kanguangao_finish.setText("(" + cur_count + "/" + tatal + ")");
        } else {
            kanguanggao_tv.setClickable(false);
            kanguanggao_tv.setText(getString(R.string.hasfinish));
            kanguanggao_tv.setSelected(true);
            kanguangao_finish.setText("(" + tatal + "/" + tatal + ")");
        }
        // The row is visible only for a positive limit. With a limit of 0, the count 0 is not
        // below it, so the row takes the finished branch and is then hidden.
        if(goldInfo.taskConfig.watchAdTimeslimit >0){
            kanguanggao_ll.setVisibility(View.VISIBLE);
        }else {
            kanguanggao_ll.setVisibility(View.GONE);
        }
    }

    /** 观看视频任务 */
    public void refreshWatchVideoTask() {
        int cur_count = goldInfo.taskProgress.watchVideoTimes;
        int tatal = goldInfo.taskConfig.watchVideoTimeslimit;
        // Same counter rule as the ad task: the real count is shown below the limit, and the
        // capped total/total once the limit is reached.
        if (cur_count < tatal) {
            kanshipin_finish.setText("(" + cur_count + "/" + tatal + ")");
        } else {
            kanshipin_tv.setClickable(false);
            kanshipin_tv.setText(getString(R.string.hasfinish));
            kanshipin_tv.setSelected(true);
            kanshipin_finish.setText("(" + tatal + "/" + tatal + ")");
        }
        // Visible only when the video limit is positive; otherwise hidden.
        if(goldInfo.taskConfig.watchVideoTimeslimit >0){
            kanshipin_ll.setVisibility(View.VISIBLE);
        }else {
            kanshipin_ll.setVisibility(View.GONE);
        }
    }

    /** 分享页面任务 */
    public void refreshShareTask() {
        int cur_count = goldInfo.taskProgress.shareTimes;
        int tatal = goldInfo.taskConfig.shareTimeslimit;
        // Same counter rule as the other limited tasks.
        if (cur_count < tatal) {
            fenxiang_finish.setText("(" + cur_count + "/" + tatal + ")");
        } else {
            fenxiang_tv.setClickable(false);
            fenxiang_tv.setText(getString(R.string.hasfinish));
            fenxiang_tv.setSelected(true);
            fenxiang_finish.setText("(" + tatal + "/" + tatal + ")");
        }
        // Only a zero limit changes visibility here: the row is hidden and never shown again by
        // this method.
        if(tatal == 0){
            fenxiang_ll.setVisibility(View.GONE);
        }
    }

    /** 分享用户任务 */
    public void refreshShareUserTask() {
        int cur_count = goldInfo.taskProgress.shareUserTimes;
        int tatal = goldInfo.taskConfig.shareUserTimeslimit;
        // Same counter rule, applied to shareUserTimes and shareUserTimeslimit.
        if (cur_count < tatal) {
            yaoqing_finish.setText("(" + cur_count + "/" + tatal + ")");
        } else {
            yaoqing_tv.setClickable(false);
            yaoqing_tv.setText(getString(R.string.hasfinish));
            yaoqing_tv.setSelected(true);
            yaoqing_finish.setText("(" + tatal + "/" + tatal + ")");
        }
        // As with sharing, only a zero limit hides the row.
        if(tatal == 0){
            yaoqing_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each task row and its text view forward the click unchanged with 0; what the task does
        // is left to the listener.
        switch (v.getId()) {
            case R.id.jifen_haoping:
            case R.id.jifen_haoping_tv:
                if (onRewardClickListener != null)
                    onRewardClickListener.onRewardClick(v,0);
                break;
            case R.id.kanguanggao_ll:
            case R.id.kanguanggao_tv:
                if (onRewardClickListener != null)
                    onRewardClickListener.onRewardClick(v,0);
                break;
            case R.id.fenxiang_ll:
            case R.id.fenxiang_tv:
                if (onRewardClickListener != null)
                    onRewardClickListener.onRewardClick(v,0);
                break;
            case R.id.kanshipin_ll:
            case R.id.kanshipin_tv:
                if (onRewardClickListener != null)
                    onRewardClickListener.onRewardClick(v,0);
                break;
            case R.id.yaoqing_ll:
            case R.id.yaoqing_tv:
                if (onRewardClickListener != null)
                    onRewardClickListener.onRewardClick(v,0);
                break;
            case R.id.login_ll:
            case R.id.login_tv:
                if (onRewardClickListener != null)
                    onRewardClickListener.onRewardClick(v,0);
                break;
            case R.id.btn_lingqu://点击领取积分
                // Fragment.getResources throws when the fragment is not attached. The success
                // callback reads its strings through res, captured here, instead of through the
                // fragment.
                final Resources res = getResources();
                RecordRequests.requestSignInfo(getActivity(), new ActionCallback() {
                    @Override
                    public void onFailure(int resultCode) {
                        // The toast is skipped once the fragment has no activity.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),getString(R.string.lingqu_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object result) {

                        // Read the old count and total (from the stored record, which the other
                        // pages update too) before incrementing. The new total is their value plus
                        // rewardCoin, for example 100 + 10 = 110.
                        goldInfo = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
                        int cur_count = goldInfo.taskProgress.signCount;
                        int cur_jifen = goldInfo.taskProgress.totalCoin;
                        // "total_jifen" and the record's totalCoin both receive the same sum.
                        PrefUtil.put("total_jifen", cur_jifen + rewardCoin);
                        Log.e("main", "jifen_count=" + PrefUtil.getInt("total_jifen"));

                        // Advances within the seven-day cycle. For example, 3 becomes 4 and 7
                        // becomes 1. The stored signCount is this cycle position, not a running
                        // count.
                        cur_count = cur_count % 7 + 1;
                        updateSignTab(cur_count);

                        //记录这天已经领取过积分
                        PrefUtil.put("qian_current_day"+PrefUtil.getString("login_userId"), TimeUtil.today());
                        goldInfo.taskProgress.signCount = cur_count;
                        goldInfo.taskProgress.totalCoin = cur_jifen + rewardCoin;
                        // Writes the updated record back, so other pages and the next
                        // onViewCreated see the new count and total.
                        PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
                        // Records the sign-in gain of rewardCoin with type 1, the current time and
                        // the jifen_qiandao label.
                        jiFenDao.addGainRecord(new JiFenBean(1, TimeUtil.getCurrentTime(), rewardCoin, res.getString(R.string.jifen_qiandao)));
                        // Disables and marks the button to match what bindData shows for a day
                        // that has already been claimed.
                        btn_lingqu.setText(res.getString(R.string.coin_hasget_today));
                        btn_lingqu.setClickable(false);
                        btn_lingqu.setSelected(true);

                        if (onRewardClickListener!=null){
                            // The listener receives the new total, rewardCoin plus the previous
                            // totalCoin.
                            onRewardClickListener.onRewardClick(v,rewardCoin + cur_jifen);
                        }
                    }
                });

                break;

            // The charge row and its text forward the click with 0, like the task rows.
            case R.id.charge_ll:
            case R.id.charge_tv:
                if (onRewardClickListener!=null){
                    onRewardClickListener.onRewardClick(v,0);
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false uses the container only for layout parameters; the view is not attached to
        // it here.
        return inflater.inflate(R.layout.jifenlingqu_fragment, container,false);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gson returns null for a null or empty string, so a missing record leads to the early
        // return below.
        String gold = PrefUtil.getString("gold_info");
        goldInfo = new Gson().fromJson(gold, GoldInfoRecord.class);

        // With no record, the views keep their layout defaults and jiFenDao is never created.
        if (goldInfo == null)
            return;

        // bindData runs first because it creates jiFenDao and sets rewardCoin. The refresh methods
        // then adjust the individual task rows.
        bindData();
        refreshAppraiseTask();
        refreshWatchAdTask();
        refreshWatchVideoTask();
        refreshLoginTask();
        refreshShareTask();
        refreshShareUserTask();
    }
}
