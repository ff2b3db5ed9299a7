/*
 * Pages through a list of articles in a ViewPager, inflating a new topic view for each page.
 * ArticleViewUtil fills each page with the article, its position and the shared vpHandler. The
 * context and articles fields are inherited from AbstractArticleViewPagerAdapter and set here.
 * Adding articles calls notifyDataSetChanged so the pager picks up the new count.
 */
package me.thisone.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.thisone.app.R;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.util.ArticleViewUtil;

public class UserArticleListViewPagerAdapter extends AbstractArticleViewPagerAdapter {
    private static final String TAG = UserArticleListViewPagerAdapter.class.getSimpleName();

    private int totalNum;
    private Handler vpHandler;
    public UserArticleListViewPagerAdapter(Context context, List<ArticleInfo> articles,Handler vpHandler) {
        this.context=context;
        this.articles=articles;
        this.vpHandler=vpHandler;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View article = LayoutInflater.from(context).inflate(R.layout.topic, null);
        ArticleViewUtil.setArticleViewData(context, article, getItem(position), position, vpHandler);
        container.addView(article);
        return article;
    }

    public ArticleInfo getItem(int position) {
        // Returns null for a position outside 0 to count-1 instead of throwing; getCurrentArticle
        // uses the same check.
        return (position >= 0 && position < getCount()) ? articles.get(position) : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void addArticles(List<ArticleInfo> addArticles) {
        articles.addAll(addArticles);
        notifyDataSetChanged();
    }

    @Override
    public void addArticle(ArticleInfo article) {
        articles.add(article);
        notifyDataSetChanged();
    }

    @Override
    public int getTotalNum() {
        return totalNum;
    }

    @Override
    public void setTotalNum(int totalNum) {
        // Only stored here for callers to read back; no paging code in this class uses it.
        this.totalNum=totalNum;
    }

    @Override
    public ArticleInfo getCurrentArticle(int position) {
        return (position >= 0 && position < articles.size()) ? articles.get(position) : null;
    }
}
