/*
 * Sets up the inherited article list for the trend feed with a page size of 100, and supplies the
 * feed's title, new-item tip, last-page tip, share type and red-dot key.
 */
package me.thisone.app.ui.fragment;

import me.thisone.app.R;
import me.thisone.app.util.UrlUtil;

public class TrendPageFragment extends LoadOnceArticleListFragment {


    @Override
    protected int getPageCount() {
        return 100;
    }

    @Override
    protected String getUrl(String lastId, long lastTime, int pageCount) {
        // Only lastTime is used in the trend URL. lastId and pageCount are ignored.
        return UrlUtil.getTrendUrl(lastTime);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.thisone_trend_title);
    }

    @Override
    protected int getRedDotKey() {
        // The trend tab's button id is used as the key for its red dot.
        return R.id.btnTabTrend;
    }

    @Override
    protected String getTips() {
        return getContext().getString(R.string.thisone_has_new_trend_text);
    }

    @Override
    protected String lastPageTips() {
        return getContext().getString(R.string.thisone_is_last_trend);
    }

    @Override
    protected String socialSharePageType() {
        return "TREND_SHARE";
    }

}
