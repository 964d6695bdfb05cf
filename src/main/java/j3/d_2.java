/*
 * Wraps an e_2 behind the c_2 interface, passing each call and its arguments straight to it and
 * returning its result unchanged. Each constructor builds that e_2 from a Context, an m3.c_2
 * configuration and an a_2 value, with or without a channel string. After construction the only
 * state is the delegate field, which each method reads at call time, so this class adds no
 * call-order rules of its own beyond those of the object it holds. Most request types appear
 * twice: once in a blocking method that returns the response or throws b_2 or f_2, and once in a
 * method that takes a k3.a_2 callback and returns an i_2 of the same response type.
 */
package j3;

import android.content.Context;

import java.io.IOException;

import p3.i_2;

import q3.a0_2;
import q3.a1_2;
import q3.a2_2;
import q3.b0_2;
import q3.b1_2;
import q3.b2_2;
import q3.c0_2;
import q3.c1_2;
import q3.c2_2;
import q3.d0_2;
import q3.d1_2;
import q3.d2_2;
import q3.e0_2;
import q3.e1_2;
import q3.f0_2;
import q3.f1_2;
import q3.f2_2;
import q3.g0_2;
import q3.g1_2;
import q3.g2_2;
import q3.h0_2;
import q3.h2_2;
import q3.h_2;
import q3.i0_2;
import q3.i1_2;
import q3.i2_2;
import q3.j0_2;
import q3.j2_2;
import q3.j_2;
import q3.k0_2;
import q3.k2_2;
import q3.k_2;
import q3.l0_2;
import q3.l_2;
import q3.m0_2;
import q3.m2_2;
import q3.m_2;
import q3.n0_2;
import q3.n2_2;
import q3.n_2;
import q3.o0_2;
import q3.o2_2;
import q3.o_2;
import q3.p0_2;
import q3.p2_2;
import q3.p_2;
import q3.q0_2;
import q3.q_2;
import q3.r0_2;
import q3.r_2;
import q3.s0_2;
import q3.s1_2;
import q3.s_2;
import q3.t0_2;
import q3.t1_2;
import q3.t_2;
import q3.u0_2;
import q3.u1_2;
import q3.u_2;
import q3.v0_2;
import q3.v1_2;
import q3.v_2;
import q3.w0_2;
import q3.w1_2;
import q3.w_2;
import q3.x0_2;
import q3.x1_2;
import q3.x_2;
import q3.y0_2;
import q3.y1_2;
import q3.y_2;
import q3.z0_2;
import q3.z1_2;
import q3.z_2;

/** Forwards every call to an e_2 instance. */
public class d_2 implements c_2 {

  /**
   * Holds the object that receives every forwarded call; each constructor sets it to a new e_2. It
   * is public and not final, so code holding a d_2 can replace it, and later calls then go to the
   * replacement. If it is set to null, each method throws NullPointerException when it
   * dereferences the field.
   */
  public c_2 delegate;

  /**
   * Convenience form that fills in the a_2 argument with a_2.d() and then runs the four-argument
   * constructor, so the channel and configuration reach e_2 unchanged.
   */
  public d_2(Context context, String channel, m3.c_2 configuration) {
    this(context, channel, configuration, a_2.d());
  }

  /**
   * Passes all four arguments to e_2 without checking or copying them here.
   */
  public d_2(Context context, String channel, m3.c_2 configuration, a_2 method) {
    delegate = new e_2(context, channel, configuration, method);
  }

  /**
   * Builds the e_2 through its constructor that takes no channel string; how e_2 behaves without
   * one is decided inside e_2.
   */
  public d_2(Context context, m3.c_2 configuration, a_2 method) {
    delegate = new e_2(context, configuration, method);
  }

  /**
   * Callback form for s1_2 requests; the blocking form for the same request and response types is
   * x0.
   */
  @Override
  public i_2<t1_2> A(s1_2 request, k3.a_2<s1_2, t1_2> callback) {
    return delegate.A(request, callback);
  }

  /**
   * Blocking counterpart of G for q3.a_2 requests. There is no try or catch, so b_2 and f_2 from
   * the delegate reach the caller as thrown.
   */
  @Override
  public q3.b_2 A0(q3.a_2 request) throws b_2, f_2 {
    return delegate.A0(request);
  }

  @Override
  public k0_2 B(j0_2 request) throws b_2, f_2 {
    return delegate.B(request);
  }

