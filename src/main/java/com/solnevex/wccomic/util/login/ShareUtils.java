/*
 * Builds share links for the app home page or for one cartoon and sends them through the channel
 * picked in a share dialog. shareUrl and shareCartoon each URL-encode a target page address and
 * wrap it in a share-service link that also carries the stored user id and the app id, then open
 * the dialog. The dialog's ShareCallback passes the picked index to shareFromApp or
 * shareWithTitle, which check connectivity and send index 0 to Facebook, 2 to Twitter and 3 to the
 * system share sheet. A successful cartoon share on Facebook or Twitter then calls
 * rewardShareCoins.
 */
package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.widget.Toast;

import com.common.app.AppInfo;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.dialog.AppCleaner;
import com.solnevex.wccomic.db.bean.JiFenBean;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.util.ImageUrlHelper;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.NetworkUtil;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.TimeUtil;
import com.solnevex.wccomic.util.ToastUtil;

import java.net.URLEncoder;

public class ShareUtils {

    /**
     * 分享App主页链接
     */
    public static void shareUrl(final Activity activity, String title, final LoginActionListener listener) {

        // Starts empty so that, if encoding throws, the link is still built with an empty url
        // parameter instead of the share stopping.
        String schemeUrl = "";
        try {
            // Encoding turns the page address into a single query value: ':', '/', '?', '=' and
            // '&' become %3A, %2F, %3F, %3D and %26, so the target page's own parameters are not
            // read as parameters of the share link.
            schemeUrl = URLEncoder.encode("https://www.comics.example/ch/index.html?campain=app&share=app", "utf-8");
        } catch (Exception e) {
        }

        // uid is read from the login_userId preference at the moment the link is built.
        final String httpUrl = "https://share.comics.example/share?url=" + schemeUrl + "&uid=" + PrefUtil.getString("login_userId") +
                "&appid=" + AppInfo.getAppId(activity);
        // The dialog reports the picked channel through ShareCallback, and the anonymous callback
        // captures httpUrl and listener, which is why they are final.
        AppCleaner.showShareDialog(activity, httpUrl, true,
                new ShareCallback() {
                    @Override
                    public void onResult(int index) {
                        shareFromApp(activity,httpUrl,listener,index);
                    }
                }
        );
    }


