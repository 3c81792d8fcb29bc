// Stand-in for the Android keystore (the "AndroidKeyStore" JCA provider of a device), which the
// Robolectric host lacks. The keys live in this process, as a device keeps them per app: a
// KeyStore named AndroidKeyStore that stores, finds and deletes them, and an AES KeyGenerator that
// makes a key under the alias of its KeyGenParameterSpec. The start and the tests install it as
// the host's part (install()).
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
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

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /** The device's keys: alias to key, with their creation dates. */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
    private static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "Android keystore of this host");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Adds the provider once per process. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        /** A device's keystore hands its secret keys out without a password. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Key key = KEYS.get(alias);
            return key instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) key) : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return CREATED.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, key);
            CREATED.put(alias, new Date());
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("keys come from the keystore's generators");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificate entries are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            CREATED.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android keystore is not stored to a stream");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("the Android keystore loads from null only");
            }
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {

        private String alias;
        private int keySize = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) {
                keySize = spec.getKeySize();
            }
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("not initialised");
            }
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            CREATED.put(alias, new Date());
            return key;
        }
    }
}
