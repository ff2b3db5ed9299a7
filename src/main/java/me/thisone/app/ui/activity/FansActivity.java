package me.thisone.app.ui.activity;

import me.thisone.app.R;
import me.thisone.app.util.UrlUtil;

/**
 * Follower list. With no user from getUserInfo() the id stays null, and the URL is built from that
 * null id.
 */
public class FansActivity extends UserListBaseActivity {
    public static final String TAG = FansActivity.class.getSimpleName();

    @Override
    protected String noUserTips() {
        return getString(R.string.thisone_no_fans_tips);
    }
    @Override
    public int getLayoutResource() {
        return R.layout.activity_fans;
    }

    @Override
    public String getUrl(String startId, long since_id, int count) {
        String id = null;
        if (getUserInfo() != null) {
            id = getUserInfo().getId();
        }
        return UrlUtil.getFansUserUrl(id, startId, since_id, count);
    }

    @Override
    public String getToolbarTitle() {
        return "粉丝";
    }

 }
