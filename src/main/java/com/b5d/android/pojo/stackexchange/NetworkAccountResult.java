/*
 * Linked network accounts plus WrapperResult quotas; AccountActivity fills this from a GET and
 * logs it through toString.
 */
package com.b5d.android.pojo.stackexchange;

import java.util.List;

public class NetworkAccountResult extends WrapperResult {
    public List<NetworkUser> items;

    @Override
    public String toString() {
        return String.format("items_count:%d,quota_remaining:%d,quota_max:%d", items.size(),quota_remaining,quota_max);
    }
}
