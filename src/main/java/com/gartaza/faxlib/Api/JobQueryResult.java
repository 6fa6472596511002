/*
 * Looking up an id absent from the map returns null.
 */
package com.gartaza.faxlib.Api;

import java.util.Map;

/**
 * Status per server job id; ids the service does not know for the user are left out.
 */
public class JobQueryResult {
    public Map<String, JobStatus> jobs;
}
