/*
 * Lists the three download states: downloaded, applied, not downloaded.
 */
package com.elbeto.makook.controller.enums;

public enum DownloadStatus {

    DOWNLOADED, APPLIED, NOT_DOWNLOADED
}
