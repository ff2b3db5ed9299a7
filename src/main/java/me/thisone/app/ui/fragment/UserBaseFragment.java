/*
 * Shows one user's profile header and a paged list of that user's articles, with a toolbar that
 * fades in on scroll, a follow toggle, and links to follower and following screens. onCreateView
 * restores the user from saved state, then runs initView, initToolbar and initData in order;
 * initData fills the header, builds the adapter and load-more footer, and attaches listeners. Each
 * load-more call sends the cursor (lastId, lastTime) kept from the previous response. The same
 * user object is shared with the adapter, the header and the follow requests. The header and
 * toolbar title are filled only if user is already set when the view is created.
 */
package me.thisone.app.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.uiUtils.ScrollSmoothLineaerLayoutManager;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.thisone.app.R;
import me.thisone.app.adapter.UserArticleListAdapter;
import me.thisone.app.common.Constants;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.UserInfo;
import me.thisone.app.model.networks.ArticleListResponse;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.model.networks.UserInfoResponse;
import me.thisone.app.ui.activity.FansActivity;
import me.thisone.app.ui.activity.InterestActivity;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.SharedPreferencesUtil;
import me.thisone.app.util.StringUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UrlUtil;
import me.thisone.app.util.ViewUtil;
import me.thisone.app.util.VolleyUtil;

