/*
 * Screen for editing the user's intro, with a live count of characters left out of 30. initIntent
 * reads the current intro from the extras, initView fills the field and sets the first count, and
 * the watcher added in initEvent recomputes the count and its color on every change. Save runs
 * ValidateUtil.checkIntro on the text and sends a profile edit only if it passes. On success the
 * new intro goes back to the caller under the same extra key before the screen closes.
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
 * 编辑简介的界面
 */
public class EditIntroAcitivty extends EditTextBaseActivity {
    public static final String TAG = EditIntroAcitivty.class.getSimpleName();

    private EditText etEditIntro = null;
    private TextView tvRestWorldCount = null;

    private String intro = null;

    @Override
    protected View.OnClickListener btnSaveOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String intro = etEditIntro.getText().toString();

                // Whether the text may be saved is decided by checkIntro alone; the counter below
                // only shows the length and never blocks saving.
                if (!ValidateUtil.checkIntro(intro)) {
                    TipsUtil.showTips(EditIntroAcitivty.this, "简介不符合格式");
                } else {
                    sendEditIntroRequest(intro);
                }
            }
        };
    }

    @Override
    protected int resourceLayout() {
        return R.layout.activity_edit_intro_acitivty;
    }

    @Override
    protected void initIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intro = bundle.getString("INTENT_KEY_INTRO");
        }
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.thisone_modify_intro);
    }

    /**
     * 编辑简介请求
     *
     * @param intro 简介
     */
    private void sendEditIntroRequest(final String intro) {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_KEY_INTRO", intro);
                intent.putExtras(bundle);
                // The caller gets the submitted text back under the same key it passed in.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(VolleyError ve) {
                TipsUtil.showTips(EditIntroAcitivty.this, "网络不太给力");
            }
        };
        // Only the sixth argument carries the intro; every other profile argument is null.
        VolleyUtil.sendEditProfileRequest(null, null, null, null, null, intro, handler);
    }

    @Override
    protected void initView() {
        super.initView();
        etEditIntro = (EditText) findViewById(R.id.etEditIntro);
        tvRestWorldCount = (TextView) findViewById(R.id.tvRestWordCount);

        // Left empty when no intro was passed or it is blank.
        if (!StringUtil.isBlank(intro)) {
            etEditIntro.setText(intro);
        }

        // 简介最多 30 个字
        int restWord = 30 - etEditIntro.getText().length();
        tvRestWorldCount.setText(String.valueOf(restWord));
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        etEditIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the whole current text on each change; example: 34 chars gives
                // -4, shown in the over-limit color.
                int restWord = 30 - etEditIntro.getText().length();

                // A negative count means the text is over the 30-char limit and switches the
                // counter to the c3 color; zero or more uses c8.
                if (restWord < 0) {
                    tvRestWorldCount.setTextColor(ContextCompat.getColor(EditIntroAcitivty.this, R.color.thisone_c3));
                } else {
                    tvRestWorldCount.setTextColor(ContextCompat.getColor(EditIntroAcitivty.this, R.color.thisone_c8));
                }
                tvRestWorldCount.setText(String.valueOf(restWord));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
