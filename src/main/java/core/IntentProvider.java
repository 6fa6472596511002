/*
 * A contract for anything that can build the intent that starts a screen.
 */
package core;

import android.content.Intent;

/**
 * Gives the intent of a screen to open.
 */
public interface IntentProvider {
    Intent getIntent();
}
