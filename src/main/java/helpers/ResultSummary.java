package helpers;

import util.RecipientStatus;

/**
 * RecipientStatus under the name ActivityFavoriteDetails uses.
 */
public class ResultSummary extends RecipientStatus {
}
