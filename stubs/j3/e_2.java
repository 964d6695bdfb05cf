/** Stand-in (stubs/) for the object-storage SDK's client: put-object (E0/F0) does a real HTTP PUT, the rest refuse. */
package j3;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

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

/**
 * Only put-object is real: an HTTP PUT of the request's file to bucket.endpoint/objectKey through
 * OkHttp. Every other call throws UnsupportedOperationException.
 */
public class e_2 implements c_2 {

  /** One client for the process; per-configuration clients derive from it and share its pool. */
  private static final OkHttpClient SHARED = new OkHttpClient();

  private final Context context;
  private final String endpoint;
  /**
   * Stored but never read, so the put request carries no signature or credential headers, whereas
   * the object-storage SDK's client uses its credential provider to sign each request it sends.
   */
  private final a_2 method;
  private volatile m3.c_2 configuration;
  private volatile OkHttpClient client;

  public e_2(Context context, String endpoint, m3.c_2 configuration, a_2 method) {
    this.context = context;
    this.endpoint = endpoint;
    this.method = method;
    F(configuration);
  }

  public e_2(Context context, m3.c_2 configuration, a_2 method) {
    this(context, null, configuration, method);
  }

  @Override
  public void F(m3.c_2 configuration) {
    m3.c_2 c = configuration != null ? configuration : new m3.c_2();
    this.configuration = c;
    this.client = SHARED.newBuilder()
        .connectTimeout(c.getConnectionTimeout(), TimeUnit.MILLISECONDS)
        .readTimeout(c.getSocketTimeout(), TimeUnit.MILLISECONDS)
        .writeTimeout(c.getSocketTimeout(), TimeUnit.MILLISECONDS)
        .build();
  }

  @Override
  public z1_2 F0(y1_2 request) throws b_2, f_2 {
    Call call = client.newCall(buildPut(request));
    try (Response response = call.execute()) {
      return toResult(response);
    } catch (IOException e) {
      throw new b_2("put-object failed: " + e.getMessage(), e);
    }
  }

  /** Runs on OkHttp's dispatcher threads; the callback (if any) is called there, once. */
  @Override
  public i_2<z1_2> E0(y1_2 request, k3.a_2<y1_2, z1_2> callback) {
    i_2<z1_2> task = new i_2<>();
    OkHttpClient c = client;
    Request put;
    try {
      put = buildPut(request);
    } catch (b_2 e) {
      c.dispatcher().executorService().execute(() -> finish(task, callback, request, null, e, null));
      return task;
    }
    Call call = c.newCall(put);
    task.setCanceller(call::cancel);
    call.enqueue(new Callback() {
      @Override
      public void onResponse(Call call, Response response) {
        z1_2 result = null;
        b_2 clientException = null;
        f_2 serviceException = null;
        try (Response r = response) {
          result = toResult(r);
        } catch (f_2 e) {
          serviceException = e;
        } catch (IOException e) {
          clientException = new b_2("put-object failed: " + e.getMessage(), e);
        }
        finish(task, callback, request, result, clientException, serviceException);
      }

      @Override
      public void onFailure(Call call, IOException e) {
        finish(task, callback, request, null, new b_2("put-object failed: " + e.getMessage(), e), null);
      }
    });
    return task;
  }

  private static void finish(i_2<z1_2> task, k3.a_2<y1_2, z1_2> callback, y1_2 request, z1_2 result,
      b_2 clientException, f_2 serviceException) {
    task.complete(result, clientException, serviceException);
    if (callback == null) return;
    if (clientException == null && serviceException == null) {
      callback.onSuccess(request, result);
    } else {
      callback.onFailure(request, clientException, serviceException);
    }
  }

  private static z1_2 toResult(Response response) throws f_2, IOException {
    if (response.isSuccessful()) return new z1_2(response.code(), response.header("ETag"));
    String body = "";
    try {
      body = response.body() != null ? response.body().string() : "";
    } catch (IOException ignored) {
      // The status alone still tells the caller what happened.
    }
    throw new f_2(response.code(), body);
  }

  private Request buildPut(y1_2 request) throws b_2 {
    if (endpoint == null || endpoint.isEmpty()) throw new b_2("no endpoint configured");
    String path = request.getUploadFilePath();
    File file = path == null ? null : new File(path);
    if (file == null || !file.isFile()) throw new b_2("upload file not found: " + path);
    String base = endpoint.contains("://") ? endpoint : "http://" + endpoint;
    HttpUrl url = HttpUrl.parse(base);
    if (url == null) throw new b_2("bad endpoint: " + endpoint);
    url = url.newBuilder().host(request.e() + "." + url.host()).addPathSegments(request.i()).build();
    return new Request.Builder().url(url).put(new FileBody(request, file)).build();
  }

  /** Streams the file and reports progress after each chunk is written. */
  private static final class FileBody extends RequestBody {
    private final y1_2 request;
    private final File file;

    FileBody(y1_2 request, File file) {
      this.request = request;
      this.file = file;
    }

