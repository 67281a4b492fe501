/*
 * Lays out the app's private working folders under getFilesDir (a local tree with send and imsi
 * subfolders, and a separate catalog folder) plus debug folders, creating each on demand and
 * returning its absolute path. The removal helpers walk these folders with listFiles. Whole-tree
 * deletion recurses depth-first through removeAll and removeDirectoryAndFile. The prefix,
 * size-zero and oldest-record helpers only look at direct children. createEncryptData turns a text
 * buffer into AES/CBC ciphertext and writes it to a given path, reporting success through its
 * return value instead of throwing.
 */
package com.lanretix.android.cheis.utils;

import android.content.Context;
import android.os.Environment;

import com.lanretix.android.cheis.crypt.EncryptedData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * CHEISのファイル配置と削除・暗号化保存
 * local/ : 採取ログ(commList-data*, wifi*), local/send/ : 送信用, local/catalog/ : カタログ, local/imsi/
 */
public class FileUtils {

    private static final String LOG_TAG = "FileUtils";

    private static final String LOCAL_DIR = "cheis_local";
    private static final String DEBUG_DIR = "cheis_debug";

    public static String getLocalDir(Context context) {
        return makeDir(new File(context.getFilesDir(), LOCAL_DIR));
    }

    /**
     * Nested under the local folder, so getLocalDir runs first and creates the parent, and
     * removeAll on the local folder also wipes send and imsi.
     */
    public static String getLocalSendDir(Context context) {
        return makeDir(new File(getLocalDir(context), "send"));
    }

    /**
     * A sibling of the local folder rather than inside it, so clearing the local tree leaves
     * catalogs in place.
     */
    public static String getLocalCatalogDir(Context context) {
        return makeDir(new File(context.getFilesDir(), "cheis_catalog"));
    }

    public static String getLocalImsiDir(Context context) {
        return makeDir(new File(getLocalDir(context), "imsi"));
    }

    /** debug_config.xml の置き場所 (外部ストレージ、adbで置ける) */
    public static File getDebugConfigDir() {
        // Unlike the other getters this does not create the folder; the path is returned whether
        // or not it exists.
        return new File(Environment.getExternalStorageDirectory(), DEBUG_DIR);
    }

