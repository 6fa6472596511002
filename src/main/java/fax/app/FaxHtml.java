/*
 * Builds three HTML documents for fax jobs as plain strings: a cover page whose text comes from
 * string resources, a delivery report for a FaxJob, and a filled copy of a caller-supplied
 * template. Every method is static and keeps no state between calls. Each reads localized text
 * through the given Context, and the report and template methods also read FaxJob and FaxRecipient
 * fields. Dynamic text is generally passed through TextUtils.htmlEncode before line breaks are
 * turned into break tags, so those tags reach the output as markup. Fax numbers go through
 * PhoneNormalizer in both the report and the template.
 */
package fax.app;

import android.content.Context;
import android.text.TextUtils;

import app.fax.ResourceIds;
import reason.ReasonTranslator;
import reason.ReasonTranslatorImpl;
import text.TextUtil;
import java.util.Date;
import model.FaxJob;
import model.FaxRecipient;

public class FaxHtml {
    /**
     * Assembles a self-contained page with inline CSS: an h1 title, then a one-column table with
     * rows for recipient, address, sender and an attachment box. It takes no job data, so the
     * output depends only on the Context's resources.
     */
    public static String coverPageHtml(Context context) {
        String html = String.format("<h1>%s</h1>", TextUtils.htmlEncode(context.getString(ResourceIds.coverTitle)));
        String number = context.getString(ResourceIds.coverRecipientNumber);
        String sendToTitle = context.getString(ResourceIds.coverRecipientName);
        // The recipient line comes from a format resource filled with the recipient name and
        // number resources, and the result is HTML-encoded as a whole afterwards.
        String sendToName = ApiManager.formatString(context, ResourceIds.coverRecipientFormat, sendToTitle, number);
        final String sendTo =  String.format("<tr><td><h2>%s</h2>%s</td></tr>", TextUtils.htmlEncode(context.getString(ResourceIds.coverRecipientLabel)), TextUtils.htmlEncode(sendToName));
        // Reused for both the address row and the sender row, and each %s is given an already
        // encoded string.
        final String faxNumber = "<tr><td><h2>%s</h2>%s</td></tr>";
        final String sendToAddress = context.getString(ResourceIds.coverAddress);
        final String senderName = context.getString(ResourceIds.coverSender);
        // Opens the attachment row without closing it. The literal that closes the div, cell and
        // row after the note must stay paired with this prefix.
        final String attachmentHeader =  "<tr><td><h2>%s</h2>";
        final String attachmentNote =  "<div>%s</div>";
        // The note is not encoded. Line breaks of any style (CRLF, LF or lone CR) become break
        // tags, and those tags must survive as markup in the div below.
        final String comment = context.getString(ResourceIds.coverAttachmentNote).replaceAll("\r\n|\n|\r", "</br>");
        // Window-like frame showing the attached file name
        String logo =  "<svg height=\"40\" width=\"100%\" xmlns=\"http://www.w3.org/2000/svg\">" +
                "<g>" +
                " <rect width=\"100%\" height=\"40\" style=\"fill:rgb(220,220,220);stroke-width:1;stroke:rgb(0,0,0)\" />" +
                "</g>" +
                " <g>" +
                " <circle cx=\"20\" cy=\"20\" r=\"7\" stroke=\"black\" stroke-width=\"0\" fill=\"red\" />" +
                " <circle cx=\"40\" cy=\"20\" r=\"7\" stroke=\"black\" stroke-width=\"0\" fill=\"yellow\" />" +
                " <circle cx=\"60\" cy=\"20\" r=\"7\" stroke=\"black\" stroke-width=\"0\" fill=\"green\" />" +
                " <text x=\"160\" y=\"25\" fill=\"black\">phone.csv</text>" +
                " <g>" +
                " <svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" x=\"140px\" y=\"10px\"" +
                        " width=\"20\" height=\"20\" viewBox=\"0 0 1000 1000\" enable-background=\"new 0 0 1000 1000\" xml:space=\"preserve\" >" +
                "<g><g transform=\"matrix(1 0 0 -1 0 480)\"><path d=\"M545.9,470H209.1c-16.6,0-30.9-6.1-43.1-18.2s-18.2-26.5-18.2-43.1v-857.5c0-16.6,6.1-30.9,18.2-43.1c12.1-12.1,26.5-18.2,43.1-18.2h581.9c16.6,0,30.9,6.1,43.1,18.2c12.1,12.1,18.2,26.5,18.2,43.1v612.5L545.9,470z M790.9,138.9v-5.7H515.3v275.6h5.7L790.9,138.9z M209.1-448.8v857.5h245V71.9h336.9v-520.6H209.1z\"/></g></g>" +
                "</svg>" +
                "</g>" +
                "</g>" +
                "</svg>";

        // Styling is tied to the customers id: a full-width collapsed table with alternating row
        // shading. Font size is a share of viewport width, so the text scales with the rendering
        // width.
        String body = "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                " <meta charset=\"UTF-8\">" +
                "<style>" +
                "body {font-size: 3.8vw;}" +
                "#customers {" +
                "/* font-family: \"Trebuchet MS\", Arial, Helvetica, sans-serif;*/" +
                " border-collapse: collapse;" +
                " width: 100%;" +
                "}" +
                "#customers td, #customers th { border: 1px solid #ddd; padding: 8px;}" +
                "#customers tr:nth-child(even){background-color: #f2f2f2;}" +
                "#customers tr:hover {background-color: #ddd;}" +
                "#customers th {" +
                " padding-top: 12px;" +
                " padding-bottom: 12px;" +
                " text-align: left;" +
                " background-color: #4CAF50;" +
                " color: white;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body>" +
                html +
                "<table id=\"customers\">" +
                sendTo +
                String.format(faxNumber, TextUtils.htmlEncode(context.getString(ResourceIds.coverAddressLabel)), TextUtils.htmlEncode(sendToAddress)) +
                String.format(faxNumber, TextUtils.htmlEncode(context.getString(ResourceIds.coverSenderLabel)), TextUtils.htmlEncode(senderName)) +
                String.format(attachmentHeader, TextUtils.htmlEncode(context.getString(ResourceIds.coverAttachmentLabel))) +
                "<div style=\"background-color: white; border: 1px;border-color: black;border-style:solid;width: 100%\">" +
                logo +
                String.format(attachmentNote, comment) +
                "</div></td></tr>" +
                "</table>" +
                "</body>" +
                "</html>";
        return body;
    }
    /**
     * Writes the report into one StringBuilder in document order: a stylesheet, a job summary
     * table of label and value rows, then a recipients table with one row per entry of
     * job.getRecipients(). The thead with display table-header-group lets a paginated renderer
     * repeat the column headers on each page.
     */
    public static String reportHtml(Context context, FaxJob job) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>");
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
        sb.append("<style type=\"text/css\">\n   table { page-break-inside:auto }\n   div   { page-break-inside:avoid; }\n   thead { display:table-header-group }\n   tfoot { display:table-footer-group }\n   td.min {width: 1%;white-space: nowrap;}\n   th.min {width: 1%;white-space: nowrap;}\n   td.min_center {width: 1%;white-space: nowrap;text-align: center;}\n   th.th_recipient {width: 200px;}\n   th.th_status {width: 80px; max-width: 80px;}\n   th.th_completed_on {width: 180px;max-width: 180px;}\n   th.th_sent_pages {width: 80px;}\n   th.th_reason {width: 100px;max-width: 100px;}\n   td.recipient {width: 200px;word-wrap: break-word;}\n   td.status {text-align: center;}\n   td.completed_on {width: 180px;max-width: 180px;}\n   td.sent_pages {width: 80px;text-align: center;}\n   td.reason {width: 100px;max-width: 100px;}   table.recipients {table-layout: fixed; margin: 0px auto;border:3px #000000 solid;padding:5px; width: 98%; align-content: center;}</style>");
        sb.append(String.format("<h1 align=\"center\" >%s</h1>", TextUtils.htmlEncode(context.getString(ResourceIds.reportTitle))));
        sb.append("</br></br></br>");
        sb.append(String.format("<h2 align=\"center\" >%s</h2>", TextUtils.htmlEncode(context.getString(ResourceIds.reportJobSection))));
        sb.append("<table align=\"center\" style=\"margin: 0px auto;border:3px #000000 solid;padding:5px;\" rules=\"all\" cellpadding='5' width='98%'>");

