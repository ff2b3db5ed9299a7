/*
 * Binds one user's articles into an UltimateRecyclerView list that may carry a header view and a
 * load-more footer. onCreateViewHolder picks the holder by view type, and onBindViewHolder maps
 * each adapter position to an index in articleInfos, skipping header and footer positions. Each
 * article row shows two selection thumbnails, the title, the article's age and its vote count, and
 * its share button opens a share dialog. Tapping a row publishes the whole list through
 * ArticleStaticStore and opens OtherUserArticleListPageActivity at that article. totalNum and
 * umController are set from outside and read only when a row is clicked.
 */
package me.thisone.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import me.thisone.app.R;
import me.thisone.app.common.ArticleStaticStore;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.UserInfo;
import me.thisone.app.ui.activity.OtherUserArticleListPageActivity;
import me.thisone.app.util.DialogUtil;
import me.thisone.app.util.UmSocailUtil;

public class UserArticleListAdapter extends UltimateViewAdapter<UltimateRecyclerviewViewHolder> {
    private static final String TAG=UserArticleListAdapter.class.getSimpleName();

    public UMShareAPI getUmController() {
        return umController;
    }

    public void setUmController(UMShareAPI umController) {
        this.umController = umController;
    }

    /**
     * Read when the share button is clicked, not at bind time, so it can be set after the rows are
     * shown.
     */
    private UMShareAPI umController;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * Passed on to the article page as INTENT_KEY_ARTICLE_TOTAL_NUM; it stays 0 unless setTotalNum
     * is called.
     */
    private int totalNum;
    public ArrayList<ArticleInfo> getArticleInfos() {
        return articleInfos;
    }

    public void setArticleInfos(ArrayList<ArticleInfo> articleInfos) {
        this.articleInfos = articleInfos;
    }

    /**
     * Indexed from 0 without the header; when customHeaderView is set, the adapter position is
     * this index plus one.
     */
    private ArrayList<ArticleInfo> articleInfos;

    private Activity activity;

    private UserInfo user;


