/*
 * The base64 key is decoded into an X.509 RSA public key. The base64 signature is then checked
 * with SHA1withRSA over the bytes of the signed JSON. verifyPurchase turns every failure into
 * false, while generatePublicKey reports a bad key by throwing.
 */
package com.norlanex.link.purchase.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by Google Play with the app's key.
 */
public class Security {
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * False unless the signature of signedData verifies with the base64 public key.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Null or empty inputs fail before any crypto runs, so a missing key makes every purchase
		// fail verification.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(generatePublicKey(base64PublicKey));
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Throws IllegalArgumentException when the key is not a base64 RSA public key.
	 */
	public static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide an RSA KeyFactory, so this case is rethrown
			// unchecked rather than reported as bad input.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
