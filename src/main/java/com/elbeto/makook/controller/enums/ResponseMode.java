/*
 * Two response modes separating a live response from a cached one.
 */
package com.elbeto.makook.controller.enums;

public enum ResponseMode {

    LIVE, CACHED
}