    public UserArticleListAdapter(Activity activity, ArrayList<ArticleInfo> articleInfos,UserInfo user) {
        this.articleInfos = articleInfos;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, final int position) {
        // Only article rows are bound. With a header, positions 1 to size are articles; without
        // one, positions 0 to size-1 are. For example, with a header and 3 articles, positions 1,
        // 2 and 3 bind articles 0, 1 and 2, while position 0 (the header) and position 4 are left
        // alone.
        if (position < getItemCount() && (customHeaderView != null ? position <= articleInfos.size() : position < articleInfos.size())&& !(customHeaderView != null && position <= 0)) {

            Log.d(TAG,"BIND POSITION: "+position);
            // Removes the header offset so the index matches articleInfos.
            final int realPosition = customHeaderView != null ? position - 1 : position;
            final ArticleInfo currentArticle = articleInfos.get(realPosition);
            if (holder instanceof UserArticleViewHolder) {
                UserArticleViewHolder articleViewHolder = (UserArticleViewHolder) holder;
                articleViewHolder.ivSelectionOne.setImageURI(Uri.parse(currentArticle.getSelectionOne().getSmallImageUrl()));
                articleViewHolder.ivSelectionTwo.setImageURI(Uri.parse(currentArticle.getSelectionTwo().getSmallImageUrl()));
                articleViewHolder.tvArticleTitle.setText(currentArticle.getTitle());
                articleViewHolder.tvPublishTime.setText(currentArticle.getTimeFromNow());
                articleViewHolder.tvVotes.setText(String.format("%d人投票",currentArticle.getTotalVote()));
                articleViewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.shareDialog(activity,UmSocailUtil.getShareListener(activity,umController,currentArticle),"LIST_SHARE");
                    }
                });
                articleViewHolder.articleItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,OtherUserArticleListPageActivity.class);
                        Bundle bundle = new Bundle();
                        // The list reference itself is stored, not a copy, so articles added later
                        // through add() are visible to the opened page.
                        ArticleStaticStore.userArticleList=articleInfos;
                        bundle.putSerializable("INTENT_KEY_USER",user);
                        bundle.putInt("INTENT_KEY_ARTICLE_POSITION", realPosition);
                        bundle.putInt("INTENT_KEY_ARTICLE_TOTAL_NUM", totalNum);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
            } else if (holder instanceof UserViewViewHolder) {
                UserViewViewHolder userViewHolder = (UserViewViewHolder) holder;
                userViewHolder.tvUserName.setText(user.getNickname());
                userViewHolder.tvFollowedNum.setText(String.format("粉丝 %d",user.getFollowerCount()));
                userViewHolder.tvFollowingNum.setText(String.format("关注 %d",user.getFollowCount()));
            }
        }
    }

    @Override
    public int getAdapterItemCount() {
        // Counts articles only, leaving out header and footer rows.
        return articleInfos.size();
    }



    @Override
    public UserArticleViewHolder getViewHolder(View view )  {
        // With isItem false, the given header or footer view is wrapped without looking up the
        // article child views.
        return new UserArticleViewHolder(view, false);
    }

    @Override
    public UserArticleViewHolder onCreateViewHolder(ViewGroup parent) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_user_article_list_item, parent, false);
        // With isItem true, the constructor fills the child view fields that onBindViewHolder
        // writes to.
        return new UserArticleViewHolder(v, true);
    }


    public void add(List<ArticleInfo> articleInfos) {
        // Appends to the same list instance, then redraws every row.
        this.articleInfos.addAll(articleInfos);
        notifyDataSetChanged();
    }


    @Override
    public void toggleSelection(int pos) {
        super.toggleSelection(pos);
    }

    @Override
    public void setSelected(int pos) {
        super.setSelected(pos);
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public void clearSelection(int pos) {
        super.clearSelection(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }


    @Override
    public UserArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "VIEW TYPE" + viewType);
        // Footer types wrap customLoadMoreView, and the header type wraps customHeaderView when
        // one is set. Any other type, including HEADER with no header view, inflates a new article
        // row.
        if (viewType == VIEW_TYPES.FOOTER || viewType == VIEW_TYPES.CHANGED_FOOTER) {
            return getViewHolder(customLoadMoreView);
        } else
            return viewType == VIEW_TYPES.HEADER && customHeaderView != null ? getViewHolder(customHeaderView) : onCreateViewHolder(parent);
    }

    public static class UserViewViewHolder extends UltimateRecyclerviewViewHolder {
        ImageView ivAvatar;
        TextView tvUserName;
        TextView tvFollowedNum;
        TextView tvFollowingNum;
        /**
         * When isItem is false the fields stay null and the view is only wrapped.
         */
        public UserViewViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
                tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
                tvFollowedNum = (TextView) itemView.findViewById(R.id.tvFollowedNum);
                tvFollowingNum = (TextView) itemView.findViewById(R.id.tvFollowingNum);
            }
        }
    }

    public static class UserArticleViewHolder extends UltimateRecyclerviewViewHolder {
        TextView tvPublishTime;
        TextView tvArticleTitle;
        SimpleDraweeView ivSelectionOne;
        SimpleDraweeView ivSelectionTwo;
        Button btnShare;
        LinearLayout articleItem;
        TextView tvVotes;

        public UserArticleViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
                tvArticleTitle = (TextView) itemView.findViewById(R.id.tvArticleTitle);
                btnShare = (Button) itemView.findViewById(R.id.btnShare);
                ivSelectionOne = (SimpleDraweeView) itemView.findViewById(R.id.ivSelectionOne);
                ivSelectionTwo = (SimpleDraweeView) itemView.findViewById(R.id.ivSelectionTwo);
                articleItem = (LinearLayout) itemView.findViewById(R.id.articleItem);
                tvVotes = (TextView) itemView.findViewById(R.id.tvVotes);
            }
        }
        @Override
        public void onItemSelected() {
            // Light gray marks a selected row; onItemClear resets it to color 0, which is fully
            // transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }


}
