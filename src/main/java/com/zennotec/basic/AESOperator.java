/*
 * Lazily created singleton that encrypts and decrypts strings with AES, building the key from a
 * configured property on every call, so the configuration must be loaded first. encrypt returns
 * Base64 text that decrypt accepts, and cipher or key failures reach the caller as a checked
 * Exception.
 */
package com.zennotec.basic;

import android.util.Base64;

import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：AES/ECB/PKCS5Padding，密钥为配置 app.aes.key 的 UTF-8 字节，密文为标准 Base64（不换行）
 */
public class AESOperator {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static AESOperator instance = null;

    private AESOperator() {
    }

    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    private SecretKeySpec getKey() throws Exception {
        // The key's byte length selects the AES key size: 16, 24 or 32 UTF-8 bytes work, and other
        // lengths make cipher.init throw InvalidKeyException.
        return new SecretKeySpec(ZennotecPropertiesUtils.getProperty("app.aes.key").getBytes("UTF-8"), "AES");
    }

    /**
     * 加密
     */
    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 解密
     */
    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey());
        // Base64.DEFAULT decoding also accepts line breaks, so it reads encrypt's unwrapped
        // output; a wrong key or altered text makes doFinal throw.
        byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }
}
