/*
 * Mutable bean holding a map of string fields, a boolean flag and an int count of seconds; it only
 * stores and returns values. The setter keeps the caller's map reference, so later changes to that
 * map show through the getter.
 */
package com.drasalor.common.security;

import java.util.Map;

public class AuthTokenPayloadApiModel {

    private Map<String, String> payloadFields;
    private boolean oneTimeToken;
    private int validSeconds ;


    public Map<String, String> getPayloadFields() {
        return payloadFields;
    }

    public void setPayloadFields(Map<String, String> payloadFields) {
        this.payloadFields = payloadFields;
    }

    public boolean isOneTimeToken() {
        return oneTimeToken;
    }

    public void setOneTimeToken(boolean oneTimeToken) {
        this.oneTimeToken = oneTimeToken;
    }

    public int getValidSeconds() {
        return validSeconds;
    }

    public void setValidSeconds(int validSeconds) {
        this.validSeconds = validSeconds;
    }
}
