package com.drarilia.wallpaper.model;

import java.util.List;

/**
 * One category with its cover image and the images loaded for it.
 */
public class ClassifyModel {
    public String title;
    public String image;
    public int id;
    /**
     * May be null; HomeAdapter then shows the title with an empty image row.
     */
    public List<ImageModel> images;
}
