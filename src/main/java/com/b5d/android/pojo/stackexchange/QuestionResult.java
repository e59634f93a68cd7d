/*
 * A list of questions plus WrapperResult quotas; toString prints the list size followed by
 * quota_remaining and quota_max.
 */
package com.b5d.android.pojo.stackexchange;

import java.util.List;

public class QuestionResult extends WrapperResult {
    public List<Question> items;

    @Override
    public String toString() {
        return String.format("items_count:%d,quota_remaining:%d,quota_max:%d", items.size(),quota_remaining,quota_max);
    }
}
