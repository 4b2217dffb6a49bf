/*
 * Decrypts an AES-CBC string whose ciphertext and IV arrive Base64-encoded and joined by a
 * semicolon, using the Base64 key held in KEY_AES, and returns the plaintext decoded as UTF-8.
 * Cryptographic failures return an empty string. Any other failure, such as input without a
 * semicolon, returns the input unchanged.
 */
package com.cyvivia.projects.testit.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptJson {

    private static final String KEY_AES = "BASE64_AES_KEY_PLACEHOLDER";

    public String decrypt(String encrypted) {
        String result = "";

        try {
            // input format: "<base64 ciphertext>;<base64 iv>"
            String[] arr = encrypted.split(";");

            String valueStr = arr[0];
            // Input without a semicolon, or with nothing after it such as "abc;", gives a
            // one-element array, so this line throws and the generic catch returns the input as
            // is.
            String ivStr = arr[1];

            byte[] key = Base64.decode(KEY_AES.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

            // The decoded IV must be 16 bytes, the AES block size; otherwise init throws
            // InvalidAlgorithmParameterException and the method returns an empty string.
            IvParameterSpec iv = new IvParameterSpec(Base64.decode(ivStr.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] original = cipher.doFinal(Base64.decode(valueStr, Base64.DEFAULT));

            result = new String(original, StandardCharsets.UTF_8);

        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | BadPaddingException e) {
            e.printStackTrace();
            Log.e("encryption", "error decrypt " + e);

        } catch (Exception e) {
            Log.e("encryption", "error decrypt " + e);
            return encrypted;
        }
        return result;
    }

}
