/*
 * Screen for editing the user's nickname, with a live count of characters left out of 12.
 * initIntent reads the current nickname from the extras, initView fills the field and sets the
 * first count, and the watcher from initEvent updates the count and its color on each change. Save
 * rejects blank text and text that fails ValidateUtil.checkNickName, each with its own tip, and
 * otherwise sends a profile edit. On success the new nickname goes back to the caller under the
 * same extra key and the screen closes.
 */
package me.thisone.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import me.thisone.app.R;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.util.StringUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.ValidateUtil;
import me.thisone.app.util.VolleyUtil;

/**
 * 编辑昵称的 activity
 */
public class EditNickNameActivity extends EditTextBaseActivity {
    public static final String TAG = EditNickNameActivity.class.getSimpleName();

    private EditText etNickName;
    private TextView tvRestWorldCount = null;

    private String nickName;

    @Override
    protected View.OnClickListener btnSaveOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = etNickName.getText().toString();

                // Blank input is checked first so it gets its own message before the format check
                // runs.
                if (StringUtil.isBlank(nickName)) {
                    TipsUtil.showTips(EditNickNameActivity.this, "昵称不能为空");
                } else if (!ValidateUtil.checkNickName(nickName)) {
                    TipsUtil.showTips(EditNickNameActivity.this, "字数过长");
                } else {
                    // The trimmed-or-not form is sent exactly as typed; no change is made to the
                    // text before the request.
                    sendEditNicknameRequest(nickName);
                }
            }
        };
    }

    @Override
    protected void initIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nickName = bundle.getString("INTENT_KEY_NICKNAME");
        }
    }

    @Override
    protected int resourceLayout() {
        return R.layout.activity_edit_nick_name;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.thisone_modify_nickname);
    }

    @Override
    protected void initView() {
        super.initView();
        etNickName = (EditText) findViewById(R.id.etEditNickName);
        // Set without a blank check; if no nickname was passed, the field holds null, which a
        // TextView shows as empty text.
        etNickName.setText(nickName);

        tvRestWorldCount = (TextView) findViewById(R.id.tvRestWordCount);

        // 昵称最多 12 个字
        int restWord = 12 - etNickName.getText().length();
        tvRestWorldCount.setText(String.valueOf(restWord));
    }

    /**
     * 编辑用户昵称请求
     *
     * @param nickName 用户昵称
     */
    private void sendEditNicknameRequest(final String nickName) {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_KEY_NICKNAME", nickName);
                intent.putExtras(bundle);
                // The caller gets the submitted nickname back under the key it passed in.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(VolleyError ve) {
                TipsUtil.showTips(EditNickNameActivity.this, "网络不太给力");
            }
        };
        // Only the first argument carries the nickname; every other profile argument is null.
        VolleyUtil.sendEditProfileRequest(nickName, null, null, null, null, null, handler);
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: 15 chars gives 12 - 15 = -3, so the counter reads -3 in the over-limit
                // color.
                int restWord = 12 - etNickName.getText().length();
                // Negative means over the 12-char limit and uses c3; zero or more uses c8. The
                // counter only shows this and does not block saving.
                if (restWord < 0) {
                    tvRestWorldCount.setTextColor(ContextCompat.getColor(EditNickNameActivity.this, R.color.thisone_c3));
                } else {
                    tvRestWorldCount.setTextColor(ContextCompat.getColor(EditNickNameActivity.this, R.color.thisone_c8));
                }
                tvRestWorldCount.setText(String.valueOf(restWord));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
