package me.thisone.app.common;

import java.util.ArrayList;
import java.util.List;

import me.thisone.app.model.ArticleInfo;

/**
 * Hands a user's article list from the list screen to the pager screen without an intent.
 */
public class ArticleStaticStore {
    /**
     * Static, so it lives as long as the process; the last list written is the one the next reader
     * gets.
     */
    public static List<ArticleInfo> userArticleList = new ArrayList<>();
}
