/*
 * Reports sign-ins and custom events to the Umeng MobclickAgent. Events come from StatisticEvent
 * constants and can carry key-value attributes, which are sent along only when present.
 */
package me.thisone.app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import me.thisone.app.common.StatisticEvent;

public class StatisticUtil {
    /**
     * The account type comes from the stored "userType" and defaults to the QQ SHARE_MEDIA name.
     */
    public static void statisticUserLogin(String userId) {
        String userType = SharedPreferencesUtil.get("userType", SHARE_MEDIA.QQ.toString());
        MobclickAgent.onProfileSignIn(userType, userId);
    }

    public static void statisticArticleCheck(Context context, String leftOrRight) {
        StatisticEvent event = StatisticEvent.ARTICLE_CHECK;
        event.putKeyValue("ArticleCheckType", leftOrRight);
        statisticEvent(context, event);
    }

    public static void statisticSocialShare(Context context, String page) {
        StatisticEvent event = StatisticEvent.SOCIAL_SHARE;
        event.putKeyValue("SocialShareType", page);
        statisticEvent(context, event);
    }

    /**
     * A null event is ignored, and an event with no attributes uses the name-only onEvent
     * overload.
     */
    public static void statisticEvent(Context context, StatisticEvent event) {
        if (event != null) {
            if (event.getKvs().isEmpty()) {
                MobclickAgent.onEvent(context, event.getName());
            } else {
                MobclickAgent.onEvent(context, event.getName(), event.getKvs());
            }
        }
    }
}
