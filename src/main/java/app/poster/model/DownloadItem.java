/*
 * Describes a downloadable resource and works out where its remote file would sit on local
 * storage. prepareLocal derives a file name from remoteUrl and sends zip archives to onZipReady
 * with the folder named after the archive. For other files it updates the item only when the file
 * already exists. getFolderName, setLocalPath and onZipReady do nothing in this class and can be
 * overridden.
 */
package app.poster.model;

import android.content.Context;
import android.text.TextUtils;

import app.ripple.media.FileUtil;

import java.io.File;

public class DownloadItem {

    public String name;
    public int priority;
    public int version;
    public String label;
    public String remoteUrl;
    public int size;
    public int downloadState;
    public String localPath;
    public boolean iconOnly;

    public boolean selected = false;

    public boolean visible;

    public SourceType sourceType = SourceType.LOCAL;

    public void setLocalPath(String localPath) {

    }

    public String getFolderName() {
        return "";
    }

    public void prepareLocal(Context context) {
        // Only REMOTE items with a non-empty URL are resolved; LOCAL items and empty URLs leave
        // every field unchanged.
        if (!TextUtils.isEmpty(remoteUrl) && sourceType == SourceType.REMOTE) {
            //local path converted from remote
            String fileName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
            String localFileName = fileName.substring(0, fileName.lastIndexOf("."));
            //check paths and files
            String baseLocalPath = FileUtil.getResourcesDir(context) + File.separator + getFolderName();
            String localFilePath = baseLocalPath + File.separator
                    + fileName;
            // A zip is not looked up on disk here; onZipReady receives the folder
            // resources/<folder>/b for b.zip.
            if (fileName.endsWith("zip")) {
                File localFolder = new File(baseLocalPath + File.separator + localFileName);
                String localFileLabel = localFolder.getName();
                onZipReady(localFolder);
            } else {
                File localFile = new File(localFilePath);
                // downloadState becomes 1 only when the file exists; a missing file leaves it at
                // its earlier value.
                if (localFile.exists()) {
                    setLocalPath(localFile.getPath());
                    downloadState = 1;
                }
            }
        }
    }

    public void onZipReady(File folder) {
    }
}
