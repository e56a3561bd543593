/*
 * Decrypts Base64 text that was encrypted with AES in CBC mode with PKCS5 padding. The key comes
 * from the shared static secretKey string. Its UTF-8 bytes are fitted into a 16-byte array, and
 * that same array serves as both the AES key and the IV.
 */
package com.pelrerel.vr.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Chiper {
    /**
     * decrypt reads this public field on every call, so assigning a new value changes the key for
     * all later decryptions.
     */
    public static String secretKey = "test"; // 암호화 하는 키->임의 설정 가능(단일화)


    public static String decrypt(String text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String key = secretKey;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // the first 16 bytes of the key serve as both key and IV
        byte[] keyBytes = new byte[16];
        // Longer keys are cut to 16 bytes, and shorter ones leave the remaining bytes of keyBytes
        // at zero. For example, a 20-byte UTF-8 key keeps only its first 16 bytes.
        byte[] b = key.getBytes("UTF-8");
        int len = b.length;
        if (len > keyBytes.length) len = keyBytes.length;
        System.arraycopy(b, 0, keyBytes, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Base64 flag 0 is Base64.DEFAULT. A wrong key or corrupted input usually surfaces here as
        // BadPaddingException, which is thrown to the caller.
        byte[] decrypted = cipher.doFinal(Base64.decode(text, 0));
        return new String(decrypted, "UTF-8");
    }
}
