/*
 * Implements ConfigSource with fixed values for one Android build: constant name, platform and
 * channel strings, debug, test and logging flags all false, and a fixed API URL and public key.
 * Only the device ID, install ID, web client ID and client certificate use the stored Context, so
 * those getters need a non-null Context. The hostname verifier, secondary certificate and database
 * config getters return null.
 */
package app.config;

import android.content.Context;

import com.gartaza.fax886.R;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import app.billing2.DeviceIds;
import core.ConfigSource;
import storage.StorageFile;

public class AppConfig implements ConfigSource {
	/**
	 * Formatted once when the class loads into an https URL ending in /api, so every getApiUrl
	 * call returns this same string.
	 */
	public static final String apiUrl = String.format("https://%s/api", "web.backend.example");

	Context context;

	public AppConfig(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public boolean isDebug() {
		return false;
	}

	@Override
	public String getPlatform() {
		return "android";
	}

	@Override
	public String getDeviceId() {
		// Device ID and install ID come from different DeviceIds calls: getGsfId here,
		// getAndroidId in getInstallId.
		return DeviceIds.getGsfId(context);
	}

	@Override
	public String getChannel() {
		return "A";
	}

	@Override
	public boolean isTestMode() {
		return false;
	}

	@Override
	public InputStream getClientCertificate() {
	  // Opens a new stream over the raw resource on each call; the caller owns it and must close
	  // it.
	  return context.getResources().openRawResource(R.raw.client_cert);
	}

	@Override
	public String getName() {
		return "fax886";
	}

	@Override
	public HostnameVerifier getHostnameVerifier() {
		return null;
	}

	@Override
	public String getWebClientId() {
		return context.getString(R.string.default_web_client_id);
	}

	@Override
	public String getApiUrl() {
		return apiUrl;
	}

	@Override
	public String getPublicKey() {
		return "QROr4K0gX7JhCATKKNihBaP2RZWJRC12qUewK78oFgaMNFlKNtC+ODBiK7IHwxMe81FMqQKvvmTD\n9OQQDuVeXC5OLTTxssWnlLND852vtIsi4GdWkUR9PykKQ2szkoiZv6vxMgID8ojUNug82STrp9KS\nalanqpEqqo+kKi412d5WFrR66ga0D6aHlJh9h54eUFStpphVFa2Z/9iw31H73cYxZkvsik3S/CO5\n3KnM1Fq0zyoJYLFmwcbNlKmZdQwSsOPy+i9cA0IeStrxd8cdd9Ra/RC9inV5kWmmeEiiad0D7Yu8\nCkAYERMRMPCEwdS/J55Azw6xov6d0Kez1tGTdy2f7ihM9Ajr77BoeZS4NGWbzsQhSyjufJYt9u7Q\nH3C96pyZohrppQCqHvSUfdPpJie6AHpEiTTY6bzP6ea7AJNb7fzeMce9kEcVcf6E3hMOC+FjlcEv\nqeFBUFnjo4k7Vm1s9ObVsuVU68LB2+CO7T5CIY8H0ImExzwOczxH/kdfcm3XR9HiMforAnKIk07n\nHQ==";
	}

	@Override
	public List <StorageFile> getStorageFiles() {
	  // Builds a new fixed-size list on each call; adding or removing elements throws
	  // UnsupportedOperationException.
	  return Arrays.asList(
	    new StorageFile("FAX886", "db.data"),
      new StorageFile("storage/data", "app-config-886.sys")
    );
	}

	@Override
	public String getSecretKey() {
	  // Not shipped with the app: the host supplies it in the Java system property fax.secret.key.
	  return System.getProperty("fax.secret.key");
	}

	@Override
	public boolean isLoggingEnabled() {
		return false;
	}

	@Override
	public InputStream getSecondaryCertificate() {
		return null;
	}

	@Override
	public String getInstallId() {
    return DeviceIds.getAndroidId(context);
	}

  @Override
  public com.raizlabs.android.dbflow.config.DatabaseConfig getDatabaseConfig() {
    return null;
  }
}
