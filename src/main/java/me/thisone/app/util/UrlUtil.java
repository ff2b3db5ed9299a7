/*
 * Builds the request URLs the app sends to its API server, plus image URLs with a resize segment.
 * Most endpoint methods fill a parameter map and pass it to getUrl(key, params), which joins the
 * fixed base, the path and a query string. Many of them read the shared static Constants.TOKEN_ID.
 * When it is blank they reload it from SharedPreferences under "tokenId" and store it back, so the
 * first such call fills the cache for later ones. Optional paging values are left out of the query
 * when they are zero, negative or blank.
 */
package me.thisone.app.util;

import android.net.Uri;

import com.umeng.common.message.Log;

import java.util.HashMap;
import java.util.Map;

import me.thisone.app.common.Constants;

public class UrlUtil {
	public static final String		TAG		= UrlUtil.class.getSimpleName();
	
	public static String getFullUrl(String urlPath, String urlName) {
		StringBuilder url = new StringBuilder();
		if (!StringUtil.isBlank(urlPath)) {
			url.append(urlPath.trim());
			if (!urlPath.endsWith("/")) {
				url.append("/");
			}
		}
		if (!StringUtil.isBlank(urlName)) {
			url.append(urlName.trim());
		}
		return url.toString();
	}
	
	public static String getImageFullUrl(String urlPath, String urlName, String process) {
		StringBuilder url = new StringBuilder();
		if (!StringUtil.isBlank(urlPath)) {
			url.append(urlPath.trim());
			if (!urlPath.endsWith("/")) {
				url.append("/");
			}
		}
		if (!StringUtil.isBlank(process)) {
			url.append(process).append("/");
		}
		if (!StringUtil.isBlank(urlName)) {
			url.append(urlName.trim());
		}

		Log.d(TAG, "Url : " + url.toString());
		return url.toString();
	}

	/**
	 * The three wrappers below differ only in the process segment they pass through.
	 */
	public static String getImageFullUrl(String urlPath, String urlName) {
		return getImageFullUrl(urlPath, urlName, "c_zoom,w_375,q_70");
	}

	public static String getImageSmallUrl(String urlPath, String urlName) {
		return getImageFullUrl(urlPath, urlName, "c_zoom,w_90,q_70");
	}

	public static String getAvatarBlurFullUrl(String urlPath, String urlName) {
		return getImageFullUrl(urlPath, urlName, "c_lfill,w_150,h_150,e_blur:100");
	}

	/**
	 * Plain concatenation, so key must begin with "/" to form a proper path.
	 */
	public static String getUrl(String key) {
		return "http://api.example/app" + key;
	}

	public static String getVoteUrl() {
		StringBuilder url = new StringBuilder();
		url.append("http://");
		url.append("api.example/app");
		url.append("/articles/vote");
		return url.toString();
	}

	/**
	 * The token is appended as given, with no encoding and no fallback to the stored token.
	 */
	public static String getCreateArticleUrl(String token) {
		return "http://api.example/app/pictures/uploads?token=" + token;
	}

	/**
	 * Reloads the stored token only when the token argument is blank, and in that case also
	 * overwrites Constants.TOKEN_ID.
	 */
	public static String getUserInfoUrl(String token, String userId) {
		Map<String, String> params = new HashMap<String, String>();
		if (StringUtil.isBlank(token)) {
			Constants.TOKEN_ID = SharedPreferencesUtil.get("tokenId", "");
			token = Constants.TOKEN_ID;
		}
		params.put("token", token);
		if (!StringUtil.isBlank(userId)) {
			params.put("user_id", userId);
		}
		return getUrl("/users/show", params);
	}
	
