package com.prinoro.kaidu.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Methods to encrypt data.<br/>
 */
public class Crypto {

    private static final int INIT_VECTOR_LENGTH = 16;

    /**
     * Get key from input stream
     *
     * @param inStream Input stream of file with key.
     * @return key
     * @throws IOException
     */
    public static byte[] getKeyFromResource(InputStream inStream) throws IOException {
        // Relies on available() reporting the full length and a single read filling the array.
        // Bytes not read stay zero.
        byte[] keybytes = new byte[inStream.available()];
        inStream.read(keybytes);
        return keybytes;
    }

    /**
     * Encrypt bytes with an RSA public key.
     *
     * @param data            Data to encrypt.
     * @param publicKeyBytes  X.509 encoded RSA public key.
     * @return byte array encrypted data.
     * @throws GeneralSecurityException
     */
    public static byte[] RSAEncryptData(byte[] data, byte[] publicKeyBytes) throws GeneralSecurityException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
        // PKCS#1 v1.5 padding limits data to the key size in bytes minus 11, for example 245 bytes
        // for a 2048-bit key.
        Cipher pkCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        pkCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return pkCipher.doFinal(data);
    }

    /**
     * Encrypt bytes with AES.
     *
     * @param data        Data to encrypt.
     * @param key         SecretKey.
     * @param initVector  Init vector IvParameterSpec.
     * @return byte array encrypted data.
     * @throws GeneralSecurityException
     */
    public static byte[] AESEncryptData(byte[] data, SecretKey key, IvParameterSpec initVector) throws GeneralSecurityException {
        // CBC needs the same key and IV to decrypt. PKCS5 padding rounds the output up to the next
        // multiple of 16 bytes: 20 bytes give 32, and 16 give 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, initVector);
        return cipher.doFinal(data);
    }

    public static IvParameterSpec AESGenIV() {
        SecureRandom secureRandom = new SecureRandom();
        // 16 bytes matches the AES block size that CBC requires for the IV.
        byte[] iv = secureRandom.generateSeed(INIT_VECTOR_LENGTH);
        return new IvParameterSpec(iv);
    }

    public static SecretKey AESGenKey() throws NoSuchAlgorithmException {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            // 256-bit AES key.
            keygen.init(256);
            return keygen.generateKey();
    }
}
