/*
 * The list form in which cover-page Records arrive from the service through Gson.
 */
package com.gartaza.faxlib.Api;

import java.util.List;

public class RecordList {
    public List<Record> records;
}
