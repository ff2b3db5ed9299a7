/*
 * Pull-to-refresh version of the paged article list, for the friends feed. It builds friend-feed
 * URLs and uses an adapter that does not show item positions. The pull gesture is only allowed
 * while the pager shows its first page. A refresh clears the paging cursor, reloads the first
 * page, replaces the adapter contents, rebinds the pager and re-arms load-more from the response.
 * previousRefreshTime is set in initData and after each successful refresh. initViews compares it
 * with the clock and, after more than thirty minutes, starts a refresh through the handler.
 */
package me.thisone.app.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import me.thisone.app.R;
import me.thisone.app.adapter.AbstractArticleViewPagerAdapter;
import me.thisone.app.adapter.ArticleViewPagerAdapter;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.networks.ArticleListResponse;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.util.ArticleViewUtil;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UrlUtil;
import me.thisone.app.util.VolleyUtil;

/**
 * Fragment包含上下切换和反向切换的文章列表
 */
public class FriendPageFragment extends LoadMoreArticleListFragment {

    private PtrClassicFrameLayout ptContainer;
    /**
     * Stays -1 until initData or a successful refresh stores the current time; the auto-refresh
     * check in initViews ignores any value that is not positive.
     */
    private long previousRefreshTime = -1;
    /**
     * Receives the delayed message posted by initViews and starts the container's refresh as if
     * the user had pulled, which reaches refreshViewPager through the PtrHandler set in initViews.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ptContainer is null before initViews runs, or when the layout has no pfContainer
            // view.
            if (ptContainer != null) {
                ptContainer.autoRefresh();
            }
        }
    };

    @Override
    protected String getUrl(String lastId, long lastTime, int pageCount) {
        return UrlUtil.getFriendUrl(lastId, lastTime, pageCount);
    }

    @Override
    public String getTitle() {
        return "朋友";
    }

    @Override
    protected void initData() {
        super.initData();
        // Gives the auto-refresh check in a later initViews a starting point to measure elapsed
        // time from.
        previousRefreshTime = System.currentTimeMillis();
    }

    @Override
    protected AbstractArticleViewPagerAdapter newViewPagerAdapter(List<ArticleInfo> articles) {
        ArticleViewPagerAdapter adapter = new ArticleViewPagerAdapter(getContext(), articles, getNextPageHandler());
        // Unlike the daily list adapter, which passes true here, this adapter is built without
        // position display.
        adapter.setNeedPosition(false);
        return adapter;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_article_list_pull_to_fresh;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ptContainer = (PtrClassicFrameLayout) getFragmentView().findViewById(R.id.pfContainer);
        if (ptContainer != null) {
            ptContainer.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pulling down only refreshes at the first article; on any other page the drag
                    // is left to the vertical pager.
                    return getViewPager().getCurrentItem() == 0;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshViewPager();
                }
            });
        }

        Log.d(TAG, "refresh time: " + previousRefreshTime);
        // 超过30分钟未刷新则自动刷新
        if (previousRefreshTime > 0 && System.currentTimeMillis() - previousRefreshTime > 1800000L) {
            Log.d(TAG, "timeout, start refresh");
            // Posted with a 100 ms delay instead of calling autoRefresh directly, so it runs after
            // initViews has returned.
            handler.sendMessageDelayed(new Message(), 100);
        }
    }

    private void refreshViewPager() {
        // Clearing the cursor makes getUrl ask for the newest page, the same way initData starts.
        lastTime = 0;
        lastId = null;
        String url = getUrl(lastId, lastTime, getPageCount());
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ArticleListResponse articleListResponse = Jackson.fromJsonString(response, ArticleListResponse.class);
                    if (200 == articleListResponse.getResultInfo().getResultCode()){
                        if (noNetContainer != null) {
                            noNetContainer.setVisibility(View.GONE);
                        }
                        if(noArticleContainer != null){
                            noArticleContainer.setVisibility(View.GONE);
                        }
                        isNetOK = true;
                        hasArticle = true;
                        previousRefreshTime = System.currentTimeMillis();
                        List<ArticleInfo> articleInfoList = articleListResponse.getResult().getList();
                        // Compared before the clear below, while the adapter still holds the old
                        // list, so the banner only appears when the response differs from what was
                        // shown.
                        if (ArticleViewUtil.hasNewArticle(articleInfoList, getPagerAdapter().getArticles())) {
                            tipBanner();
                        }
                        getPagerAdapter().setTotalNum(articleListResponse.getResult().getCompleteCount());

                        // An empty first page shows the empty view and marks hasArticle false, but
                        // the pager is still cleared below.
                        if (articleListResponse.getResult().getList() == null || articleListResponse.getResult().getList().isEmpty()) {
                            noArticleContainer.setVisibility(View.VISIBLE);
                            hasArticle = false;
                        }

                        getPagerAdapter().clear();
                        getPagerAdapter().addArticles(articleListResponse.getResult().getList());
                        // Setting the adapter again rebinds the pager, which puts it back on the
                        // first item.
                        getViewPager().setAdapter(getPagerAdapter());

                        // The response id and time become the cursor for the next load-more
                        // request. With no next page, enableLoadMore stops the page listener from
                        // asking for more.
                        if (articleListResponse.getResult().isHasNext()) {
                            enableLoadMore = true;
                            lastId = articleListResponse.getResult().getId();
                            lastTime = articleListResponse.getResult().getTime();
                        } else {
                            enableLoadMore = false;
                        }
                    }
                } catch (Exception e) {
                    Log.e(LoadMoreArticleListFragment.TAG, "respone parse failed.", e);
                } finally {
                    // Runs even when parsing throws, so the spinner always stops and isLoading is
                    // released. A non-200 result code only ends the refresh, with no tip.
                    isLoading = false;
                    ptContainer.refreshComplete();
                }
            }

            @Override
            public void onError(VolleyError error) {
                isLoading = false;
                // On a failed refresh the existing list stays in place and only a tip is shown.
                hasArticle = true;
                ptContainer.refreshComplete();
                TipsUtil.showTips(getContext(), "网络不太给力");
            }
        };
        VolleyUtil.sendStringUtf8Request(url, responseHandler);
    }

    @Override
    protected String getTips() {
        return "你有新的朋友更新";
    }

    @Override
    protected String lastPageTips() {
        return getContext().getString(R.string.thisone_is_last_page);
    }

    @Override
    protected String socialSharePageType() {
        return "FRIEND_SHARE";
    }
}
