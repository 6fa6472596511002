/*
 * Builds a key by appending a fixed suffix to the package name, so the key differs per package,
 * then passes text and key to KeyCipher.apply.
 */
package app.fax;

import android.content.Context;

import fax.app.KeyCipher;

public class PackageKeyHelper {
	public static String applyPackageKey(Context context, String text) {
		return KeyCipher.apply(text, getPackageKey(context));
	}

	static String getPackageKey(Context context) {
		return context.getPackageName() + "@K2F7Ef7odia8$3iX5FF~6&";
	}
}