  @Override
  public i_2<k2_2> B0(j2_2 request, k3.a_2<j2_2, k2_2> callback) {
    return delegate.B0(request, callback);
  }

  @Override
  public i_2<c0_2> C(b0_2 request, k3.a_2<b0_2, c0_2> callback) {
    return delegate.C(request, callback);
  }

  @Override
  public i_2<l_2> C0(k_2 request, k3.a_2<k_2, l_2> callback) {
    return delegate.C0(request, callback);
  }

  @Override
  public i_2<e1_2> D(d1_2 request, k3.a_2<d1_2, e1_2> callback) {
    return delegate.D(request, callback);
  }

  @Override
  public i_2<m0_2> D0(l0_2 request, k3.a_2<l0_2, m0_2> callback) {
    return delegate.D0(request, callback);
  }

  @Override
  public i_2<v1_2> E(u1_2 request, k3.a_2<u1_2, v1_2> callback) {
    return delegate.E(request, callback);
  }

  @Override
  public i_2<z1_2> E0(y1_2 request, k3.a_2<y1_2, z1_2> callback) {
    return delegate.E0(request, callback);
  }

  /**
   * Takes a configuration of the same m3.c_2 type the constructors accept and hands it to the
   * delegate; this class keeps no copy of it.
   */
  @Override
  public void F(m3.c_2 configuration) {
    delegate.F(configuration);
  }

  @Override
  public z1_2 F0(y1_2 request) throws b_2, f_2 {
    return delegate.F0(request);
  }

  /**
   * Returns whatever i_2 handle the delegate produces, so the callback and the handle belong to
   * the delegate's own implementation.
   */
  @Override
  public i_2<q3.b_2> G(q3.a_2 request, k3.a_2<q3.a_2, q3.b_2> callback) {
    return delegate.G(request, callback);
  }

  @Override
  public m0_2 G0(l0_2 request) throws b_2, f_2 {
    return delegate.G0(request);
  }

  @Override
  public u0_2 H(t0_2 request) throws b_2, f_2 {
    return delegate.H(request);
  }

  /**
   * Callback form for i1_2 requests; M is the blocking form. Both share their h_2 response type
   * with r and u0, which take q3.g_2 requests instead.
   */
  @Override
  public i_2<h_2> H0(i1_2 request, k3.a_2<i1_2, h_2> callback) {
    return delegate.H0(request, callback);
  }

  @Override
  public i_2<k2_2> I(j2_2 request, k3.a_2<j2_2, k2_2> callback) {
    return delegate.I(request, callback);
  }

  @Override
  public g1_2 I0(f1_2 request) throws b_2, f_2 {
    return delegate.I0(request);
  }

  @Override
  public q3.d_2 J(q3.c_2 request) throws b_2, f_2 {
    return delegate.J(request);
  }

  @Override
  public i_2<j_2> J0(q3.i_2 request, k3.a_2<q3.i_2, j_2> callback) {
    return delegate.J0(request, callback);
  }

  @Override
  public i_2<q3.d_2> K(q3.c_2 request, k3.a_2<q3.c_2, q3.d_2> callback) {
    return delegate.K(request, callback);
  }

  @Override
  public i_2<o0_2> L(n0_2 request, k3.a_2<n0_2, o0_2> callback) {
    return delegate.L(request, callback);
  }

  /**
   * Example of two routes to one result type: M(i1_2) and u0(q3.g_2) both return h_2 but are
   * separate methods on the delegate.
   */
  @Override
  public h_2 M(i1_2 request) throws b_2, f_2 {
    return delegate.M(request);
  }

  /**
   * Takes two strings and a long named seconds and returns a String from the delegate; it declares
   * only b_2, unlike the request-object methods that also declare f_2.
   */
  @Override
  public String N(String name, String key, long seconds) throws b_2 {
    return delegate.N(name, key, seconds);
  }

  @Override
  public i_2<g2_2> O(f2_2 request, k3.a_2<f2_2, g2_2> callback) {
    return delegate.O(request, callback);
  }

  @Override
  public i_2<c1_2> P(b1_2 request, k3.a_2<b1_2, c1_2> callback) {
    return delegate.P(request, callback);
  }

  @Override
  public l_2 Q(k_2 request) throws b_2, f_2 {
    return delegate.Q(request);
  }

  @Override
  public i_2<y0_2> R(x0_2 request, k3.a_2<x0_2, y0_2> callback) {
    return delegate.R(request, callback);
  }

  @Override
  public i_2<u0_2> S(t0_2 request, k3.a_2<t0_2, u0_2> callback) {
    return delegate.S(request, callback);
  }

