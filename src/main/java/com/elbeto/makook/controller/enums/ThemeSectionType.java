/*
 * Maps each theme section to a numeric id; declaration order differs from id order.
 */
package com.elbeto.makook.controller.enums;

public enum ThemeSectionType {

    TOP_FREE(2),
    TOP_PAID(3),
    LATEST(1),
    INSTALLED(5),
    CATEGORIES(4);

    public int id;

    ThemeSectionType(int id) {
        this.id = id;
    }

}
