/*
 * Shows a push command's title and message as a system notification through the application
 * object.
 */
package handlers;

import android.content.Context;

import com.gartaza.fax886.MyAppApplication;
import com.gartaza.faxlib.Api.PushCommand;
import com.google.gson.Gson;

import org.slf4j.Logger;

import commands.CommandHandler;

/**
 * LOCAL_NOTIFICATION: data {"title", "message"} is shown as a system notification, as a push
 * notification is.
 */
public class LocalNotificationHandler implements CommandHandler {
    static class Data {
        String title;
        String message;
    }

    @Override
    public void handle(Context context, Logger log, PushCommand command) {
        Gson gson = new Gson();
        // The payload goes through a JSON tree, so whatever object Gson built for data is read
        // into Data by field name; missing fields stay null.
        Data data = gson.fromJson(gson.toJsonTree(command.data), Data.class);
        ((MyAppApplication) context).showNotification(data.title, data.message);
    }
}
