/** Stand-in (stubs/) for the object-storage SDK's completion callback of an async call. */
package k3;

public interface a_2<Req, Res> {
  void onSuccess(Req request, Res result);

  void onFailure(Req request, j3.b_2 clientException, j3.f_2 serviceException);
}
