// Stand-in for the Play services task: completed once with a result or an exception; listeners added
// before completion run on the completing thread, those added after run at once.
package tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
  private boolean complete;
  private T result;
  private Exception exception;
  private final List<Object> listeners = new ArrayList<>();

  public synchronized boolean isComplete() { return complete; }

  public synchronized boolean isSuccessful() { return complete && exception == null; }

  public synchronized T getResult() {
    if (!complete) throw new IllegalStateException("Task is not yet complete");
    if (exception != null) throw new RuntimeException(exception);
    return result;
  }

  public synchronized Exception getException() { return exception; }

  public void setResult(T value) { finish(value, null); }

  public void setException(Exception e) { finish(null, e); }

  private void finish(T value, Exception e) {
    List<Object> waiting;
    synchronized (this) {
      if (complete) throw new IllegalStateException("Task is already complete");
      complete = true;
      result = value;
      exception = e;
      waiting = new ArrayList<>(listeners);
      listeners.clear();
    }
    for (Object listener : waiting) fire(listener);
  }

  @SuppressWarnings("unchecked")
  private void fire(Object listener) {
    if (listener instanceof OnCompleteListener) ((OnCompleteListener<T>) listener).onComplete(this);
    else ((CompleteListener) listener).onTaskComplete(this);
  }

  /**
   * Listeners run on the calling or completing thread here; Play services runs listeners added
   * without an executor on the main thread.
   */
  private Task<T> add(Object listener) {
    synchronized (this) {
      if (!complete) {
        listeners.add(listener);
        return this;
      }
    }
    fire(listener);
    return this;
  }

  public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) { return add(listener); }

  public Task<T> addOnCompleteListener(CompleteListener listener) { return add(listener); }

  public synchronized <X extends Throwable> T getResult(Class<X> type) throws X {
    if (type.isInstance(exception)) throw type.cast(exception);
    return getResult();
  }
}
