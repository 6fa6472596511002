/*
 * FaxRepository.submitFaxJob fills this and ApiClient.submitFaxJob sends it; the recipient and
 * document lists start empty, so the caller only adds to them.
 */
package com.gartaza.faxlib.Api;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * A fax job to send: recipients, PDF documents, and the cover page (coverPageId null: none).
 * scheduledAt (UTC "yyyy-MM-dd'T'HH:mm:ss'Z'") holds the job until then; null sends at once.
 */
public class SubmitFaxRequest {
    public String token;
    public String coverPageId;
    public String subject;
    public String from;
    public String remarks;
    public String scheduledAt;
    public List<Recipient> recipients = new ArrayList<>();
    public List<Document> documents = new ArrayList<>();

    public static class Recipient {
        public String number;
        public String name;

        public Recipient(String number, String name) {
            this.number = number;
            this.name = name;
        }
    }

    public static class Document {
        public String name;
        public String data;

        public Document(String name, byte[] pdf) {
            this.name = name;
            // NO_WRAP keeps the Base64 text on one line; every 3 PDF bytes become 4 characters, so
            // a 3,000-byte file is sent as 4,000.
            this.data = Base64.encodeToString(pdf, Base64.NO_WRAP);
        }
    }
}
