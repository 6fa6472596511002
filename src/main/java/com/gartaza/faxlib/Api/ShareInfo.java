/*
 * Gson fills the nested Content and Link objects from the reply's nested JSON, so the link's
 * address is content.link.url.
 */
package com.gartaza.faxlib.Api;

/**
 * The user's invitation: subject and text to share, a description, and the invitation link.
 */
public class ShareInfo {
    public String subject;
    public String text;
    public String description;
    public Content content;

    public static class Content {
        public Link link;
    }

    public static class Link {
        public String url;
        public String title;
    }
}
