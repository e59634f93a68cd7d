/*
 * One linked account: account and user ids, user type, site name and URL.
 */
package com.b5d.android.pojo.stackexchange;

public class NetworkUser {
    public Integer account_id;
    public Integer user_id;
    public String user_type;
    public String site_name;
    public String site_url;
}
