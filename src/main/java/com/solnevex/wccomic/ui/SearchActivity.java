/*
 * Takes a search text and hands it to SearchFilterActivity as a name search, with empty label and
 * author and the caller's code passed on. The keyboard action and the search button both lead to
 * search().
 */
package com.solnevex.wccomic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;

/**
 * The search field. The text goes to SearchFilterActivity as a name search; the "code" extra
 * (1 = HW) is passed on.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.et_search)
    private EditText et_search;
    @ViewInject(id = R.id.tv_search, needClick = true)
    private TextView tv_search;

    private int code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the caller sent no code.
        code = getIntent().getIntExtra("code", 0);
        initContentView(ThemeStyle.WHITE_THEME, R.layout.search_activity);
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(getResources().getString(R.string.sousuo));
        // Any editor action starts a search, and returning true consumes the action.
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
    }

    private void search() {
        // The text is trimmed, so input of only spaces counts as empty and is refused with a
        // toast.
        String text = et_search.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(getResources().getString(R.string.noempty));
            return;
        }
        Intent intent = new Intent(this, SearchFilterActivity.class);
        intent.putExtra("cartoonName", text);
        intent.putExtra("label", "");
        intent.putExtra("author", "");
        intent.putExtra("code", code);
        startActivity(intent);
        CartoonNavigator.animateEnter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            search();
        }
    }
}
