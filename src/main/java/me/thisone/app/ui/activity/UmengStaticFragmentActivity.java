/*
 * Fragment-based base activity that reports sessions to MobclickAgent on resume and pause. It also
 * forwards every activity result to UMShareAPI.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * Base for screens made of fragments: session analytics only, as the fragments track their pages.
 */
public class UmengStaticFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause below, so each visible stretch counts as one session span.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets share flows started from this screen receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
