/*
 * Base for single-field editing screens, where subclasses supply the layout and the save click
 * listener. onCreate runs setContentView, initIntent, initView, initToolbar and initEvent in that
 * order, so the save view is found before its listener is attached.
 */
package me.thisone.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import me.thisone.app.R;
import me.thisone.app.util.ViewUtil;

public abstract class EditTextBaseActivity extends ToolbarActivity {
    public static final String TAG = EditProfileActivity.class.getSimpleName();
    private View btnSave;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceLayout());
        initIntent();
        initView();
        initToolbar();
        initEvent();
    }

    protected void initIntent() {

    }

    protected void initView() {
        ViewUtil.hideStatusView(findViewById(R.id.statusPlaceStub),this);
        btnSave = findViewById(R.id.saveContainer);
    }

    /**
     * A null listener, or a layout without saveContainer, leaves the save view without a click
     * handler.
     */
    protected void initEvent() {
        View.OnClickListener listener = btnSaveOnClickListener();
        if (listener != null && btnSave != null)
            btnSave.setOnClickListener(listener);
    }
    protected abstract View.OnClickListener btnSaveOnClickListener();
    protected abstract int resourceLayout();
}
