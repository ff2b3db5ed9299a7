/*
 * Shows one user's page by placing a UserFragment, given that user, in the content container. On a
 * fresh start the user comes from the launching intent's extras; after recreation it is read from
 * the saved state, which onSaveInstanceState writes under the same key that onCreate reads. The
 * fragment is built only on a fresh start, because after recreation the fragment manager restores
 * the fragment that was already added.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import me.thisone.app.R;
import me.thisone.app.model.UserInfo;
import me.thisone.app.ui.fragment.UserFragment;

public class OtherUserArticleListActivity extends UmengStaticFragmentActivity {
    public static final String TAG = OtherUserArticleListActivity.class
            .getSimpleName();
    private UserInfo user;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_article);

        // A non-null bundle means the activity is being recreated, so the saved user takes
        // priority over the intent extras.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SAVE_OTHER_USER_ARTICLE_LIST_ACTIVITY_USER")) {
                this.user = (UserInfo) savedInstanceState.getSerializable("SAVE_OTHER_USER_ARTICLE_LIST_ACTIVITY_USER");
                Log.d(TAG, user.toString());
            }
        } else {
            initIntent();
        }

        if (null == savedInstanceState) {
            initFragment();
        }
    }

    private void initIntent() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.containsKey("INTENT_KEY_USER")) {
                this.user = (UserInfo) bundle.getSerializable("INTENT_KEY_USER");
            }
        }

        Log.d(TAG, user.toString());

    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        UserFragment userFragment = new UserFragment();
        Log.d(TAG, "UserFragment : " + userFragment);
        userFragment.setUser(user);
        // replace clears anything already in the container, so the container holds only this
        // fragment.
        ft.replace(R.id.contentContainer, userFragment);

        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate, or the user is lost when the activity is
        // recreated.
        outState.putSerializable("SAVE_OTHER_USER_ARTICLE_LIST_ACTIVITY_USER", user);

        super.onSaveInstanceState(outState);
    }

}
