/*
 * Checks a purchase's signed data against a Base64 signature using a Base64-encoded RSA public key
 * and SHA1withRSA. verifyPurchase rejects empty input, builds the key with generatePublicKey, then
 * hands off to verify. verify turns a bad signature encoding or a failed check into false, while
 * key problems surface as unchecked exceptions.
 */
package com.taldatra.app.billing.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class Security {
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// A null or empty value for any of the three arguments returns false before any decoding
		// is attempted.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) 
			return false;

		return verify(generatePublicKey(base64PublicKey), signedData, signature);
	}

	private static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			// The decoded bytes must form an X.509 SubjectPublicKeyInfo encoding; anything else
			// raises InvalidKeySpecException, which is rethrown below.
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {

			// Neither case is turned into false: a missing RSA implementation and a malformed key
			// both escape verifyPurchase as unchecked exceptions.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {

			throw new IllegalArgumentException(e);
		}
	}

	private static boolean verify(PublicKey publicKey, String signedData, String signature) {
		byte[] signatureBytes;

		try {
			signatureBytes = Base64.decode(signature, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {

			// A signature that is not valid Base64 counts as a failed verification.
			return false;
		}

		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// String.getBytes() without a charset encodes with the platform default charset, and
			// these bytes are what the signature must match.
			sig.update(signedData.getBytes());

			if (sig.verify(signatureBytes)) 
				return true;

		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidKeyException e) {
		} catch (SignatureException e) {
		}

		// Reached when the signature does not match or when any of the three caught exceptions was
		// thrown.
		return false;
	}
}