    /**
     * 按所选渠道分享App链接（无漫画数据）
     */
    private static void shareFromApp(final Activity activity, String httpUrl, final LoginActionListener listener, int index){
        // Runs only after a channel is picked; when offline, the lianjiewl toast shows and no
        // channel or listener method is called.
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.show(activity.getResources().getString(R.string.lianjiewl));
            return;
        }
        final String title = activity.getResources().getString(R.string.fenxiang_title1);
        final String desc = activity.getResources().getString(R.string.fenxiang_desc);
        // Index 0 is Facebook, 2 is Twitter and 3 is the system share sheet. Each Facebook or
        // Twitter result shows a toast, closes the share dialog and then forwards to the caller's
        // LoginActionListener.
        switch (index) {
            case 0:
                // The image argument is empty because the app-level share has no cover.
                FacebookSharer.share(
                        activity,
                        httpUrl,
                        "",
                        title,
                        desc,
                        new LoginListener() {
                            @Override
                            public void onFailure() {
                                Toast.makeText(activity, activity.getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
                                AppCleaner.dismissShareDialog();
                                listener.onFailure();
                            }

                            @Override
                            public void onSuccess(Object o) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.sharesuccess), Toast.LENGTH_SHORT).show();
                                AppCleaner.dismissShareDialog();
                                listener.onSuccess();
                            }
                        });
                break;
            case 2:
                // TwitterShare takes no description, so only the title and the link go to the
                // composer.
                TwitterShare.shareToTwitter(
                        activity,
                        httpUrl,
                        title,
                        new LoginListener() {
                            @Override
                            public void onFailure() {
                                Toast.makeText(activity, activity.getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
                                AppCleaner.dismissShareDialog();
                                listener.onFailure();
                            }

                            @Override
                            public void onSuccess(Object o) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.sharesuccess), Toast.LENGTH_SHORT).show();
                                AppCleaner.dismissShareDialog();
                                listener.onSuccess();
                            }
                        });
                break;
            case 3:
                // SystemSharer.shareText returns no result to this code, so this path has no toast
                // and no listener call.
                SystemSharer.shareText(activity, httpUrl, title, desc);
                break;
        }
    }

    /**
     * Cartoon counterpart of shareFromApp: after the same connectivity check it builds a title
     * from the cartoon name, resolves the cover through ImageUrlHelper using part, and sends
     * indexes 0, 2 and 3 to the same channels. A Facebook or Twitter success grants the share
     * reward instead of notifying a listener. A failure shows the sharefail toast and closes the
     * dialog.
     */
    private static void shareWithTitle(final Activity activity, String name, String cover_pic, int part, String httpUrl,
                                       String cartoondesc, int index) {
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.show(activity.getResources().getString(R.string.lianjiewl));
            return;
        }

        // With name "Moon", the title reads "Moon-" followed by the fenxiang_title text.
        final String title = name + "-" + activity.getResources().getString(R.string.fenxiang_title);
        String cover = ImageUrlHelper.buildImageUrl(activity, cover_pic, part);
        switch (index) {
            case 0:
                FacebookSharer.share(
                        activity,
                        httpUrl,
                        cover,
                        title,
                        cartoondesc,
                        new LoginListener() {
                            @Override
                            public void onFailure() {
                                Toast.makeText(activity, activity.getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
                                AppCleaner.dismissShareDialog();
                            }

                            @Override
                            public void onSuccess(Object o) {
                                // The success toast comes from rewardShareCoins once its request
                                // succeeds, not from this handler.
                                rewardShareCoins(activity);
                                AppCleaner.dismissShareDialog();
                            }
                        });
                break;
            case 2:
                TwitterShare.shareToTwitter(
                        activity,
                        httpUrl,
                        title,
                        new LoginListener() {
                            @Override
                            public void onFailure() {
                                Toast.makeText(activity, activity.getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
                                AppCleaner.dismissShareDialog();
                            }

                            @Override
                            public void onSuccess(Object o) {
                                rewardShareCoins(activity);
                                AppCleaner.dismissShareDialog();
                            }
                        });
                break;
            case 3:
                // The chapter text that shareCartoon passed in is used as the description.
                SystemSharer.shareText(activity, httpUrl, title, cartoondesc);
                break;
        }
    }

    /**
     * Picks the target page by part: 1 selects the part detail page and any other value selects
     * the plain detail page. The link is then built and the dialog opened as in shareUrl. For
     * example, cartoonId "42" ends up in the encoded url value as cartoonId%3D42. Values reach
     * shareWithTitle only when a channel is picked.
     */
    public static void shareCartoon(Activity activity, String name, String chapter, String cover_pic, String cartoonId, final int part) {
        String schemeUrl;
        if (part == 1) {
            schemeUrl = "https://www.comics.example/ch/part/detail.html?cartoonId=" + cartoonId + "&campain=app&share=app";
        } else {
            schemeUrl = "https://www.comics.example/ch/detail.html?cartoonId=" + cartoonId + "&campain=app&share=app";
        }
        String cartoondesc = chapter;
        String encodedUrl = "";
        try {
            encodedUrl = URLEncoder.encode(schemeUrl, "utf-8");
        } catch (Exception e) {
        }

        final String httpUrl = "https://share.comics.example/share?url=" + encodedUrl + "&uid=" + PrefUtil.getString("login_userId") +
                "&appid=" + AppInfo.getAppId(activity);
        AppCleaner.showShareDialog(activity, httpUrl, true,
                new ShareCallback() {
                    @Override
                    public void onResult(int index) {
                        shareWithTitle(activity, name, cover_pic, part, httpUrl, cartoondesc, index);
                    }
                }
        );
    }

    /**
     * 分享奖励逻辑
     */
    private static void rewardShareCoins(Activity activity) {
        // Parsed once, before the request, from the gold_info preference. The callback then
        // modifies and saves this same object.
        final GoldInfoRecord goldInfo = GsonHolder.getGson().fromJson(PrefUtil.getString
                ("gold_info"), GoldInfoRecord.class);
        // Local counters change only after the request succeeds. On failure nothing is stored, and
        // the sharefail toast shows.
        RecordRequests.requestShareInfo(activity, new ActionCallback() {
            @Override
            public void onSuccess(Object t) {
                // 更新用户分享次数&获得的总积分
                goldInfo.taskProgress.shareTimes += 1;
                // total_jifen is written from the old total plus shareCoin before the field is
                // incremented, so both end with the same sum. For example, totalCoin 100 and
                // shareCoin 10 save 110 and leave totalCoin at 110.
                PrefUtil.put("total_jifen", goldInfo.taskProgress.totalCoin + goldInfo.taskConfig.shareCoin);
                goldInfo.taskProgress.totalCoin += goldInfo.taskConfig.shareCoin;
                // Writes the whole updated record back, so shareTimes and totalCoin are saved
                // together.
                PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));

                // 增加积分领取记录
                new JiFenDao(activity).addGainRecord(new JiFenBean(1, TimeUtil.getCurrentTime(),
                        goldInfo.taskConfig.shareCoin, activity.getString(R.string.jifen_share)));

                // 提示领取成功
                Toast.makeText(activity, activity.getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode) {
                Toast.makeText(activity, activity.getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
