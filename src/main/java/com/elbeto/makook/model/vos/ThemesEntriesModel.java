/*
 * A theme entry's id, price and icon, all kept as strings. They are set only through the
 * constructor, since there are no setters.
 */
package com.elbeto.makook.model.vos;

public class ThemesEntriesModel {
    private String id;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getIcon() {
        return icon;
    }

    private String price;

    private String icon;

    public ThemesEntriesModel(String id, String price, String icon) {
        this.id = id;
        this.price = price;
        this.icon = icon;
    }
}
