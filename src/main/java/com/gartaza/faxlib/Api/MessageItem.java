/*
 * Gson fills these fields by name from the service's JSON message object.
 */
package com.gartaza.faxlib.Api;

/**
 * A message of the service to the user; date is UTC "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class MessageItem {
    public long id;
    public String subject;
    public String body;
    public String date;
}
