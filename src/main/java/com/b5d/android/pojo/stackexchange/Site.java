/*
 * One site's API parameter, name, URLs, order and audience, plus isAdded and animatedDelete flags
 * that start false rather than null.
 */
package com.b5d.android.pojo.stackexchange;

public class Site {
    public String api_site_parameter;
    public String name;
    public String site_url;
    public String icon_url;
    public String high_resolution_icon_url;
    public Integer order;
    public String audience;
    public Boolean isAdded = false;
    public Boolean animatedDelete=false;


}
