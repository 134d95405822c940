/*
 * Gives the process a single identifier made from a random UUID with its dashes removed, and keeps
 * it across runs by storing it encrypted with AES128 in two files named SCC_UUID. One file is in
 * app-local storage and one is at the terminal-local path from SCCStorage. init returns the cached
 * static value when there is one. Otherwise it reads the app-local file first and the
 * terminal-local file second, and it only creates and writes a new identifier when neither read
 * returns a value. Both files hold the encrypted text written with RandomAccessFile writeUTF and
 * read back with readUTF.
 */
package com.linecorp.common.android.scc.impl;

import android.content.Context;

import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCStorage;
import com.linecorp.game.commons.android.AES128;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

@Deprecated
public class SCCUUIDManager { 
    private static final String TAG = SCCUUIDManager.class.getName();

    /**
     * Static, so it is shared by every instance; it stays null until init succeeds.
     */
    private static String uuid = null;
    private static final String FNAME_UUID = "SCC_UUID";
    /**
     * Given to both AES128.encrypt and AES128.decrypt; files that already exist can only be read
     * back if the same value is used.
     */
    private static final int ENCRYPTION_SEED = 75007630;

    public SCCUUIDManager() {
    }

    synchronized public String init(Context context) {
        Log.d(TAG, "init check uuid:"+uuid);
        if (uuid != null) {
            return uuid;
        }

        uuid = loadFromAppLocal(context);
        // Only null leads to creating a new value; a stored empty string comes back as "" and is
        // kept.
        if (uuid == null) {
            uuid = makeAndSave(context);
        }
        return uuid;
    }

    /**
     * Returns null if init has not run yet.
     */
    public String get() {
        return uuid;
    }

    /*********************************
     * Private functions
     *********************************/
    private String makeAndSave(Context context) {
        // Reuses the cached value if there is one; otherwise a 36-character random UUID with its
        // four dashes removed gives 32 hex characters.
        String uuid = SCCUUIDManager.uuid == null
                ? UUID.randomUUID().toString().replaceAll("-", "") : SCCUUIDManager.uuid;
        Log.d(TAG, "check result:"+uuid);
        
        File installationAppLocal = new File(SCCStorage.getAppLocalPath(context), FNAME_UUID);
        try {
            // A file that already exists is never overwritten, so an identifier that is already
            // stored there stays as it is.
            if (!installationAppLocal.exists()) {
                Log.d(TAG, "check path:" + installationAppLocal.getPath() 
                                + ". name:" + installationAppLocal.getName());
                if (uuid.length() > 0) {
                    writeInstallationFile(
                            installationAppLocal,
                            AES128.encrypt(context, ENCRYPTION_SEED, uuid)
                    );
                } else {
                    Log.e(TAG, "error make uuid:" + uuid);
                }        
            }
        } catch (Exception e) {
            Log.e(TAG, "uuid Error occurd on save to AppLocal.", e);
        }

        File installationTerminalLocal = new File(
                SCCStorage.getTerminalLocalPath(), FNAME_UUID);
        // mkdir creates only the last directory and not any missing parents.
        installationTerminalLocal.getParentFile().mkdir();
        try {
            if (!installationTerminalLocal.exists()) {
                Log.d(TAG, "check path/name:" + installationAppLocal.getPath() + "/" 
                                + installationAppLocal.getName());
                if (uuid.length() > 0) {
                    writeInstallationFile(
                            installationTerminalLocal,
                            AES128.encrypt(context, ENCRYPTION_SEED, uuid)
                    );
                } else {
                    Log.e(TAG, "error make uuid:" + uuid);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "uuid Error occurd on save to External (linegame).", e);
        }
        return uuid;
    }

    private String loadFromAppLocal(Context context) {
        // check AppLocal
        File installationAppLocal = new File(SCCStorage.getAppLocalPath(context), FNAME_UUID);
        try {
            // The app-local copy wins when it exists; an exception while reading it falls through
            // to the terminal-local copy.
            if (installationAppLocal.exists()) {
                Log.d(TAG, "check path/name:" + installationAppLocal.getPath() + "/" 
                                + installationAppLocal.getName());
                String loadedUUId = readInstallationFile(installationAppLocal);
                Log.d(TAG, "stored uuid:" + loadedUUId);
                loadedUUId = loadedUUId.length() > 0 ? AES128.decrypt(context, ENCRYPTION_SEED,
                        loadedUUId) : "";
                return loadedUUId;
            }
        } catch (Exception e) {
            Log.e(TAG, "uuid Error occurd on load from AppLocal.", e);
        }

        // check Terminal local
        File installationLocal = new File(SCCStorage.getTerminalLocalPath(), FNAME_UUID);
        try {
            if (installationLocal.exists()) {
                Log.d(TAG, "check path/name:" + installationAppLocal.getPath() + "/" 
                                + installationAppLocal.getName());
                String loadedUUId = readInstallationFile(installationLocal);
                Log.d(TAG, "stored uuid:" + loadedUUId);
                loadedUUId = loadedUUId.length() > 0 ? AES128.decrypt(context, ENCRYPTION_SEED,
                        loadedUUId) : "";
                return loadedUUId;
            }
        } catch (Exception e) {
            // A failure on the terminal-local copy returns null, so init will create a new
            // identifier.
            Log.e(TAG, "uuid Error occurd on load from External (linegame).", e);
            return null;
        }

        return null;
    }

    /*********************************
     * Util File
     *********************************/
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try {
            // readUTF reads the 2-byte length prefix and then the modified UTF-8 bytes, which
            // matches writeUTF.
            return f.readUTF();
        } finally {
            f.close();
        }
    }

    private static void writeInstallationFile(File installation, String s) throws IOException {
        // Mode "rw" creates the file when it is missing and writes starting at offset 0.
        RandomAccessFile f = new RandomAccessFile(installation, "rw");
        try {
            // writeUTF throws if the encoded text is longer than 65535 bytes.
            f.writeUTF(s);
        } finally {
            f.close();
        }
    }
}
