/*
 * Builds a POST body from params and optional files. When a callback is given, the body is wrapped
 * in a ProgressRequestBody so that write progress reaches the callback through
 * UploadProgressListener. body() picks the encoding, guessMimeType sets each file part's content
 * type, and buildRequest posts whatever wrapBody returned.
 */
package app.net.request;

import app.http.callback.ResponseCallback;
import app.net.upload.UploadParams.FileEntry;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Without files, params are sent as a form built by FormBody.Builder; with files, as a MultipartBody.Builder body made of
 * parts.
 */
public class MultipartRequest extends BaseRequest {
    private List<FileEntry> files;

    public MultipartRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, List<FileEntry> files) {
        super(url, tag, params, headers);
        this.files = files;
    }

    private void addFormFields(FormBody.Builder formBuilder) {

        // Null params give an empty form body rather than an error.
        if (params != null) {
            for (String key : params.keySet()) {
                formBuilder.add(key, params.get(key));
            }
        }
    }

    private void addParamParts(MultipartBody.Builder formBuilder) {

        // A null or empty map adds no text parts, and the file parts that follow are still added.
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                // Each param becomes its own part with a form-data disposition naming the key, and
                // a body with no media type holding the value.
                formBuilder.addPart(Headers.of("Content-Disposition",
                                "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key)));
            }
        }
    }

    /**
     * Looks up a content type by file name in the platform FileNameMap and falls back to a generic
     * binary type when nothing is found.
     */
    private String guessMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = null;
        try {
            // The name is URL-encoded before the lookup, so spaces become '+' and non-ASCII
            // characters become %XX escapes; only the extension has to survive for a match.
            contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(fileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // contentTypeFor stays null both when the map has no entry and when encoding throws, so
        // both cases get the fallback.
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";//*通用类型标识
        }

        return contentTypeFor;
    }

    @Override
    protected Request buildRequest(RequestBody body) {
        return builder.post(body).build();
    }

    @Override
    protected RequestBody body() {
        if (files == null || files.isEmpty()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            addFormFields(formBuilder);
            return formBuilder.build();

        } else {
            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            formBuilder.setType(MultipartBody.FORM);
            addParamParts(formBuilder);

            // Each FileEntry gives the field name (name), the reported filename and the mime-type
            // guess (both filename), and the file contents.
            for (int i = 0; i < files.size(); i++) {
                FileEntry file = files.get(i);
                RequestBody filebody = RequestBody.create(MediaType.parse(guessMimeType(file.filename)), file.file);
                formBuilder.addFormDataPart(file.name, file.filename, filebody);
            }

            return formBuilder.build();
        }
    }

    @Override
    protected RequestBody wrapBody(RequestBody body, ResponseCallback callback) {
        // With no callback the raw body is posted and no progress events are produced.
        if (callback == null) {
            return body;
        }
        return new ProgressRequestBody(body, new UploadProgressListener(this, callback));
    }

}
