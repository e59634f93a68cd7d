/*
 * Brief user record of id, profile image and display name, used as the owner of answers and
 * comments.
 */
package com.b5d.android.pojo.stackexchange;

public class ShallowUser {
    public Long user_id;
    public String profile_image;
    public String display_name;
}
