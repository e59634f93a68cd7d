/*
 * Notifications plus quotas; toString reports WrapperResult's total rather than the list size, so
 * it never reads items.
 */
package com.b5d.android.pojo.stackexchange;

import java.util.List;

public class NotificationResult extends WrapperResult {
    public List<Notification> items;

    @Override
    public String toString() {
        return String.format("total:%d,quota_remaining:%d,quota_max:%d", total,quota_remaining,quota_max);
    }
}
