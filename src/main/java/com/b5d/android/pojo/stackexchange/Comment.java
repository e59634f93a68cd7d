/*
 * One comment: id, creation time, score, owner, link and body text.
 */
package com.b5d.android.pojo.stackexchange;

public class Comment  {
   public Integer comment_id;
    public long creation_date;
    public Integer score;
   public ShallowUser owner;
    public String link;
    public String body;
}
