/*
 * One notification: its type, creation time and body text.
 */
package com.b5d.android.pojo.stackexchange;

public class Notification {
   public String notification_type;
    public long creation_date;
    public String body;
}
