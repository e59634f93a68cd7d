/*
 * One inbox item: its type, title, body, creation time, link and source Site.
 */
package com.b5d.android.pojo.stackexchange;

public class Inbox {
   public String item_type;
   public String title;
   public String body;
    public long creation_date;
    public String link;
    public Site site;
}
