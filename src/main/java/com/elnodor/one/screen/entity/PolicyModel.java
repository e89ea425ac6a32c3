/*
 * Holds a numeric code, a message and a nested Obj with one text field, all public and mutable.
 */
package com.elnodor.one.screen.entity;

public class PolicyModel {

    public static final int SUCCESSCODE = 200;

    public static final int USEREXISTCODE = 1;

    /**
     * Evaluates to 0, so changing USEREXISTCODE also changes this value.
     */
    public static final int ERRORCODE = USEREXISTCODE - 1;

    public int code;

    public String msg;

    public Obj obj;

    public static class Obj {

        public String privContent;
    }



}
