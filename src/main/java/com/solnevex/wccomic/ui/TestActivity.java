/*
 * Builds a test screen whose buttons start Facebook login, a Facebook link share and Google
 * sign-in, and logs each outcome. onCreate inflates the layout and then calls setupSocialSdks,
 * which wires the buttons, creates one CallbackManager shared by the login and share callbacks,
 * and builds the Google client. Every activity result is first handed to that CallbackManager, and
 * results with request code 1 are then read as Google sign-in results. A successful Facebook login
 * goes on to fetchUserProfile, which asks the Graph API for the current user's fields.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ui.base.BaseActivity;

import java.util.Arrays;

import org.json.JSONObject;

public class TestActivity extends BaseActivity
{
    /**
     * Shared by the login and share callbacks; it stays null until setupSocialSdks runs, which is
     * why onActivityResult checks it before use.
     */
    CallbackManager callbackManager;
    com.facebook.share.widget.ShareDialog shareDialog;
    GoogleSignInClient googleSignInClient;
    /**
     * Request code sent with the Google sign-in intent and matched in onActivityResult to tell
     * that result apart from the Facebook ones.
     */
    final int signInRequestCode=1;

    @SuppressLint("SetTextI18n")
    private void setupSocialSdks(){
        // Initialized first so the SDK is ready before the callback manager and share dialog below
        // are created.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        this.callbackManager=CallbackManager.Factory.create();
        this.shareDialog=new com.facebook.share.widget.ShareDialog(this);

        // This button passes only "public_profile" in the list it hands to logInWithReadPermissions.
        this.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v){
                LoginManager.getInstance().logInWithReadPermissions(TestActivity.this, Arrays.asList("public_profile"));
            }
        });

        // Login results reach this callback only because onActivityResult forwards them to
        // callbackManager.
        LoginManager.getInstance().registerCallback(this.callbackManager,new FacebookCallback<com.facebook.login.LoginResult>(){
            @Override
            public void onSuccess( com.facebook.login.LoginResult loginResult ){
                String applicationId=loginResult.getAccessToken().getApplicationId();
                String userId=loginResult.getAccessToken().getUserId();
                Log.e("main","loginResult.登录成功: "+loginResult.getAccessToken().getToken());
                Log.e("main","loginResult.登录成功: applicationId="+applicationId);
                Log.e("main","loginResult.登录成功: userid="+userId);
                // The access token from the successful login is what authorizes the follow-up
                // profile request.
                fetchUserProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel(){
                Log.e("main","onCancel");
            }

            @Override
            public void onError( FacebookException error){
                Log.e("main","onError.exception="+error.toString());

            }

        });


        // Registered on the same callbackManager as login, so the single forwarding call in
        // onActivityResult serves both flows.
        this.shareDialog.registerCallback(this.callbackManager,new FacebookCallback<com.facebook.share.Sharer.Result>(){
            @Override
            public void onSuccess( com.facebook.share.Sharer.Result result ){
                Log.e("main","Sharer.Result.onSuccess.result.postId="+result.getPostId());
            }

            @Override
            public void onCancel(){
                Log.e("main","Sharer.Result.onCancel");
            }

            @Override
            public void onError( FacebookException error){
                Log.e("main","Sharer.Result.onError.error="+error.toString());
            }
        });


        View button=findViewById(R.id.button3);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v){
                // When the dialog cannot show link content, the click does nothing and logs
                // nothing.
                if(com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)){
                    com.facebook.share.model.ShareLinkContent shareContent=new com.facebook.share.model.ShareLinkContent.Builder()
                            .setContentTitle("this is a test title")
                            .setContentUrl(Uri.parse("https://www.baidu.com"))
                            .setContentDescription("this is a test description")
                            .build();
                    shareDialog.show(shareContent);
                }
            }
        });




        button=findViewById(R.id.button4);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v){
                startGoogleSignIn();
            }
        });
        // Runs during onCreate, so googleSignInClient is set before any click on button4 can reach
        // startGoogleSignIn.
        this.setupGoogleSignIn();
    }


    /**
     * Sends a Graph API "me" request with the given token; it runs asynchronously, so this method
     * returns before the callback logs anything.
     */
    private void fetchUserProfile( com.facebook.AccessToken token){
        GraphRequest request=GraphRequest.newMeRequest(token,new GraphRequest.GraphJSONObjectCallback(){
            @Override
            public void onCompleted( JSONObject object, GraphResponse response){
                // A null response logs one message. A non-null response whose getJSONObject() is null logs the
                // two values from response.getError() instead.
                if(null==response){
                    Log.i("DemoFB","无法获取用户基本信息");
                }else{
                    Log.i("DemoFB","获取用户基本信息完毕，object是"+object);
                    JSONObject o=response.getJSONObject();
                    Log.i("DemoFB","而response 的object是"+o);
                    if(null==o){
                        Log.i("DemoFB","无法获取用户基本信息2"+response.getError().getErrorCode()+"   "+response.getError().getErrorMessage());
                    }
                }
            }
        });
        Bundle parameters=new Bundle();
        // Comma-separated list of the profile fields the request asks for.
        parameters.putString("fields","id,name,link,email,first_name,last_name,gender,locale,timezone,updated_time,verified");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * getResult with ApiException.class rethrows a failed sign-in as that checked exception, so
     * the catch logs its status code instead of account details.
     */
    private void handleSignInResult( Task<GoogleSignInAccount> completedTask){
        try{
            GoogleSignInAccount account=completedTask.getResult(com.google.android.gms.common.api.ApiException.class);
            // The id token itself is never logged, only whether one is present.
            Log.e("main","signInResult.account.id="+account.getId()+",idtoken="+(account.getIdToken()!=null?"[hidden]":"null"));
        }catch(com.google.android.gms.common.api.ApiException e){
            Log.w("AboutUsActivity","signInResult:failed code="+e.getStatusCode());
        }
    }

    private void setupGoogleSignIn(){
        this.googleSignInClient=com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this,new com.google.android.gms.auth.api.signin.GoogleSignInOptions.Builder(com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    private void startGoogleSignIn(){
        Intent signinIntent=this.googleSignInClient.getSignInIntent();
        // The result comes back through onActivityResult tagged with signInRequestCode.
        this.startActivityForResult(signinIntent,this.signInRequestCode);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data){
        // Forwarded for every request code so the Facebook SDK can pick out results from its own
        // login and share dialogs.
        if(null!=this.callbackManager){
            this.callbackManager.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode,resultCode,data);
        // Only request code 1 is parsed as Google sign-in; getSignedInAccountFromIntent turns the
        // returned intent into a task that handleSignInResult unwraps.
        if(requestCode==this.signInRequestCode){
            Task<GoogleSignInAccount> task=com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            this.handleSignInResult(task);
        }
    }


    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupSocialSdks, whose findViewById calls would
        // otherwise find no buttons to attach listeners to.
        initContentView(BaseActivity.ThemeStyle.WHITE_THEME,R.layout.test);
        setTitleText(this.getResources().getString(R.string.guanyu));

        this.setupSocialSdks();
    }
}
