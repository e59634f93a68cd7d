/*
 * Holds a tag name plus a private bookmarked flag that starts false.
 */
package com.b5d.android.pojo.stackexchange;

public class Tag {
    public String name;
    private boolean bookmarked=false;
}
