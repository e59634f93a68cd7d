/*
 * One timeline event: timeline and post types, detail, creation time, link and title.
 */
package com.b5d.android.pojo.stackexchange;

public class Timeline {
    public String timeline_type;
    public String post_type;
    public String detail;
    public long creation_date;
    public String link;
    public String title;
}
