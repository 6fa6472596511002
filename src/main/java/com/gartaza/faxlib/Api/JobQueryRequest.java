/*
 * jobIds starts as an empty list, so callers can add ids directly.
 */
package com.gartaza.faxlib.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the status of the user's jobs with these server job ids.
 */
public class JobQueryRequest {
    public String userId;
    public List<String> jobIds = new ArrayList<>();
}
