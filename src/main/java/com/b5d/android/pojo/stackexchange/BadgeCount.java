/*
 * Badge totals for bronze, gold and silver, as boxed integers that may be null.
 */
package com.b5d.android.pojo.stackexchange;

public class BadgeCount {
   public Integer bronze;
    public Integer gold;
    public Integer silver;
}
