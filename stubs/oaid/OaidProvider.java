// Stand-in (stubs/) for the device advertising id (OAID) SDK: the id comes from the system property "oaid".
package oaid;

public final class OaidProvider {

    private OaidProvider() {}

    /** The OAID, or "" when none is set. */
    public static String getOaid() {
        return System.getProperty("oaid", "");
    }
}
