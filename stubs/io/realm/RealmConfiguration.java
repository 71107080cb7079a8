/*
 * Stand-in for Realm's RealmConfiguration (see Realm.java in this folder): only the builder members
 * this project calls. The file is <Realm's directory>/<name>.
 */
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {

    public static final int KEY_LENGTH = 64;

    private final File directory;
    private final String name;
    private final byte[] key;
    private final long schemaVersion;
    private final Set<Class<?>> schema;

    private RealmConfiguration(Builder builder) {
        this.directory = builder.directory;
        this.name = builder.name;
        this.key = builder.key;
        this.schemaVersion = builder.schemaVersion;
        this.schema = builder.schema;
    }

    public String getPath() {
        return new File(directory, name).getAbsolutePath();
    }

    public byte[] getEncryptionKey() {
        return key == null ? null : Arrays.copyOf(key, key.length);
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    void checkInSchema(Class<?> clazz) {
        if (schema != null && !schema.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
        }
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private byte[] key;
        private long schemaVersion;
        private Set<Class<?>> schema;

        public Builder() {
            this.directory = Realm.getDefaultDirectory();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            if (key.length != KEY_LENGTH) {
                throw new IllegalArgumentException(String.format(java.util.Locale.US,
                        "The provided key must be %s bytes. Yours was: %s", KEY_LENGTH, key.length));
            }
            this.key = Arrays.copyOf(key, key.length);
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            // The version is only stored and returned by getSchemaVersion, and no open compares it
            // with the file, unlike Realm, which refuses to open a file whose recorded schema
            // version is higher than the configured one.
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** The whole file is rewritten on every commit here, so there is never anything to compact. */
        public Builder compactOnLaunch(CompactOnLaunchCallback compactOnLaunch) {
            if (compactOnLaunch == null) {
                throw new IllegalArgumentException("A non-null compactOnLaunch must be provided");
            }
            return this;
        }

        /** The model classes named by the module's @RealmModule become the only ones this Realm holds. */
        public Builder modules(Object baseModule) {
            RealmModule module = baseModule.getClass().getAnnotation(RealmModule.class);
            if (module == null) {
                throw new IllegalArgumentException(baseModule.getClass().getCanonicalName() + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            this.schema = new HashSet<>(Arrays.asList(module.classes()));
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
