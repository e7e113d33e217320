/*
 * Stand-in for the Kakao SDK (a sign-in service, not served): the profile of the signed-in account.
 * The stand-in account has no images and no invite or group message quota.
 */
package com.kakao.usermgmt.response.model;

import java.util.Map;
import java.util.UUID;

public class UserProfile {
    private final long id;
    private final String nickname;
    private final Map<String, String> properties;

    public UserProfile(long id, String nickname, Map<String, String> properties) {
        this.id = id;
        this.nickname = nickname;
        this.properties = properties;
    }

    public long getId() {
        return id;
    }

    public String getUUID() {
        return UUID.nameUUIDFromBytes(String.valueOf(id).getBytes()).toString();
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailImagePath() {
        return null;
    }

    public String getProfileImagePath() {
        return null;
    }

    public int getRemainingInviteCount() {
        return 0;
    }

    public int getRemainingGroupMsgCount() {
        return 0;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", nickname='" + nickname + "', properties=" + properties + "}";
    }
}
