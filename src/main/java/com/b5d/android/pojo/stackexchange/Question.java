package com.b5d.android.pojo.stackexchange;

import java.util.List;

public class Question {
    public Long question_id;
    public Integer score;
    public String title;
    public long creation_date;
    public String link;
    public String[] tags;
    public Integer answer_count;
    public Integer accepted_answer_id;
    public ShallowUser owner;
    public String body;
    public List<Comment> comments;
    private boolean bookmarked=false;

    @Override
    public boolean equals(Object o) {
        // Two questions are equal when their question_id values match; every other field,
        // bookmarked included, is ignored. Null or another type is never equal.
        return o instanceof Question && this.question_id.equals(((Question)o).question_id);
    }

    @Override
    public int hashCode() {
        return question_id.hashCode();
    }
}
