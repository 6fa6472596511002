package helpers;

/**
 * fax.app.PriceQueryCallback under the name ActivityFavoriteDetails uses.
 */
public interface PriceQueryCallback extends fax.app.PriceQueryCallback {
}
