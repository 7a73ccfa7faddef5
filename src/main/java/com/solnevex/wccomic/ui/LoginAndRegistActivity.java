/*
 * Runs a dialog-sized screen for signing in or registering, with two panels that swap visibility:
 * a third-party panel holding one fragment, and an account panel whose pager holds a login page
 * and a register page. Each fragment reports the user's choice through a ShareCallback result. The
 * activity routes that result to account login, registration or a provider SDK flow, and provider
 * flows come back through onActivityResult. Each provider path shows a progress dialog, sends the
 * provider id and token to LoginManager, stores the returned tokens and profile fields with
 * PrefUtil, then sets result 1003 and finishes. The shared loginType field decides which SDK
 * receives onActivityResult and whether Facebook logs out in onDestroy.
 */
package com.solnevex.wccomic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.common.app.AppInfo;
import com.facebook.CallbackManager;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.FBInfoBean;
import com.solnevex.wccomic.model.GoogleInfoBean;
import com.solnevex.wccomic.model.record.FaceBookLoginRecord;
import com.solnevex.wccomic.model.record.GoogleLoginRecord;
import com.solnevex.wccomic.model.record.LineLoginRecord;
import com.solnevex.wccomic.model.record.LoginNewRecord;
import com.solnevex.wccomic.model.record.TwitterLoginRecord;
import com.solnevex.wccomic.model.record.UserInfoRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.ui.mainFragment.LoginDialogFragment;
import com.solnevex.wccomic.ui.mainFragment.LoginThirdPartyFragment;
import com.solnevex.wccomic.ui.mainFragment.RegisterFragment;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.login.FacebookLogin;
import com.solnevex.wccomic.util.login.GoogleLogin;
import com.solnevex.wccomic.util.login.LineLogin;
import com.solnevex.wccomic.util.login.LoginListener;
import com.solnevex.wccomic.util.login.LoginManager;
import com.solnevex.wccomic.util.login.ShareCallback;
import com.solnevex.wccomic.util.login.TwitterLogin;

import java.util.Arrays;
import java.util.List;

/**
 * Implements OnClickListener because onClick must handle the four views whose injection is marked
 * needClick: the two tab labels and the two close rows.
 */
