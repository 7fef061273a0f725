/*
 * Encrypts bytes with single DES, using a key built from the given string's UTF-8 bytes through
 * SecretKeyFactory, and returns the raw cipher bytes without any encoding.
 */
package com.zennotec.basic;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（"DES" 即 DES/ECB/PKCS5Padding，密钥取 key 字节的前 8 个）
 */
public class DESUtils {

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        // A key shorter than 8 UTF-8 bytes throws InvalidKeyException; multibyte characters count
        // by their encoded bytes.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }
}
