/*
 * Serializable bean of a user's profile and follow state, filled through setters. Avatar URLs are
 * not stored: both are derived on each call from urlPath and urlName through UrlUtil. The birthday
 * string is likewise formatted on demand from the stored value by DateUtil.
 */
package me.thisone.app.model;

import java.io.Serializable;

import me.thisone.app.util.DateUtil;
import me.thisone.app.util.UrlUtil;

/**
 * A user's profile; gender holds Gender's store string and birthday epoch milliseconds.
 */
public class UserInfo implements Serializable {
    private String id;
    private String nickname;
    /**
     * Together with urlName this locates the avatar; both avatar getters combine the same pair.
     */
    private String urlPath;
    private String urlName;
    private String gender;
    private long birthday;
    private String email;
    private String profile;
    private int followerCount;
    private int followCount;
    /**
     * Plain flag that stays false until setFollowed is called.
     */
    private boolean followed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public String getAvatarUrl() {
        // Recomputed on each call, so a change to urlPath or urlName shows up in the next URL.
        return UrlUtil.getFullUrl(urlPath, urlName);
    }

    public String getBlurAvatarUrl() {
        // Takes the same path and name pair as getAvatarUrl and passes it to UrlUtil's blurred
        // variant.
        return UrlUtil.getAvatarBlurFullUrl(urlPath, urlName);
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The display label of the stored gender, or "" when it matches none.
     */
    public String getChineseGentle() {
        // Linear scan over every Gender value; a null gender equals no store string, so it yields
        // "".
        for (Gender g : Gender.values()) {
            if (g.getStoreStr().equals(gender)) {
                return g.getDisplayStr();
            }
        }
        return "";
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayStr() {
        // Formatted on each call from the stored value; a birthday that was never set is 0.
        return DateUtil.formateDateString(birthday);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
