/*
 * Shows a daily or nightly article list fetched with one GET request. On result code 200,
 * sendArticleListRequest replaces the list and updates the title, footer and timestamp, then hides
 * the red dot and ends the pull-to-refresh. Other codes and parse failures go through onError,
 * which keeps any loaded articles and shows the no-network view only when none are loaded. The
 * share button shares the current article, or the last-page image and H5 link at the last
 * position.
 */
package me.thisone.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import me.thisone.app.R;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.networks.DailyArticleListResponse;
import me.thisone.app.model.networks.DailyArticleListResult;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.util.ArticleViewUtil;
import me.thisone.app.util.DialogUtil;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UmSocailUtil;
import me.thisone.app.util.UrlUtil;
import me.thisone.app.util.VolleyUtil;

/** 
* This fragment shows the daily article list.
*
*/
public class DailyPageFragment extends LoadOnceArticleListFragment {

	/**
	 * Last-page share link, taken from each successful response and read by the share button at
	 * the last position.
	 */
	private String lastH5Url;
	/**
	 * DAILY selects the daily strings and any other value the nightly ones. The server's update
	 * time type sets it.
	 */
	private int dailyType = DailyArticleListResult.DAILY;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Only lastTime reaches the URL; requestId and pageCount are ignored.
	 */
	@Override
	protected String getUrl(String requestId, long lastTime, int pageCount) {
		return UrlUtil.getDailyUrl(lastTime);
	}

	@Override
	protected int getPageCount() {
		return 10;
	}

	@Override
	public String getTitle() {
		return dailyType == DailyArticleListResult.DAILY ? getContext().getString(R.string.thisone_daily_title) : getContext().getString(R.string.thisone_nightly_title);
	}

	@Override
	protected int getRedDotKey() {
		return R.id.btnTabDaily;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void initData() {
		super.initData();
	}
	
	@Override
	protected String getTips() {
		return dailyType == DailyArticleListResult.DAILY ? getContext().getString(R.string.thisone_has_new_daily_text) : getContext().getString(R.string.thisone_has_new_nightly_text);
	}
	
	@Override
	protected void sendArticleListRequest(final boolean needOpen, final boolean needReset) {
		// needOpen shows the opening screen before the request; success and error both hide it
		// again.
		if (needOpen) {
			openContainer.setVisibility(View.VISIBLE);
		}
		// Every call builds the same request, with lastTime 0 and no request id.
		String url = getUrl(null, 0, getPageCount());
		ResponseHandler responseHandler = new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					DailyArticleListResponse articleListResponse = Jackson.fromJsonString(response, DailyArticleListResponse.class);
					// Only result code 200 updates the list. Other codes end the loading as an
					// error does.
					if (200 == articleListResponse.getResultInfo().getResultCode()) {
						if (noNetContainer != null) {
							noNetContainer.setVisibility(View.GONE);
						}
						isNetOK = true;
						lastH5Url = articleListResponse.getResult().getFinalPageShareUrl();
						// hasNew is computed before getArticles() is cleared and the adapter
						// receives the new list.
						boolean hasNew = ArticleViewUtil.hasNewArticle(articleListResponse.getResult().getList(), getPagerAdapter().getArticles());
						setDailyTypeString(articleListResponse.getResult().getUpdateTimeType());
						getArticles().clear();
						setFooterView(articleListResponse.getResult().getNextUpdateTimeStamp(), articleListResponse.getResult().getFinalPageImageUrl());
						updateTimeStamp = articleListResponse.getResult().getUpdateTimeStamp();
						getPagerAdapter().setTotalNum(articleListResponse.getResult().getList().size());
						getPagerAdapter().addArticles(articleListResponse.getResult().getList());
						getPagerAdapter().setFooterView(footerView);
						getPagerAdapter().notifyDataSetChanged();
						// needReset re-attaches the adapter so the pager rebuilds its pages from
						// the new data.
						if (needReset) {
							viewPager.setAdapter(getPagerAdapter());
						}
						if (redDotListener != null) {
							redDotListener.dismissRedDot(getRedDotKey());
						}
						ptContainer.refreshComplete();
						// The opening screen closes on the first load or on a requested open. Only
						// later refreshes that find new articles show the banner, through
						// tipBanner for 2 seconds.
						if (isFirst || needOpen) {
							setOpenGone();
							isFirst = false;
						} else if (hasNew) {
							tipBanner();
						}
						// When both buttons exist, the refresh button gives way to the trend
						// button after a successful load.
						if (btnRefresh != null && btnToTrend != null) {
							btnRefresh.setVisibility(View.GONE);
							btnToTrend.setVisibility(View.VISIBLE);
						}
					} else {
						onError(null);
					}
				} catch (Exception e) {
					// Any parse or null-field failure is logged, and the loading ends as an error
					// does.
					Log.e(TAG, "respone parse failed.", e);
					onError(null);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (ptContainer != null) {
					ptContainer.refreshComplete();
				}
				if (isFirst || needOpen) {
					setOpenGone();
					isFirst = false;
				}
				// Articles already loaded stay visible after a failed refresh; the no-network view
				// and isNetOK false apply only when nothing is loaded.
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
	
	/**
	 * Stores the type that getTitle and getTips read, then rewrites the toolbar title from it.
	 */
	private void setDailyTypeString(int dailyType) {
		this.dailyType = dailyType;
		((TextView) fragmentView.findViewById(R.id.tvToolbarTitle)).setText(getTitle());
	}
	
	@Override
	protected void initToolbar() {
		View btnShare = fragmentView.findViewById(R.id.shareContainer);
		if (btnShare != null) {
			btnShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pagerAdapter != null) {
						int pos = viewPager.getCurrentItem();
						// Positions before the last share their article as DAILY_SHARE. The last
						// position shares lastViewImageUrl with lastH5Url as LAST_PAGE, so with a
						// count of 11, positions 0 to 9 share articles and 10 shares the last
						// page.
						if (pos < pagerAdapter.getCount() -1) {
							ArticleInfo currentArticle = pagerAdapter.getCurrentArticle(pos);
							DialogUtil.shareDialog(getActivity(), 
									UmSocailUtil.getShareListener(getActivity(), umController.get(), currentArticle), "DAILY_SHARE");
						} else {
							DialogUtil.shareDialog(getActivity(), 
									UmSocailUtil.getShareListener(getActivity(), umController.get(), lastViewImageUrl, lastH5Url), 
									"LAST_PAGE");
						}
					}
				}
			});
		}
	}
	
	@Override
	protected String socialSharePageType() {
		return "DAILY_SHARE";
	}
	
}
