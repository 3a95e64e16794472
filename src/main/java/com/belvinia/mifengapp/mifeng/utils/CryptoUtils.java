package com.belvinia.mifengapp.mifeng.utils;

import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptoUtils {

    private static final Logger logger = LoggerFactory.getLogger(CryptoUtils.class);

    /**
     * Encrypts the UTF-8 bytes of src and Base64-encodes the ciphertext piece by piece. Any
     * exception, including one from a null src, is logged and turns the result into an empty
     * string.
     */
    public static String encrypt(String src) {
        try {
            byte[] rawKey = generateAesKey("".getBytes("UTF-8"));
            byte[] encoded = aesEncrypt(rawKey, src.getBytes("UTF-8"));

            StringBuilder sb = new StringBuilder();
            ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
            int len = 0;
            // Chunks of 255 bytes, a multiple of 3, carry no padding, so the joined chunks decode as one.
            byte[] buffer = new byte[255];
            while ((len = bais.read(buffer)) != -1) {
                sb.append(Base64.encodeToString(buffer, 0, len, Base64.DEFAULT));
            }
            IOUtils.closeQuietly(bais);
            return sb.toString();
        } catch (Exception e) {
            logger.error("Encrypt Error!", e);
        }

        return "";
    }

    /**
     * The whole string is decoded in one Base64 call, which matches encrypt because only its last
     * chunk can carry padding. The plaintext bytes become a String with the platform default
     * charset.
     */
    public static String decrypt(String src) {
        try {
            byte[] rawKey = generateAesKey("".getBytes("UTF-8"));
            byte[] rawText = Base64.decode(src, Base64.DEFAULT);
            byte[] decoded = aesDecrypt(rawKey, rawText);

            String res = new String(decoded);
            return res;
        } catch (Exception e) {
            logger.error("Decrypt Error!", e);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Cipher.getInstance("AES") leaves the mode and padding to the provider's default. aesDecrypt
     * asks for the same transformation, which lets the two round-trip.
     */
    private static byte[] aesEncrypt(byte[] raw, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] aesDecrypt(byte[] raw, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Seeds a SecureRandom with the given bytes and asks a KeyGenerator for a key, trying 128,
     * then 192, then 256 bits. If even 256 fails, the exception reaches the caller, where encrypt
     * or decrypt log it. On SDK 17 and above the SecureRandom is requested from the provider named
     * "Crypto".
     */
    private static byte[] generateAesKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        if (Build.VERSION.SDK_INT >= 17) {
            sr = SecureRandom.getInstance("", "Crypto");
        } else {
            sr = SecureRandom.getInstance("");
        }
        sr.setSeed(seed);

        try {
            kgen.init(128, sr);
        } catch (Exception e) {
            logger.warn("This device doesn't support 128bits, trying 192bits.", e);
            try {
                kgen.init(192, sr);
            } catch (Exception e1) {
                logger.warn("This device doesn't support 192bits, trying 256bits.", e1);
                kgen.init(256, sr); // force to 256bits as fallback
            }
        }

        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    /**
     * Example: for "A" (byte 0x41) and a random secret 0x0F, the scrambled byte is 0x4E and the
     * buffer is [0x4E, 0x0F, marker]. Those three bytes encode to four Base64 characters. The
     * secret comes from java.util.Random, so repeated calls on the same text usually give
     * different strings.
     */
    public static String obfuscate(String msg, byte marker) {
        byte[] raw;//原始串的byte们
        try {
            raw = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // should not occur
            throw new RuntimeException(e);
        }
        byte[] secret = new byte[1]; // 需要新建的byte= =
        new Random().nextBytes(secret); // random了
        ByteBuffer bf = ByteBuffer.allocate(raw.length + 2); // +2 是secret和marker
        int len = raw.length;
        for (int i = 0; i < len; i++) {
            byte b = raw[i];
            b ^= secret[0]; // 每个byte与secret的异或
            raw[i] = b;
        }
        bf.put(raw);
        bf.put(secret[0]);
        bf.put(marker); // 末尾的byte是marker
        String s = Base64.encodeToString(bf.array(), Base64.DEFAULT); // 再base64了一下
        return s;
    }

    public static String deobfuscate(String enc) {
        byte[] buf = Base64.decode(enc, Base64.DEFAULT);
        int len = buf.length;
        if (len == 0) {
            return null;
        }
        byte secret = buf[len - 2]; // 解出secret的byte
        for (int i = 0; i < len - 2; i++) {
            byte b = buf[i];
            b ^= secret; // 用secret异或还原呗
            buf[i] = b;
        }
        String str;
        try {
            str = new String(buf, 0, len - 2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // should not occur
            throw new RuntimeException(e);
        }
        return str;
    }

}
