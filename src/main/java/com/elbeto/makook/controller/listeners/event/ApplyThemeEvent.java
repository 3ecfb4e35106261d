/*
 * Event object carrying the identifier of a theme to apply.
 */
package com.elbeto.makook.controller.listeners.event;

public class ApplyThemeEvent {

    public String themeId;

    public ApplyThemeEvent(String themeId) {
        this.themeId = themeId;
    }
}
