/*
 * Screen for changing the user's email, built by overriding the base class hooks for layout,
 * toolbar title and save action. initIntent stores the current email from the start extras and
 * initView puts it in the field. On save the text is checked with ValidateUtil and, if valid, sent
 * as a profile edit. On success the new email goes back to the caller under the same extra key and
 * the screen closes; on network error a tip is shown and the screen stays open.
 */
package me.thisone.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;

import me.thisone.app.R;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.util.StringUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.ValidateUtil;
import me.thisone.app.util.VolleyUtil;

/**
 * 编辑邮箱名称界面
 */
public class EditEmailActivity extends EditTextBaseActivity {
    public static final String TAG = EditProfileActivity.class.getSimpleName();
    private EditText etEmail;
    private String email;

    @Override
    protected View.OnClickListener btnSaveOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read fresh on each tap; the email field only holds the starting value and is not
                // changed by saving.
                String email = etEmail.getText().toString();
                    if (!ValidateUtil.checkEmail(email)) {
                        TipsUtil.showTips(EditEmailActivity.this, "邮箱名不符合规范，请修改");
                    } else {
                        sendEditEmailRequest(email);
                    }
            }
        };
    }

    @Override
    protected int resourceLayout() {
        return R.layout.activity_edit_email;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.thisone_modify_email);
    }

    @Override
    protected void initView() {
        super.initView();

        etEmail = (EditText) findViewById(R.id.etEditEmail);
        // The field is filled only if initIntent has already stored a non-blank value; otherwise
        // it stays empty.
        if (!StringUtil.isBlank(email)) {
            etEmail.setText(email);
        }
    }

    @Override
    protected void initIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            email = bundle.getString("INTENT_KEY_EMAIL");
        }
    }

    /**
     * 编辑邮箱名称请求
     *
     * @param email 用户邮箱名称
     */
    private void sendEditEmailRequest(final String email) {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_KEY_EMAIL", email);
                intent.putExtras(bundle);
                // The submitted value, not the server response, is returned, under the same key
                // the screen was started with.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(VolleyError ve) {
                TipsUtil.showTips(EditEmailActivity.this, "网络不太给力");
            }
        };
        // Only the fifth argument carries the email; every other profile argument is null.
        VolleyUtil.sendEditProfileRequest(null, null, null, null, email, null, handler);
    }

}
