/*
 * Lists the users someone follows, reusing the follower list layout. Pages load from the
 * interest-user URL built with the current user's id, or with null when there is no user.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import me.thisone.app.R;
import me.thisone.app.util.UrlUtil;

public class InterestActivity extends UserListBaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.activity_fans;
    }
    @Override
    protected String noUserTips() {
        return getString(R.string.thisone_no_interest_tips);
    }

    @Override
    public String getUrl(String startId, long since_id, int count) {
        String id = null;
        if (getUserInfo() != null) {
            id = getUserInfo().getId();
        }
        return UrlUtil.getInterestUserUrl(id, startId, since_id, count);
    }
    /**
     * Without a user, a header row is inflated that opens NewFriendActivity on click; with a user,
     * the base class header is used. The inflate passes false, so the row joins the wrapper only
     * through addView.
     */
    @Override
    public UltimateRecyclerView.CustomRelativeWrapper getHeaderView() {
        UltimateRecyclerView.CustomRelativeWrapper headerView;
        if (getUserInfo() == null) {
            headerView = new UltimateRecyclerView.CustomRelativeWrapper(this);
            View headerItem = getLayoutInflater().inflate(R.layout.fans_list_header_item, headerView, false);
            headerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "CLICK HEAD");
                    Intent intent = new Intent(InterestActivity.this, NewFriendActivity.class);
                    startActivity(intent);
                }
            });
            headerView.addView(headerItem);
        } else {
            headerView = super.getHeaderView();
        }
        return headerView;
    }

    @Override
    public String getToolbarTitle() {
        return "关注";
    }

 }
