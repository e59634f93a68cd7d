/*
 * A plain record of one stored filter. The fields are public and read and written directly; only
 * the type sits behind accessors.
 */
package com.b5d.android.pojo.navmenu;

/**
 * A question filter of a site, as stored in the filter table.
 */
public class Filter {
    public enum FilterType {
        /**
         * getValue gives the number stored for each type: 1 for SYSTEM and 2 for USER.
         */
        SYSTEM(1), USER(2);

        private final int value;

        FilterType(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    public Long filterId;
    public String api_site_parameter;
    public String filterName;
    public Integer filterColor;
    public String filterMethod;
    public String filterInTitle;
    public String filterTagged;
    public String filterNoTagged;
    public String filterSortName;
    public String filterSortType;
    public Integer order;

    /**
     * Stays null until setType is called, so getType can return null.
     */
    private FilterType type;

    public FilterType getType() {
        return type;
    }

    public void setType(FilterType _type) {
        type = _type;
    }
}
