/*
 * Serializable, so a cover page can be put into an Intent extra or a Bundle.
 */
package com.gartaza.faxlib.Api;

import java.io.Serializable;

/**
 * A cover page of the service, in one locale; RecordFiles has its local files.
 */
public class Record implements Serializable {
    public String id;
    public String locale;
}
