/*
 * Shows one article, read from a Serializable intent extra, inside a toolbar screen.
 */
package me.thisone.app.ui.activity;

import android.os.Bundle;

import me.thisone.app.R;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.util.ArticleViewUtil;

/**
 * One of my articles, from the "INTENT_KEY_ARTICLE" extra, shown as an article card.
 */
public class MyArticleActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_article);
        // Must come after setContentView, because initToolbar looks up R.id.toolbar in this
        // layout.
        initToolbar();
        ArticleInfo article = (ArticleInfo) getIntent().getSerializableExtra("INTENT_KEY_ARTICLE");
        ArticleViewUtil.setArticleViewData(this, findViewById(R.id.myArticleCard), article, 0, null);
    }

    @Override
    protected String getToolbarTitle() {
        // Shown in the toolbar's custom title view by initToolbar.
        return "我的文章";
    }
}
