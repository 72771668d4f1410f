package com.braberia.cloud;

/**
 * A chat user's id, shown name and portrait address, kept in USER_INFOS by UserInfosDao. userid
 * and username must not be null when the entity is written.
 */
public class UserInfo2 {

    private Long id;
    private String userid;
    private String username;
    private String portrait;

    public UserInfo2() {
    }

    public UserInfo2(Long id, String userid, String username, String portrait) {
        this.id = id;
        this.userid = userid;
        this.username = username;
        this.portrait = portrait;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    // The names the chat callers use for the same three columns.
    public void setUserId(String userId) {
        this.userid = userId;
    }

    public void setName(String name) {
        this.username = name;
    }

    public void setPortraitUri(String portraitUri) {
        this.portrait = portraitUri;
    }

}
