/*
 * Shows the signed-in user's own profile: a header with avatar, nickname and fan and following
 * counts above a paged list of that user's articles. onCreateView binds the views and then builds
 * the list, with the header wrapped as a custom header view and an adapter that starts empty.
 * Pages come from sendGetUserArticleListRequest, which the load-more listener and messages to
 * rvHandler both call with the lastId and lastTime cursor saved from the previous response. Every
 * onResume fetches the user info again, stores it and redraws the header. Scrolling the list fades
 * in a tinted toolbar that shows the nickname.
 */
package me.thisone.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.daimajia.swipe.util.Attributes;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.uiUtils.ScrollSmoothLineaerLayoutManager;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.thisone.app.R;
import me.thisone.app.adapter.MeAdapter;
import me.thisone.app.common.Constants;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.UserInfo;
import me.thisone.app.model.networks.ArticleListResponse;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.model.networks.UserInfoResponse;
import me.thisone.app.ui.activity.EditProfileActivity;
import me.thisone.app.ui.activity.FansActivity;
import me.thisone.app.ui.activity.InterestActivity;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.SharedPreferencesUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UrlUtil;
import me.thisone.app.util.ViewUtil;
import me.thisone.app.util.VolleyUtil;

public class MyPageFragment extends UmengStatisticFragment implements View.OnClickListener {
    private static final String TAG = MyPageFragment.class.getSimpleName();


    /**
     * Scroll distances in dp for the toolbar fade: below 50 the toolbar is hidden, and from 160
     * upward it is fully opaque.
     */
    public static final int TOOLBAR_COMPLETE_GONE_MAX_Y = 50;
    public static final int TOOLBAR_COMPLETE_VISIBLE_MIN_Y = 160;
    private View meView;
    private Toolbar toolbar;
    private LinearLayoutManager linearLayoutManager;
    private UltimateRecyclerView rvMyThemeList;
    private MeAdapter recycleViewAdapter;
    /**
     * Paging cursor taken from the last successful article response; null and 0 mean no page has
     * been loaded yet.
     */
    private String lastId = null;
    private long lastTime = 0;
    private View headerView = null;
    private TextView tvUserName;
    private SimpleDraweeView avatarBg;
    private SimpleDraweeView ivAvatar;
    private TextView tvFollowedNum;
    private TextView tvFollowingNum;
    private UserInfo user;
    private LinearLayout toolbarContainer;
    private TextView tvToolbarTitle;
    private View noNetContainer;
    private View noArticleView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held weakly in the inherited umController field. initData later passes whatever the
        // reference still holds to the adapter, which works because onCreate runs before
        // onCreateView.
        umController = new WeakReference<UMShareAPI>(UMShareAPI.get(getContext()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "MeFragment onCreateView");
        meView = inflater.inflate(R.layout.tab_me, container, false);
        // initView has to run first, because initData uses rvMyThemeList, toolbar and the
        // empty-state views that it looks up.
        initView();
        initData();
        return meView;
    }

    private void initView() {
        ViewUtil.hideStatusView(meView.findViewById(R.id.statusPlaceStub), getContext());
        rvMyThemeList = (UltimateRecyclerView) meView.findViewById(R.id.rvMyThemeList);
        toolbar = (Toolbar) meView.findViewById(R.id.toolbar);
        toolbarContainer = (LinearLayout) meView.findViewById(R.id.toolbarContainer);
        tvToolbarTitle = (TextView) meView.findViewById(R.id.tvToolbarTitle);
        noNetContainer = meView.findViewById(R.id.noNetContainer);
        noArticleView = meView.findViewById(R.id.noArticleContainer);
    }

