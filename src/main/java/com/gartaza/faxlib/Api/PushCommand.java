/*
 * Declared as Object, data arrives from Gson as maps, lists, strings, numbers or booleans.
 */
package com.gartaza.faxlib.Api;

/**
 * The "efax" data of a push message: its type and the type's data.
 */
public class PushCommand {
    public String type;
    public Object data;
}
