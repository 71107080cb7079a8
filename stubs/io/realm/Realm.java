/*
 * Stand-in for Realm (io.realm:realm-android-library 10.x): served, but it cannot run here (it needs
 * Android-only native libraries, an annotation processor and a Gradle-only bytecode transformer).
 * Only the members this project calls (identity/rn/sdk and wallet/backup). Each configuration is one
 * file under Realm's directory (the context's filesDir, set by Realm.init), named by the
 * configuration. With an encryption key (64 bytes) the file is encrypted: AES-256-CTR under the key's
 * first 32 bytes and HMAC-SHA256 under its last 32, so a wrong or missing key fails to open, as
 * Realm's "decryption failed". Objects are kept per model class by their @PrimaryKey field, read and
 * written by reflection over the class's fields. Objects handed out are copies: a change is stored by
 * insertOrUpdate inside a transaction, which is how this project writes.
 */
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmFileException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Realm implements Closeable {

    private static final byte[] MAGIC = {'R', 'L', 'M', 'S'};
    private static final Object FILE_LOCK = new Object();
    private static final Map<String, Integer> OPEN_COUNTS = new HashMap<>();
    // One write transaction at a time per file, as in Realm.
    private static final Map<String, ReentrantLock> WRITE_LOCKS = new HashMap<>();
    private static File defaultDirectory;

    private final RealmConfiguration configuration;
    // table (model class name) -> primary key -> field name -> value
    private LinkedHashMap<String, LinkedHashMap<Object, LinkedHashMap<String, Object>>> tables;
    private boolean inTransaction;
    private boolean closed;

    public static synchronized void init(Context context) {
        defaultDirectory = context.getFilesDir();
    }

    static synchronized File getDefaultDirectory() {
        if (defaultDirectory == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return defaultDirectory;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        // Every call builds a new instance with its own in-memory copy of the tables, unlike
        // Realm, which hands back one reference-counted instance for repeated calls on the same
        // thread. Here an instance sees commits made through another instance only when it next
        // calls beginTransaction, which rereads the file.
        Realm realm = new Realm(configuration);
        synchronized (OPEN_COUNTS) {
            OPEN_COUNTS.merge(configuration.getPath(), 1, Integer::sum);
        }
        return realm;
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (OPEN_COUNTS) {
            if (OPEN_COUNTS.getOrDefault(configuration.getPath(), 0) > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remove all the open Realms.");
            }
        }
        synchronized (FILE_LOCK) {
            File file = new File(configuration.getPath());
            boolean deleted = file.delete();
            new File(configuration.getPath() + ".lock").delete();
            return deleted;
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (FILE_LOCK) {
            File file = new File(configuration.getPath());
            if (!file.exists()) {
                // Opening creates the file, as Realm does.
                tables = new LinkedHashMap<>();
                write();
            } else {
                tables = read();
            }
        }
    }

    public String getPath() {
        return configuration.getPath();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        // Neither this method nor any other here checks the calling thread, unlike Realm, which
        // throws IllegalStateException when an instance is used from a thread other than the one
        // that opened it.
        checkOpen();
        configuration.checkInSchema(clazz);
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock().lock();
        inTransaction = true;
        // A write transaction starts from the latest stored state.
        try {
            synchronized (FILE_LOCK) {
                tables = read();
            }
        } catch (RuntimeException e) {
            inTransaction = false;
            writeLock().unlock();
            throw e;
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            synchronized (FILE_LOCK) {
                write();
            }
        } finally {
            inTransaction = false;
            writeLock().unlock();
        }
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        Class<?> clazz = object.getClass();
        configuration.checkInSchema(clazz);
        Field primaryKey = primaryKeyField(clazz);
        if (primaryKey == null) {
            throw new IllegalArgumentException("Class " + clazz.getSimpleName() + " has no @PrimaryKey field");
        }
        LinkedHashMap<String, Object> row = new LinkedHashMap<>();
        try {
            for (Field field : modelFields(clazz)) {
                // Each field value is kept as it is and is written with Java serialization at
                // commit. A value whose class is not Serializable, including a model class that
                // does not declare it, therefore makes commitTransaction throw RealmFileException.
                // Realm instead stores linked objects as rows of their own tables.
                row.put(field.getName(), field.get(object));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        table(clazz).put(row.get(primaryKey.getName()), row);
    }

    @Override
    public void close() {
        if (closed) return;
        // A transaction still open is dropped: nothing was written.
        closed = true;
        if (inTransaction) {
            inTransaction = false;
            writeLock().unlock();
        }
        synchronized (OPEN_COUNTS) {
            OPEN_COUNTS.merge(configuration.getPath(), -1, (a, b) -> a + b == 0 ? null : a + b);
        }
    }

    // ---- used by RealmQuery / RealmResults ----

    private ReentrantLock writeLock() {
        synchronized (WRITE_LOCKS) {
            return WRITE_LOCKS.computeIfAbsent(configuration.getPath(), k -> new ReentrantLock());
        }
    }

    LinkedHashMap<Object, LinkedHashMap<String, Object>> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz.getSimpleName(), k -> new LinkedHashMap<>());
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static List<Field> modelFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field primaryKeyField(Class<?> clazz) {
        for (Field field : modelFields(clazz)) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) return field;
        }
        return null;
    }

    static <E> E materialize(Class<E> clazz, Map<String, Object> row) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            for (Field field : modelFields(clazz)) {
                if (row.containsKey(field.getName())) field.set(object, row.get(field.getName()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName() + ": it needs a no-argument constructor", e);
        }
    }

    // ---- the file ----

    private void write() {
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(plain)) {
                out.writeObject(tables);
            }
            byte[] key = configuration.getEncryptionKey();
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(file);
            out.write(MAGIC);
            out.writeBoolean(key != null);
            if (key == null) {
                out.write(plain.toByteArray());
            } else {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                byte[] cipherText = aes(key, iv, plain.toByteArray());
                out.write(iv);
                out.write(cipherText);
                out.write(mac(key, iv, cipherText));
            }
            File target = new File(configuration.getPath());
            File parent = target.getParentFile();
            if (parent != null) parent.mkdirs();
            File temp = new File(configuration.getPath() + ".tmp");
            java.nio.file.Files.write(temp.toPath(), file.toByteArray());
            java.nio.file.Files.move(temp.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | GeneralSecurityException e) {
            throw new RealmFileException("Unable to write the Realm at path '" + configuration.getPath() + "': " + e, e);
        }
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, LinkedHashMap<Object, LinkedHashMap<String, Object>>> read() {
        String path = configuration.getPath();
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(new File(path).toPath());
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, MAGIC)) {
                throw new RealmFileException("Unable to open a realm at path '" + path + "': not a Realm file.");
            }
            boolean encrypted = in.readBoolean();
            byte[] key = configuration.getEncryptionKey();
            byte[] plain;
            if (encrypted != (key != null)) {
                throw new RealmFileException("Unable to open a realm at path '" + path + "': Realm file decryption failed.");
            }
            int offset = MAGIC.length + 1;
            if (key == null) {
                plain = Arrays.copyOfRange(bytes, offset, bytes.length);
            } else {
                if (bytes.length < offset + 16 + 32) {
                    throw new RealmFileException("Unable to open a realm at path '" + path + "': Realm file decryption failed.");
                }
                byte[] iv = Arrays.copyOfRange(bytes, offset, offset + 16);
                byte[] cipherText = Arrays.copyOfRange(bytes, offset + 16, bytes.length - 32);
                byte[] storedMac = Arrays.copyOfRange(bytes, bytes.length - 32, bytes.length);
                if (!MessageDigest.isEqual(storedMac, mac(key, iv, cipherText))) {
                    throw new RealmFileException("Unable to open a realm at path '" + path + "': Realm file decryption failed.");
                }
                plain = aes(key, iv, cipherText);
            }
            try (ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(plain))) {
                return (LinkedHashMap<String, LinkedHashMap<Object, LinkedHashMap<String, Object>>>) objects.readObject();
            }
        } catch (IOException | GeneralSecurityException | ClassNotFoundException e) {
            throw new RealmFileException("Unable to open a realm at path '" + path + "': " + e, e);
        }
    }

    private static byte[] aes(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 32, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] mac(byte[] key, byte[] iv, byte[] cipherText) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, 32, 32, "HmacSHA256"));
        mac.update(iv);
        return mac.doFinal(cipherText);
    }
}