    /**
     * Needs tvFollowedNum and tvFollowingNum, so it is called from initData only after
     * initHeaderView has bound them.
     */
    private void initEvent() {
        tvFollowedNum.setOnClickListener(this);
        tvFollowingNum.setOnClickListener(this);
        rvMyThemeList.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Asks for the next 50 articles after the current cursor. The cursor only moves
                // forward when a response succeeds.
                sendGetUserArticleListRequest(lastId, lastTime, 50);
            }
        });
        rvMyThemeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running pixel offset built from every onScrolled delta, so it reflects the list's
            // scroll position since the listener was added.
            private int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                totalDy = totalDy + dy;
                // Converted to dp so that the 50 and 160 thresholds mean the same distance on
                // every screen density.
                int y = (int) ViewUtil.convertPxToDp(MyPageFragment.this.getContext(), totalDy);
                if (y < TOOLBAR_COMPLETE_GONE_MAX_Y) {
                    toolbarContainer.setVisibility(View.GONE);
                } else {
                    toolbarContainer.setVisibility(View.VISIBLE);
                    // Alpha rises linearly over the 110 dp between the two thresholds, and min()
                    // caps it at 255. For example, y = 105 gives (105 - 50) * 255 / 110 = 127, and
                    // y = 200 is capped to 160, giving 255. At y = 50 the toolbar is visible but
                    // has alpha 0.
                    int bgAndTextOpaque = (Math.min(y, TOOLBAR_COMPLETE_VISIBLE_MIN_Y) - TOOLBAR_COMPLETE_GONE_MAX_Y) * 255 / 110;
                    toolbarContainer.setBackgroundColor(Color.argb(bgAndTextOpaque, 11, 207, 200));
                    tvToolbarTitle.setTextColor(Color.argb(bgAndTextOpaque, 255, 255, 255));
                    // user is null when nothing was stored and no user-info response has arrived
                    // yet, so the title is left unchanged.
                    if (user != null)
                        tvToolbarTitle.setText(user.getNickname());
                }
            }
        });
    }


    private void initData() {
        // Reset so that the first request after a view is built starts with no cursor.
        lastId = null;
        lastTime = 0;
        // Cached profile. The header shows it at once, and sendUserInfoRequest in onResume
        // replaces it later.
        user = SharedPreferencesUtil.getUserInfo(Constants.myUserInfo);
        rvMyThemeList.setHasFixedSize(false);
        linearLayoutManager = new ScrollSmoothLineaerLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false, 300);
        rvMyThemeList.setLayoutManager(linearLayoutManager);

        // The header layout is placed inside this wrapper because setCustomHeaderView takes the
        // wrapper type.
        UltimateRecyclerView.CustomRelativeWrapper customHeadView = new UltimateRecyclerView.CustomRelativeWrapper
                (getContext());
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.tab_me_header, customHeadView, false);
        initHeaderView(headerView);
        setHeaderView(user);
        initEvent();
        customHeadView.addView(headerView);

        ArrayList<ArticleInfo> articleInfos = new ArrayList<>();
        // The adapter starts with an empty list and receives rvHandler, which is how it asks this
        // fragment for more data.
        recycleViewAdapter = new MeAdapter(getActivity(), articleInfos, rvHandler);
        recycleViewAdapter.setUmController(umController.get());
        recycleViewAdapter.setMode(Attributes.Mode.Single);
        recycleViewAdapter.setCustomHeaderView(customHeadView);
        // Keeps the toolbar drawn above the list, which shares the same parent layout.
        toolbar.bringToFront();
        rvMyThemeList.setAdapter(recycleViewAdapter);
        // The load-more footer is set up before enableLoadmore turns on the load-more listener.
        recycleViewAdapter.setCustomLoadMoreView(LayoutInflater.from(getContext()).inflate(R.layout
                .custom_bottom_progressbar, null));
        rvMyThemeList.enableLoadmore();
    }

    /**
     * Handles messages from the adapter. While load-more is still on, it fetches the next page
     * with the current cursor. Once load-more has been turned off, it only shows the empty view if
     * the adapter holds no articles.
     */
    private Handler rvHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!recycleViewAdapter.isLoadMoreChanged) { // disableLoadmore() swaps the load-more view and sets this flag
                sendGetUserArticleListRequest(lastId, lastTime, 50);
            } else {
                if (recycleViewAdapter.getArticleInfos() == null || recycleViewAdapter.getArticleInfos().isEmpty()) {
                    if (noArticleView != null)
                        noArticleView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void initHeaderView(View headerView) {
        ivAvatar = (SimpleDraweeView) headerView.findViewById(R.id.ivAvatar);
        avatarBg = (SimpleDraweeView) headerView.findViewById(R.id.avatarBg);
        tvUserName = (TextView) headerView.findViewById(R.id.tvUserName);
        tvFollowedNum = (TextView) headerView.findViewById(R.id.tvFollowedNum);
        tvFollowingNum = (TextView) headerView.findViewById(R.id.tvFollowingNum);
    }

    /**
     * With a null user the header keeps its previous content. The avatar and name become clickable
     * only once a user is known.
     */
    private void setHeaderView(UserInfo user) {
        if (user != null) {
            avatarBg.setImageURI(Uri.parse(user.getBlurAvatarUrl()));
            ivAvatar.setImageURI(Uri.parse(user.getAvatarUrl()));
            tvUserName.setText(user.getNickname());
            tvFollowedNum.setText(String.format("粉丝 %d", user.getFollowerCount()));
            tvFollowingNum.setText(String.format("关注 %d", user.getFollowCount()));
            ivAvatar.setOnClickListener(this);
            tvUserName.setOnClickListener(this);
        }
    }


    /**
     * Builds the URL with null in place of a user id, and passes the id and time cursor through
     * unchanged.
     */
    protected void sendGetUserArticleListRequest(String id, long time, int count) {
        String url = UrlUtil.getUserArticleListUrl(null, id, time, count);
        VolleyUtil.sendStringUtf8Request(url, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ArticleListResponse articleListResponse = Jackson.fromJsonString(response, ArticleListResponse.class);
                    // Only result code 200 is handled. Any other code leaves the list, the cursor
                    // and the empty-state views as they are.
                    if (200 == articleListResponse.getResultInfo().getResultCode()) {
                        //api返回成功的话, 然后再隐藏"无网络链接",重新加载
                        noNetContainer.setVisibility(View.GONE);
                        noArticleView.setVisibility(View.GONE);
                        List<ArticleInfo> responseList = articleListResponse.getResult().getList();
                        // The empty view appears only when the adapter already had nothing and
                        // this page is also empty. A blank final page after earlier articles keeps
                        // the list showing.
                        if ((recycleViewAdapter.getArticleInfos() == null || recycleViewAdapter.getArticleInfos().isEmpty()) && (responseList == null || responseList.isEmpty())) {
                            noArticleView.setVisibility(View.VISIBLE);
                        }
                        // When the server reports no next page, load-more is turned off, so the
                        // listener no longer fires and rvHandler switches to its empty-state
                        // branch.
                        if (!articleListResponse.getResult().isHasNext()) {
                            rvMyThemeList.disableLoadmore();
                        }
                        // The cursor comes from the response's own time and id, not from the last
                        // article in the list.
                        lastTime = articleListResponse.getResult().getTime();
                        lastId = articleListResponse.getResult().getId();
                        recycleViewAdapter.add(responseList);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "respone parse failed.", e);
                }
            }

            @Override
            public void onError(VolleyError ve) {
                // The no-network view covers only an empty list, so articles already loaded stay
                // visible. The tip is shown on every failure.
                if (recycleViewAdapter == null || recycleViewAdapter.getArticleInfos() == null || recycleViewAdapter.getArticleInfos().isEmpty()) {
                    noNetContainer.setVisibility(View.VISIBLE);
                }
                TipsUtil.showTips(getContext(), "网络不太给力");
            }
        });
    }

    /**
     * Refreshes the cached profile. A failed request is ignored, so the header keeps the stored
     * data.
     */
    protected void sendUserInfoRequest() {
            VolleyUtil.sendStringUtf8Request(Request.Method.GET, UrlUtil.getUserInfoUrl(Constants.TOKEN_ID, null), null, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        UserInfoResponse userInfoResponse = Jackson.fromJsonString(response, UserInfoResponse.class);
                        if (200 == userInfoResponse.getResultInfo().getResultCode()) {
                            // The field is updated before saving and redrawing, so the toolbar
                            // title and the edit screen use the fresh profile.
                            user = userInfoResponse.getResult();
                            SharedPreferencesUtil.saveUserInfo(user);
                            setHeaderView(userInfoResponse.getResult());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "respone parse failed.", e);
                    }
                }

                @Override
                public void onError(VolleyError ve) {

                }
            }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAvatar :
            case R.id.tvUserName :
                Intent editIntent = new Intent(
                        getContext(),
                        EditProfileActivity.class);
                Bundle editBundle = new Bundle();
                // Passes the current profile, which may be null if none was ever loaded, to the
                // edit screen as a Serializable extra.
                editBundle.putSerializable("INTENT_KEY_USER", user);
                editIntent.putExtras(editBundle);
                startActivity(editIntent);
                break;
            case R.id.tvFollowingNum:
                Intent intentInterest = new Intent(getContext(), InterestActivity.class);
                startActivity(intentInterest);
                break;
            case R.id.tvFollowedNum:
                // 跳转到 粉丝页
                Intent intentFans = new Intent(getContext(), FansActivity.class);
                startActivity(intentFans);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        // Called on every resume, so returning from the edit screen redraws the header with the
        // updated profile.
        sendUserInfoRequest();
        super.onResume();
    }


}
