package core;

/**
 * The full-load bundle (app.fax.FaxJob, built as app.fax.LoadResult) under the name the launcher
 * waits for.
 */
public interface LoadResult {
}
