/*
 * Maps theme kinds to numeric ids and turns an id string back into its constant.
 */
package com.elbeto.makook.controller.enums;

public enum ThemeType {

    THEME_STATIC(1),
    THEME_ANIMATION(2),
    THEME_MULTILAYER(3),
    THEME_VIDEO(4),
    THEME_MULTILAYER_2(5),
    THEME_MULTILAYER_3(6),
    NONE(-1);

    public int id;

    ThemeType(int id) {
        this.id = id;
    }

    /**
     * A non-numeric string throws NumberFormatException; an unknown number such as "9" returns
     * NONE.
     */
    public static ThemeType fromThemeType(String id) {

        for (ThemeType themeType : ThemeType.values()) {
            if (themeType.id == Integer.parseInt(id)) {
                return themeType;
            }
        }
        return NONE;
    }

}
