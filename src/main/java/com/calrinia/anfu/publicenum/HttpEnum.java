/*
 * Names the agreement page to open; XyPopup sends the constant's name as an intent extra.
 */
package com.calrinia.anfu.publicenum;

public enum HttpEnum {

    /**
     * 用户协议WEB
     */
    USERAGREEMENT_WEB,

    /**
     * 隐私协议WEB
     */
    PRIVACYAGREEMENT_WEB,
}
