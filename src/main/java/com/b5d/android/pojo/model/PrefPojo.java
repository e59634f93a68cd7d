/*
 * Holds an id, title, description and image id; the constructor sets all four at once.
 */
package com.b5d.android.pojo.model;

public class PrefPojo {
    public int id,image;
    public String title,desc;

    public PrefPojo(int _id,String _title, String _desc, int _image)
    {
        id=_id;
        title=_title;
        desc=_desc;
        image=_image;
    }
}
