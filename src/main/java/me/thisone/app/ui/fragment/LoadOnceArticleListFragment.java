/*
 * Daily article list loaded in one request instead of page by page. Every request calls getUrl
 * with no cursor and replaces the whole list. initData creates the adapter, inflates the last-page
 * footer (countdown text, image, trend and refresh buttons) and sends the first request. The pull
 * gesture at the first article and the footer refresh button request the list again. After a
 * successful load, the hosting activity's red dot is dismissed, the opening cover is hidden on the
 * first load or when asked for, and otherwise a banner appears if new articles arrived.
 * setFooterView runs a countdown to a given time; when it ends, the footer swaps the trend button
 * for the refresh button, and the next successful load swaps them back.
 */
package me.thisone.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import me.thisone.app.R;
import me.thisone.app.adapter.AbstractArticleViewPagerAdapter;
import me.thisone.app.adapter.ArticleViewPagerAdapter;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.networks.DailyArticleListResponse;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.ui.callback.DismissRedDotListener;
import me.thisone.app.ui.callback.RefreshPage;
import me.thisone.app.ui.callback.TabSelector;
import me.thisone.app.util.ArticleViewUtil;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.StringUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.VolleyUtil;

/**
 * 一次性加载文章列表
 */
public abstract class LoadOnceArticleListFragment extends ArticleListBaseFragment implements RefreshPage, View.OnClickListener {

    public static final String TAG = LoadOnceArticleListFragment.class.getSimpleName();

    protected long updateTimeStamp = 0;
    /**
     * Holds the last URL passed to setFooterView, even a blank one that is not displayed.
     */
    protected String lastViewImageUrl = null;
    /**
     * At most one timer runs, because setFooterView cancels the previous one before creating a new
     * one.
     */
    protected CountDownTimer countDownTimer;
    protected TextView tvCountDownTimer;
    protected SimpleDraweeView ivLastImage;
    protected PtrClassicFrameLayout ptContainer;
    protected TextView btnToTrend;
    protected TextView btnRefresh;
    protected View footerView;
    protected DismissRedDotListener redDotListener;

