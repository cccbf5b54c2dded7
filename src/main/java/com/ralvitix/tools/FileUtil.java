/*
 * Copies and reads files bundled in the app's assets through a static AssetManager, which Init
 * must set from an Activity first. Before Init, the copy methods fail inside their catch blocks
 * and getBytes returns null. getBytes and isFileExists share mFileTable, which records per path
 * whether the asset could be opened. After that first result, isFileExists answers from the table.
 */
package com.ralvitix.tools;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class FileUtil {
    private static AssetManager sAssetManager = null;
    static public void Init(Activity activity)
    {
        sAssetManager = activity.getAssets();
    }

    /**
     * AssetManager.list returns the entries of an asset directory and none for a file, so zero
     * entries selects the file branch. For example, "data" holding "a.txt" creates dir and copies
     * data/a.txt to dir/a.txt. An empty asset directory also takes the file branch; its open call
     * throws, and the exception is caught and printed.
     */
    public static void copyDirFromAssets(String assetDir, String dir) {
        try {
            String[] files = sAssetManager.list(assetDir);
            if (files.length > 0) { // is dir
                File file = new File(dir);
                // mkdirs also creates missing parents, so the target directory exists before any
                // child is copied into it.
                file.mkdirs();
                for (int i = 0, l = files.length; i < l; ++i) {
                    // Each recursive call catches its own exceptions, so one failed entry does not
                    // stop its siblings.
                    copyDirFromAssets(assetDir + "/" + files[i], dir + "/" + files[i]);
                }
            } else { // is file
                File file = new File(dir);
                // Both streams are closed on success and on an exception.
                try (InputStream is = sAssetManager.open(assetDir);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        // Only byteCount bytes are written, so a final partial chunk is not padded
                        // with leftover buffer data.
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * No directories are created here, so the parent of saveFilePath must already exist.
     */
    public static void copyFileFromAssets(String assetsFilePath, String saveFilePath) {
        try {
            Log.i("UnityTest:", "copyFile() "+ assetsFilePath);
            Log.i("UnityTest:", "copyFile() "+ saveFilePath);
            try (InputStream is = sAssetManager.open(assetsFilePath);
                 FileOutputStream fos = new FileOutputStream(new File(saveFilePath))) {
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps an asset path to a Boolean that records whether it opened. Hashtable synchronizes each
     * single call.
     */
    private static final Hashtable<Object, Object> mFileTable = new Hashtable();
    public static byte[] getBytes(String filePath)
    {
        Log.i("UnityTest:", "getBytes() "+ filePath);

        byte[] readBytes = null;
        // Without Init, this returns null and records nothing in the table.
        if (null != sAssetManager) {
            try {
                try (InputStream inputStream = sAssetManager.open(filePath)) {
                    int fileLen = inputStream.available();
                    readBytes = new byte[fileLen];
                    inputStream.read(readBytes);
                }
                // Only the first outcome for a path is recorded. A path that failed once stays
                // false, even if a later read succeeds.
                if (!mFileTable.containsKey(filePath)) mFileTable.put(filePath, true);
            } catch (Exception e) {
                if (!mFileTable.containsKey(filePath)) mFileTable.put(filePath, false);
                Log.e("UnityTest: exception", e.toString());
            }
        }
        return readBytes;
    }

    public static String getString(String filePath) {
        byte[] readBytes = getBytes(filePath);

        // A missing asset and an empty one both give "".
        String content = "";
        if (null != readBytes) {
            // This uses the platform default charset, which on Android is UTF-8.
            content = new String(readBytes);
        }

        return content;
    }
    public static boolean isFileExists(String filePath) {
        if (mFileTable.containsKey(filePath)) {
            // The cached answer may come from an earlier getBytes call.
            return (boolean)mFileTable.get(filePath);
        }

        if (null != sAssetManager) {
            try {
                InputStream inputStream = sAssetManager.open(filePath);
                mFileTable.put(filePath, true);
                inputStream.close();
                return true;
            } catch (Exception e) {
                mFileTable.put(filePath, false);
                Log.e("UnityTest: exception", e.toString());
            }
        }

        return false;
    }
}
