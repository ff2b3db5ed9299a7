/*
 * Shows an article list in a vertical pager and fetches it page by page from the URL a subclass
 * gives. initData creates the adapter and asks for the first page with an empty cursor. Each
 * successful response appends its articles, stores the response id and time as the cursor for the
 * next page, and sets enableLoadMore from hasNext. A further page is requested when the user
 * selects the second-to-last page, and also by doLastPageTips when the loaded count is below the
 * reported total. isLoading is set for the length of each request and stops both triggers from
 * sending a second one at the same time.
 */
package me.thisone.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import me.thisone.app.R;
import me.thisone.app.model.networks.ArticleListResponse;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.VolleyUtil;

/**
 * Fragment包含上下切换和反向切换的文章列表
 */
public abstract class LoadMoreArticleListFragment extends ArticleListBaseFragment {

    /**
     * Also used by FriendPageFragment for its parse-failure log.
     */
    public static final String TAG = LoadMoreArticleListFragment.class.getSimpleName();

    /**
     * 是否可以继续加载
     */
    protected boolean enableLoadMore = false;
    /**
     * 下一页请求的时间参数
     */
    protected long lastTime = 0L;
    /**
     * 文章起始点
     */
    protected String lastId = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_article_list;
    }

    protected void initData() {
        lastTime = 0L;
        lastId = null;
        // The adapter must exist before the request, because the response handler adds articles
        // through getPagerAdapter.
        setPagerAdapter(newViewPagerAdapter(getArticles()));
        sendArticleListRequest(lastId, lastTime, getPageCount(), true);
    }

    protected int getPageCount() {
        // Number of articles asked for in each request.
        return 50;
    }

    @Override
    public void addViewPageListener(VerticalViewPager viewPager) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (enableLoadMore && !isLoading) {
                    // Fires only on exact equality. With 50 articles loaded, selecting index 48
                    // (48 + 2 = 50) requests the next page. Reaching the last page without passing
                    // 48 is handled by doLastPageTips.
                    if (position + 2 == getPagerAdapter().getCount()) {
                        Log.d(TAG, "PAGE MORE LOAD");
                        sendArticleListRequest(lastId, lastTime, getPageCount(), false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 请求文章列表
     */
    private void sendArticleListRequest(String id, long time, int count, final boolean firstSend) {
        // Set before sending and cleared in the success finally block or in onError.
        isLoading = true;
        String url = getUrl(id, time, count);
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ArticleListResponse articleListResponse = Jackson.fromJsonString(response, ArticleListResponse.class);
                    if (200 == articleListResponse.getResultInfo().getResultCode()){
                        if (noNetContainer != null) {
                            noNetContainer.setVisibility(View.GONE);
                        }
                        if(null != noArticleContainer){
                            noArticleContainer.setVisibility(View.GONE);
                            hasArticle = true;
                        }
                        isNetOK = true;

                        // A null id marks the first-page request: the old list is dropped and the
                        // total count is taken from this response only.
                        if (id == null) {
                            getPagerAdapter().getArticles().clear();

                            getPagerAdapter().setTotalNum(articleListResponse.getResult().getCompleteCount());
                            if (articleListResponse.getResult().getList() == null || articleListResponse.getResult().getList().isEmpty()) {
                                noArticleContainer.setVisibility(View.VISIBLE);
                                hasArticle = false;
                            }
                        }
                        getPagerAdapter().addArticles(articleListResponse.getResult().getList());
                        if (id == null) {
                            // Only the first page rebinds the pager; later pages are appended to
                            // the adapter that is already bound.
                            viewPager.setAdapter(getPagerAdapter());
                        }

                        if (articleListResponse.getResult().isHasNext()) {
                            enableLoadMore = true;
                            lastId = articleListResponse.getResult().getId();
                            lastTime = articleListResponse.getResult().getTime();
                        } else {
                            enableLoadMore = false;
                        }
                        // The opening cover is hidden once, after the first successful load.
                        if(openContainer != null && isFirst){
                            setOpenGone();
                            isFirst = false;
                        }
                    } else {
                        // A non-200 result code is handled like a network failure. The finally
                        // block still clears isLoading afterwards.
                        onError(null);
                    }
                } catch (Exception e) {
                    Log.e(LoadMoreArticleListFragment.TAG, "respone parse failed.", e);
                    onError(null);
                } finally {
                    isLoading = false;
                }
            }

            @Override
            public void onError(VolleyError error) {
                isLoading = false;
                // Marking hasArticle true and hiding the empty view keeps a failure from being
                // shown as an empty feed.
                hasArticle = true;
                if(isFirst){
                    setOpenGone();
                    isFirst = false;
                }
                if(noArticleContainer != null){
                    noArticleContainer.setVisibility(View.GONE);
                }
                // The no-network view only appears when there is nothing to show; if articles are
                // already loaded, the user just gets the tip below.
                if (getViewPager() == null || getArticles() == null || getArticles().size() < 1) {
                    if (noNetContainer != null) {
                        noNetContainer.setVisibility(View.VISIBLE);
                    }
                    isNetOK = false;
                }
                TipsUtil.showTips(getContext(), "网络不太给力");
            }

        };
        VolleyUtil.sendStringUtf8Request(url, responseHandler);

    }

    @Override
    protected void doLastPageTips() {
        // For example, 50 loaded of a total of 120 shows the loading tip and requests the next 50,
        // unless a request is already running. With 120 of 120, the last-page text is shown
        // instead.
        if(pagerAdapter.getArticles().size() < pagerAdapter.getTotalNum()){
            TipsUtil.showTips(getContext(), getContext().getString(R.string.thisone_is_loading), 1000L);
            if (!isLoading) {
                sendArticleListRequest(lastId, lastTime, getPageCount(), false);
            }
        }else{
            TipsUtil.showTips(getContext(), lastPageTips(), 1000L);
        }

    }
}
