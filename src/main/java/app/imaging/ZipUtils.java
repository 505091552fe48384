/*
 * Unzips an archive into the folder that holds it and returns the absolute paths of the files it
 * wrote, or null if the archive cannot be opened.
 */
package app.imaging;

import com.alibaba.sdk.android.oss.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static List<String> unzip(String zipFile) {
        File file = new File(zipFile);
        // The path must contain a separator: otherwise lastIndexOf returns -1 and substring
        // throws.
        String absolutePath = zipFile.substring(0, zipFile.lastIndexOf(File.separator));
        List<String> unzipFileList = new ArrayList<>();
        ZipFile f = null;
        try {
            f = new ZipFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            // An unopenable archive gives null, while failures on single entries only drop those
            // entries from the list.
            return null;
        }
        Enumeration<? extends ZipEntry> enumeration = f.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
            if (zipEntry.isDirectory()) {
                String filePath = zipEntry.getName();
                // Removes the trailing slash from a directory entry's name before creating the
                // folder.
                filePath = filePath.substring(0, filePath.length() - 1);
                File extractDirFile = new File(absolutePath + File.separator + filePath);
                extractDirFile.mkdirs();
            } else {
                File saveToFile = new File(absolutePath + File.separator + zipEntry.getName());
                // 跳过路径超出解压目录的条目
                try {
                    // A file entry whose canonical path is outside the target folder is skipped,
                    // as is one whose path cannot be resolved.
                    if (!saveToFile.getCanonicalPath().startsWith(new File(absolutePath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                File saveToFileDir = saveToFile.getParentFile();
                // Parent folders are created here, since an archive may list files without
                // directory entries.
                saveToFileDir.mkdirs();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    saveToFile.createNewFile();
                    is = f.getInputStream(zipEntry);
                    fos = new FileOutputStream(saveToFile);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    // A path is added only after its whole entry has been copied; a failed copy
                    // may leave a partial file that is not listed.
                    unzipFileList.add(saveToFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed even when the copy fails.
                    IOUtils.safeClose(is);
                    IOUtils.safeClose(fos);
                }

            }
        }
        try {
            // The archive is closed only after every entry has been read.
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return unzipFileList;
    }
}
