/*
 * The read-only settings a build supplies at start-up, covering its context and mode flags, its
 * identifiers, the service address with its keys, certificates and hostname check, the storage
 * files and the database configuration. Nothing here changes them; each getter only reports what
 * the build chose.
 */
package core;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import storage.StorageFile;

/**
 * The fixed settings of one build, handed to ConfigProcessor at start-up.
 */
public interface ConfigSource {
    Context getContext();

    boolean isDebug();

    String getPlatform();

    String getDeviceId();

    /** The store channel; "H" marks the build without Google sign-in, backup and Play store. */
    String getChannel();

    boolean isTestMode();

    InputStream getClientCertificate();

    String getName();

    HostnameVerifier getHostnameVerifier();

    String getWebClientId();

    String getApiUrl();

    String getPublicKey();

    List<StorageFile> getStorageFiles();

    String getSecretKey();

    boolean isLoggingEnabled();

    InputStream getSecondaryCertificate();

    String getInstallId();

    /** Implementations narrow the type to DBFlow's DatabaseConfig. */
    Object getDatabaseConfig();
}
