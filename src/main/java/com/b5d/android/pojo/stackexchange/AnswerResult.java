/*
 * A list of answers plus WrapperResult quotas; toString gives list size and quotas, e.g.
 * items_count:3,quota_remaining:290,quota_max:300.
 */
package com.b5d.android.pojo.stackexchange;

import java.util.List;

public class AnswerResult extends WrapperResult {
    public List<Answer> items;

    @Override
    public String toString() {
        return String.format("items_count:%d,quota_remaining:%d,quota_max:%d", items.size(),quota_remaining,quota_max);
    }
}
