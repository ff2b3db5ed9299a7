/*
 * Builds click listeners that share content through the Umeng share SDK, plus helpers that revoke
 * platform authorization and check that the target app is installed. Each listener maps the
 * clicked view's id to a SHARE_MEDIA with getShareMedia and runs checkInstallApp. It then shows a
 * progress dialog and hands a configured ShareAction to the SDK. The article listener first
 * fetches share info from the server through VolleyUtil and UrlUtil.getShareUrl. Every result
 * path, including server and parse failures, dismisses that dialog, and both factories return null
 * when a required argument is missing, so callers must handle a null listener.
 */
package me.thisone.app.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.thisone.app.R;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.model.networks.ShareResponse;
import me.thisone.app.ui.view.CustomProgressDialog;

public class UmSocailUtil {
	public static final String TAG = UmSocailUtil.class.getSimpleName();

	/**
	 * Returns null unless activity, umController and article are all non-null. umController is
	 * used only for the install check; the share itself goes through a new ShareAction.
	 */
	public static View.OnClickListener getShareListener(final Activity activity, final UMShareAPI umController, final ArticleInfo article) {
		if (activity != null && umController != null && article != null) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The report button opens the report dialog. Its id maps to no platform in
					// getShareMedia, so the media test below keeps it from going on to share.
					if (v.getId() == R.id.report) {
						DialogUtil.reportDialog(activity, article.getId());
					}
					final SHARE_MEDIA media = getShareMedia(v.getId());
					// checkInstallApp runs before the null test and returns true for null media,
					// so it is the media != null test that stops views that are not share buttons.
					if (checkInstallApp(activity, media, umController) && media != null) {
						final CustomProgressDialog dialog = new CustomProgressDialog.Builder(activity).setMessage("分享中...").create();
						dialog.show();
						// The share link and thumbnail come from the server, so sharing waits for
						// this request. The dialog stays up until one of the callbacks below
						// dismisses it.
						VolleyUtil.sendStringUtf8Request(UrlUtil.getShareUrl(article.getId()), new ResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ShareResponse shareResponse = Jackson.fromJsonString(response, ShareResponse.class);
									// Only result code 200 builds a share. Any other code is
									// logged and the dialog dismissed without a tip to the user.
									if (200 == shareResponse.getResultInfo().getResultCode()) {
										ShareAction action = new ShareAction(activity).setPlatform(media).setCallback(new UMShareListener() {
											@Override
											public void onResult(SHARE_MEDIA share_media) {
												String showText = "分享成功";
												Log.d(TAG, showText);
												TipsUtil.showTips(activity, showText);
												if (dialog != null) {
													dialog.dismiss();
												}
											}
											
											@Override
											public void onError(SHARE_MEDIA share_media, Throwable throwable) {
												String showText = "分享失败";
												Log.d(TAG, showText);
												TipsUtil.showTips(activity, showText);
												if (dialog != null) {
													dialog.dismiss();
												}
											}
											
											@Override
											public void onCancel(SHARE_MEDIA share_media) {
												String showText = "取消分享";
												Log.d(TAG, showText);
												if (dialog != null) {
													dialog.dismiss();
												}
											}
										});

										// SHARE_MEDIA.SINA gets one text with the article title
										// and the share-page URL embedded, plus the thumbnail.
										// Other platforms get title, text and thumbnail, with the
										// page URL set as a separate link target.
										if (media == SHARE_MEDIA.SINA) {
											action.withMedia(new UMImage(activity, shareResponse.getResult().getThumbnailUrl()))
											      .withText(String.format("%s。 戳%s  #对味APP# （来自@示例账号）", article.getTitle(),
													      shareResponse.getResult().getSharePageUrl()));
										} else {
											action.withTitle(article.getTitle())
											      .withMedia(new UMImage(activity, shareResponse.getResult().getThumbnailUrl()))
											      .withText(article.getTitle())
											      .withTargetUrl(shareResponse.getResult().getSharePageUrl());
										}
										action.share();
									} else {
										Log.i(TAG, String.format(
												"Unknown Response, ResponseCode : %d, ResponseMsg : %s",
												shareResponse.getResultInfo().getResultCode(), shareResponse.getResultInfo().getResultMsg()));
										dialog.dismiss();
									}
								} catch (Exception e) {
									// Failures from parsing or from building the action, such as a
									// missing result object, end up here and are only logged.
									Log.e(TAG, "Respone Parse Failed.", e);
									dialog.dismiss();
								}
							}
							
							@Override
							public void onError(VolleyError error) {
								// On a network failure the dialog is closed first, then a tip is
								// shown.
								dialog.dismiss();
								TipsUtil.showTips(activity, "网络不太给力");
							}
						});
					}
				}
			};
		}
		return null;
	}

	/**
	 * Maps a share button id to its platform. Any other id, including the report button, yields
	 * null.
	 */
	private static SHARE_MEDIA getShareMedia(int resInt) {
		SHARE_MEDIA media;
		switch (resInt) {
			case R.id.weixinFriend:
				media = SHARE_MEDIA.WEIXIN;
				break;
			case R.id.weixinCircle:
				media = SHARE_MEDIA.WEIXIN_CIRCLE;
				break;
			case R.id.weibo:
				media = SHARE_MEDIA.SINA;
				break;
			case R.id.qqFriend:
				media = SHARE_MEDIA.QQ;
				break;
			case R.id.qqzone:
				media = SHARE_MEDIA.QZONE;
				break;
			default:
				media = null;
		}
		return media;
	}

	/**
	 * Shares a single image rather than an article, with no server call. Returns null when
	 * activity or umController is null or imageUrl is blank. h5Url is used only for
	 * SHARE_MEDIA.QZONE.
	 */
	public static View.OnClickListener getShareListener(final Activity activity, final UMShareAPI umController, final String imageUrl, final String h5Url) {
		if (activity != null && umController != null && !StringUtil.isBlank(imageUrl)) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final SHARE_MEDIA media = getShareMedia(v.getId());
					if (checkInstallApp(activity, media, umController) && media != null) {
						final CustomProgressDialog dialog = new CustomProgressDialog.Builder(activity).setMessage("分享中...").create();
						dialog.show();
						Log.d(TAG, "Media : " + media.toString());
						Log.d(TAG, "ImageUrl : " + imageUrl);
						UMImage image = new UMImage(activity, imageUrl);
						ShareAction action = new ShareAction(activity).setPlatform(media).setCallback(new UMShareListener() {
							@Override
							public void onResult(SHARE_MEDIA share_media) {
								String showText = "分享成功";
								Log.d(TAG, showText);
								TipsUtil.showTips(activity, showText);
								if (dialog != null) {
									dialog.dismiss();
								}
							}

							@Override
							public void onError(SHARE_MEDIA share_media, Throwable throwable) {
								String showText = "分享失败";
								Log.d(TAG, showText);
								TipsUtil.showTips(activity, showText);
								if (dialog != null) {
									dialog.dismiss();
								}
							}

							@Override
							public void onCancel(SHARE_MEDIA share_media) {
								String showText = "取消分享";
								Log.d(TAG, showText);
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						});

						// SHARE_MEDIA.SINA gets fixed text with the image, and SHARE_MEDIA.QZONE
						// also gets a title and h5Url as link target. Every other platform
						// receives the image alone.
						if (media == SHARE_MEDIA.SINA) {
							action.withText("今日箴言 #对味app#（来自@示例账号）").withMedia(image);
						} else if (media == SHARE_MEDIA.QZONE) {
							action.withTitle("今日箴言")
									.withText("今日箴言").withMedia(image).withTargetUrl(h5Url);
						} else {
							action.withMedia(image);
						}
						action.share();
					}
				}
			};
		}
		return null;
	}

	/**
	 * 注销各个平台账号的授权
	 *
	 * @param context activity
	 */
	public static void loginout(Activity context) {
		// A null activity does nothing.
		if (context == null) {
			return;
		}
		// Revokes stored authorization for the same five platforms getShareMedia can return. Each
		// deleteOauth call gets its own listener that only logs, so the method returns without
		// waiting for any revocation to finish.
		List<SHARE_MEDIA> supportSharePlatforms = new ArrayList<SHARE_MEDIA>();
		supportSharePlatforms.add(SHARE_MEDIA.SINA);
		supportSharePlatforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		supportSharePlatforms.add(SHARE_MEDIA.WEIXIN);
		supportSharePlatforms.add(SHARE_MEDIA.QQ);
		supportSharePlatforms.add(SHARE_MEDIA.QZONE);
		for (SHARE_MEDIA platform : supportSharePlatforms) {
			UMShareAPI.get(context).deleteOauth(context, platform, new UMAuthListener() {
				@Override
				public void onComplete(SHARE_MEDIA share_media, int statusCode, Map<String, String> map) {
					Log.d(TAG, String.format("%s平台注销成功", share_media.toString()));
				}

				@Override
				public void onError(SHARE_MEDIA share_media, int statusCode, Throwable throwable) {
					Log.d(TAG, String.format("%s平台注销失败", share_media.toString()));
				}

				@Override
				public void onCancel(SHARE_MEDIA share_media, int statusCode) {
					Log.d(TAG, String.format("%s平台注销取消", share_media.toString()));
				}
			});
		}
	}
	
	/**
	 * Returns false only when the platform's app is missing, after reacting to it. WEIXIN and
	 * WEIXIN_CIRCLE both check the WEIXIN app, and QQ and QZONE both check the QQ app. Any other
	 * platform, including null, passes.
	 */
	public static boolean checkInstallApp(Activity activity, SHARE_MEDIA platform, UMShareAPI umShareAPI) {
		if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			if (!umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
				TipsUtil.showTips(activity, activity.getString(R.string.thisone_please_install_wechat));
				return false;
			}
		} else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
			if (!umShareAPI.isInstall(activity, SHARE_MEDIA.QQ)) {
				Log.d(TAG, "QQ没有安装");
				// When the QQ app is missing there is no tip. Instead this starts a Tencent SDK
				// login with scope "all" and no listener, then returns false so no share starts.
				Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
				mTencent.login(activity, "all", null);
				return false;
			}
		}
		return true;
	}

}
