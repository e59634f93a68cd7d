/*
 * Error id, name and message; toString gives "Error: id:%d, name:%s, msg:%s", printing null
 * strings as null.
 */
package com.b5d.android.pojo.stackexchange;

public class Error {
    public int error_id;
    public String error_message;
    public String error_name;

    @Override
    public String toString() {
        return String.format("Error: id:%d, name:%s, msg:%s", error_id,error_name,error_message);
    }
}
