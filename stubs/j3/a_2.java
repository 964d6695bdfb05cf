/** Stand-in (stubs/) for the object-storage SDK's client method/credential type; d() gives the default one. */
package j3;

public class a_2 {
  private static final a_2 DEFAULT = new a_2();

  /** The default instance, which d_2 passes when no method is given. */
  public static a_2 d() {
    return DEFAULT;
  }
}
