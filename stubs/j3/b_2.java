/** Stand-in (stubs/) for the object-storage SDK's client exception (IO error, missing file, bad endpoint). */
package j3;

public class b_2 extends Exception {
  public b_2(String message, Throwable cause) {
    super(message, cause);
  }

  public b_2(String message) {
    super(message);
  }
}
