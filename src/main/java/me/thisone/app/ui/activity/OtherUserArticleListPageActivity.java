/*
 * Opens a paged view of one user's articles, starting at a chosen position. On every onCreate,
 * initIntent copies the shared static article list into a new list and reads the user, start
 * position and total count from the intent extras. On a fresh start only, initFragment hands all
 * four values to an OtherUserArticlePageFragment added to the content container. Because the list
 * is copied, adding to or clearing the static store later does not change this activity's list.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.ArrayList;

import me.thisone.app.R;
import me.thisone.app.common.ArticleStaticStore;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.UserInfo;
import me.thisone.app.ui.fragment.OtherUserArticlePageFragment;

public class OtherUserArticleListPageActivity extends UmengStaticFragmentActivity {
    private static final String TAG = OtherUserArticleListPageActivity.class.getSimpleName();
    private ArrayList<ArticleInfo> articleInfos;
    private UserInfo user;
    private int startPosition;
    private int totalNum;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_article_list_page);

        // This runs even on recreation, so the fields are refilled from the intent and the static
        // store each time.
        initIntent();
        if (savedInstanceState == null) {
            initFragment();
        }

        Log.d(TAG, this.articleInfos.toString());
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        OtherUserArticlePageFragment fragment = new OtherUserArticlePageFragment();
        fragment.setUser(user);
        fragment.setStartPosition(startPosition);
        fragment.setArticleInfos(articleInfos);
        fragment.setTotalNum(totalNum);
        ft.add(R.id.contentContainer, fragment);

        ft.commit();
    }

    private void initIntent() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        articleInfos = new ArrayList<>();
        // The elements are shared with the static store; only the list holding them is new.
        articleInfos.addAll(ArticleStaticStore.userArticleList);

        this.user = (UserInfo) bundle.getSerializable("INTENT_KEY_USER");
        // Bundle.getInt returns 0 for a missing key, so without the extra the pager starts at the
        // first article.
        this.startPosition = bundle.getInt("INTENT_KEY_ARTICLE_POSITION");

        this.totalNum = bundle.getInt("INTENT_KEY_ARTICLE_TOTAL_NUM");

        if (this.articleInfos == null) {
            this.articleInfos = new ArrayList<>();
        }

    }
}
