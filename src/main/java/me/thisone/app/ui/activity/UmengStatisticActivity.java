/*
 * Base activity that reports both a named page and a session to MobclickAgent. It forwards every
 * activity result to UMShareAPI.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;

/**
 * Base screen: page and session analytics, and activity results handed on to the share API.
 */
public class UmengStatisticActivity extends AppCompatActivity {
    protected WeakReference<UMShareAPI> umController = null;

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the runtime subclass's simple name, so each screen is tracked
        // separately; the page starts before the session resumes.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page before pausing the session, mirroring the order used in onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets share flows started from this screen receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
