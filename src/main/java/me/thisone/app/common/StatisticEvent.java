package me.thisone.app.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events: the event id sent and the key-value pairs attached to it.
 */
public enum StatisticEvent {
    ARTICLE_CHECK("ArticleCheck"),
    SOCIAL_SHARE("SocialShare");

    private String name;
    /**
     * One map per enum constant, shared by every use of that event; pairs stay until the same key
     * is put again.
     */
    private Map<String, String> kvs = new HashMap<>();

    StatisticEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void putKeyValue(String key, String value) {
        kvs.put(key, value);
    }

    public Map<String, String> getKvs() {
        return kvs;
    }
}
