/*
 * Profile data for one user: answer and question counts, accept rate, badges, location, about
 * text, image, name and link; boxed values may be null.
 */
package com.b5d.android.pojo.stackexchange;

public class User {
    public Integer answer_count;
    public Integer accept_rate;
    public BadgeCount badge_counts;
    public String location;
    public String about_me;
    public String profile_image;
    public Integer question_count;
    public String display_name;
    public String link;

}
