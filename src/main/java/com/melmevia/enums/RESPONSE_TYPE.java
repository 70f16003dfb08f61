/*
 * Four outcome kinds, reported together with a message through IOnKpiPostResponse.onResponse.
 */
package com.melmevia.enums;

public enum RESPONSE_TYPE {
    TYPE_SUCCESS, TYPE_FAIL, TYPE_EXCEPTION, TYPE_SAVE_LOCALDB
}
