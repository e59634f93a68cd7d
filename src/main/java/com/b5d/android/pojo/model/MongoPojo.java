/*
 * Wraps a single MongoError in the field named document.
 */
package com.b5d.android.pojo.model;

public class MongoPojo {
    public MongoError document;
}
