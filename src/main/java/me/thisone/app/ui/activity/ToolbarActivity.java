/*
 * Subclasses call initToolbar after setContentView. It installs the layout's toolbar as the action
 * bar, blanks the built-in title, and writes getToolbarTitle's text into a custom TextView
 * instead.
 */
package me.thisone.app.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import me.thisone.app.R;

/**
 * Screen with the layout's toolbar: a title from getToolbarTitle and a back button.
 */
public abstract class ToolbarActivity extends UmengStatisticActivity {

    protected abstract String getToolbarTitle();

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty built-in title ensures that only the custom title view shows text.
        getSupportActionBar().setTitle("");
        TextView textView = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        textView.setText(getToolbarTitle());
        View ivBack = toolbar.findViewById(R.id.ivBackLayout);
        // The back layout is optional; a layout without it simply gets no back handler.
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
