/*
 * Names the two launcher states, edit and normal.
 */
package com.elbeto.makook.controller.enums;

public enum LauncherStateEnum {

	EDIT_STATE, NORMAL_STATE
}
