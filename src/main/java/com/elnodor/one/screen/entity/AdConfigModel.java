/*
 * Read-only holder whose fields have getters only, so they are filled by reflection during parsing
 * and stay 0 or null when a key is absent.
 */
package com.elnodor.one.screen.entity;

import java.util.Map;

// Ad config answer of api/queryConfigByKey, parsed by Gson.
public class AdConfigModel {
    private int code;
    private Map<String, String> obj;
    private int closeAd;
    private int vacation;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }
}
