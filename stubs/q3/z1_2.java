/** Stand-in (stubs/) for the object-storage SDK's put-object result: HTTP status and ETag. */
package q3;

public class z1_2 {
  private final int statusCode;
  private final String eTag;

  public z1_2(int statusCode, String eTag) {
    this.statusCode = statusCode;
    this.eTag = eTag;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** The ETag response header, or null if the server sent none. */
  public String getETag() {
    return eTag;
  }
}
