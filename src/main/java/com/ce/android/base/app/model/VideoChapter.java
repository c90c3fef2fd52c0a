package com.ce.android.base.app.model;

/**
 * VideoChapter
 * <p/>
 * One chapter of the brand's video content (IBrandProperties.getVideoChapters). No member is read
 * yet; the screen that plays the videos adds what it needs.
 */
public class VideoChapter {
}
