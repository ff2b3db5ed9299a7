/*
 * Base fragment for a vertically paged article list, where subclasses supply data, layout, URLs
 * and the adapter through the abstract hooks. onCreate calls initData before any view exists.
 * onCreateView then runs initAnimation, initViews, initToolbar and initEvent in that order,
 * because each later step reads fields set by an earlier one. The flags isFirst, isNetOK and
 * hasArticle are shared with subclasses, which update them after loads, and initViews replays them
 * when the view is rebuilt.
 */
package me.thisone.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.thisone.app.R;
import me.thisone.app.adapter.AbstractArticleViewPagerAdapter;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.ui.activity.NewFriendActivity;
import me.thisone.app.ui.callback.BannerShow;
import me.thisone.app.ui.view.FixedSpeedScroller;
import me.thisone.app.ui.view.VerticalPageTransformer;
import me.thisone.app.util.DialogUtil;
import me.thisone.app.util.StringUtil;
import me.thisone.app.util.UmSocailUtil;
import me.thisone.app.util.ViewUtil;

@SuppressLint("HandlerLeak")
public abstract class ArticleListBaseFragment extends UmengStatisticFragment implements BannerShow {

	private static final String TAG = ArticleListBaseFragment.class.getSimpleName();

	protected View fragmentView;
	protected View noNetContainer;
	protected View noArticleContainer;
	protected View tvNoArticleBtn;
	protected View openContainer;
	
	private Toolbar toolbar;
	private TextView tvToolbarTitle;
	
	/***** animations *****/
	private TextView banner;
	private Animation showBannerAnimation;
	private Animation dismissBannerAnimation;
	private Animation openOutAnimation;
	private Animation transitionCircleAnimation;
	
	/***** fields *****/
	protected boolean isFirst = true;
	/**
	 * Read by initViews to set the no-network and no-article containers; isFirst likewise decides
	 * whether the opening screen is shown.
	 */
	protected boolean isNetOK = true;
	protected boolean hasArticle = true;
	protected boolean isLoading = false;
	
	/**** widget *****/
	protected ArrayList<ArticleInfo> articles = new ArrayList<ArticleInfo>();
	/**
	 * Created by subclasses; initViews attaches whatever value it holds at that moment, so it must
	 * exist before onCreateView, for example from initData.
	 */
	protected AbstractArticleViewPagerAdapter pagerAdapter;
	protected VerticalViewPager viewPager;
	
	/**
	 * Called from onCreate before super.onCreate and before any view is inflated, so it cannot
	 * reach views.
	 */
	protected abstract void initData();
	protected abstract int getPageCount();
	protected abstract int getLayoutResource();
	public abstract String getTitle();
	protected abstract AbstractArticleViewPagerAdapter newViewPagerAdapter(List<ArticleInfo> articles);
	public abstract void addViewPageListener(VerticalViewPager viewPager);
	protected abstract String getUrl(String requestId, long lastTime, int pageCount);
	protected abstract void doLastPageTips();
	protected abstract String socialSharePageType();
	
	/**
	 * Banner text for showBanner; the base returns null, so subclasses that show the banner
	 * override it.
	 */
	protected String getTips(){
		return null;
	}
	
	public VerticalViewPager getViewPager() {
		return viewPager;
	}
	
	public List<ArticleInfo> getArticles() {
		return articles;
	}
	
	public void setArticles(ArrayList<ArticleInfo> articles) {
		this.articles = articles;
	}
	