public class LoginAndRegistActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id=R.id.tv_tab1,needClick = true)
    private TextView tv_tab1;
    @ViewInject(id=R.id.tv_tab3,needClick = true)
    private TextView tv_tab3;
    @ViewInject(id=R.id.view_hua1)
    private TextView view_hua1;
    @ViewInject(id=R.id.view_hua3)
    private TextView view_hua3;
    /**
     * Overwritten in onCreate from the "code" extra. "1" opens the register tab, and any other
     * value opens the login tab. That includes null, which getStringExtra returns when the extra
     * is absent.
     */
    String entryCode ="0";
    /**
     * Must hold the chosen provider before its SDK flow starts, because onActivityResult and
     * onDestroy read it to pick the SDK to notify.
     */
    public int loginType =0;

    @ViewInject(id = R.id.close_ll, needClick = true)
    private LinearLayout close_ll;

    @ViewInject(id = R.id.close_ll_third, needClick = true)
    private LinearLayout close_ll_third;

    @ViewInject(id = R.id.login_register_ll)
    private LinearLayout login_register_ll;

    @ViewInject(id = R.id.login_third_ll)
    private LinearLayout login_third_ll;

    @ViewInject(id = R.id.view_pager)
    private ViewPager view_pager;

    @ViewInject(id = R.id.view_pager2)
    private ViewPager view_pager2;

    /**
     * Assigned in onCreate before the adapter is attached, since LoginPagerAdapter reads it on
     * every getCount and getItem call.
     */
    private List<? extends BaseFragment2> loginPages;

    private List<? extends BaseFragment2> thirdLoginPages;

    LoginDialogFragment loginFragment;
    RegisterFragment registerFragment;
    LoginThirdPartyFragment thirdLoginFragment;

    ThirdLoginPagerAdapter thirdPagerAdapter;
    LoginPagerAdapter loginPagerAdapter;
    CallbackManager callbackManager;


    /**
     * Maps pager positions straight onto thirdLoginPages indexes. It hands back the same fragment
     * instances the activity holds, so the listeners set in onCreate belong to the shown pages.
     */
    private class ThirdLoginPagerAdapter extends FragmentPagerAdapter {

        ThirdLoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return thirdLoginPages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return thirdLoginPages.get(position);
        }
    }

    /**
     * Position 0 is the login page and 1 the register page, the same indexes that
     * updateTabSelection and onClick use for the two tabs.
     */
    private class LoginPagerAdapter extends FragmentPagerAdapter {

        LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return loginPages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return loginPages.get(position);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the window to full width and to its content's height, so the screen shows as a
        // panel rather than filling the display.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.login_dialog);

        // Must follow setContentView, since the annotated views are found in that layout, and must
        // precede every use of those fields below.
        ViewInjector.inject(this);

        entryCode = getIntent().getStringExtra("code");
        callbackManager= CallbackManager.Factory.create();
        loginFragment = new LoginDialogFragment();
        registerFragment = new RegisterFragment();
        thirdLoginFragment = new LoginThirdPartyFragment();
        // The list order fixes the page indexes: 0 is login and 1 is register.
        loginPages = Arrays.asList(loginFragment, registerFragment);
        thirdLoginPages = Arrays.asList(thirdLoginFragment);


        thirdPagerAdapter = new ThirdLoginPagerAdapter(getSupportFragmentManager());
        view_pager2.setAdapter(thirdPagerAdapter);

        loginPagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(loginPagerAdapter);
        // Keeps the tab highlight in step when the user swipes between pages, not only when a tab
        // is tapped.
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // For example, a "1" extra shows the register page with the second tab lit, while "0", ""
        // or a missing extra shows the login page. The highlight is set directly instead of
        // waiting on the page-change listener.
        if(!TextUtils.isEmpty(entryCode)&&entryCode.equals("1")){
            updateTabSelection(1);
            view_pager.setCurrentItem(1);
        }else{
            updateTabSelection(0);
            view_pager.setCurrentItem(0);
        }

        // Every result is stored in loginType, but only type 0 starts an account login from this
        // page.
        loginFragment.setListener(new ShareCallback() {
            @Override
            public void onResult(int type) {

                loginType =type;
                if (type == 0) {
                    loginWithAccount();
                }
            }
        });

        // The result type is ignored: any callback from the register page starts registration.
        registerFragment.setListener(new ShareCallback() {
            @Override
            public void onResult(int type) {
                onRegisterSuccess();
            }
        });

        // Types other than the two panel switches are passed to onLoginTypeChanged, which does
        // nothing for values it does not list.
        thirdLoginFragment.setListener(new ShareCallback() {
            @Override
            public void onResult(int type) {

                // 22 and 23 open the account pages on the first or second tab
                if (type == 22) {
                    login_third_ll.setVisibility(View.GONE);
                    login_register_ll.setVisibility(View.VISIBLE);
                    view_pager.setCurrentItem(0);
                    updateTabSelection(0);
                } else if (type == 23) {
                    login_third_ll.setVisibility(View.GONE);
                    login_register_ll.setVisibility(View.VISIBLE);
                    view_pager.setCurrentItem(1);
                    updateTabSelection(1);
                }else{
                    onLoginTypeChanged(type);
                }

            }
        });

        // Runs last, after all three fragments have their listeners.
        initLoginSdks();
    }

    /**
     * Despite its name, this starts registration through the register fragment. On success it
     * refills the login page with the saved account and moves to page 0, and the page-change
     * listener then updates the tabs. On failure it leaves the screen as it is.
     */
    private void onRegisterSuccess() {

        registerFragment.register(new LoginListener() {
            @Override
            public void onSuccess(Object object) {


                loginFragment.fillSavedAccount();
                view_pager.setCurrentItem(0);
            }

            @Override
            public void onFailure() {

            }
        });
    }



    /**
     * The error detail is not used. It closes the progress dialog that requestUserInfo opened and
     * shows the generic failure message.
     */
    private void showLoginError(VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        Toast.makeText(this, getString(R.string.loginfal), Toast.LENGTH_SHORT).show();
    }

    /**
     * Exchanges the Facebook id and token for the app's own tokens. The nickname and picture saved
     * on success come from the Facebook profile, not from the server reply.
     */
    private void loginWithFacebook(final FBInfoBean info) {


        ProgressDialogHelper.showProgressDialog(this, getString(R.string.srl_header_loading));
        LoginManager.loginWithProvider(AppInfo.getAppId(this), "fb", info.id, info.token, new LoginListener() {
            @Override
            public void onSuccess(Object object) {

                    // The cast needs LoginManager to hand back a FaceBookLoginRecord for provider
                    // "fb"; any other type would throw ClassCastException here.
                    FaceBookLoginRecord out =(FaceBookLoginRecord)object;

                PrefUtil.put("user_account_type", "fb");
                PrefUtil.put("login_nickname", info.name);
                PrefUtil.put("refresh_token", out.refreshToken);
                PrefUtil.put("access_token", out.accessToken);
                PrefUtil.put("login_userId", out.userId);
                PrefUtil.put("login_headurl", info.picture);

                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginsuc), Toast.LENGTH_SHORT).show();

                ProgressDialogHelper.dismissProgressDialog();
                // The shown code sets 1003 only on successful logins, so the caller can tell
                // success apart from a plain close.
                setResult(1003);
                finish();
            }

            @Override
            public void onFailure() {

                ProgressDialogHelper.dismissProgressDialog();
                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginfal), Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void loginWithGoogle(final GoogleInfoBean info) {
        ProgressDialogHelper.showProgressDialog(this, getString(R.string.srl_header_loading));
        // Google sends personId as the user id and idtoken as the token. It writes the same
        // PrefUtil keys as the Facebook path, so any later login replaces the previous account's
        // values.
        LoginManager.loginWithProvider(AppInfo.getAppId(this), "google", info.personId, info.idtoken, new LoginListener() {
            @Override
            public void onSuccess(Object object) {
                GoogleLoginRecord out = (GoogleLoginRecord)object;
                PrefUtil.put("user_account_type", "google");
                PrefUtil.put("login_nickname", info.personName);
                PrefUtil.put("refresh_token", out.refreshToken);
                PrefUtil.put("access_token", out.accessToken);
                PrefUtil.put("login_userId", out.userId);
                PrefUtil.put("login_headurl", info.personPhoto);

                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginsuc), Toast.LENGTH_SHORT).show();

                ProgressDialogHelper.dismissProgressDialog();
                setResult(1003);
                finish();
            }

            @Override
            public void onFailure() {
                ProgressDialogHelper.dismissProgressDialog();
                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginfal), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Final step of an account login. Success needs a non-null record, a non-null result and code
     * 1000. For example, code 1000 with a null result still shows the failure toast. Only the
     * nickname is written here.
     */
    private void onUserInfoLoaded(UserInfoRecord out) {
        if (out != null && out.result != null && 1000 == out.code) {
            PrefUtil.put("login_nickname",out.result.nickName);
            Toast.makeText(this, getString(R.string.loginsuc), Toast.LENGTH_SHORT).show();
            ProgressDialogHelper.dismissProgressDialog();
            setResult(1003);
            finish();
        } else {
            ProgressDialogHelper.dismissProgressDialog();
            Toast.makeText(this,getString(R.string.loginfal), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The login fragment checks the credentials itself, and the userId in its LoginNewRecord feeds
     * requestUserInfo. A failure produces nothing in this activity.
     */
    private void loginWithAccount() {

        loginFragment.login(new LoginListener() {
            @Override
            public void onSuccess(Object object) {

                LoginNewRecord out =(LoginNewRecord)object;
                requestUserInfo(out.userId);
            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * Index 0 lights the first tab and index 1 the second. The selected tab's underline view turns
     * red_main_bg and the other turns cl_white, and any other index clears both tabs.
     */
    private void updateTabSelection(int index) {
        tv_tab1.setSelected(index == 0);
        tv_tab3.setSelected(1 == index);
        view_hua1.setBackgroundColor(index == 0 ? getResources().getColor(R.color.red_main_bg) : getResources().getColor(R.color.cl_white));
        view_hua3.setBackgroundColor(1 == index ? getResources().getColor(R.color.red_main_bg) : getResources().getColor(R.color.cl_white));
    }

    /**
     * LINE results reuse GoogleInfoBean fields, with personId and idtoken sent under provider
     * "line".
     */
    private void loginWithLine(final GoogleInfoBean info) {

        ProgressDialogHelper.showProgressDialog(this, getString(R.string.srl_header_loading));
        LoginManager.loginWithProvider(AppInfo.getAppId(this), "line", info.personId, info.idtoken, new LoginListener() {
            @Override
            public void onSuccess(Object object) {

                LineLoginRecord out = (LineLoginRecord)object;

                PrefUtil.put("user_account_type", "line");
                PrefUtil.put("login_nickname", info.personName);
                PrefUtil.put("refresh_token", out.refreshToken);
                PrefUtil.put("access_token", out.accessToken);
                PrefUtil.put("login_userId", out.userId);
                PrefUtil.put("login_headurl", info.personPhoto);

                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginsuc), Toast.LENGTH_SHORT).show();

                ProgressDialogHelper.dismissProgressDialog();
                setResult(1003);
                finish();

            }

            @Override
            public void onFailure() {

                ProgressDialogHelper.dismissProgressDialog();
                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginfal), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Two stages: the Facebook SDK gets the profile first, then loginWithFacebook talks to the
     * server. The progress dialog appears only in the second stage.
     */
    private void startFacebookLogin() {

        FacebookLogin.login(LoginAndRegistActivity.this, new LoginListener() {
            @Override
            public void onSuccess(Object object) {

                FBInfoBean fb = (FBInfoBean)object;
                loginWithFacebook(fb);

            }

            @Override
            public void onFailure() {

                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginfal), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Twitter goes through loginTwitter, which also sends tokenSecret alongside the id and token.
     */
    private void loginWithTwitter(final GoogleInfoBean info) {

        ProgressDialogHelper.showProgressDialog(this, getString(R.string.srl_header_loading));
        LoginManager.loginTwitter(AppInfo.getAppId(this), "twitter", info.personId, info.idtoken,info.tokenSecret ,new LoginListener() {
            @Override
            public void onSuccess(Object object) {
                TwitterLoginRecord out =(TwitterLoginRecord)object;
                PrefUtil.put("user_account_type", "twitter");
                PrefUtil.put("login_nickname", info.personName);
                PrefUtil.put("refresh_token", out.refreshToken);
                PrefUtil.put("access_token", out.accessToken);
                PrefUtil.put("login_userId", out.userId);
                PrefUtil.put("login_headurl", info.personPhoto);

                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginsuc), Toast.LENGTH_SHORT).show();

                ProgressDialogHelper.dismissProgressDialog();
                setResult(1003);
                finish();

            }

            @Override
            public void onFailure() {

                ProgressDialogHelper.dismissProgressDialog();
                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginfal), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The progress dialog stays open until onUserInfoLoaded or showLoginError dismisses it, one of
     * which runs for each reply.
     */
    private void requestUserInfo(String userId) {

        ProgressDialogHelper.showProgressDialog(this, getString(R.string.srl_header_loading));
        RequestManager.request(new ApiRequest2<>(false, UserInfoRecord.Input.buildInput(userId),
                record -> onUserInfoLoaded(record),
                e -> showLoginError(e)));

    }

    /**
     * The SDK stage for Google. On success its GoogleInfoBean goes to loginWithGoogle for the
     * server exchange.
     */
    private void startGoogleLogin() {

        GoogleLogin.login(LoginAndRegistActivity.this, new LoginListener() {
            @Override
            public void onSuccess(Object object) {

                GoogleInfoBean google = (GoogleInfoBean)object;
                loginWithGoogle(google);

            }

            @Override
            public void onFailure() {
                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginfal), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void startTwitterLogin() {
        TwitterLogin.login(LoginAndRegistActivity.this, new LoginListener() {
            @Override
            public void onFailure() {
                Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginfal), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object object) {
                // Twitter's SDK result also arrives as a GoogleInfoBean.
                GoogleInfoBean google = (GoogleInfoBean)object;
                loginWithTwitter(google);
            }
        });
    }

    /**
     * The SDK stage for LINE. A failure shows the toast without a progress dialog, since none is
     * open yet.
     */
    private void startLineLogin() {
            LineLogin.login(LoginAndRegistActivity.this, new LoginListener() {
                @Override
                public void onSuccess(Object object) {
                    GoogleInfoBean line = (GoogleInfoBean)object;
                    loginWithLine(line);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(LoginAndRegistActivity.this, getString(R.string.loginfal), Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Called once, at the end of onCreate.
     */
    private void initLoginSdks() {
        FacebookLogin.login();
        GoogleLogin.init(this);
    }

    // 0 account, 1 Facebook, 5 Google, 2 LINE, 3 Twitter
    public void onLoginTypeChanged(int type) {
        // loginType is stored before any SDK flow is launched, so the result that flow sends back
        // reaches the matching SDK in onActivityResult.
        loginType =type;
        if (type == 0) {
            loginWithAccount();
        } else if (type == 1) {
            startFacebookLogin();
        }else if(type == 5){
            startGoogleLogin();
        }else if(type == 2){
            startLineLogin();
        }else if(type == 3){
            startTwitterLogin();
        }
    }

    /**
     * Passes the result to exactly one SDK, chosen by the last login type. For type 0, or any
     * unlisted type, no SDK sees it. super is always called afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (loginType == 1) {
            FacebookLogin.onActivityResult(requestCode, resultCode, data);
        }else if(loginType ==5) {
            GoogleLogin.onActivityResult(requestCode, resultCode, data);
        }else if(loginType ==2){
            LineLogin.onActivityResult(requestCode, resultCode, data);
        }else if(loginType ==3){
            TwitterLogin.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A tab tap maps tv_tab1 to page 0 and tv_tab3 to page 1. The account panel's close row goes
     * back to the third-party panel, and only the third-party close row finishes the activity.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_tab1||v.getId()==R.id.tv_tab3){

            int index = v.getId()==R.id.tv_tab1 ?0:1;
            view_pager.setCurrentItem(index);

            updateTabSelection(index);
        }else if(v.getId() == R.id.close_ll){
            login_third_ll.setVisibility(View.VISIBLE);
            login_register_ll.setVisibility(View.GONE);

        } else if (v.getId() == R.id.close_ll_third) {
            finish();
        }
    }

    /**
     * Logs out of Facebook whenever Facebook was the last chosen type, whether or not that login
     * succeeded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loginType == 1) {
            FacebookLogin.logout();
        }
    }

}
