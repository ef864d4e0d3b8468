package com.belnelia.xbzsa.util.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the server's encrypted fields, sent as Base64.
 */
public class AesUtils {

    //16 字节 AES 密钥（占位，替换为服务端的密钥）
    public static final String KEY = "YOUR_AES_KEY_16B";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Base64 解码后用 KEY 解密，返回 UTF-8 文本
     */
    public static String bookDecrypt(String content) throws Exception {
        byte[] encrypted = Base64.decode(content, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }
}
