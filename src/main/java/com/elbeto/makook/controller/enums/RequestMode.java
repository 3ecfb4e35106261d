/*
 * Lists the three request modes: live, cached, or cached then live.
 */
package com.elbeto.makook.controller.enums;

public enum RequestMode {
    LIVE,
    CACHED,
    CACHED_THEN_LIVE
}