public abstract class UserBaseFragment extends UmengStatisticFragment implements
		View.OnClickListener {

	private static final String TAG = UserBaseFragment.class.getSimpleName();
	/**
	 * Profile being shown; restored in onCreateView and written back in onSaveInstanceState under
	 * the same key, and its followed flag is flipped in place by follow requests.
	 */
	protected UserInfo user;
	protected View loadmoreView;
	protected View noArticleContainer;
	protected View noNetContainer;
	protected Toolbar toolbar;
	protected TextView tvToolbarTitle;
	private UltimateRecyclerView rvMyThemeList;
	private UserArticleListAdapter recycleViewAdapter;
	private SimpleDraweeView ivAvatar;
	private TextView tvUserName;
	private TextView tvFollowedNum;
	private TextView tvFollowingNum;
	private View followedContainer;
	private View followingContainer;
	private Button btnFollow;
	/**
	 * Paging cursor shared by the load-more listener and the response handler; initData resets it
	 * to null and 0, and each successful page replaces both values with the ones the server
	 * returns.
	 */
	private String lastId = null;
	private long lastTime = 0;
	private LinearLayoutManager linearLayoutManager;
	private View meView;
	private LinearLayout toolbarContainer;
	
	public static final int TOOLBAR_COMPLETE_GONE_MAX_Y = 50;
	/**
	 * Scroll distance in dp at which the toolbar background and title reach full opacity.
	 */
	public static final int TOOLBAR_COMPLETE_VISIBLE_MIN_Y = 160;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Held weakly; initData passes its referent to the adapter, and onCreate runs before
		// onCreateView, so it is set by then.
		umController = new WeakReference<>(UMShareAPI.get(getContext()));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		meView = inflater.inflate(R.layout.fragment_user, container, false);
		// The key must match the one written in onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("SAVE_OTHER_USER_ARTICLE_LIST_ACTIVITY_USER")){
			user = (UserInfo) savedInstanceState.getSerializable("SAVE_OTHER_USER_ARTICLE_LIST_ACTIVITY_USER");
		}
		// Order matters: initView finds the toolbar and list that initToolbar and initData use.
		initView();
		initToolbar();
		initData();
		return meView;
	}

	private void initView() {
		ViewUtil.hideStatusView(meView.findViewById(R.id.statusPlaceStub), getContext());
		rvMyThemeList = (UltimateRecyclerView) meView.findViewById(R.id.rvMyThemeList);
		toolbar = (Toolbar) meView.findViewById(R.id.toolbar);
		tvToolbarTitle = (TextView) meView.findViewById(R.id.tvToolbarTitle);

		toolbarContainer = (LinearLayout) meView.findViewById(R.id.toolbarContainer);
		
		noArticleContainer = meView.findViewById(R.id.noArticleContainer);
		noNetContainer = meView.findViewById(R.id.noNetContainer);
	}

	protected void initToolbar() {
		if (user != null){
			tvToolbarTitle.setText(user.getNickname());
		}
		// The back control may be absent from the layout; when present it delegates to the
		// activity's back handling.
		View ivBack = toolbar.findViewById(R.id.ivBackLayout);
		if (ivBack != null){
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
	}

	/**
	 * Runs from initData after setHeaderViewData, so the header containers and follow button are
	 * null when no user was set; hence the null checks.
	 */
	private void initEvent() {
		if(followedContainer != null){
			followedContainer.setOnClickListener(this);
		}
		if(followingContainer != null){
			followingContainer.setOnClickListener(this);
		}
		rvMyThemeList.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
				// Sends the cursor saved from the last page, asking for up to 50 items.
				sendGetUserArticleListRequest(lastId, lastTime, 50);
			}
		});
		rvMyThemeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Running scroll offset in pixels, owned by this listener instance and never reset.
			int totalDy = 0;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				totalDy += dy;
				int dp = (int) ViewUtil.convertPxToDp(getContext(), totalDy);
				Log.d(TAG, String.valueOf(totalDy));
				toolbarContainer.setVisibility(View.VISIBLE);
				toolbarContainer.setBackgroundColor(Color.parseColor("#0bcfc8"));
				// fade the toolbar in over the first TOOLBAR_COMPLETE_VISIBLE_MIN_Y dp of scrolling
				final int alpha = Math.min(dp, TOOLBAR_COMPLETE_VISIBLE_MIN_Y) * 255 / TOOLBAR_COMPLETE_VISIBLE_MIN_Y;
				// Example: 80 dp gives 80 * 255 / 160 = 127, half opacity; 160 dp or more gives
				// 255, and scrolling back toward the top lowers it again.
				toolbarContainer.getBackground().setAlpha(alpha);
				// Title text fades with the background so it is invisible over the header at the
				// top.
				tvToolbarTitle.setTextColor(Color.argb(alpha, 255,255,255));
			}
		});
		if (btnFollow != null){
		    btnFollow.setOnClickListener(this);
        }
	}
	
	private void initData() {
		lastId = null;
		lastTime = 0;
		// Resets the cursor so the first load-more fetch starts from the server's default
		// position.
		rvMyThemeList.setHasFixedSize(true);
		linearLayoutManager = new ScrollSmoothLineaerLayoutManager(
				getContext(), LinearLayoutManager.VERTICAL, false, 300);
		rvMyThemeList.setLayoutManager(linearLayoutManager);

		UltimateRecyclerView.CustomRelativeWrapper customHeadView = new UltimateRecyclerView.CustomRelativeWrapper(
				getContext());
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.other_user_list_item_header, customHeadView, false);
		// Must run before initEvent, since it assigns the header views that initEvent attaches
		// listeners to.
		setHeaderViewData(headerView);
		customHeadView.addView(headerView);
		
		ArrayList<ArticleInfo> articleInfos = new ArrayList<>();
		recycleViewAdapter = new UserArticleListAdapter(getActivity(), articleInfos, user);
		recycleViewAdapter.setUmController(umController.get());
		recycleViewAdapter.setCustomHeaderView(customHeadView);
		// Load-more is enabled up front; it is disabled only once a response reports no further
		// page.
		rvMyThemeList.enableLoadmore();
		loadmoreView = LayoutInflater.from(getContext())
				.inflate(R.layout.custom_bottom_progressbar, null);
		recycleViewAdapter.setCustomLoadMoreView(loadmoreView);
		// Listeners are attached before the adapter is set.
		initEvent();
		rvMyThemeList.setAdapter(recycleViewAdapter);

	}

	protected void sendGetUserArticleListRequest(String id, long time, int count) {
		// The URL carries the user id plus the cursor, so user must be non-null here.
		String url = UrlUtil.getUserArticleListUrl(user.getId(), id,
				time, count);
		VolleyUtil.sendStringUtf8Request(url, new ResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				try {
					if(noNetContainer != null){
						noNetContainer.setVisibility(View.GONE);
					}
					ArticleListResponse articleListResponse = Jackson.fromJsonString(response, ArticleListResponse.class);
					if (200 == articleListResponse.getResultInfo()
							.getResultCode()) {
						List<ArticleInfo> responseList = articleListResponse
								.getResult().getList();
						// The empty-state view is shown only when the list already holds nothing
						// and this page adds nothing.
						if ((recycleViewAdapter.getArticleInfos() == null || recycleViewAdapter
								.getArticleInfos().isEmpty()) && (responseList == null || responseList.isEmpty())){
							noArticleContainer.setVisibility(View.VISIBLE);
						}

						// When the server reports no next page, load-more stops and the footer
						// spinner is hidden.
						if (!articleListResponse.getResult().isHasNext()) {
							rvMyThemeList.disableLoadmore();
							if (loadmoreView != null){
								loadmoreView.setVisibility(View.GONE);
							}
						}
						recycleViewAdapter.setTotalNum(articleListResponse.getResult().getCompleteCount());
						// The cursor is taken from this response for the next request.
						lastTime = articleListResponse.getResult().getTime();
						lastId = articleListResponse.getResult().getId();
						// Appends the page to the adapter's existing items.
						recycleViewAdapter.add(responseList);
					}
				} catch (Exception e) {
					Log.e(TAG, "respone parse failed.", e);
				}
			}
			
			@Override
			public void onError(VolleyError ve) {
				// A network error shows the no-network view and hides the empty view; the cursor
				// is untouched, so the next load-more retries the same page.
				if(noNetContainer != null){
					noNetContainer.setVisibility(View.VISIBLE);
				}
				if(noArticleContainer != null){
					noArticleContainer.setVisibility(View.GONE);
				}
				TipsUtil.showTips(getContext(), "网络错误");
			}
		});
	}

	

	protected void setHeaderViewData(View headerView) {
		// With no user the header keeps its layout defaults and the avatar, name, count and button
		// fields stay null.
		if (user != null) {
			SimpleDraweeView avatarBg = (SimpleDraweeView) headerView.findViewById(R.id.avatarBg);
			avatarBg.setImageURI(Uri.parse(user.getBlurAvatarUrl()));
			ivAvatar = (SimpleDraweeView) headerView.findViewById(R.id.ivAvatar);
			ivAvatar.setImageURI(Uri.parse(user.getAvatarUrl()));
			tvUserName = (TextView) headerView.findViewById(R.id.tvUserName);
			tvFollowedNum = (TextView) headerView.findViewById(R.id.tvFollowedNum);
			tvFollowingNum = (TextView) headerView.findViewById(R.id.tvFollowingNum);
			followedContainer = headerView.findViewById(R.id.followedContainer);
			followingContainer = headerView.findViewById(R.id.followingContainer);
			btnFollow = (Button) headerView.findViewById(R.id.btnFollow);
			tvUserName.setText(user.getNickname());
			tvFollowedNum.setText(String.valueOf(user.getFollowerCount()));
			tvFollowingNum.setText(String.valueOf(user.getFollowCount()));
			setBtnFollow(btnFollow, user);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFollow:
			// The current followed flag picks the request, so each click toggles the state once
			// the server confirms.
			if (user.isFollowed()) {
				sendCancelFollowRequest(user, btnFollow);
			} else {
				sendFollowRequest(user, btnFollow);
			}
			break;
		case R.id.followingContainer:
			Intent intentInterst = new Intent(getContext(), InterestActivity.class);
			intentInterst.putExtras(getUserBundle());
			startActivity(intentInterst);
			break;
		case R.id.followedContainer:
			Intent intentFans = new Intent(getContext(), FansActivity.class);
			intentFans.putExtras(getUserBundle());
			startActivity(intentFans);
			break;
		default:
			break;
		}
	}

	private Bundle getUserBundle() {
		Bundle bundle = new Bundle();
		// The key under which the follower and following screens receive the user.
		bundle.putSerializable("INTENT_KEY_USER", user);
		return bundle;
	}
	
	private void setBtnFollow(Button followButton, UserInfo userInfo) {
		// The button is hidden when the profile id is blank or equals the signed-in user's id read
		// from shared preferences; otherwise its label reflects the followed flag.
		if(!StringUtil.isBlank(userInfo.getId()) && !userInfo.getId().equals(SharedPreferencesUtil.getString(Constants.USER_ID, "userId"))){
			if (userInfo.isFollowed()) {
				followButton.setText("已关注");
			} else {
				followButton.setText("关注");
			}
		} else {
			followButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared by follow and unfollow: posts the token and target id to the given URL and on a 200
	 * result stores the follow value into the user and refreshes the button.
	 */
	private void sendRelationRequest(final String url, String targetId, final UserInfo user, final Button btnFollow, final boolean follow) {
		// A modal, non-cancelable dialog blocks repeat clicks until the request ends; both
		// callbacks dismiss it before any other work, so a parse failure still closes it.
		final ProgressDialog dialog = ProgressDialog.show(getContext(), null, null, true);
		dialog.setCancelable(false);

		Map<String, String> params = new HashMap<>();
		params.put("token", Constants.TOKEN_ID);
		params.put("target", targetId);

		VolleyUtil.sendStringUtf8Request(
				Request.Method.POST,
				url, 
				params, 
				new ResponseHandler() {
					
					@Override
					public void onSuccess(String response) {
						dialog.dismiss();
						// The local follow state flips only when the server reports success; else
						// the button keeps its old label.
						try {
							if (200 == Jackson.fromJsonString(response, UserInfoResponse.class).getResultInfo().getResultCode()) {
								user.setFollowed(follow);
								setBtnFollow(btnFollow, user);
							}
						} catch (Exception e) {
							Log.e(TAG, "respone parse failed.", e);
						}
					}
					
					@Override
					public void onError(VolleyError ve) {
						dialog.dismiss();
						// A failed request leaves the followed flag and button label unchanged.
						TipsUtil.showTips(getContext(), "网络不太给力");
					}
				});
		
	}
	

	private void sendCancelFollowRequest(final UserInfo user, final Button btnFollow) {
		String url = UrlUtil.getRelationCancleFollowUrl();
		sendRelationRequest(url, user.getId(), user, btnFollow, false);
		
	}

	private void sendFollowRequest(final UserInfo user, final Button btnFollow) {
		String url = UrlUtil.getRelationFollowUrl();
		sendRelationRequest(url, user.getId(), user, btnFollow, true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored before calling super so the user survives recreation and is read back in
		// onCreateView.
		outState.putSerializable("SAVE_OTHER_USER_ARTICLE_LIST_ACTIVITY_USER", user);
		super.onSaveInstanceState(outState);
	}
}