    /**
     * Key passed to the activity's dismissRedDot after each successful load.
     */
    protected abstract int getRedDotKey();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement DismissRedDotListener; otherwise attaching fails
            // with a ClassCastException that names the activity.
            redDotListener = (DismissRedDotListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity() + "must implement DismissRedDotListener");
        }
    }

    @Override
    protected AbstractArticleViewPagerAdapter newViewPagerAdapter(List<ArticleInfo> articles) {
        ArticleViewPagerAdapter adapter = new ArticleViewPagerAdapter(getContext(), getArticles(), getNextPageHandler());
        // Position display is turned on for the daily list.
        adapter.setNeedPosition(true);
        return adapter;

    }

    protected void initData() {
        pagerAdapter = newViewPagerAdapter(getArticles());
        // Inflated without a parent. Its views are kept in fields so the load callbacks and the
        // countdown can switch the buttons and update the text.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.last_page_view, null);
        btnToTrend = (TextView)footerView.findViewById(R.id.btnToTrend);
        btnRefresh = (TextView)footerView.findViewById(R.id.btnRefreshDaily);
        btnToTrend.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        tvCountDownTimer = (TextView) footerView.findViewById(R.id.tvCountDownTimer);
        ivLastImage = (SimpleDraweeView) footerView.findViewById(R.id.ivLastImage);
        // The first load keeps the opening cover, since needOpen is false, and binds the adapter,
        // since needReset is true.
        sendArticleListRequest();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnToTrend:
                Activity activity = getActivity();
                // Switching to the trend tab only happens when the activity implements
                // TabSelector; otherwise the click does nothing.
                if (activity instanceof TabSelector) {
                    ((TabSelector) activity).setSelect(R.id.btnTabTrend, true);
                }
                break;
            case R.id.btnRefreshDaily:
                refresh();
                break;
            default:
                break;
        }
    }

    public void refresh() {
        Log.d(TAG, "refresh");
        // A manual refresh shows the opening cover while loading; both callbacks hide it again
        // because needOpen is true.
        sendArticleListRequest(true, true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Log.d(TAG, "START TIMER");
        ptContainer = (PtrClassicFrameLayout) getFragmentView().findViewById(R.id.pfContainer);
        if (ptContainer != null) {
            ptContainer.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Same rule as the paged list: pull-to-refresh only at the first article.
                    return getViewPager().getCurrentItem() == 0;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    sendArticleListRequest();
                }
            });
        }
    }

    @Override
    public void addViewPageListener(VerticalViewPager viewPager) {
        // do nothing
    }

    /**
     * 请求文章列表
     */
    protected void sendArticleListRequest(boolean needOpen, final boolean needReset) {
        if(needOpen){
            openContainer.setVisibility(View.VISIBLE);
        }
        // The cursor is always null and 0, so every request fetches the same complete list.
        String url = getUrl(null, 0, getPageCount());
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    DailyArticleListResponse articleListResponse = Jackson.fromJsonString(response, DailyArticleListResponse.class);
                    if (200 == articleListResponse.getResultInfo().getResultCode()){
                        if (noNetContainer != null) {
                            noNetContainer.setVisibility(View.GONE);
                        }
                        isNetOK = true;
                        // Computed before the clear below, while the adapter still holds the
                        // previous list.
                        boolean hasNew = ArticleViewUtil.hasNewArticle(articleListResponse.getResult().getList(), getPagerAdapter().getArticles());

                        getArticles().clear();
                        // The total is the size of this list, so the loaded count always equals
                        // the total and no further page is expected.
                        getPagerAdapter().setTotalNum(articleListResponse.getResult().getList().size());
                        getPagerAdapter().addArticles(articleListResponse.getResult().getList());
                        getPagerAdapter().notifyDataSetChanged();
                        if (needReset) {
                            // Rebinding returns the pager to the first article. Every call in this
                            // class passes true.
                            viewPager.setAdapter(getPagerAdapter());
                        }

                        if (redDotListener != null) {
                            redDotListener.dismissRedDot(getRedDotKey());
                        }
                        ptContainer.refreshComplete();
                        // The new-article banner is only shown for refreshes that did not use the
                        // opening cover.
                        if(isFirst || needOpen){
                            setOpenGone();
                            isFirst = false;
                        }else {
                            if (hasNew) {
                                tipBanner();
                            }
                        }
                        // Puts back the trend button that the countdown's onFinish replaced with
                        // the refresh button.
                        if(btnRefresh != null && btnToTrend != null){
                            btnRefresh.setVisibility(View.GONE);
                            btnToTrend.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-200 result code takes the same path as a network error.
                        onError(null);
                    }
                } catch (Exception e) {
                    Log.e(LoadOnceArticleListFragment.TAG, "respone parse failed.", e);
                    onError(null);
                }
            }
            @Override
            public void onError(VolleyError error) {
                if (ptContainer != null) {
                    ptContainer.refreshComplete();
                }
                // The cover is hidden on failure as well, so a failed first load or manual refresh
                // does not leave it on screen.
                if(isFirst || needOpen){
                    setOpenGone();
                    isFirst = false;
                }
                // The no-network view only appears when no articles are loaded; otherwise the old
                // list stays and only the tip is shown.
                if (getViewPager() == null || getArticles() == null || getArticles().size() < 1) {
                    if (noNetContainer != null) {
                        noNetContainer.setVisibility(View.VISIBLE);
                    }
                    isNetOK = false;
                }
                TipsUtil.showTips(getContext(), "网络不太给力");
            }
        };
        VolleyUtil.sendStringUtf8Request(Request.Method.GET, url, null, responseHandler);
    }

    protected void sendArticleListRequest() {
        sendArticleListRequest(false, true);
    }

    protected void setFooterView(long nextTime, String imageUrl) {
        lastViewImageUrl = imageUrl;
        if (ivLastImage != null && !StringUtil.isBlank(imageUrl)) {
            ivLastImage.setImageURI(Uri.parse(imageUrl));
        }
        // A time in the past clamps to 0, so the timer finishes almost at once and shows the
        // refresh button. A time 90 seconds ahead gives 90000 ms, ticking about once a second.
        long duration = Math.max(0L, nextTime - System.currentTimeMillis());
        // Cancelling the earlier timer stops two timers from writing to the same text view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tvCountDownTimer != null) {
                    tvCountDownTimer.setText(StringUtil.changeMillsToCountDownStr(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                if (tvCountDownTimer != null) {
                    tvCountDownTimer.setText("00 : 00 : 00");
                }
                if(btnRefresh != null && btnToTrend != null){
                    btnRefresh.setVisibility(View.VISIBLE);
                    btnToTrend.setVisibility(View.GONE);
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_article_list_pull_to_fresh;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled here so no ticks reach the footer views after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void doLastPageTips(){
        // The whole list is loaded at once, so reaching the end always shows the last-page text
        // and never requests more.
        TipsUtil.showTips(getContext(), lastPageTips(), 1000L);
    }
}
