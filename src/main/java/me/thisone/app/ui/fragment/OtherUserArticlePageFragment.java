/*
 * Shows another user's articles one page at a time in a view pager, starting from a list and
 * position that the caller provides through the setters before the view is built. On recreation,
 * onCreateView restores the user, the articles and totalNum from the saved state before the parent
 * builds the view. initData then derives the load-more cursor from the last article it already
 * has, and initViews moves the pager to startPosition. Further pages are requested by user id
 * through getUrl.
 */
package me.thisone.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.thisone.app.R;
import me.thisone.app.adapter.AbstractArticleViewPagerAdapter;
import me.thisone.app.adapter.UserArticleListViewPagerAdapter;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.UserInfo;
import me.thisone.app.util.UrlUtil;

public class OtherUserArticlePageFragment extends LoadMoreArticleListFragment {

    private UserInfo user;
    private int startPosition;
    private int totalNum;


    public UserInfo getUser() {
        return user;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Supplies the initial pages, whose last item also sets where loading continues in initData.
     */
    public void setArticleInfos(ArrayList<ArticleInfo> articleInfos) {
        this.articles = articleInfos;
    }

    @Override
    protected String lastPageTips() {
        return getContext().getString(R.string.thisone_is_last_page);
    }

    @Override
    protected AbstractArticleViewPagerAdapter newViewPagerAdapter(List<ArticleInfo> articles) {
        // The adapter is built from the articles field and is told totalNum, which the caller sets
        // before the view is created.
        AbstractArticleViewPagerAdapter pagerAdapter = new UserArticleListViewPagerAdapter(getContext(), this.articles, getNextPageHandler());
        pagerAdapter.setTotalNum(totalNum);
        return pagerAdapter;
    }

    @Override
    public String getTitle() {
        // Requires user to have been set or restored, or this throws a NullPointerException.
        return user.getNickname();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores the values written in onSaveInstanceState under the same keys, replacing
        // anything passed in through the setters.
        if (savedInstanceState != null) {
            user = (UserInfo) savedInstanceState.getSerializable("SAVE_OTHER_USER_ARTICLE_PAGE_FRAGMENT_USER");
            articles = (ArrayList<ArticleInfo>) savedInstanceState.getSerializable("SAVE_OTHER_USER_ARTICLE_PAGE_FRAGMENT_ARTICLES");
            totalNum = savedInstanceState.getInt("SAVE_OTHER_USER_ARTICLE_PAGE_FRAGMENT_TOTALNUM");
        }
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected void initData() {
        // Continues after the last article already held, using its creation time and id. An empty
        // or null list starts from the beginning.
        if (articles != null && !articles.isEmpty()) {
            ArticleInfo lastArticle = articles.get(articles.size() - 1);
            lastTime = lastArticle.getCreateTime();
            lastId = lastArticle.getId();
        } else {
            lastTime = 0;
            lastId = null;
        }
        enableLoadMore = true;
        setPagerAdapter(newViewPagerAdapter(getArticles()));
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Jumps to the requested article without animation. This has to happen after
        // super.initViews has created the pager.
        getViewPager().setCurrentItem(startPosition, false);
    }


    @Override
    protected String getUrl(String lastId, long lastTime, int pageCount) {
        // Adds this user's id to the cursor and page size, so pages come from this user's
        // articles.
        return UrlUtil.getUserArticleListUrl(user.getId(),lastId,lastTime,pageCount);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_article_list_other_user;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("SAVE_OTHER_USER_ARTICLE_PAGE_FRAGMENT_USER",user);
        outState.putSerializable("SAVE_OTHER_USER_ARTICLE_PAGE_FRAGMENT_ARTICLES", articles);
        outState.putInt("SAVE_OTHER_USER_ARTICLE_PAGE_FRAGMENT_TOTALNUM", totalNum);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String socialSharePageType() {
        return "OTHER_USER_SHARE";
    }


}
