/*
 * Error report with the error, device info and server data as untyped objects, plus place and
 * type.
 */
package com.b5d.android.pojo.model;

public class MongoError {

    public Object error;
        public Object deviceInfo;
    public Object dataFromServer;
    public String place;
    public String type;
}