    @Override
    public MediaType contentType() {
      String type = URLConnection.guessContentTypeFromName(file.getName());
      return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    @Override
    public long contentLength() {
      return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      long total = contentLength();
      long written = 0;
      try (Source source = Okio.source(file)) {
        long n;
        while ((n = source.read(sink.getBuffer(), 8192)) != -1) {
          sink.emit();
          written += n;
          y1_2.ProgressCallback progress = request.getProgressCallback();
          if (progress != null) progress.onProgress(request, written, total);
        }
      }
    }
  }

  // Everything below is outside this stand-in.
  @Override public i_2<t1_2> A(s1_2 request, k3.a_2<s1_2, t1_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public q3.b_2 A0(q3.a_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public k0_2 B(j0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<k2_2> B0(j2_2 request, k3.a_2<j2_2, k2_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<c0_2> C(b0_2 request, k3.a_2<b0_2, c0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<l_2> C0(k_2 request, k3.a_2<k_2, l_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<e1_2> D(d1_2 request, k3.a_2<d1_2, e1_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<m0_2> D0(l0_2 request, k3.a_2<l0_2, m0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<v1_2> E(u1_2 request, k3.a_2<u1_2, v1_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<q3.b_2> G(q3.a_2 request, k3.a_2<q3.a_2, q3.b_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public m0_2 G0(l0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public u0_2 H(t0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<h_2> H0(i1_2 request, k3.a_2<i1_2, h_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<k2_2> I(j2_2 request, k3.a_2<j2_2, k2_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public g1_2 I0(f1_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public q3.d_2 J(q3.c_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<j_2> J0(q3.i_2 request, k3.a_2<q3.i_2, j_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<q3.d_2> K(q3.c_2 request, k3.a_2<q3.c_2, q3.d_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<o0_2> L(n0_2 request, k3.a_2<n0_2, o0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public h_2 M(i1_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public String N(String name, String key, long seconds) throws b_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<g2_2> O(f2_2 request, k3.a_2<f2_2, g2_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<c1_2> P(b1_2 request, k3.a_2<b1_2, c1_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public l_2 Q(k_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<y0_2> R(x0_2 request, k3.a_2<x0_2, y0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<u0_2> S(t0_2 request, k3.a_2<t0_2, u0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public g0_2 T(f0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public g2_2 U(f2_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<p_2> V(o_2 request, k3.a_2<o_2, p_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public x1_2 W(w1_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<g0_2> X(f0_2 request, k3.a_2<f0_2, g0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public t_2 Y(s_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public r_2 Z(q_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public k2_2 a(j2_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public x_2 a0(w_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<x1_2> b(w1_2 request, k3.a_2<w1_2, x1_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<p2_2> b0(o2_2 request, k3.a_2<o2_2, p2_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public c0_2 c(b0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public n2_2 c0(m2_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<e0_2> d(d0_2 request, k3.a_2<d0_2, e0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<g1_2> d0(f1_2 request, k3.a_2<f1_2, g1_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<x_2> e(w_2 request, k3.a_2<w_2, x_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public void e0(j2_2 request) throws IOException { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public n_2 f(m_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<t_2> f0(s_2 request, k3.a_2<s_2, t_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public e0_2 g(d0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public String g0(y_2 request) throws b_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<a1_2> h(z0_2 request, k3.a_2<z0_2, a1_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<v_2> h0(u_2 request, k3.a_2<u_2, v_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public j_2 i(q3.i_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<r_2> i0(q_2 request, k3.a_2<q_2, r_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public v_2 j(u_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<i0_2> j0(h0_2 request, k3.a_2<h0_2, i0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<q0_2> k(p0_2 request, k3.a_2<p0_2, q0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<n_2> k0(m_2 request, k3.a_2<m_2, n_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public k2_2 l(j2_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public a1_2 l0(z0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<w0_2> m(v0_2 request, k3.a_2<v0_2, w0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public o0_2 m0(n0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public p2_2 n(o2_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public w0_2 n0(v0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<k0_2> o(j0_2 request, k3.a_2<j0_2, k0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i2_2 o0(h2_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<b2_2> p(a2_2 request, k3.a_2<a2_2, b2_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public v1_2 p0(u1_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public e1_2 q(d1_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i0_2 q0(h0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<h_2> r(q3.g_2 request, k3.a_2<q3.g_2, h_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public boolean r0(String name, String key) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public y0_2 s(x0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<s0_2> s0(r0_2 request, k3.a_2<r0_2, s0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public q0_2 t(p0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public s0_2 t0(r0_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public b2_2 u(a2_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public h_2 u0(q3.g_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public c1_2 v(b1_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public p_2 v0(o_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public a0_2 w(z_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public d2_2 w0(c2_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<a0_2> x(z_2 request, k3.a_2<z_2, a0_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public t1_2 x0(s1_2 request) throws b_2, f_2 { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<d2_2> y(c2_2 request, k3.a_2<c2_2, d2_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public String y0(String name, String key) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<i2_2> z(h2_2 request, k3.a_2<h2_2, i2_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
  @Override public i_2<n2_2> z0(m2_2 request, k3.a_2<m2_2, n2_2> callback) { throw new UnsupportedOperationException("not in this stand-in"); }
}
