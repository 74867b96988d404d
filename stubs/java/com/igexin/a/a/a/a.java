// Stand-in for the push SDK (com.igexin.*): the cipher of the SDK's stored data. b enciphers
// (AES over a key made from the MD5 of the key text), a gives back the clear bytes.
package com.igexin.a.a.a;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class a {

    public static byte[] a(byte[] data, String key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] b(byte[] data, String key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
