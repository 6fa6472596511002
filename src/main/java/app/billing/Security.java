/*
 * Verifies a purchase's signature with the standard Java security classes and returns a plain yes
 * or no.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Google Play purchase: signature is the store's SHA1withRSA signature of signedData
 * under the app's base64 X.509 public key. No key, no signature or a bad one fails.
 */
public class Security {
    public static boolean verifyPurchase(String signedData, String signature, String base64PublicKey) {
        // Any null or empty input fails at once, before any decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes come from the platform's default charset, which on Android is UTF-8.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
