/*
 * Holds one payment method as plain fields set one by one through setters. MethodListAdapter shows
 * its name as a chooser row, and BeePayUtility.buildMessageAlert shows its message and reads its
 * parameters.
 */
package com.vellelio.beepay.model;

/**
 * A payment method offered by the server (or Google Play). Its type is one of BeePayMethodTypes.
 */
public class MethodModel {
    /**
     * Only a setter is kept for the icon; nothing here reads it back.
     */
    private String icon;
    private String id;
    private String name;
    private String msg;
    private String countryPrefix;
    private int type;
    /**
     * May be null; buildMessageAlert then shows the message with no SMS button, and it needs both
     * shortcode and message to add one.
     */
    private MethodParamModel methodParamModel;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCountryPrefix() {
        return countryPrefix;
    }

    public void setCountryPrefix(String countryPrefix) {
        this.countryPrefix = countryPrefix;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MethodParamModel getMethodParamModel() {
        return methodParamModel;
    }

    public void setMethodParamModel(MethodParamModel methodParamModel) {
        this.methodParamModel = methodParamModel;
    }
}
