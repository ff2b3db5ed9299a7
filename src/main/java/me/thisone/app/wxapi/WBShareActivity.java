/*
 * Empty subclass that places Umeng's Weibo share callback activity in this package.
 */
package me.thisone.app.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
