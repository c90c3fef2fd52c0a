/*
 * Registers a security provider named "AndroidKeyStore" so that code asking the JCA for that key
 * store type, or for RSA key pair generation from that provider, works under Robolectric.
 * Generator makes a 2048-bit RSA pair with the default RSA provider and records it in the static
 * keys map under the alias from the KeyPairGeneratorSpec. Store reads and deletes from the same
 * map, giving the private key as the key entry and a certificate built around the public key. The
 * map belongs to the process, so keys outlive a single test, and install must run before the first
 * lookup.
 */
package com.ce.android.base.app.host;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A test stand-in for the device's key store, which Robolectric lacks: the "AndroidKeyStore"
 * provider with a key store kept in memory and an RSA key pair generator that makes the pair with
 * the JDK's own provider and keeps it under the alias of its KeyPairGeneratorSpec. The ciphers
 * come from the JDK's providers. Installed by the test Application, for the tests and the run
 * command.
 */
public class AndroidKeyStoreStandIn extends Provider {

    /**
     * Alias to key pair, the only storage: Store keeps no state of its own, so every key store
     * instance sees the same entries until engineDeleteEntry or a new process.
     */
    private static final Map<String, KeyPair> keys = new ConcurrentHashMap<>();

    /**
     * The properties map each service to its class by name, and the JCA builds those classes by
     * reflection, which is why Generator and Store are public static classes with no-argument
     * constructors.
     */
    private AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "test stand-in for the device's key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /**
     * Installs the provider, once per process.
     */
    public static synchronized void install() {
        // The check is by name, so later calls, one per test Application start, add nothing;
        // synchronized keeps two callers from both seeing null and adding twice.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    /**
     * The spec-based initialize must come first: until then alias is null, and the concurrent map
     * rejects a null key in generateKeyPair.
     */
    public static class Generator extends KeyPairGeneratorSpi {

        private String alias;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            // A size alone gives no alias to keep the pair under, so this form is refused.
            throw new UnsupportedOperationException("a KeyPairGeneratorSpec names the key");
        }

        @Override
        public void initialize(AlgorithmParameterSpec spec, SecureRandom random) {
            // Any spec other than KeyPairGeneratorSpec fails the cast; the spec's key size is not
            // read, since every pair is 2048-bit.
            alias = ((KeyPairGeneratorSpec) spec).getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // No provider is named, so the most preferred RSA provider is taken; addProvider
                // put this provider last, so the JDK's generator is found first and this one does
                // not call itself.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                // A second pair under the same alias replaces the first.
                keys.put(alias, pair);
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Shows the shared map as a key store: each alias is one key entry and never a certificate
     * entry, and deleting is the only change it allows.
     */
    public static class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = keys.get(alias);
            return pair != null ? pair.getPrivate() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            // The chain is just the one certificate built for the alias, or null when the alias is
            // unknown.
            return certificate != null ? new Certificate[]{certificate} : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            final KeyPair pair = keys.get(alias);
            // A new certificate object is built on each call; its encoding is the public key's
            // encoding, and both verify methods do nothing.
            return pair == null ? null : new Certificate("X.509") {
                @Override
                public PublicKey getPublicKey() {
                    return pair.getPublic();
                }

                @Override
                public byte[] getEncoded() {
                    return pair.getPublic().getEncoded();
                }

                @Override
                public void verify(PublicKey key) {
                }

                @Override
                public void verify(PublicKey key, String sigProvider) {
                }

                @Override
                public String toString() {
                    return "stand-in certificate of " + pair.getPublic();
                }
            };
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation time is kept, so every alias gives null.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // The enumeration walks the live key set of the concurrent map, so entries added or
            // removed meanwhile may or may not appear.
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every stored alias is a key entry, so this is the same test as engineContainsAlias.
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // Certificates are never looked up by value, so every certificate gives null.
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * KeyStore.load must be called before use, but the keys live in the static map, so loading
         * from any stream or password leaves the store unchanged.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
