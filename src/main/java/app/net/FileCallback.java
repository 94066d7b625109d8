package app.net;

import app.http.callback.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Saves a successful download's body to the file at path, then hands the file on with the
 * response. A failed save, like a
 * failed call, goes to onError.
 */
public abstract class FileCallback extends ResponseCallback {

    private final String path;

    /**
     * path is the file's full path already; fileName is its last part.
     */
    public FileCallback(String path, String fileName) {
        this.path = path;
    }

    public abstract void onProgress(float progress, long total);

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(Call call, Response response, File file);

    @Override
    public void onFailure(Call call, Exception e) {
        onError(call, e);
    }

    @Override
    public void onResponse(Call call, Response response, byte[] data) {
        File file = new File(path);
        if (response.isSuccessful()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                onError(call, e);
                return;
            }
            onProgress(1f, data.length);
        }
        onResponse(call, response, file);
    }
}
