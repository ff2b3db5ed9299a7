/*
 * Signs the user in through Sina, QQ or WeChat authorization and exchanges the returned token for
 * an app session, while an auto-scrolling guide pager plays behind the buttons. A button click
 * checks the platform app, shows a progress dialog and starts OAuth. A non-blank token goes to the
 * third-party login URL, and a 200 result stores the token and user info and opens MainTabActivity
 * with this activity's extras. The guide pager cycles four views over two image sets, animating
 * the selected view and moving one of two indicator dots.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.DraweeView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.thisone.app.R;
import me.thisone.app.adapter.GuideInfiniteViewPagerAdapter;
import me.thisone.app.common.Constants;
import me.thisone.app.model.networks.LoginResponse;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.ui.view.AutoScrollViewPager;
import me.thisone.app.ui.view.CustomProgressDialog;
import me.thisone.app.util.DialogUtil;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.SharedPreferencesUtil;
import me.thisone.app.util.StatisticUtil;
import me.thisone.app.util.StringUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UmSocailUtil;
import me.thisone.app.util.UrlUtil;
import me.thisone.app.util.VolleyUtil;

public class LoginActivity extends UmengStatisticActivity implements View.OnClickListener {
    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Number of indicator dots; the pager holds twice as many views, with each image set appearing
     * twice.
     */
    private static final int GUIDE_PAGE_NUM = 2;
    private Animation animation;
    private Animation leftAnim;
    private Animation rightAnim;
    private Animation circleAnim;
    private View btnSinaLogin;
    private View btnQQLogin;
    private View btnWeixinLogin;
    private AutoScrollViewPager guideViewPager;
    private LinearLayout indicatorContainer;
    private List<View> guideViewList;
    private Bundle bundle;
    private CustomProgressDialog dialog;
    private String appDownloadUrl;
    /**
     * Holds one dot per image set, in order; index 0 is focused at start.
     */
    List<ImageView> indicatorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MissCaoApplication.destroySession();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The share API is kept behind a weak reference, and login reads it through get() each
        // time.
        umController = new WeakReference<>(UMShareAPI.get(this));
        initAnimation();
        initView();
        initData();
        initEvent();
        // initIntent has to run before initVersionDialog, which reads the download URL and the
        // bundle that initIntent fills.
        initIntent();
        initVersionDialog();
    }

    private void initAnimation() {
        animation = AnimationUtils.loadAnimation(this, R.anim.thisone_guide_bg_anim);
        leftAnim = AnimationUtils.loadAnimation(this, R.anim.thisone_guide_left_anim);
        rightAnim = AnimationUtils.loadAnimation(this, R.anim.thisone_guide_right_anim);
        circleAnim = AnimationUtils.loadAnimation(this, R.anim.thisone_guide_circle_anim);
        // A tension of 1.0 makes the side pictures pull back slightly before moving in, then
        // overshoot before settling.
        leftAnim.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        rightAnim.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
    }

    private void initVersionDialog() {
        // With a non-blank download URL from the intent, the update dialog is shown and the key is
        // removed from the stored bundle, so the extras later forwarded to MainTabActivity no
        // longer carry it. The URL can only be non-null when bundle is non-null, since it was read
        // from bundle.
        if (!StringUtil.isBlank(appDownloadUrl)) {
            DialogUtil.updateDialog(this, appDownloadUrl, false);
            bundle.remove("INTENT_KEY_NEW_APP_URL");
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        bundle = intent.getExtras();
        if (bundle != null) {
            appDownloadUrl = bundle.getString("INTENT_KEY_NEW_APP_URL");
            Log.d(TAG, "APP Download Url : " + appDownloadUrl);
        }
    }

    /**
     * Shows the focus drawable only on the dot whose index equals focusPos; every other dot gets
     * the normal drawable.
     */
    private void setIndicator(ImageView iv, int curPos, int focusPos) {
        if (curPos == focusPos) {
            iv.setImageResource(R.drawable.thisone_indicator_focus);
        } else {
            iv.setImageResource(R.drawable.thisone_indicator_normal);
        }
    }

    private void initView() {
        indicatorList = new ArrayList<>();
        btnSinaLogin = findViewById(R.id.btnSinaLogin);
        btnQQLogin = findViewById(R.id.btnQQLogin);
        btnWeixinLogin = findViewById(R.id.btnWeixinLogin);
        guideViewPager = (AutoScrollViewPager) findViewById(R.id.guideViewPager);
        indicatorContainer = (LinearLayout) findViewById(R.id.indicatorContainer);
        // The value 3000 is passed to the pager's auto-scroll interval; scrolling starts in
        // initData and onResume and stops in onPause.
        guideViewPager.setInterval(3000);
        for (int i = 0; i < GUIDE_PAGE_NUM; i++) {
            // Each dot view is inflated with no parent and then added to the container; the first
            // dot is drawn focused.
            View guide = LayoutInflater.from(this).inflate(R.layout.thisone_indicator, null);
            ImageView iv = (ImageView) guide.findViewById(R.id.ivIndicator);
            setIndicator(iv, i, 0);
            indicatorList.add(iv);
            indicatorContainer.addView(guide);
        }
    }

    private void initData() {
        guideViewList = new ArrayList<>();
        // Four views alternate the two layouts, giving the infinite adapter two copies of each
        // guide. imageList holds the background, left and right drawables for each of the two
        // guides.
        guideViewList.add(LayoutInflater.from(this).inflate(R.layout.guide_page, null));
        guideViewList.add(LayoutInflater.from(this).inflate(R.layout.guide_page_two, null));
        guideViewList.add(LayoutInflater.from(this).inflate(R.layout.guide_page, null));
        guideViewList.add(LayoutInflater.from(this).inflate(R.layout.guide_page_two, null));
        List<GuideInfiniteViewPagerAdapter.GuideImage> imageList = new ArrayList<>();
        imageList.add(new GuideInfiniteViewPagerAdapter.GuideImage(R.drawable.thisone_guide_bg, R.drawable.thisone_guide_left, R.drawable.thisone_guide_right));
        imageList.add(new GuideInfiniteViewPagerAdapter.GuideImage(R.drawable.thisone_guide_bg_2, R.drawable.thisone_guide_left_2, R.drawable.thisone_guide_right_2));
        GuideInfiniteViewPagerAdapter adapter = new GuideInfiniteViewPagerAdapter(this, guideViewList, imageList);
        guideViewPager.setAdapter(adapter);
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the pager's large position into a view index from 0 to 3, adding the size
                // before the second modulo so a negative remainder still lands in range. The dot
                // index is then that view index modulo 2. For example, position 5 gives view 1 and
                // dot 1, and position 6 gives view 2 and dot 0.
                int p = (position % guideViewList.size() + guideViewList.size()) % guideViewList.size();
                startPageAnimation(p);
                p = p % indicatorList.size();
                changeIndicator(p);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts near the middle of the int range so the user can scroll a long way either way.
        // MAX_VALUE / 2 - 1 maps to view 2, which shows the same guide as view 0, so the initial
        // indicator is right.
        guideViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - 1);
        guideViewPager.startAutoScroll();
    }

    /**
     * Refocuses the dots so that only the one at index which is highlighted.
     */
    private void changeIndicator(int which) {
        for (int i = 0; i < indicatorList.size(); i++) {
            ImageView iv = indicatorList.get(i);
            setIndicator(iv, i, which);
        }
    }

    /**
     * Replays the entry animations on the guide view at index p: the two side pictures animate in
     * while the background animates. On views that have both a circle and a hand, these stay
     * hidden until the right picture's animation ends, then appear, and the circle animation
     * begins.
     */
    private void startPageAnimation(int p) {
        View guide = guideViewList.get(p);
        final DraweeView bgView = (DraweeView) guide.findViewById(R.id.ivGuideBg);
        final DraweeView picLeft = (DraweeView) guide.findViewById(R.id.ivGuideLeft);
        final DraweeView picRight = (DraweeView) guide.findViewById(R.id.ivGuideRight);
        final View circle = guide.findViewById(R.id.ivGuideCircle);
        final View hand = guide.findViewById(R.id.guideHand);
        if (circle != null && hand != null) {
            // The circle's old animation is cleared and circleAnim is cancelled, so a circle left
            // mid-animation by a previous page does not show before the new sequence.
            circle.setAnimation(null);
            circle.setVisibility(View.INVISIBLE);
            hand.setVisibility(View.INVISIBLE);
            circleAnim.cancel();
            // The listener is set on the shared rightAnim and replaces any earlier one. The circle
            // and hand it reveals therefore belong to the most recently selected view that had
            // them.
            rightAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    circle.setVisibility(View.VISIBLE);
                    hand.setVisibility(View.VISIBLE);
                    circle.startAnimation(circleAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        picLeft.startAnimation(leftAnim);
        picRight.startAnimation(rightAnim);
        bgView.startAnimation(animation);
    }

    private void initEvent() {
        btnSinaLogin.setOnClickListener(this);
        btnQQLogin.setOnClickListener(this);
        btnWeixinLogin.setOnClickListener(this);
    }

    /**
     * Does nothing when UmSocailUtil.checkInstallApp returns false. Otherwise it shows the
     * progress dialog, records the platform name under userType, and starts OAuth; type is passed
     * unchanged to getThirdLoginUrl. Every outcome of the OAuth callback dismisses the dialog,
     * either directly or through sendLoginRequest.
     */
    private void login(SHARE_MEDIA which, final int type) {
        if (UmSocailUtil.checkInstallApp(this, which, umController.get())) {
            dialog = new CustomProgressDialog.Builder(LoginActivity.this)
                    .setMessage(getString(R.string.thisone_logining))
                    .create();
            dialog.show();
            SharedPreferencesUtil.write("userType", which.toString());
            umController.get().doOauthVerify(this, which, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                    Log.d(TAG, map.keySet().toString());
                    String token = map.get("access_token");
                    // Platforms that return no access_token are read for access_key instead;
                    // openid may be null and is passed on as is.
                    if (StringUtil.isBlank(token))
                        token = map.get("access_key");
                    String openId = map.get("openid");
                    Log.d(TAG, map.keySet().toString());
                    if (!StringUtil.isBlank(token)) {
                        sendLoginRequest(token, openId, type);
                        Log.d(TAG, String.format("OPEN_ID: %s", openId));
                    } else {
                        TipsUtil.showTips(LoginActivity.this, "授权失败");
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    TipsUtil.showTips(LoginActivity.this, "登录失败");
                    dialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    TipsUtil.showTips(LoginActivity.this, "登录取消");
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWeixinLogin:
                // Each button maps to a platform and a login type: WeChat 200, Sina 100, QQ 300.
                login(SHARE_MEDIA.WEIXIN, 200);
                break;
            case R.id.btnSinaLogin:
                login(SHARE_MEDIA.SINA, 100);
                break;
            case R.id.btnQQLogin:
                login(SHARE_MEDIA.QQ, 300);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the third-party login URL from the token, openid and type and sends it as a UTF-8
     * string request. The finally block dismisses the dialog for every success-callback outcome,
     * including a non-200 code or a parse error, both of which are only logged.
     */
    protected void sendLoginRequest(String token, String openId, int type) {
        String url = UrlUtil.getThirdLoginUrl(token, openId, type);
        VolleyUtil.sendStringUtf8Request(url, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    LoginResponse loginResponse = Jackson.fromJsonString(response, LoginResponse.class);
                    if (200 == loginResponse.getResultInfo().getResultCode()) {
                        Log.d(TAG, "Token Is Valid, Start Main Activity.");
                        // On success, the token is kept both in memory and in preferences, the
                        // user info is saved, and the login is reported to statistics before main
                        // opens.
                        Constants.TOKEN_ID = loginResponse.getResult().getToken();
                        SharedPreferencesUtil.write("tokenId", loginResponse.getResult().getToken());
                        SharedPreferencesUtil.saveUserInfo(loginResponse.getResult().getUserInfo());
                        StatisticUtil.statisticUserLogin(loginResponse.getResult().getUserInfo().getId());
                        startMain();
                    } else {
                        Log.i(TAG, String.format("Unknown Response, ResponseCode : %d, ResponseMsg : %s",
                                loginResponse.getResultInfo().getResultCode(),
                                loginResponse.getResultInfo().getResultMsg()));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Respone Parse Failed.", e);
                } finally {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(VolleyError ve) {
                TipsUtil.showTips(LoginActivity.this, "网络不太给力");
                dialog.dismiss();
            }
        });
    }

    /**
     * Marks the app as logged in and forwards this activity's extras, minus any download URL
     * already removed, to MainTabActivity.
     */
    private void startMain() {
        Constants.logined = true;
        Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (guideViewPager != null)
            guideViewPager.stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (guideViewPager != null)
            guideViewPager.startAutoScroll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
