/** Stand-in (stubs/) for an object-storage SDK request/result type that no job uses. */
package q3;

public class c2_2 {}
