/*
 * Base screen for a paged list of users: subclasses supply the layout, toolbar title, empty-list
 * text and request URL, and this class runs the list, paging and toolbar. onCreate reads the user
 * from saved state or from the launching intent, then binds views and sets up the toolbar. onStart
 * rebuilds the adapter and resets the paging cursor each time the screen becomes visible. Pages of
 * 50 are requested from the load-more listener, and each successful response stores the id and
 * time cursor that the next request sends back, until the server reports no next page.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.uiUtils.ScrollSmoothLineaerLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.thisone.app.R;
import me.thisone.app.adapter.UserListAdapter;
import me.thisone.app.model.UserInfo;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.model.networks.UserListResponse;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.ViewUtil;
import me.thisone.app.util.VolleyUtil;

public abstract class UserListBaseActivity extends UmengStatisticActivity {
	public static final String TAG = UserListBaseActivity.class.getSimpleName();
	private UltimateRecyclerView myFansList;
	private LinearLayoutManager linearLayoutManager;
	private Toolbar toolbar;
	protected View noFansContainer;
	private TextView tvNoFans;
	private UserListAdapter userListAdapter;
	/**
	 * User whose list is shown; it stays null when the intent carries none.
	 */
	private UserInfo user = null;
	/**
	 * Paging cursor taken from the last response; null and 0 request the first page.
	 */
	private String lastId = null;
	private long lastTime = 0L;
	private View loadmoreView;

	public UserInfo getUserInfo() {
		return user;
	}

	public abstract int getLayoutResource();

	/**
	 * Returns an empty header wrapper. Subclasses may override it, and returning null adds no
	 * header.
	 */
	public UltimateRecyclerView.CustomRelativeWrapper getHeaderView() {
		UltimateRecyclerView.CustomRelativeWrapper customHeadView = new UltimateRecyclerView.CustomRelativeWrapper(this);
		return customHeadView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		// On recreation the user comes from onSaveInstanceState, because the intent path is
		// skipped.
		if (savedInstanceState == null) {
			initIntent();
		} else {
			user = (UserInfo) savedInstanceState.getSerializable("SAVE_USER_LIST_ACTIVITY_USER");
		}
		initView();
		initToolbar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen drops loaded rows and begins again
		// from the first page.
		initData();
	}

	private void initIntent() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		try {
			// A null extras bundle or a value that isn't a UserInfo throws here and is only
			// logged, leaving user null.
			Serializable userResult = extras.getSerializable("INTENT_KEY_USER");
			if (userResult != null) {
				this.user = (UserInfo) userResult;
				Log.d(TAG, user.toString());
			}
		} catch (Exception e) {
			Log.i(TAG, "No User Or Default User");
		}
	}

	protected void initData() {
		lastId = null;
		lastTime = 0L;
		myFansList.setHasFixedSize(false);
		linearLayoutManager = new ScrollSmoothLineaerLayoutManager(this, LinearLayoutManager.VERTICAL, false, 300);
		myFansList.setLayoutManager(linearLayoutManager);

		userListAdapter = new UserListAdapter(this, new ArrayList<UserInfo>());

		UltimateRecyclerView.CustomRelativeWrapper customHeadView = getHeaderView();
		if (customHeadView != null) {
			userListAdapter.setCustomHeaderView(customHeadView);
		}
		loadmoreView = LayoutInflater.from(this).inflate(R.layout.custom_bottom_progressbar, null);
		userListAdapter.setCustomLoadMoreView(loadmoreView);

		myFansList.enableLoadmore();
		myFansList.setAdapter(userListAdapter);
		// Every load-more request uses the cursor saved by the previous response; itemsCount and
		// the position are ignored.
		myFansList.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
				sendGetUserListRequest(lastId, lastTime, 50);
			}
		});
	}

	private void initView() {
		ViewUtil.hideStatusView(findViewById(R.id.statusPlaceStub), this);
		myFansList = (UltimateRecyclerView) findViewById(R.id.rvMyFansList);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		noFansContainer = findViewById(R.id.noFansContainer);
		tvNoFans = (TextView) findViewById(R.id.noFansText);
		// tvNoFans is touched only when the container exists, so layouts without an empty view
		// skip both.
		if (noFansContainer != null) {
			noFansContainer.setVisibility(View.GONE);
			tvNoFans.setText(noUserTips());
		}
	}
	
	protected abstract String noUserTips();

	protected void initToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		TextView textView = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		textView.setText(getToolbarTitle());
		View ivBack = toolbar.findViewById(R.id.ivBackLayout);
		if (ivBack != null) {
			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserListBaseActivity.this.onBackPressed();
				}
			});
		}
	}

	public abstract String getToolbarTitle();
	
	/**
	 * startId and lastTime are null and 0 for the first page.
	 */
	public abstract String getUrl(String startId,long lastTime,int count);

	protected void sendGetUserListRequest(String id, long time, int count) {
		String url = getUrl(id, time, count);
		VolleyUtil.sendStringUtf8Request(Request.Method.GET, url, null, new ResponseHandler() {
			@Override
			public void onSuccess(final String response) {
				try {
					UserListResponse userListResponse = Jackson.fromJsonString(response, UserListResponse.class);
					// Any result code other than 200 is dropped without a message and leaves the
					// cursor unchanged.
					if (200 == userListResponse.getResultInfo().getResultCode()) {
						List<UserInfo> userList = userListResponse.getResult().getList();

						if (noFansContainer != null) {
							noFansContainer.setVisibility(View.GONE);

							// The empty view appears only when this page is empty and nothing was
							// loaded before; an empty later page leaves the existing rows showing.
							if ((userList == null || userList.isEmpty()) && userListAdapter.getAdapterItemCount() <= 0) {
								noFansContainer.setVisibility(View.VISIBLE);
							}
						}
						// With no next page, load-more is turned off and its footer hidden, so no
						// further requests are sent.
						if (!userListResponse.getResult().isHasNext()) {
							myFansList.disableLoadmore();
							if (loadmoreView != null) {
								loadmoreView.setVisibility(View.GONE);
							}
						}
						// The returned id and time become the cursor passed to getUrl on the next
						// load-more call.
						lastId = userListResponse.getResult().getId();
						lastTime = userListResponse.getResult().getTime();
						userListAdapter.add(userList);
					}
				} catch (Exception e) {
					Log.e(TAG, "respone parse failed.", e);
				}
			}

			@Override
			public void onError(final VolleyError ve) {
				TipsUtil.showTips(UserListBaseActivity.this, "网络出现问题");
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the user under the key that onCreate reads back on recreation.
		outState.putSerializable("SAVE_USER_LIST_ACTIVITY_USER", user);
		super.onSaveInstanceState(outState);
	}
}
