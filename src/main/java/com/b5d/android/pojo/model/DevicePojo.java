/*
 * Public string fields for an app version, Android version, device name and report time.
 */
package com.b5d.android.pojo.model;

public class DevicePojo {
    public String AppVersion;
    public String AndroidVersion;
    public String DeviceName;
    public String reportTime;
}
