/*
 * Stand-in for the device's AndroidKeyStore (the hardware-backed key store that androidx.security's
 * MasterKey and EncryptedSharedPreferences use). The JVM that hosts the app has none, so this small
 * JCA provider named "AndroidKeyStore" keeps keys in memory: a KeyStore plus an AES KeyGenerator that
 * accepts KeyGenParameterSpec and makes the key with the JVM's own AES. The start command and the
 * tests call install() before the app runs.
 */
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider {
    private static final String NAME = "AndroidKeyStore";
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
    private static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider() {
    }

    /** Registers the provider once per JVM; later calls do nothing. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) != null) {
            return;
        }
        Provider provider = new Provider(NAME, "1.0", "in-memory AndroidKeyStore") {
        };
        provider.put("KeyStore." + NAME, Store.class.getName());
        provider.put("KeyGenerator.AES", AesGenerator.class.getName());
        Security.addProvider(provider);
    }

    private static void put(String alias, Key key) {
        KEYS.put(alias, key);
        CREATED.put(alias, new Date());
    }

    /** AES keys of the asked size, kept under the spec's alias. */
    public static class AesGenerator extends KeyGeneratorSpi {
        private final KeyGenerator delegate;
        private String alias;

        public AesGenerator() throws Exception {
            delegate = KeyGenerator.getInstance("AES", "SunJCE");
        }

        @Override
        protected void engineInit(SecureRandom random) {
            delegate.init(256, random);
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            delegate.init(keySize, random);
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            delegate.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256, random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            SecretKey key = delegate.generateKey();
            if (alias != null) {
                put(alias, key);
            }
            return key;
        }
    }

    /** The key store itself: aliases to keys, no certificates. */
    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return CREATED.get(alias); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); CREATED.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
        @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
    }
}