  @Override
  public g0_2 T(f0_2 request) throws b_2, f_2 {
    return delegate.T(request);
  }

  @Override
  public g2_2 U(f2_2 request) throws b_2, f_2 {
    return delegate.U(request);
  }

  @Override
  public i_2<p_2> V(o_2 request, k3.a_2<o_2, p_2> callback) {
    return delegate.V(request, callback);
  }

  @Override
  public x1_2 W(w1_2 request) throws b_2, f_2 {
    return delegate.W(request);
  }

  @Override
  public i_2<g0_2> X(f0_2 request, k3.a_2<f0_2, g0_2> callback) {
    return delegate.X(request, callback);
  }

  @Override
  public t_2 Y(s_2 request) throws b_2, f_2 {
    return delegate.Y(request);
  }

  @Override
  public r_2 Z(q_2 request) throws b_2, f_2 {
    return delegate.Z(request);
  }

  @Override
  public k2_2 a(j2_2 request) throws b_2, f_2 {
    return delegate.a(request);
  }

  @Override
  public x_2 a0(w_2 request) throws b_2, f_2 {
    return delegate.a0(request);
  }

  @Override
  public i_2<x1_2> b(w1_2 request, k3.a_2<w1_2, x1_2> callback) {
    return delegate.b(request, callback);
  }

  @Override
  public i_2<p2_2> b0(o2_2 request, k3.a_2<o2_2, p2_2> callback) {
    return delegate.b0(request, callback);
  }

  @Override
  public c0_2 c(b0_2 request) throws b_2, f_2 {
    return delegate.c(request);
  }

  @Override
  public n2_2 c0(m2_2 request) throws b_2, f_2 {
    return delegate.c0(request);
  }

  @Override
  public i_2<e0_2> d(d0_2 request, k3.a_2<d0_2, e0_2> callback) {
    return delegate.d(request, callback);
  }

  @Override
  public i_2<g1_2> d0(f1_2 request, k3.a_2<f1_2, g1_2> callback) {
    return delegate.d0(request, callback);
  }

  @Override
  public i_2<x_2> e(w_2 request, k3.a_2<w_2, x_2> callback) {
    return delegate.e(request, callback);
  }

  /**
   * Returns nothing and declares IOException rather than b_2 or f_2, so callers must handle a
   * different checked exception here than for the other j2_2 methods.
   */
  @Override
  public void e0(j2_2 request) throws IOException {
    delegate.e0(request);
  }

  @Override
  public n_2 f(m_2 request) throws b_2, f_2 {
    return delegate.f(request);
  }

  @Override
  public i_2<t_2> f0(s_2 request, k3.a_2<s_2, t_2> callback) {
    return delegate.f0(request, callback);
  }

  @Override
  public e0_2 g(d0_2 request) throws b_2, f_2 {
    return delegate.g(request);
  }

  /**
   * Only method for y_2 requests, with no callback counterpart; it returns a String and declares
   * only b_2.
   */
  @Override
  public String g0(y_2 request) throws b_2 {
    return delegate.g0(request);
  }

  @Override
  public i_2<a1_2> h(z0_2 request, k3.a_2<z0_2, a1_2> callback) {
    return delegate.h(request, callback);
  }

  @Override
  public i_2<v_2> h0(u_2 request, k3.a_2<u_2, v_2> callback) {
    return delegate.h0(request, callback);
  }

  @Override
  public j_2 i(q3.i_2 request) throws b_2, f_2 {
    return delegate.i(request);
  }

  @Override
  public i_2<r_2> i0(q_2 request, k3.a_2<q_2, r_2> callback) {
    return delegate.i0(request, callback);
  }

  @Override
  public v_2 j(u_2 request) throws b_2, f_2 {
    return delegate.j(request);
  }

  @Override
  public i_2<i0_2> j0(h0_2 request, k3.a_2<h0_2, i0_2> callback) {
    return delegate.j0(request, callback);
  }

  @Override
  public i_2<q0_2> k(p0_2 request, k3.a_2<p0_2, q0_2> callback) {
    return delegate.k(request, callback);
  }

  @Override
  public i_2<n_2> k0(m_2 request, k3.a_2<m_2, n_2> callback) {
    return delegate.k0(request, callback);
  }

  /**
   * Second blocking j2_2 method alongside a; both have the same signature, so callers pick the
   * operation by method name alone.
   */
  @Override
  public k2_2 l(j2_2 request) throws b_2, f_2 {
    return delegate.l(request);
  }

