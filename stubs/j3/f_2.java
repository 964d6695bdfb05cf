/** Stand-in (stubs/) for the object-storage SDK's service exception: the server answered with a non-2xx status. */
package j3;

public class f_2 extends Exception {
  private final int statusCode;
  private final String rawMessage;

  public f_2(int statusCode, String rawMessage) {
    super("HTTP " + statusCode + (rawMessage == null || rawMessage.isEmpty() ? "" : ": " + rawMessage));
    this.statusCode = statusCode;
    this.rawMessage = rawMessage;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** The response body as the server sent it (empty if it had none or it could not be read). */
  public String getRawMessage() {
    return rawMessage;
  }
}
