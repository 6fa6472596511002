/*
 * Lets a list filter ask an item whether it matches a query.
 */
package app.fax.ui;

public interface Searchable {
    public boolean matches(String criteria);
}
