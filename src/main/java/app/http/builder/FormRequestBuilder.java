/*
 * Builds a multipart request from the inherited url, params and headers plus the file parts added
 * through file.
 */
package app.http.builder;

import app.net.request.MultipartRequest;
import app.net.request.RequestHandle;
import app.net.upload.UploadParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FormRequestBuilder extends RequestBuilder<FormRequestBuilder> {

    /**
     * Parts are kept in the order added; since this is a list, one key may appear more than once.
     */
    private final List<UploadParams.FileEntry> files = new ArrayList<>();

    /**
     * MultipartRequest guesses the part's media type from the file name.
     */
    public FormRequestBuilder file(String key, File file, String mediaType) {
        // mediaType is not stored. The name sent with the part is the file's own name.
        files.add(new UploadParams.FileEntry(key, file.getName(), file));
        return this;
    }

    @Override
    public RequestHandle build() {
        return new MultipartRequest(url, null, params, headers, files).newHandle();
    }
}
