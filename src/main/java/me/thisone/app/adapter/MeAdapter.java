/*
 * Lists the user's articles as swipeable RecyclerView rows, with an optional header that shifts
 * every data index by one. Binding a row connects three actions: tapping the row opens
 * MyArticleActivity with the article serialized in the intent, the share button opens a share
 * dialog, and the delete button closes the swipe and starts a Volley delete request. When the
 * delete succeeds, the handler is signalled and the row is removed. Swipe open and close state is
 * delegated to the mItemManger field, which every SwipeItemMangerInterface method here forwards
 * to.
 */
package me.thisone.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import me.thisone.app.R;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.ui.activity.MyArticleActivity;
import me.thisone.app.util.DialogUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UmSocailUtil;
import me.thisone.app.util.VolleyUtil;

public class MeAdapter extends UltimateViewAdapter<MeAdapter.SimpleAdapterViewHolder>
        implements SwipeItemMangerInterface, SwipeAdapterInterface {
    private static final String TAG = MeAdapter.class.getSimpleName();
    private List<ArticleInfo> articleInfos;
    private Activity activity;
    /**
     * This is passed to the share listener at bind time, so it should be set before rows are
     * bound.
     */
    private UMShareAPI umController;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * When it is set, it receives an empty message with what = 0 after each successful delete.
     */
    private Handler handler;

    public MeAdapter(Activity activity, List<ArticleInfo> articleInfos) {
        this.articleInfos = articleInfos;
        this.activity = activity;
    }

    public MeAdapter(Activity activity, List<ArticleInfo> articleInfos, Handler handler) {
        this.articleInfos = articleInfos;
        this.activity = activity;
        this.handler = handler;
    }

    public UMShareAPI getUmController() {
        return umController;
    }

    public void setUmController(UMShareAPI umController) {
        this.umController = umController;
    }

    public List<ArticleInfo> getArticleInfos() {
        return articleInfos;
    }

    @Override
    public void onBindViewHolder(final SimpleAdapterViewHolder holder, final int position) {
        // This skips the header slot and any slot past the data. For example, with a header and 3
        // articles, only positions 1 to 3 are bound, and positions 0 and 4 return at once.
        if (position >= getItemCount()
                || (customHeaderView != null ? position > articleInfos.size() : position >= articleInfos.size())
                || (customHeaderView != null && position <= 0)) {
            return;
        }
        Log.d(TAG, "BIND POSITION: " + position);
        // With a header, adapter position 1 maps to list index 0.
        final ArticleInfo currentArticle = articleInfos.get(customHeaderView != null ? position - 1 : position);
        // The listeners capture this article and the bind-time position, so a row keeps acting on
        // these values until it is bound again.
        holder.articleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyArticleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("INTENT_KEY_ARTICLE", currentArticle);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // A value of 42 is shown as "42%"; the doubled percent sign escapes the literal character.
        holder.tvPercentOne.setText(String.format("%d%%", currentArticle.getPercentOne()));
        holder.tvPercentTwo.setText(String.format("%d%%", currentArticle.getPercentTwo()));
        holder.tvVotes.setText(String.format("%d人投票", currentArticle.getTotalVote()));
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.shareDialog(activity, UmSocailUtil.getShareListener(activity, umController, currentArticle), "LIST_SHARE");
            }
        });
        holder.tvTime.setText(currentArticle.getTimeFromNow());
        // Both selections must be non-null and must have a small image URL, because Uri.parse is
        // called on each one directly.
        holder.ivSelectionOne.setImageURI(Uri.parse(currentArticle.getSelectionOne().getSmallImageUrl()));
        holder.ivSelectionTwo.setImageURI(Uri.parse(currentArticle.getSelectionTwo().getSmallImageUrl()));

        // PullOut makes the delete button slide in alongside the row, and clickToClose lets a tap
        // on the open row close it.
        holder.swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipe.setClickToClose(true);

        holder.btnDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe.close();
                deleteArticle(position, currentArticle.getId());
            }
        });

        // This registers the row's SwipeLayout at this position, so its open or closed state
        // follows the position when the view is recycled.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getAdapterItemCount() {
        return articleInfos.size();
    }

    @Override
    public SimpleAdapterViewHolder getViewHolder(View view) {
        // Passing isItem false skips every field lookup. This holder serves the header and
        // load-more views, whose fields stay null.
        return new SimpleAdapterViewHolder(view, false);
    }

    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_me_list_item, parent, false);
        // Normal rows pass isItem true, so all of their child views are looked up once, here.
        return new SimpleAdapterViewHolder(v, true);
    }

    public void insert(ArticleInfo articleInfo, int position) {
        // These list helpers come from UltimateViewAdapter and change articleInfos directly.
        insert(articleInfos, articleInfo, position);
    }

    public void add(List<ArticleInfo> articleInfos) {
        this.articleInfos.addAll(articleInfos);
        // Unlike insert and remove, this refreshes the whole list instead of a range.
        notifyDataSetChanged();
    }

    public void remove(int position) {
        remove(articleInfos, position);
    }

    public void clear() {
        clear(articleInfos);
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
        // Every row gets the same header id, 0.
        return 0;
    }

    @Override
    public void clearSelection(int pos) {
        super.clearSelection(pos);
    }

    public void swapPositions(int from, int to) {
        swapPositions(articleInfos, from, to);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.stick_header_item, viewGroup, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed just to
        // wrap the view.
        return new RecyclerView.ViewHolder(view){};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.d(TAG, "onBindHeaderViewHolder");
        TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.stick_text);
        textView.setText("我是标题");
        // The alpha byte AA makes the white background partly transparent.
        viewHolder.itemView.setBackgroundColor(Color.parseColor("#AAffffff"));

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        super.onItemMove(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The data is removed first, so the list and the adapter agree before super handles the
        // dismiss.
        remove(position);
        super.onItemDismiss(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // This tells the swipe item manager which child id in each row is the SwipeLayout.
        return R.id.swipe;
    }

    @Override
    public void openItem(int i) {
        mItemManger.openItem(i);
    }

    @Override
    public void closeItem(int i) {
        mItemManger.closeItem(i);
    }

    @Override
    public void closeAllExcept(SwipeLayout swipeLayout) {
        mItemManger.closeAllExcept(swipeLayout);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout swipeLayout) {
        mItemManger.removeShownLayouts(swipeLayout);
    }

    @Override
    public boolean isOpen(int i) {
        return mItemManger.isOpen(i);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    public ArticleInfo getItem(int position) {
        // This maps an adapter position back to a list index when a header occupies position 0.
        if(customHeaderView != null)
            position--;
        // A position at or past the end returns an empty ArticleInfo instead of null.
        return position < articleInfos.size() ? articleInfos.get(position) : new ArticleInfo();
    }

    public int getPage() {
        // Integer division by 50: 120 loaded articles give page 2, and 49 give page 0.
        return getAdapterItemCount()/50;
    }


    /**
     * This field initializer runs before either constructor body, so the manager exists by the
     * time any row is bound.
     */
    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    public class SimpleAdapterViewHolder extends UltimateRecyclerviewViewHolder {
        TextView tvPercentOne;
        TextView tvPercentTwo;
        TextView tvVotes;
        TextView tvTime;
        SimpleDraweeView ivSelectionOne;
        SimpleDraweeView ivSelectionTwo;

        Button btnDeleteItem;
        Button btnShare;
        SwipeLayout swipe;
        View listItem;
        LinearLayout articleItem;

        public SimpleAdapterViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if(isItem) {
                tvPercentOne = (TextView) itemView.findViewById(R.id.tvPercentOne);
                tvPercentTwo = (TextView) itemView.findViewById(R.id.tvPercentTwo);
                tvVotes = (TextView) itemView.findViewById(R.id.tvVotes);
                tvTime = (TextView) itemView.findViewById(R.id.tvTime);
                btnShare = (Button) itemView.findViewById(R.id.btnShare);
                btnDeleteItem = (Button) itemView.findViewById(R.id.btnDeleteItem);
                ivSelectionOne = (SimpleDraweeView) itemView.findViewById(R.id.ivSelectionOne);
                ivSelectionTwo = (SimpleDraweeView) itemView.findViewById(R.id.ivSelectionTwo);
                listItem = itemView.findViewById(R.id.itemview);
                swipe = (SwipeLayout)itemView.findViewById(R.id.swipe);
                articleItem = (LinearLayout) itemView.findViewById(R.id.articleItem);
            }
        }

        @Override
        public void onItemSelected() {
            // The row is highlighted light grey while selected, and onItemClear resets it to a
            // transparent background (0).
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Each row type gets its own holder; the header view type with no header set falls through to
     * a normal row.
     */
    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // both footer view types use the load-more view
        if (viewType == VIEW_TYPES.FOOTER ||
                viewType == VIEW_TYPES.CHANGED_FOOTER) {
            return getViewHolder(customLoadMoreView);
        } else if (viewType == VIEW_TYPES.HEADER && customHeaderView != null) {
            return getViewHolder(customHeaderView);
        }
        return onCreateViewHolder(parent);
    }

    protected void deleteArticle(final int position, final String articleId) {
        // The request is asynchronous, so closeAllItems below runs right away, before any response
        // arrives.
        VolleyUtil.sendDeleteArticleRequest(articleId, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if(handler != null)
                    handler.sendEmptyMessage(0);
                boolean isLast = false;
                // This compares the bind-time position with the list size before the removal.
                if (position == articleInfos.size()) {
                    isLast = true;
                }
                remove(position);
                if(!isLast) {
                    // Rows after the removed one are rebound, so the position captured by their
                    // delete listeners is refreshed.
                    notifyItemRangeChanged(position, articleInfos.size());
                }
            }

            @Override
            public void onError(VolleyError ve) {
                // On failure, the list is left unchanged and only a short tip is shown.
                TipsUtil.showTips(activity, "删除失败");
            }
        });
        mItemManger.closeAllItems();
    }
}