        sb.append("<tr>");
        // Kept in a variable because the same label heads both the job status row and the status
        // column of the recipients table.
        int statusLabel = ResourceIds.reportStatusLabel;
        sb.append(String.format("<td class='min'>%s</td>", TextUtils.htmlEncode(context.getString(statusLabel))));
        JobStatus jobStatus = JobStats.getStatus(job);
        String status = TextUtils.htmlEncode(JobStats.getStatusText(jobStatus));
        // Failure details are added only for a Completed job with at least one failed recipient.
        // They are a plural-aware line from the quantity resource, plus busy and no-answer lines
        // when the no-answer count is above zero. For example, 3 failed, 1 busy and 2 no-answer
        // give three red lines below the status text.
        if (jobStatus == JobStatus.Completed) {
            int errorRecipientNumber = JobStats.countFailed(job);
            int busy = JobStats.countBusy(job);
            int noAnswer = JobStats.countNoAnswer(job);
            if (errorRecipientNumber > 0) {
                String error = ApiManager.getInstance().getQuantityString(ResourceIds.reportFailedRecipients, errorRecipientNumber);
                if (noAnswer > 0) {
                    error += String.format("\n-%s: %d", ApiManager.getInstance().getString(ResourceIds.reportBusyLabel), busy);
                    error += String.format("\n-%s: %d", ApiManager.getInstance().getString(ResourceIds.reportNoAnswerLabel), noAnswer);
                }
                // Encoding comes before the newline replacement, otherwise the inserted br tags
                // would be escaped and shown as text.
                status += "</br> <font color='red'>" + TextUtils.htmlEncode(error).replaceAll("\n", "<br>") + "</font>";
            }
        }
        sb.append(String.format("<td>%s</td>", status));
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append(String.format("<td class='min'>%s</td>", TextUtils.htmlEncode(context.getString(ResourceIds.reportCreatedLabel))));
        sb.append(String.format("<td>%s</td>", TextUtils.htmlEncode(DateFormatter.format(context, job.createdDate))));
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append(String.format("<td class='min'>%s</td>", TextUtils.htmlEncode(context.getString(ResourceIds.reportReferenceLabel))));
        // A null reference leaves the cell empty, and a null completedDate below does the same.
        sb.append(String.format("<td>%s</td>", job.reference != null ? TextUtils.htmlEncode(job.reference) : ""));
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append(String.format("<td class='min'>%s</td>", TextUtils.htmlEncode(context.getString(ResourceIds.reportFinishedLabel))));
        sb.append(String.format("<td>%s</td>", TextUtils.htmlEncode(job.completedDate != null ? DateFormatter.format(context, job.completedDate) : "")));
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append(String.format("<td class='min'>%s</td>", TextUtils.htmlEncode(context.getString(ResourceIds.reportNoCoverPageLabel))));
        sb.append(String.format("<td>%s</td>", TextUtils.htmlEncode(context.getString(
                (job.attachmentOnly ? ResourceIds.answerYes : ResourceIds.answerNo)))));
        sb.append("</tr>");
        // Sender, subject and body rows are written only when attachmentOnly is false, which
        // matches the No answer in the row above.
        if (!job.attachmentOnly) {
            sb.append("<tr>");
            sb.append(String.format("<td class='min'>%s</td>", TextUtils.htmlEncode(context.getString(ResourceIds.reportSenderLabel))));
            sb.append(String.format("<td>%s</td>", TextUtils.htmlEncode(job.from)));
            sb.append("</tr>");
            sb.append("<tr>");
            sb.append(String.format("<td class='min'>%s</td>", TextUtils.htmlEncode(context.getString(ResourceIds.reportSubjectLabel))));
            sb.append(String.format("<td>%s</td>", TextUtils.htmlEncode(job.subject)));
            sb.append("</tr>");
            sb.append("<tr>");
            String comment = TextUtils.htmlEncode(job.remarks);
            // CRLF must be replaced before LF. In the other order each CRLF would leave a stray
            // carriage return in front of its break tag. A lone CR is left as is.
            comment = comment.replace("\r\n", "</br>");
            comment = comment.replace("\n", "</br>");
            sb.append(String.format("<td class='min'>%s</td>", TextUtils.htmlEncode(context.getString(ResourceIds.reportBodyLabel))));
            sb.append(String.format("<td>%s</td>", comment));
            sb.append("</tr>");
        }
        sb.append("</table>");
        sb.append(String.format("<h2 align=\"center\" >%s</h2>", TextUtils.htmlEncode(context.getString(ResourceIds.reportRecipientsSection))));
        // Fixed table layout plus the th width classes keep column widths stable whatever the cell
        // content, and long numbers or names wrap inside the recipient cell.
        sb.append("<table class=\"recipients\" rules=\"all\" cellpadding='5' width='95%'>");
        sb.append("<thead>");
        sb.append("<tr>");

