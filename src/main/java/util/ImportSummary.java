package util;

/**
 * RecipientStatus under the name FaxJobAdapter uses.
 */
public class ImportSummary extends RecipientStatus {
}
