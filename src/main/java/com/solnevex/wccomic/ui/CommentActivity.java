/*
 * Lets the user write a comment on the cartoon whose id comes in the intent extra "cartoonId" and
 * send it from the single right-hand title menu item. Tapping that item trims the text, refuses
 * empty input with a toast, and otherwise sends an ApiRequest2 through RequestManager. A reply
 * with code 1000 shows a success toast and closes the screen. A null record, any other code or a
 * network error shows the failure toast and keeps the screen open with its text.
 */
package com.solnevex.wccomic.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.CommentRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;

import java.util.Collections;

/**
 * 写评论页面
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in initView and sent with every comment; it is null if the launching intent had no
     * "cartoonId" extra.
     */
    private String cartoonId;
    @ViewInject(id=R.id.et_content,needClick = true)
    private EditText et_content;

    private void initView(){
        this.cartoonId=getIntent().getStringExtra("cartoonId");
        setTitleText(getResources().getString(R.string.xiepinglun));
        setRightMenus(Collections.singletonList(getResources().getString(R.string.tijiao)),
                position -> onSubmitClick(position));
    }

    /**
     * The position is ignored because initView registers exactly one menu item.
     */
    private void onSubmitClick(int position){
        submitComment();
    }

    private void onCommentError(VolleyError error){
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onCommentResult(CommentRecord record)
    {
        // 1000 is the only code treated as success; a null record counts as a failure too.
        if (record==null||1000!=record.code) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            return;
        }
        ToastUtil.show(getResources().getString(R.string.tijiaochenggong));
        finish();
    }

    private void submitComment(){
        // Trimming makes a whitespace-only entry count as empty, so it is rejected before any
        // request is built.
        String comment=et_content.getText().toString().trim();
        if (TextUtils.isEmpty(comment)){
            ToastUtil.show(getResources().getString(R.string.pinglunbunengweikong));
            return;
        }
        sendComment(comment);
    }

    private void sendComment(String comment) {
        ApiRequest2<CommentRecord> request = new ApiRequest2<>(false,
                CommentRecord.Input.buildInput(comment, cartoonId),
                commentRecord -> onCommentResult(commentRecord),
                volleyError -> onCommentError(volleyError));
        RequestManager.request(request);
    }

    @Override
    public void onClick(View v) {
        // Only the text field is registered for clicks, through needClick on its injection, so
        // tapping it makes the cursor visible.
        if (v.getId() == R.id.et_content){
            et_content.setCursorVisible(true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.WHITE_THEME, R.layout.comment_activity);
        initView();
    }

}
