package com.qh.qh2298.bean;

/**
 * One chat line of a live room: the sender's id, the name shown and the text.
 */
public class LiveTalkDataBean {
    private String user;
    private String name;
    private String data;

    public LiveTalkDataBean(String user, String name, String data) {
        this.user = user;
        this.name = name;
        this.data = data;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