        sb.append(String.format("<th class=\"th_recipient\">%s</th>", TextUtils.htmlEncode(context.getString(ResourceIds.reportRecipientColumn))));
        sb.append(String.format("<th class=\"th_status\">%s</th>", TextUtils.htmlEncode(context.getString(statusLabel))));
        sb.append(String.format("<th class=\"th_completed_on\">%s</th>", TextUtils.htmlEncode(context.getString(ResourceIds.reportCompletedOnColumn))));
        sb.append(String.format("<th class=\"th_sent_pages\">%s</th>", TextUtils.htmlEncode(TextUtil.format(context.getString(ResourceIds.reportSentPagesColumn)))));
        sb.append(String.format("<th class=\"th_reason\">%s</th>", TextUtils.htmlEncode(context.getString(ResourceIds.reportReasonColumn))));

        sb.append("</tr>");
        sb.append("</thead>");
        // One translator instance serves every row of the loop.
        ReasonTranslator rt = new ReasonTranslatorImpl();
        for (FaxRecipient r : job.getRecipients()) {
            sb.append("<tr>");
            // The cell shows the normalized number, with the recipient name on a second line only
            // when the name is non-null and non-empty.
            String recipient = TextUtils.htmlEncode(PhoneNormalizer.normalize(r.faxNumber));
            if (r.name != null && !r.name.isEmpty()) {
                recipient = recipient + "</br>" +  TextUtils.htmlEncode(r.name);
            }
            sb.append(String.format("<td class=\"recipient\">%s</td>", recipient));

            // Any status code other than SENT, compared case-insensitively, is shown in red. A
            // null code also fails the comparison, so it is red too.
            if (!"SENT".equalsIgnoreCase(r.statusCode)) {
                sb.append(String.format("<td class=\"status\"><font color='red'>%s</font></td>",  TextUtils.htmlEncode(r.getStatusText())));
            } else {
                sb.append(String.format("<td class=\"status\">%s</td>",  TextUtils.htmlEncode(r.getStatusText())));

            }

            String completeOn = "";
            // The completion time is shown only when the recipient is flagged completed and also
            // has a date. Otherwise the cell is empty.
            if (r.completed && r.completedDate != null) {
                completeOn = DateFormatter.format(context, r.completedDate);
            }
            sb.append(String.format("<td class='completed_on'>%s</td>", TextUtils.htmlEncode(completeOn)));
            // %d writes sentPages as a plain integer with no locale grouping.
            sb.append(String.format("<td class=\"sent_pages\">%d</td>", r.sentPages));
            String errorReason = r.reasonCode != null ? r.reasonCode : "";
            // The raw reason code is shown unless the job allows translation (keepRawReasons
            // false) and the translator recognizes the code. A null code starts as an empty
            // string.
            if (!job.keepRawReasons && rt.canTranslate(r.reasonCode)) {
                errorReason = rt.translate(r.reasonCode);
            }
            sb.append(String.format("<td class=\"reason\">%s</td>",  TextUtils.htmlEncode(errorReason)));
            sb.append("</tr>");
        }
        sb.append("</table>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Substitutes fixed %Name% placeholders in the template with HTML-encoded job values, using
     * only the first recipient of the job. The sent date and page count placeholders always get
     * the bracketed unavailable text. Each replace call replaces every occurrence. The trailing
     * percent sign keeps %SentTo% from matching inside %SentTo2%, so the order of calls within
     * each such pair does not matter.
     */
    public static String fillTemplate(Context context, CountryLoader contacts, String template, FaxJob job) {
        // For a resource text X this yields [X], used for values the job cannot supply.
        String unknown = "[" + context.getString(ResourceIds.templateUnavailable) + "]";
        String sendTo = "";
        String sendToName = "";
        String sendFromName = "";
        String sendFrom = "";

        // With no recipients, all four recipient values stay empty strings and their placeholders
        // are simply removed.
        if (job.getRecipients().size() > 0) {
            sendFromName = job.getRecipients().get(0).name;
            sendTo = PhoneNormalizer.normalize(job.getRecipients().get(0).faxNumber);
            if (contacts != null) {
                // The lookup gets the raw, unnormalized number, and the name of its result becomes
                // sendToName. Without a contacts loader the normalized number is used instead.
                sendToName = contacts.lookup(job.getRecipients().get(0).faxNumber).getName();
            } else {
                sendToName = sendTo;
            }

            // Without a recipient name, fall back to the number and the looked-up name
            if (TextUtils.isEmpty(sendFromName)) {
                sendFrom = sendTo;
            } else {
                sendFrom = sendFromName;
            }

            // Second fallback: an empty recipient name is replaced by the looked-up name. Traced:
            // an empty name with contacts null makes all four values equal to the normalized
            // number. A name of Sales with contacts null gives Sales for both SentTo placeholders
            // and the number for both FaxNumber placeholders.
            if (TextUtils.isEmpty(sendFromName)) {
                sendFromName = sendToName;
            }
        }
        String body = job.remarks;
        // The body is encoded before break tags are added. It is then inserted without a second
        // encoding, so the tags stay markup.
        body = TextUtils.htmlEncode(body).replaceAll("\r\n|\n|\r", "</br>");
        template = template.replace("%SentTo%", TextUtils.htmlEncode(sendFrom));
        template = template.replace("%FaxNumber%", TextUtils.htmlEncode(sendTo));
        template = template.replace("%SentTo2%", TextUtils.htmlEncode(sendFromName));
        template = template.replace("%FaxNumber2%",  TextUtils.htmlEncode(sendToName));
        template = template.replace("%SentFrom%", TextUtils.htmlEncode(job.from));
        template = template.replace("%SentDate%", TextUtils.htmlEncode(unknown));
        template = template.replace("%FaxPages%", TextUtils.htmlEncode(unknown));
        template = template.replace("%Subject%", TextUtils.htmlEncode( job.subject));
        template = template.replace("%Body%", body);
        return template;
    }
}