	public AbstractArticleViewPagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}
	
	public void setPagerAdapter(AbstractArticleViewPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}
	
	
	/**
	 * Callers post a Message whose obj is the Integer position they expect to be current; see
	 * vpHandler.
	 */
	public Handler getNextPageHandler(){
		Log.d(TAG, "getNextPageHandler"+vpHandler);
		return  vpHandler;
	}
	
	/**
	 * Advances only if the pager is still on msg.obj, so a message that arrives after the user
	 * scrolled does nothing: obj 3 with current item 3 goes to 4, but with current item 5 the
	 * pager stays. obj must be an Integer or the cast throws.
	 */
	private Handler vpHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int position = (int) msg.obj;
			Log.d(TAG, "Position : " + position);
			if(viewPager.getCurrentItem()==position){
			viewPager.setCurrentItem(position+1);}
			
		}
	};
	public View getFragmentView() {
		return fragmentView;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Kept as a weak reference, so share listeners read it with get() at click time.
		initData();
		umController = new WeakReference<UMShareAPI>(UMShareAPI.get(getContext()));
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fragmentView = inflater.inflate(getLayoutResource(), container, false);
		// Animations load first because initViews may call showOpen, which starts
		// transitionCircleAnimation; initToolbar then uses the toolbar field found in initViews.
		initAnimation();
		initViews();
		initToolbar();
		initEvent();
		return fragmentView;
	}

	protected void initAnimation() {
		showBannerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.thisone_banner_anim_show);
		dismissBannerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.thisone_banner_anim_dismiss);
		openOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.thisone_open_out);
		transitionCircleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.thisone_transition_circle_anim);
	}
	
	protected void initEvent() {
		// The no-article button exists only in some layouts; it starts NewFriendActivity.
		if (tvNoArticleBtn != null) {
			tvNoArticleBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), NewFriendActivity.class);
					startActivity(intent);
				}
			});
		}
		// The swipe detector is installed only when a subclass returns non-blank text from
		// lastPageTips; the base returns null, so by default no listener is set.
		if (!StringUtil.isBlank(lastPageTips())) {
			viewPager.setOnTouchListener(new OnTouchListener() {
				private float lastY = -1;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// Down Y minus up Y is positive when the finger moved up: down at 800 and
						// up at 700 gives 100, which passes the 50 pixel threshold and, on the
						// last pager position, calls doLastPageTips.
						float durY = lastY - event.getY();
						Log.d(TAG, "duration : " + durY);
						if (durY > 50 && viewPager != null && pagerAdapter != null
								&& viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
							doLastPageTips();
						}
						break;
					default:
						break;
					}
					// Returning false leaves the event unconsumed, so the pager still scrolls.
					return false;
				}
			});
		}
	}
	
	protected String lastPageTips() {
		return null;
	}

	protected void initViews() {
		ViewUtil.hideStatusView(fragmentView.findViewById(R.id.statusPlaceStub), getContext());
		banner = (TextView) fragmentView.findViewById(R.id.tvBanner);
		tvNoArticleBtn = fragmentView.findViewById(R.id.tvNoArticleBtn);
		noNetContainer = fragmentView.findViewById(R.id.noNetContainer);
		noArticleContainer = fragmentView.findViewById(R.id.noArticleContainer);
		viewPager = (VerticalViewPager) fragmentView.findViewById(R.id.vpDailyContent);
		toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
		tvToolbarTitle = (TextView) fragmentView.findViewById(R.id.tvToolbarTitle);
		if (tvToolbarTitle != null) {
			tvToolbarTitle.setText(getTitle());
		}
		// Each page change animates over 600 ms once the pager's scroller is replaced.
		setViewPagerScrollSpeed(viewPager, 600);
		viewPager.setPageTransformer(true, new VerticalPageTransformer());
		viewPager.setAdapter(pagerAdapter);
		addViewPageListener(viewPager);
		
		openContainer = fragmentView.findViewById(R.id.openContainer);
		// With isFirst set, the opening screen shows with its circle animation; later view
		// rebuilds hide it.
		if (openContainer != null) {
			if (isFirst) {
				showOpen();
			} else {
				openContainer.setVisibility(View.GONE);
			}
		}
		if (null != noNetContainer) {
			if (isNetOK) {
				noNetContainer.setVisibility(View.GONE);
			} else {
				noNetContainer.setVisibility(View.VISIBLE);
			}
		}
		if (null != noArticleContainer) {
			if (hasArticle) {
				noArticleContainer.setVisibility(View.GONE);
			} else {
				noArticleContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Writes a FixedSpeedScroller into the private mScroller field of VerticalViewPager by
	 * reflection. If the field is missing or cannot be set, the exception is only logged and the
	 * pager keeps its own scroller.
	 */
	private void setViewPagerScrollSpeed(VerticalViewPager viewPager, int duration) {
		try {
			Field mScroller = VerticalViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), duration);
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
			Log.d(TAG, "NoSuchFieldException", e);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "IllegalArgumentException", e);
		} catch (IllegalAccessException e) {
			Log.d(TAG, "IllegalAccessException", e);
		}
	}
	
	/**
	 * Requires a toolbar view in the layout; the back layout and share container are optional.
	 */
	protected void initToolbar() {
		View ivBack = toolbar.findViewById(R.id.ivBackLayout);
		if (ivBack != null) {
			ivBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}
		View btnShare = fragmentView.findViewById(R.id.shareContainer);
		if (btnShare != null) {
			btnShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ArticleInfo currentArticle = null;
					if (pagerAdapter != null) {
						currentArticle = pagerAdapter.getCurrentArticle(viewPager.getCurrentItem());
					}
					DialogUtil.shareDialog(getActivity(), 
							UmSocailUtil.getShareListener(getActivity(), umController.get(), currentArticle), socialSharePageType());
				}
			});
		}
	}
	
	@Override
	public void showBanner() {
		Log.d(TAG, "Show Banner");
		if (banner != null) {
			banner.setVisibility(View.VISIBLE);
			banner.setText(getTips());
			banner.startAnimation(showBannerAnimation);
		}
	}
	
	@Override
	public void dismissBanner() {
		if (banner != null)  {
			// The banner stays visible while the dismiss animation runs and is set GONE only in
			// onAnimationEnd.
			banner.startAnimation(dismissBannerAnimation);
			dismissBannerAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					banner.setVisibility(View.GONE);
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}
	
	protected void setOpenGone() {
		if (openContainer != null) {
			openContainer.setVisibility(View.GONE);
			openContainer.startAnimation(openOutAnimation);
		}
	}
	
	protected void showOpen() {
		if (openContainer != null) {
			openContainer.setVisibility(View.VISIBLE);
			View circleTransition = openContainer.findViewById(R.id.transitionCircle);
			circleTransition.startAnimation(transitionCircleAnimation);
		}
	}
	
	/**
	 * Shows the banner, then dismisses it 2000 ms later through a Handler bound to the calling
	 * thread's looper.
	 */
	public void tipBanner() {
		showBanner();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissBanner();
			}
		}, 2000);
	}

}