    public static String getDebugOutputDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable; output then falls
        // back to the same folder name under internal files.
        File dir = context.getExternalFilesDir(DEBUG_DIR);
        return makeDir(dir != null ? dir : new File(context.getFilesDir(), DEBUG_DIR));
    }

    /**
     * The path is returned whether or not mkdirs succeeded; a failure is only logged, so it shows
     * up later when a file is written there.
     */
    private static String makeDir(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d(LOG_TAG, "makeDir(): failed " + dir);
        }
        return dir.getAbsolutePath();
    }

    /** @return dir配下の全ファイルのパス */
    public static String[] getAllFileList(File dir) {
        List<String> list = new ArrayList<>();
        collect(dir, list);
        return list.toArray(new String[0]);
    }

    private static void collect(File file, List<String> list) {
        // listFiles returns null for a plain file (and for a missing or unreadable path), which is
        // how leaves are told from folders. For a folder holding a.txt and sub/b.txt the list is
        // dir/a.txt, dir/sub/b.txt. An empty folder adds nothing.
        File[] children = file.listFiles();
        if (children == null) {
            list.add(file.getAbsolutePath());
            return;
        }
        for (File child : children) {
            collect(child, list);
        }
    }

    /** dirPath配下を全て削除する (dirPath自体は残す) */
    public static void removeAll(String dirPath) {
        // Recursion with removeDirectoryAndFile empties each child before deleting it, so deletion
        // runs bottom-up; a file path or missing path gives null and nothing happens.
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                removeDirectoryAndFile(child.getAbsolutePath());
            }
        }
    }

    /** path(ファイルまたはディレクトリ)を中身ごと削除する */
    public static void removeDirectoryAndFile(String path) {
        File file = new File(path);
        // The folder is emptied first because File.delete fails on a non-empty folder; on a plain
        // file removeAll does nothing.
        removeAll(path);
        if (file.exists() && !file.delete()) {
            Log.d(LOG_TAG, "removeDirectoryAndFile(): failed " + path);
        }
    }

    /** dirPath直下のサイズ0のファイルを削除する */
    public static void removeSizeZeroFile(String dirPath) {
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                // Only direct children are checked, so empty files inside subfolders stay; the
                // delete result is ignored.
                if (child.isFile() && child.length() == 0) {
                    child.delete();
                }
            }
        }
    }

    public static void removeWiFiLogs(Context context) {
        // Matches only files directly in the local folder whose names start with wifi; files in
        // send and imsi are not touched.
        removeByPrefix(getLocalDir(context), "wifi");
    }

    public static void removeAllComLogs(Context context) {
        removeByPrefix(getLocalDir(context), "commList-data");
    }

    public static void removeLogDebugFile(Context context) {
        // Empties the debug output folder but keeps the folder itself.
        removeAll(getDebugOutputDir(context));
    }

    private static void removeByPrefix(String dirPath, String prefix) {
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && child.getName().startsWith(prefix)) {
                    child.delete();
                }
            }
        }
    }

    /**
     * 最古のログファイルを1件削除する
     *
     * @param path 対象ログのパス(例: local/commList-data.csv)。同じ接頭辞で始まる最古のファイルを消す
     * @return 0: 削除した -1: 削除対象なし/失敗
     */
    public static int removeRecord(Context context, String path) {
        File target = new File(path);
        String name = target.getName();
        int dot = name.lastIndexOf('.');
        // The prefix is the name up to the last dot: commList-data.csv gives commList-data, so
        // commList-data1.csv also matches. A name with no dot or with only a leading dot (dot ==
        // 0) is kept whole.
        String prefix = dot > 0 ? name.substring(0, dot) : name;
        // The siblings of path are scanned, so path itself need not exist; a path with no parent
        // gives no candidates and -1.
        File[] children = target.getParentFile() == null ? null : target.getParentFile().listFiles();
        File oldest = null;
        if (children != null) {
            for (File child : children) {
                // Strict < keeps the first one seen when timestamps tie, and listFiles order is
                // unspecified.
                if (child.isFile() && child.getName().startsWith(prefix)
                        && (oldest == null || child.lastModified() < oldest.lastModified())) {
                    oldest = child;
                }
            }
        }
        return (oldest != null && oldest.delete()) ? 0 : -1;
    }

    /**
     * ログを暗号化して保存する (AES/CBC, 鍵 = MD5(EncryptedData.ENCRYPTED_DATA_KEY), IV = EncryptedData.ENCRYPTED_DATA_IV)
     *
     * @return true: 保存成功
     */
    public static boolean createEncryptData(Context context, StringBuffer data, String absFileName, String fileName) {
        Log.d(LOG_TAG, "createEncryptData(): " + fileName);
        try {
            // The AES key is the 16-byte MD5 digest of the key string, so the cipher runs as
            // AES-128.
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(EncryptedData.ENCRYPTED_DATA_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A reader must derive the same key and use the same IV and PKCS5 padding; the file
            // holds only ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digester.digest(), "AES"),
                    new IvParameterSpec(EncryptedData.ENCRYPTED_DATA_IV));
            // PKCS5 padding rounds up to the next 16-byte block: 20 UTF-8 bytes become 32, and
            // exactly 16 also become 32.
            byte[] encrypted = cipher.doFinal(data.toString().getBytes(StandardCharsets.UTF_8));
            // Overwrites any existing file at absFileName; fileName appears only in the log line.
            FileOutputStream out = new FileOutputStream(absFileName);
            try {
                out.write(encrypted);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception | LinkageError e) {
            Log.e(LOG_TAG, "createEncryptData()", e);
            return false;
        }
    }
}
