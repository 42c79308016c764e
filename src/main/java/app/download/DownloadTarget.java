/*
 * Holds a destination File and a display name in public final fields.
 */
package app.download;

import java.io.File;

public class DownloadTarget {
    public final File file;
    public final String name;

    public DownloadTarget(File file, String name) {
        this.file = file;
        this.name = name;
    }
}
