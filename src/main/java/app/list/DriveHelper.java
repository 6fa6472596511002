/*
 * Stores and reads fax-account backups in the Drive app data folder. backup writes two JSON files
 * through create, the data file first, because the meta file's app properties must hold the data
 * file's id. listBackups lists the folder, keeps only files carrying dataFileId, and downloads
 * each one's FileMeta through read; readUuid later downloads a data file. Every call makes its
 * network request on the calling thread, and the shared single-thread EXECUTOR runs them one at a
 * time in submission order.
 */
package app.list;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import model.Account;

/**
 * The backups in the Google account's Drive app data folder. A backup is a data file (the fax
 * account's ids) and a meta file (a FileMeta; its app properties name the owner and the data file).
 * The calls block: run them on executor.
 * The system property drive.api.url points the client at another Drive, such as the stand-in on
 * 127.0.0.1; as this machine has no Google token service, that one is sent the signed-in account's
 * email as its token.
 */
public class DriveHelper {
    public static final String URL_PROPERTY = "drive.api.url";
    static final String SPACE = "appDataFolder";
    /**
     * Static, so every DriveHelper shares this one worker thread.
     */
    static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    static final Gson GSON = new Gson();

    public final Executor executor = EXECUTOR;
    public final Drive drive;

    public DriveHelper(Drive drive) {
        // Only when the property is set is the given client replaced, reusing its transport, JSON
        // factory and application name with a fixed Authorization header. The cast needs the
        // request initializer to be a GoogleAccountCredential, as forAccount builds it; any other
        // initializer throws ClassCastException.
        String url = System.getProperty(URL_PROPERTY);
        if (url != null) {
            final String email = ((GoogleAccountCredential) drive.getRequestFactory().getInitializer()).getSelectedAccountName();
            drive = new Drive.Builder(drive.getRequestFactory().getTransport(), drive.getJsonFactory(),
                    request -> request.getHeaders().setAuthorization("Bearer " + email))
                    .setRootUrl(url).setApplicationName(drive.getApplicationName()).build();
        }
        this.drive = drive;
    }

    /** A client for the signed-in Google account, built the way the restore list builds its own. */
    public static DriveHelper forAccount(Context context, GoogleSignInAccount account) {
        // The DRIVE_APPDATA scope limits the client to the app data folder that SPACE names.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(account.getAccount());
        return new DriveHelper(new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setApplicationName("Drive API Migration").build());
    }

    /** Backs up the fax account: its ids in the data file, the row the list shows in the meta file. */
    public void backup(Account account, FileMeta meta) throws IOException {
        // Example: timestamp 1000 gives the data file backup-1000 and the meta file
        // backup-1000.meta.
        String name = "backup-" + meta.timestamp;
        JsonObject data = new JsonObject();
        data.addProperty("userId", account.getUserId());
        data.addProperty("uuid", account.getUuid());
        // The data file has no app properties, so listBackups skips it.
        File dataFile = create(name, data.toString(), null);
        Map<String, String> properties = new HashMap<>();
        properties.put("ownerId", account.getUserId());
        properties.put("dataFileId", dataFile.getId());
        // If this call fails, the data file is left on Drive with no meta file, and listBackups
        // never shows it.
        create(name + ".meta", GSON.toJson(meta), properties);
    }

    File create(String name, String json, Map<String, String> properties) throws IOException {
        File file = new File().setName(name).setParents(Collections.singletonList(SPACE)).setAppProperties(properties);
        Drive.Files.Create request = drive.files().create(file,
                new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
        // Direct upload sends the whole content in a single request rather than a resumable
        // session.
        request.getMediaHttpUploader().setDirectUploadEnabled(true);
        return request.execute();
    }

    /** The backups, each with its meta file read. */
    public ArrayList<FileEntry> listBackups() throws IOException {
        ArrayList<FileEntry> backups = new ArrayList<>();
        // The fields mask asks only for id, name and appProperties, which is all the loop reads.
        for (File file : drive.files().list().setSpaces(SPACE).setFields("files(id,name,appProperties)").execute().getFiles()) {
            Map<String, String> properties = file.getAppProperties();
            // This drops data files, which carry no properties, and any file lacking dataFileId.
            if (properties == null || properties.get("dataFileId") == null) {
                continue;
            }
            FileInfo info = new FileInfo();
            info.ownerId = properties.get("ownerId");
            // Example: backup-1000.meta becomes backup-1000. replace removes every ".meta" in the
            // name, not only the suffix.
            info.name = file.getName().replace(".meta", "");
            info.dataFileId = properties.get("dataFileId");
            info.metaFileId = file.getId();
            // Each kept backup costs one more download, made in turn on this thread.
            backups.add(new FileEntry(info, GSON.fromJson(read(file.getId()), FileMeta.class)));
        }
        return backups;
    }

    /** The account id (uuid) kept in the backup's data file. */
    public String readUuid(FileInfo backup) throws IOException {
        // A data file without "uuid" makes get return null and getAsString throw; content that is
        // not a JSON object also throws.
        return JsonParser.parseString(read(backup.dataFileId)).getAsJsonObject().get("uuid").getAsString();
    }

    String read(String fileId) throws IOException {
        // try-with-resources closes the download stream even when reading fails; UTF-8 matches the
        // encoding create used.
        try (InputStream in = drive.files().get(fileId).executeMediaAsInputStream()) {
            return CharStreams.toString(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }
}
