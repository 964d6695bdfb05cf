package oss;

import j3.b_2;
import j3.d_2;
import j3.f_2;
import q3.y1_2;
import q3.z1_2;

/**
 * The app's one image uploader: puts a local file into the object store under dir/key.
 *
 * <p>Callbacks may arrive on a background thread; callers switch to the UI thread themselves.
 */
public class OssUploader {

  public static final String BUCKET_NAME = "mrjd-images";
  public static final String UPLOAD_DIR = "upload";
  public static final String SCHEME = "http://";
  /** Object store host, from the system property oss.endpoint (read once, when this class loads). */
  public static final String ENDPOINT = System.getProperty("oss.endpoint", "oss.example.com");

  /** Receives the outcome of one upload. */
  public interface UploadCallback {
    void onSuccess(y1_2 request, z1_2 result);

    void onProgress(y1_2 request, long currentSize, long totalSize);

    void onFailure(y1_2 request, b_2 clientException, f_2 serviceException);
  }

  private static final class Holder {
    static final OssUploader INSTANCE = new OssUploader();
  }

  private d_2 client;

  public static OssUploader getInstance() {
    return Holder.INSTANCE;
  }

  /** Created on first upload, once, for SCHEME + ENDPOINT. */
  private synchronized d_2 client() {
    if (client == null) {
      client = new d_2(manager.AppManager.getInstance().getApplication(), SCHEME + ENDPOINT,
          new m3.c_2());
    }
    return client;
  }

  /** Uploads localPath to bucket under object key dir + "/" + key (just key if dir is empty). */
  public void upload(String bucket, String key, String localPath, String dir,
      final UploadCallback callback) {
    String objectKey = dir == null || dir.isEmpty() ? key : dir + "/" + key;
    y1_2 request = new y1_2(bucket, objectKey, localPath);
    request.setProgressCallback((req, currentSize, totalSize) -> {
      if (callback != null) callback.onProgress(req, currentSize, totalSize);
    });
    client().E0(request, new k3.a_2<y1_2, z1_2>() {
      @Override
      public void onSuccess(y1_2 req, z1_2 result) {
        if (callback != null) callback.onSuccess(req, result);
      }

      @Override
      public void onFailure(y1_2 req, b_2 clientException, f_2 serviceException) {
        if (callback != null) callback.onFailure(req, clientException, serviceException);
      }
    });
  }
}
