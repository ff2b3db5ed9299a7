package me.thisone.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.thisone.app.R;
import me.thisone.app.ui.callback.DismissRedDotListener;
import me.thisone.app.ui.callback.RefreshPage;
import me.thisone.app.ui.callback.TabSelector;
import me.thisone.app.ui.fragment.DailyPageFragment;
import me.thisone.app.ui.fragment.FriendPageFragment;
import me.thisone.app.ui.fragment.MyPageFragment;
import me.thisone.app.ui.fragment.TrendPageFragment;
import me.thisone.app.util.DialogUtil;
import me.thisone.app.util.StringUtil;

/**
 * Main screen: the Daily, Trend, Friend and Me tabs, each a fragment added on first use and then
 * attached or detached (tagged with its index), so a tab's view is built anew each time it is
 * selected; a red dot per tab, and the publish button.
 */
public class MainTabActivity extends UmengStaticFragmentActivity implements TabSelector, DismissRedDotListener, View.OnClickListener {
    private static final int REQUEST_PUBLISH = 1;
    /**
     * TAB_IDS and DOT_IDS are parallel. Index t is also the fragment tag and the case in
     * newTabFragment, so all three must keep the same order.
     */
    private static final int[] TAB_IDS = {R.id.btnTabDaily, R.id.btnTabTrend, R.id.btnTabFriend, R.id.btnTabMe};
    private static final int[] DOT_IDS = {R.id.mainTabDailyDot, R.id.mainTabTrendDot, R.id.mainTabFriendDot, R.id.mainTabMeDot};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.mainTabPublish).setOnClickListener(this);
        // Starts on the Daily tab with its dot hidden.
        setSelect(R.id.btnTabDaily, false);
        // Present only when the starter found a newer APK; blank means no update dialog.
        String appDownloadUrl = getIntent().getStringExtra("INTENT_KEY_NEW_APP_URL");
        if (!StringUtil.isBlank(appDownloadUrl)) {
            DialogUtil.updateDialog(this, appDownloadUrl, false);
        }
    }

    /**
     * i is a tab index; any index other than 0 to 2 yields the Me page.
     */
    private Fragment newTabFragment(int i) {
        switch (i) {
            case 0:
                return new DailyPageFragment();
            case 1:
                return new TrendPageFragment();
            case 2:
                return new FriendPageFragment();
            default:
                return new MyPageFragment();
        }
    }

    /**
     * A tab whose fragment already exists and can refresh is reloaded when its red dot is to
     * show; the fragment dismisses the dot once its list has loaded.
     */
    @Override
    public void setSelect(int i, boolean isRedDotShow) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        RefreshPage toRefresh = null;
        // Every tab is visited within one transaction. The selected one is added or attached, and
        // every other existing one is detached.
        for (int t = 0; t < TAB_IDS.length; t++) {
            boolean selected = TAB_IDS[t] == i;
            ViewGroup tab = (ViewGroup) findViewById(TAB_IDS[t]);
            tab.setSelected(selected);
            ((TextView) tab.getChildAt(0)).setTextColor(selected ? 0xFF0BCFC8 : 0xFF999999);
            // The tag is the tab index as a string, so "3" is always the Me tab.
            Fragment fragment = fm.findFragmentByTag(String.valueOf(t));
            if (selected) {
                findViewById(DOT_IDS[t]).setVisibility(isRedDotShow ? View.VISIBLE : View.GONE);
                if (fragment == null) {
                    // On first selection the fragment is created and loads its data anyway, so no
                    // refresh is asked for.
                    ft.add(R.id.mainTabContainer, newTabFragment(t), String.valueOf(t));
                } else {
                    ft.attach(fragment);
                    if (isRedDotShow && fragment instanceof RefreshPage) {
                        toRefresh = (RefreshPage) fragment;
                    }
                }
            } else if (fragment != null) {
                // Detach keeps the fragment in the manager but drops its view.
                ft.detach(fragment);
            }
        }
        ft.commit();
        // Runs after the transaction is queued, and only for an existing fragment asked to show
        // its dot.
        if (toRefresh != null) {
            toRefresh.refresh();
        }
    }

    /**
     * key is a tab button id, not an index; an id matching no tab changes nothing.
     */
    @Override
    public void dismissRedDot(int key) {
        for (int t = 0; t < TAB_IDS.length; t++) {
            if (TAB_IDS[t] == key) {
                findViewById(DOT_IDS[t]).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mainTabPublish) {
            startActivityForResult(new Intent(this, PublishArticleActivity.class), REQUEST_PUBLISH);
        } else {
            // Every other registered view is a tab button, so its id selects that tab.
            setSelect(v.getId(), false);
        }
    }

    /**
     * After a publish the Me tab is built anew, so its list holds the new article, and shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment me = fm.findFragmentByTag("3");
            if (me != null) {
                fm.beginTransaction().remove(me).commit();
                // The removal has to run now. Otherwise setSelect would still find tag "3" and
                // merely reattach the old fragment.
                fm.executePendingTransactions();
            }
            setSelect(R.id.btnTabMe, false);
        }
    }
}
