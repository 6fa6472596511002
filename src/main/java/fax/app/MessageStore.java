/*
 * Keeps the ids of unseen messages as a string set in the default preferences under NEW_IDS, and
 * the badge counts that set. MessageRepository.store adds each fetch's new ids through add. save
 * overwrites the whole set, and an empty list clears it.
 */
package fax.app;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.FaxMessage;

/**
 * The messages that arrived since the user last left the inbox (their ids, in the preferences):
 * what the badge on the messages icon counts.
 */
public class MessageStore {
    static final String NEW_IDS = "new_message_ids";

    /** Replaces the kept messages; the inbox saves an empty list when the user leaves it. */
    public static void save(Context context, List<FaxMessage> messages) {
        Set<String> ids = new HashSet<>();
        for (FaxMessage message : messages) {
            // Ids are kept as strings because the preferences store only string sets; a repeated
            // id collapses into one entry.
            ids.add(String.valueOf(message.id));
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(NEW_IDS, ids).apply();
    }

    static synchronized void add(Context context, List<FaxMessage> messages) {
        // A copy of the loaded set is changed, not the instance the preferences returned.
        // Synchronized so that two adds don't drop each other's ids.
        Set<String> ids = new HashSet<>(load(context));
        for (FaxMessage message : messages) {
            ids.add(String.valueOf(message.id));
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(NEW_IDS, ids).apply();
    }

    static Set<String> load(Context context) {
        // Gives an empty set when nothing was saved yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(NEW_IDS, new HashSet<String>());
    }
}
