/** Stand-in (stubs/) for the object-storage SDK's put-object request: bucket e(), object key i(). */
package q3;

public class y1_2 {
  /** Upload progress, reported from the thread that writes the request body. */
  public interface ProgressCallback {
    void onProgress(y1_2 request, long currentSize, long totalSize);
  }

  private final String bucket;
  private final String objectKey;
  private final String uploadFilePath;
  private volatile ProgressCallback progressCallback;

  public y1_2(String bucket, String objectKey, String uploadFilePath) {
    this.bucket = bucket;
    this.objectKey = objectKey;
    this.uploadFilePath = uploadFilePath;
  }

  /** The bucket name. */
  public String e() {
    return bucket;
  }

  /** The object key. */
  public String i() {
    return objectKey;
  }

  public String getUploadFilePath() {
    return uploadFilePath;
  }

  public ProgressCallback getProgressCallback() {
    return progressCallback;
  }

  public void setProgressCallback(ProgressCallback progressCallback) {
    this.progressCallback = progressCallback;
  }
}
