package com.ralredor.hoteltv.entity;

/**
 * One EPG program.
 */
public class ContentEntity {
    public final String title;
    public final long startTime;
    public final long endTime;

    public ContentEntity(String title, long startTime, long endTime) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
