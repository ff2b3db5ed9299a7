/*
 * Adapts a list of UserInfo to rows of an UltimateViewAdapter that may also hold a custom header
 * view and a load-more footer. When a header is set, adapter position p shows users.get(p - 1),
 * otherwise users.get(p). Header and footer positions are skipped in binding. The adapter keeps
 * the very list it is given, and add() appends to that same list, so the caller's list and the
 * rows change together.
 */
package me.thisone.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

import me.thisone.app.R;
import me.thisone.app.model.UserInfo;
import me.thisone.app.util.ArticleViewUtil;

/**
 * User rows (avatar, nickname, intro) after an optional custom header; a row opens that user's
 * page.
 */
public class UserListAdapter extends UltimateViewAdapter<UserListAdapter.UserViewHolder> {
    private Context context;
    private List<UserInfo> users;

    public UserListAdapter(Context context, List<UserInfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Header and load-more positions are not user rows.
        if (position >= getItemCount()
                || (customHeaderView != null ? position > users.size() : position >= users.size())
                || (customHeaderView != null && position <= 0)) {
            // With a header and 3 users, position 0 is the header and position 4 is the footer, so
            // only positions 1 to 3 pass these checks.
            return;
        }
        UserInfo user = users.get(customHeaderView != null ? position - 1 : position);
        holder.ivAvatar.setImageURI(Uri.parse(user.getAvatarUrl()));
        holder.tvNickname.setText(user.getNickname());
        holder.tvIntro.setText(user.getProfile());
        // The listener is set again on every bind, so a recycled row opens the user it now shows
        // rather than the one it showed before.
        holder.itemView.setOnClickListener(ArticleViewUtil.getAvatarListener(context, user));
    }

    @Override
    public int getAdapterItemCount() {
        return users.size();
    }

    @Override
    public UserViewHolder getViewHolder(View view) {
        // Header and footer views come through here; false skips the row view lookups, which
        // leaves the three view fields null.
        return new UserViewHolder(view, false);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
        return new UserViewHolder(v, true);
    }

    /**
     * Unlike the base class, keeps the load-more view shown while the list is empty, so the
     * first page gets loaded.
     */
    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPES.FOOTER || viewType == VIEW_TYPES.CHANGED_FOOTER) {
            return getViewHolder(customLoadMoreView);
        } else if (viewType == VIEW_TYPES.HEADER && customHeaderView != null) {
            // Without a custom header, a HEADER view type falls through and gets a plain user row.
            return getViewHolder(customHeaderView);
        }
        return onCreateViewHolder(parent);
    }

    public void add(List<UserInfo> users) {
        this.users.addAll(users);
        // Rebinds every row, header and footer included, not just the appended range.
        notifyDataSetChanged();
    }

    @Override
    public long generateHeaderId(int i) {
        // Every position shares header id 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    public static class UserViewHolder extends UltimateRecyclerviewViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvNickname;
        TextView tvIntro;

        /**
         * Only inflated row layouts carry these ids, so header and footer views must pass false.
         */
        public UserViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.ivUserListAvatar);
                tvNickname = (TextView) itemView.findViewById(R.id.tvUserListNickname);
                tvIntro = (TextView) itemView.findViewById(R.id.tvUserListIntro);
            }
        }
    }
}
