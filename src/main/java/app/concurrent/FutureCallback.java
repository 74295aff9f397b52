/*
 * Receives one finished future's outcome, as TaskRunnable kind 0 calls it.
 */
package app.concurrent;

public interface FutureCallback {
  void onFailure(Throwable t);

  void onSuccess(Object result);
}