  @Override
  public a1_2 l0(z0_2 request) throws b_2, f_2 {
    return delegate.l0(request);
  }

  @Override
  public i_2<w0_2> m(v0_2 request, k3.a_2<v0_2, w0_2> callback) {
    return delegate.m(request, callback);
  }

  @Override
  public o0_2 m0(n0_2 request) throws b_2, f_2 {
    return delegate.m0(request);
  }

  @Override
  public p2_2 n(o2_2 request) throws b_2, f_2 {
    return delegate.n(request);
  }

  @Override
  public w0_2 n0(v0_2 request) throws b_2, f_2 {
    return delegate.n0(request);
  }

  @Override
  public i_2<k0_2> o(j0_2 request, k3.a_2<j0_2, k0_2> callback) {
    return delegate.o(request, callback);
  }

  @Override
  public i2_2 o0(h2_2 request) throws b_2, f_2 {
    return delegate.o0(request);
  }

  @Override
  public i_2<b2_2> p(a2_2 request, k3.a_2<a2_2, b2_2> callback) {
    return delegate.p(request, callback);
  }

  @Override
  public v1_2 p0(u1_2 request) throws b_2, f_2 {
    return delegate.p0(request);
  }

  @Override
  public e1_2 q(d1_2 request) throws b_2, f_2 {
    return delegate.q(request);
  }

  @Override
  public i0_2 q0(h0_2 request) throws b_2, f_2 {
    return delegate.q0(request);
  }

  /**
   * Callback form for q3.g_2 requests, whose blocking form is u0.
   */
  @Override
  public i_2<h_2> r(q3.g_2 request, k3.a_2<q3.g_2, h_2> callback) {
    return delegate.r(request, callback);
  }

  /**
   * Returns the delegate's boolean for a name and key pair; unlike N and y0 it declares both b_2
   * and f_2.
   */
  @Override
  public boolean r0(String name, String key) throws b_2, f_2 {
    return delegate.r0(name, key);
  }

  @Override
  public y0_2 s(x0_2 request) throws b_2, f_2 {
    return delegate.s(request);
  }

  @Override
  public i_2<s0_2> s0(r0_2 request, k3.a_2<r0_2, s0_2> callback) {
    return delegate.s0(request, callback);
  }

  @Override
  public q0_2 t(p0_2 request) throws b_2, f_2 {
    return delegate.t(request);
  }

  @Override
  public s0_2 t0(r0_2 request) throws b_2, f_2 {
    return delegate.t0(request);
  }

  @Override
  public b2_2 u(a2_2 request) throws b_2, f_2 {
    return delegate.u(request);
  }

  /**
   * Blocking form for q3.g_2 requests; see M for the i1_2 route to the same h_2 type.
   */
  @Override
  public h_2 u0(q3.g_2 request) throws b_2, f_2 {
    return delegate.u0(request);
  }

  @Override
  public c1_2 v(b1_2 request) throws b_2, f_2 {
    return delegate.v(request);
  }

  @Override
  public p_2 v0(o_2 request) throws b_2, f_2 {
    return delegate.v0(request);
  }

  @Override
  public a0_2 w(z_2 request) throws b_2, f_2 {
    return delegate.w(request);
  }

  @Override
  public d2_2 w0(c2_2 request) throws b_2, f_2 {
    return delegate.w0(request);
  }

  @Override
  public i_2<a0_2> x(z_2 request, k3.a_2<z_2, a0_2> callback) {
    return delegate.x(request, callback);
  }

  @Override
  public t1_2 x0(s1_2 request) throws b_2, f_2 {
    return delegate.x0(request);
  }

  @Override
  public i_2<d2_2> y(c2_2 request, k3.a_2<c2_2, d2_2> callback) {
    return delegate.y(request, callback);
  }

  /**
   * Declares no checked exceptions, so any failure in the delegate can reach the caller only as an
   * unchecked exception.
   */
  @Override
  public String y0(String name, String key) {
    return delegate.y0(name, key);
  }

  @Override
  public i_2<i2_2> z(h2_2 request, k3.a_2<h2_2, i2_2> callback) {
    return delegate.z(request, callback);
  }

  @Override
  public i_2<n2_2> z0(m2_2 request, k3.a_2<m2_2, n2_2> callback) {
    // Last forwarding method; callback form for m2_2 requests, with c0 as its blocking
    // counterpart.
    return delegate.z0(request, callback);
  }
}
