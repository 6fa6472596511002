package com.gartaza.faxlib.Api;

/**
 * Fax settings of the account as the service sends them; no caller reads a member yet.
 */
public class FaxSettings {
}
