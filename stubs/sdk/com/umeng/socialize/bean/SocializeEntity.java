package com.umeng.socialize.bean;

/**
 * Stand-in for the social SDK's share record (com.umeng.socialize): it holds the shared text.
 */
public class SocializeEntity {
    public final String content;

    public SocializeEntity(String content) {
        this.content = content;
    }
}
