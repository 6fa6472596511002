package core;

/**
 * The full-load bundle (app.fax.FullLoadData, built as app.fax.LoadResult) under the name the launcher
 * waits for.
 */
public interface LoadResult {
}
