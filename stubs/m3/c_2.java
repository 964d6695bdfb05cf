/** Stand-in (stubs/) for the object-storage SDK's client configuration: timeouts only. */
package m3;

public class c_2 {
  private int connectionTimeoutMillis = 15_000;
  private int socketTimeoutMillis = 15_000;

  public int getConnectionTimeout() {
    return connectionTimeoutMillis;
  }

  public void setConnectionTimeout(int millis) {
    connectionTimeoutMillis = millis;
  }

  /** Used as the read and write timeout. */
  public int getSocketTimeout() {
    return socketTimeoutMillis;
  }

  public void setSocketTimeout(int millis) {
    socketTimeoutMillis = millis;
  }
}
