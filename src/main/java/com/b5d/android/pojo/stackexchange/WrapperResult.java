/*
 * Paging and quota fields shared by every result class here, each adding its own items list.
 */
package com.b5d.android.pojo.stackexchange;

public class WrapperResult {
    public int total;
   public Boolean has_more;
   public int quota_remaining;
   public int quota_max;
}
