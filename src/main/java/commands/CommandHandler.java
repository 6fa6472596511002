/*
 * A contract for the handler of one push command type, called with a context, a logger and the
 * command.
 */
package commands;

import android.content.Context;

import com.gartaza.faxlib.Api.PushCommand;

import org.slf4j.Logger;

/**
 * Carries out one type of push command; MyAppApplication keeps one handler per type.
 */
public interface CommandHandler {
    void handle(Context context, Logger log, PushCommand command);
}
