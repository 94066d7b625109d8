package app.net.upload;

import java.io.File;

public class UploadParams {

    /**
     * A file part: name is the form field, filename the name sent with it.
     */
    public static class FileEntry {
        public String name, filename;
        public File file;

        public FileEntry(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
