package com.elnodor.one.screen.util;

// The ad-config server; App hands it to RxHttp.setDomain.
public class Url {
    /**
     * Overridable with the config.server system property; the loopback default applies when it is
     * unset.
     */
    public static String BASE = System.getProperty("config.server", "http://127.0.0.1:8080/");
}
