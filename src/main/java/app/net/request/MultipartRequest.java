package app.net.request;

import app.net.callback.RequestCallback;
import app.net.upload.UploadParams.FileEntry;

import c.a0;
import c.b0;
import c.q;
import c.s;
import c.v;
import c.w;

import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Without files, params are sent as a form built by q.a_2; with files, as a w.a_2 body made of
 * parts.
 */
public class MultipartRequest extends BaseRequest {
    private List<FileEntry> files;

    public MultipartRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, List<FileEntry> fileVos) {
        super(url, tag, params, headers);
        this.files = fileVos;
    }

    private void addFormFields(q.a_2 formBuilder) {

        // Null or empty params give a form with no fields.
        if (params != null) {
            for (String key : params.keySet()) {
                formBuilder.a(key, params.get(key));
            }
        }
    }

    private void addFileParts(w.a_2 formBuilder) {

        // Each param becomes its own part, with a Content-Disposition name and no media type.
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                formBuilder.b(s.g("Content-Disposition",
                                "form-data; name=\"" + key + "\""),
                        b0.d(null, params.get(key)));
            }
        }
    }

    /**
     * The file name is URL-encoded before the lookup.
     */
    private String guessMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = null;
        try {
            contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(fileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unknown types and encoding failures both fall back to application/octet-stream.
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";//*通用类型标识
        }

        return contentTypeFor;
    }

    @Override
    protected a0 buildRequest(b0 body) {
        return builder.j(body).a();
    }

    @Override
    protected b0 body() {
        if (files == null || files.isEmpty()) {
            q.a_2 formBuilder = new q.a_2();
            addFormFields(formBuilder);
            return formBuilder.b();

        } else {
            w.a_2 formBuilder = new w.a_2();
            // Set before any part is added.
            formBuilder.e(w.f_2);
            // Param parts come before all file parts.
            addFileParts(formBuilder);

            for (int i = 0; i < files.size(); i++) {
                FileEntry file = files.get(i);
                // The media type is guessed from filename; file.name is the part's field name.
                b0 filebody = b0.c(v.d(guessMimeType(file.filename)), file.file);
                formBuilder.a(file.name, file.filename, filebody);
            }

            return formBuilder.d();
        }
    }

    @Override
    protected b0 wrapBody(b0 body, RequestCallback callback) {
        // Without a callback the body is sent unwrapped and no progress is reported.
        if (callback == null) {
            return body;
        }
        return new ProgressRequestBody(body, new UploadProgressListener(this, callback));
    }

}
