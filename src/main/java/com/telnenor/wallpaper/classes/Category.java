/*
 * Describes a category with id, name, count, popularity and nested sub-categories, filled either
 * from JSON or by one of the two constructors.
 */
package com.telnenor.wallpaper.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Category {

    /**
     * Sets id to 0 and keeps the empty sub-category list, while count and popularity stay null.
     */
    public Category(String name) {
        this.name = name;
        id= 0L;
    }

    /**
     * Uses Integer.MAX_VALUE as count and leaves id and popularity null.
     */
    public Category(String name, List<Category> subCats) {
        this.name = name;
        this.subCats = subCats;
        count=Integer.MAX_VALUE;
    }

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * With no no-argument constructor, Gson skips this initializer, so a JSON object without
     * sub_cats leaves this null.
     */
    @Expose
    @SerializedName("sub_cats")
    private List<Category> subCats = new ArrayList<Category>();

    @Expose
    @SerializedName("count")
    private Integer count;

    @Expose
    @SerializedName("popularity")
    private Integer popularity;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Category> getSubCats() {
        return subCats;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getPopularity() {
        return popularity;
    }
}
