/*
 * Signs a parameter map for vivo payments: getVivoSign builds the text, and md5 hashes each part
 * as UTF-8 into 32 lower-case hex digits.
 */
package edu.fenvedor;

import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** vivo's order signature: sorted non-empty k=v pairs joined with &, then &md5(appKey), all md5'd. */
public class VivoSignUtils {
	public static String getVivoSign(Map<String, String> params, String appKey) {
		List<String> pairs = new ArrayList<String>();
		// TreeMap orders keys by String natural order, so the result doesn't depend on the order
		// of the map passed in.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			// Null or empty values and the signature and signMethod keys are skipped, so an old
			// signature in params doesn't change the result.
			if (e.getValue() == null || e.getValue().isEmpty()
					|| e.getKey().equals("signature") || e.getKey().equals("signMethod")) continue;
			pairs.add(e.getKey() + "=" + e.getValue());
		}
		// The appKey enters the text only as its hash.
		return md5(TextUtils.join("&", pairs) + "&" + md5(appKey));
	}
	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the digest positive and %032x pads leading zeros, so the result
			// always has 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
