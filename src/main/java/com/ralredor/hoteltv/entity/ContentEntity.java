package com.ralredor.hoteltv.entity;

/**
 * One EPG program: its title and when it ends.
 */
public class ContentEntity {
    public final String title;
    public final long endTime;

    public ContentEntity(String title, long endTime) {
        this.title = title;
        this.endTime = endTime;
    }
}
