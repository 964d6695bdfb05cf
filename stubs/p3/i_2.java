/** Stand-in (stubs/) for the object-storage SDK's async task handle. */
package p3;

import java.util.concurrent.CountDownLatch;

public class i_2<T> {
  private final CountDownLatch done = new CountDownLatch(1);
  private volatile Runnable canceller;
  private volatile boolean canceled;
  private volatile T result;
  private volatile j3.b_2 clientException;
  private volatile j3.f_2 serviceException;

  /** Called by the client once the request is in flight; cancel() runs it. */
  public void setCanceller(Runnable canceller) {
    this.canceller = canceller;
    if (canceled) canceller.run();
  }

  /** Called by the client once, with either a result or one of the two exceptions. */
  public void complete(T result, j3.b_2 clientException, j3.f_2 serviceException) {
    if (done.getCount() == 0) return;
    this.result = result;
    this.clientException = clientException;
    this.serviceException = serviceException;
    done.countDown();
  }

  public void cancel() {
    canceled = true;
    Runnable c = canceller;
    if (c != null) c.run();
  }

  public boolean isCanceled() {
    return canceled;
  }

  public boolean isCompleted() {
    return done.getCount() == 0;
  }

  /** Waits for the call to finish, then returns its result or throws its exception. */
  public T getResult() throws j3.b_2, j3.f_2 {
    try {
      done.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new j3.b_2("interrupted while waiting for the result", e);
    }
    if (clientException != null) throw clientException;
    if (serviceException != null) throw serviceException;
    return result;
  }
}
