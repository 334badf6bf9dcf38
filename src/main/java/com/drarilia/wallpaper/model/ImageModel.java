package com.drarilia.wallpaper.model;

import java.io.Serializable;

/**
 * One wallpaper: its URL (or local path for downloads), server id, like count and whether the user
 * has it in favorites. Serializable because lists of it travel in intent extras.
 */
public class ImageModel implements Serializable {
    /**
     * Every field must stay Serializable, because lists of this class are passed in intent extras.
     */
    public String image;
    public String image_id;
    public int like;
    public boolean collect;
}
