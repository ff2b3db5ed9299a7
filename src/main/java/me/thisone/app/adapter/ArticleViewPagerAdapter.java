/*
 * Shows one article per ViewPager page, followed by one extra footer page when a footer view is
 * set. Pages are inflated and filled on demand, and are removed when the pager drops them. Adding
 * articles appends to the shared list and notifies the pager. The pager then asks getItemPosition
 * about each page, and only the footer page is rebuilt, at the new end.
 */
package me.thisone.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.thisone.app.R;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.util.ArticleViewUtil;

public class ArticleViewPagerAdapter extends AbstractArticleViewPagerAdapter {
    private static final String TAG = ArticleViewPagerAdapter.class.getSimpleName();
    /**
     * Not derived from the list; it is set by the caller and passed to every page that gets
     * filled.
     */
    private int totalNum;
    /**
     * Both this handler and totalNum must be set before pages are built, because they are read
     * only inside instantiateItem.
     */
    private Handler vpHandler;

    public ArticleViewPagerAdapter(Context context, List<ArticleInfo> articles) {
        this.articles = articles;
        this.context = context;
    }

    public ArticleViewPagerAdapter(Context context, List<ArticleInfo> articles, Handler vpHandler) {
        this.articles = articles;
        this.context = context;
        this.vpHandler = vpHandler;
    }

    @Override
    public int getTotalNum() {
        return totalNum;
    }

    @Override
    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    @Override
    public ArticleInfo getCurrentArticle(int position) {
        // Returns null for any index outside the list, including the footer index. For example,
        // with 5 articles, position 5 yields null.
        return position >= 0 && position < articles.size() ? articles.get(position) : null;
    }

    public void setVpHandler(Handler vpHandler) {
        this.vpHandler = vpHandler;
    }

    @Override
    public int getCount() {
        // With 5 articles and a footer, this gives 6 pages, and page 5 is the footer.
        return footerView == null ? articles.size() : articles.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, String.format("instantiateItem [%d]", position));
        View articleView;
        if (footerView != null && position == articles.size()) {
            // The footer outlives a pager whose view was rebuilt: take it from the old one first.
            if (footerView.getParent() != null) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            container.addView(footerView);
            articleView = footerView;
        } else {
            // The view is inflated with no parent, so the layout's own root parameters are not
            // applied until addView.
            articleView = LayoutInflater.from(context).inflate(R.layout.topic, null);
            ArticleInfo article = articles.get(position);
            ArticleViewUtil.setArticleViewData(context, articleView, article, position, totalNum, vpHandler, needPosition);
            container.addView(articleView);
        }
        return articleView;
    }

    @Override
    public int getItemPosition(Object object) {
        // The footer page moves to the new end when the list changes, so it is built again there.
        return object == footerView ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, String.format("destroyItem [%d]", position));
        // The footer is removed here too, and instantiateItem adds it back when its position is
        // built again.
        container.removeView((View) object);
    }

    public void addArticles(List<ArticleInfo> addArticles) {
        articles.addAll(addArticles);
        // This makes the pager call getItemPosition, so the footer moves to follow the new last
        // article.
        notifyDataSetChanged();
    }

    public void addArticle(ArticleInfo article) {
        articles.add(article);
        notifyDataSetChanged();
    }
}
