/*
 * One answer: id, creation time, accepted flag, owner, score, link, body and its comments; boxed
 * fields may stay null.
 */
package com.b5d.android.pojo.stackexchange;

import java.util.List;

public class Answer {
    public Long answer_id;
    public long creation_date;
    public Boolean is_accepted;
    public ShallowUser owner;
    public Integer score;
    public String link;
    public String body;
    public List<Comment> comments;
}