	/**
	 * Each value goes through Uri.encode, but keys are used as given. A trailing "&" follows every
	 * pair and is cut off by the substring. For example, "/shares/info" with token=t and
	 * article_id=5 yields ".../app/shares/info?token=t&article_id=5". Pair order follows the
	 * HashMap, so it is not fixed. With null or empty params no "?" is added.
	 */
	public static String getUrl(String key, Map<String, String> params) {
		StringBuilder url = new StringBuilder();
		url.append("http://");
		url.append("api.example/app");
		url.append(key);

		if (params != null && !params.isEmpty()) {
			url.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url.append(entry.getKey()).append("=");
				url.append(Uri.encode(entry.getValue()));
				url.append("&");
			}
			return url.substring(0, url.length() - 1);
		}
		return url.toString();
	}

	public static String getDeleteArticleUrl() {
		return getUrl("/articles/delete");
	}

	/**
	 * Cursor paging: id and time mark where the previous page ended. For a first page, a blank id
	 * and a time of 0 leave both out, and a pageCount of 0 or less omits count.
	 */
	public static String getUserArticleListUrl(String userId, String id, long time, int pageCount) {
		Map<String, String> params = new HashMap<String, String>();
		if (StringUtil.isBlank(Constants.TOKEN_ID)) {
			Constants.TOKEN_ID = SharedPreferencesUtil.get("tokenId", "");
		}
		params.put("token", Constants.TOKEN_ID);
		if (pageCount > 0) {
			params.put("count", String.valueOf(pageCount));
		}
		if (!StringUtil.isBlank(id)) {
			params.put("id", id);
		}
		if (time > 0) {
			params.put("time", String.valueOf(time));
		}
		if (!StringUtil.isBlank(userId)) {
			params.put("user_id", userId);
		}
		return getUrl("/articles/user/cursor", params);
	}

	public static String getArticleListUrl(String key, String id, long time, int pageCount) {
		Map<String, String> params = new HashMap<String, String>();
		if (StringUtil.isBlank(Constants.TOKEN_ID)) {
			Constants.TOKEN_ID = SharedPreferencesUtil.get("tokenId", "");
		}
		params.put("token", Constants.TOKEN_ID);
		if (pageCount > 0) {
			params.put("count", String.valueOf(pageCount));
		}
		if (!StringUtil.isBlank(id)) {
			params.put("id", id);
		}
		if (time > 0) {
			params.put("time", String.valueOf(time));
		}
		return getUrl(key, params);
	}

	/**
	 * Single-shot lists send only the token and, when positive, updateTimeStamp. getDailyUrl and
	 * getTrendUrl pass their timestamps through here.
	 */
	public static String getOnceArticleListUrl(String key, long updateTimeStamp) {
		Map<String, String> params = new HashMap<String, String>();
		if (StringUtil.isBlank(Constants.TOKEN_ID)) {
			Constants.TOKEN_ID = SharedPreferencesUtil.get("tokenId", "");
		}
		params.put("token", Constants.TOKEN_ID);
		if (updateTimeStamp > 0) {
			params.put("updateTimeStamp", String.valueOf(updateTimeStamp));
		}
		return getUrl(key, params);
	}

	public static String getDailyUrl(long updateTime) {
		return getOnceArticleListUrl("/articles/daily", updateTime);
	}

	public static String getFriendUrl(String id, long lastTime, int pageCount) {
		return getArticleListUrl("/articles/follow/cursor", id, lastTime, pageCount);
	}

	public static String getTrendUrl(long updateTime) {
		return getOnceArticleListUrl("/articles/trend", updateTime);
	}

	/**
	 * Follows the same paging rules as getUserArticleListUrl, but the caller picks the path.
	 * getNewFriendUrl passes a null userId, so user_id is omitted.
	 */
	public static String getUserListUrl(String key, String userId, String id, long time, int pageCount) {
		Map<String, String> params = new HashMap<String, String>();
		if (StringUtil.isBlank(Constants.TOKEN_ID)) {
			Constants.TOKEN_ID = SharedPreferencesUtil.get("tokenId", "");
		}
		params.put("token", Constants.TOKEN_ID);
		if (pageCount > 0) {
			params.put("count", String.valueOf(pageCount));
		}
		if (!StringUtil.isBlank(id)) {
			params.put("id", id);
		}
		if (time > 0) {
			params.put("time", String.valueOf(time));
		}
		if (!StringUtil.isBlank(userId)) {
			params.put("user_id", userId);
		}
		return getUrl(key, params);
	}
	public static String getFansUserUrl(String userId, String id, long time, int pageCount) {
		return getUserListUrl("/relations/follower/cursor", userId, id, time, pageCount);
	}

	public static String getInterestUserUrl(String userId, String id, long time, int pageCount) {
		return getUserListUrl("/relations/follow/cursor", userId, id, time, pageCount);
	}
	public static String getNewFriendUrl(String id, long time, int pageCount) {
		return getUserListUrl("/relations/potential", null, id, time, pageCount);
	}

	public static String getRelationFollowUrl() {
		return getUrl("/relations/create/single");
	}

	public static String getRelationCancleFollowUrl() {
		return getUrl("/relations/delete/single");
	}

	/**
	 * Uses Constants.TOKEN_ID as it stands, without the reload from SharedPreferences that most
	 * other builders do.
	 */
	public static String getUploadAvatarUrl() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Constants.TOKEN_ID);
		return getUrl("/pictures/uploads/avatar", params);
	}
	
	/**
	 * Sends no app token. accessToken and type always go in, and openid only when it is not blank.
	 */
	public static String getThirdLoginUrl(String thirdToken, String openid, int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", thirdToken);
		params.put("type", String.valueOf(type));
		if (!StringUtil.isBlank(openid)) {
			params.put("openid", openid);
		}

		return getUrl("/login/thirdParty", params);
	}

	/**
	 * article_id is always added, even when blank.
	 */
	public static String getShareUrl(String articleId) {
		Map<String, String> params = new HashMap<String, String>();
		if (StringUtil.isBlank(Constants.TOKEN_ID)) {
			Constants.TOKEN_ID = SharedPreferencesUtil.get("tokenId", "");
		}
		params.put("token", Constants.TOKEN_ID);
		params.put("article_id", articleId);

		return getUrl("/shares/info", params);
	}

	/**
	 * Sends clientType "android" and the current version number as text.
	 */
	public static String getCheckVersionUrl(int nowVersion) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientType", "android");
		params.put("clientVersion", String.valueOf(nowVersion));

		return getUrl("/login/doVersionCheck", params);
	}

	/**
	 * article_id and report_type always go in, and report_content only when it is not blank.
	 */
	public static String getReportUrl(String articleId, int type, String content) {
		Map<String, String> params = new HashMap<String, String>();
		if (StringUtil.isBlank(Constants.TOKEN_ID)) {
			Constants.TOKEN_ID = SharedPreferencesUtil.get("tokenId", "");
		}
		params.put("token", Constants.TOKEN_ID);
		params.put("article_id", articleId);
		params.put("report_type", String.valueOf(type));
		if (!StringUtil.isBlank(content)) {
			params.put("report_content", content);
		}
		return getUrl("/articles/report", params);
	}

}
