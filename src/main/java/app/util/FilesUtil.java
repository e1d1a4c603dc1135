/*
 * Appends text lines or raw bytes to files, creates files and directories on demand, truncates
 * files and tests them for emptiness. Every method catches its IOExceptions and logs them, so
 * callers see only a boolean or nothing at all. saveData builds its path from dataDir and goes
 * through ensureFileExists before it appends. File creation does not create parent folders, so
 * dataDir must already exist, which ensureDirExists can provide.
 */
package app.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FilesUtil {

    static private String TAG = "FilesUtil";

    /**
     * fileName is concatenated directly onto this value, so it must keep its trailing slash.
     */
    public static String dataDir = "/storage/emulated/0/Android/data/com.example.sampleapp/files/";

    public static void saveData(String content, String fileName) {
        try {
            String filePath = dataDir + fileName;
            if (ensureFileExists(filePath)) {
                File file = new File(filePath);
                // Append mode keeps earlier content, and each call adds exactly one line ended by
                // the platform separator.
                BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
                writer.append(content)
                        .append(System.lineSeparator());

                writer.close();
                // 数据保存成功
                LogUtil.d(TAG, "数据保存成功");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "数据保存失败");
            e.printStackTrace();
        }
    }


    public static boolean ensureFileExists(String filePath) {
        File file = new File(filePath);
        LogUtil.d(TAG, "文件路径：" + filePath);
        // An existing path returns true without being checked for being a regular file.
        if (file.exists()) {
            LogUtil.d(TAG, "文件已经存在");
            return true;
        } else {
            try {
                // createNewFile returns false if the path appeared after the exists check.
                if (file.createNewFile()) {
                    LogUtil.d(TAG, "文件创建成功");
                    return true;
                } else {
                    LogUtil.d(TAG, "文件创建失败");
                    return false;
                }
            } catch (IOException e) {
                LogUtil.d(TAG, "文件尝试创建失败");
                e.printStackTrace();
                return false;
            }
        }
    }

    public static void clearFile(String filePath) {
        try {
            // Passing false for append truncates the file to zero length and creates it if it is
            // missing.
            FileWriter writer = new FileWriter(filePath, false);
            writer.write("");
            writer.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "清空文件内容出错：" + e);
            e.printStackTrace();
        }
    }

    public static boolean ensureDirExists(String dir) {
        File file = new File(dir);

        if (file.exists()) {
            return true;
        } else {
            // mkdirs also creates any missing parent directories.
            if (file.mkdirs()) {
                return true;
            } else {
                LogUtil.e(TAG, "Failed to create directory: " + file.getAbsolutePath());
                return false;
            }
        }
    }


    public static boolean isFileEmpty(String filePath) {
        File file = new File(filePath);
        // A missing path or a directory returns false, so false does not prove the file has
        // content.
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        try (FileReader fileReader = new FileReader(file)) {
            // Reading a single character is enough, since -1 means the file has zero length.
            return fileReader.read() == -1;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void appendBytes(byte[] bytes, String path) {
        try {
            // Raw bytes are appended with no separator, and the file is created if it is missing.
            FileOutputStream outputStream = new FileOutputStream(path, true);
            outputStream.write(bytes);
            outputStream.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "数据保存失败");
            e.printStackTrace();
        }
    }
}
