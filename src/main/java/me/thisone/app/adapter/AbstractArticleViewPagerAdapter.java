/*
 * Holds the state that every article pager shares: the context, the article list, an optional
 * trailing footer page and a flag that is passed on when each page is filled. Subclasses decide
 * how pages are counted and built from this state.
 */
package me.thisone.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

import me.thisone.app.model.ArticleInfo;

public abstract class AbstractArticleViewPagerAdapter extends PagerAdapter {
    protected Context context;
    /**
     * Held by reference, so clear() and the subclass add methods change the caller's list.
     */
    protected List<ArticleInfo> articles;
    protected View footerView = null;
    /**
     * ArticleViewPagerAdapter passes this flag to ArticleViewUtil when it fills each article page.
     */
    protected boolean needPosition = false;

    public boolean isNeedPosition() {
        return needPosition;
    }

    public void setNeedPosition(boolean needPosition) {
        this.needPosition = needPosition;
    }

    public void clear() {
        articles.clear();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public List<ArticleInfo> getArticles() {
        return articles;
    }

    public abstract ArticleInfo getCurrentArticle(int position);

    public abstract void addArticle(ArticleInfo article);

    public abstract void addArticles(List<ArticleInfo> addArticles);

    public abstract int getTotalNum();

    public abstract void setTotalNum(int totalNum);
}
