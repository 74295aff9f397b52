/*
 * Runs one of several unrelated deferred actions picked by kind, with primary and secondary as the
 * two operands that branch casts to the types it needs. Kind 0 passes a finished future's outcome
 * to a FutureCallback, 1 reports a failed result under a lock, 2 installs a provider callback
 * once, 3 unregisters lifecycle callbacks, 4 starts a batch of change animations, 5 feeds a
 * Consumer, 6 releases a reference-counted scanner, and any other kind finishes a scheduler job.
 * Operands that do not match the kind fail with ClassCastException when run executes.
 */
package app.concurrent;

import objects.ToStringHelper;

import values.ValueHolder;

import telemetry.EventType;
import telemetry.LoggingTask;
import telemetry.ModelInfoWrapper;
import telemetry.ModelSource;
import telemetry.ModelType;
import telemetry.Preconditions;

import tasks.FailedResult;
import tasks.FailureListener;
import tasks.ResultSetter;
import tasks.TaskHolder;

import futures.FailedFuture;

import providers.Provider;
import providers.ProviderHolder;
import providers.ProviderState;

import android.app.Application;
import android.app.job.JobParameters;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.core.app.b_2;
import androidx.recyclerview.widget.a0_2;
import androidx.recyclerview.widget.e_2;
import androidx.recyclerview.widget.f_2;
import androidx.recyclerview.widget.h_2;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import callbacks.ProviderCallback;

import options.OptionsBuilder;

import caches.CacheRegistry;
import caches.LoggerCallback;
import caches.SharedCache;

import common.BackgroundExecutor;
import common.ResourceCounter;

import models.ModelBuilder;

import functions.Consumer;

import scanner.IdHelper;
import scanner.ScannerHandle;

import errors.ErrorLogger;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class TaskRunnable implements Runnable {
  /**
   * Values 0 to 6 have their own branches in run, and every other value takes the job-finishing
   * default.
   */
  public final int kind;
  public final Object primary;
  public final Object secondary;

  public TaskRunnable(int kind, Object primary, Object secondary) {
    this.kind = kind;
    this.primary = primary;
    this.secondary = secondary;
  }

  @Override
  public final void run() {
    int kind = this.kind;
    Object other = this.secondary;
    int index = 0;
    switch (kind) {
      case 0:
        FutureCallback futureCallback = (FutureCallback) other;
        Future future = (Future) this.primary;
        // A FailedFuture with a non-null failure is answered at once, without isDone or get; a
        // null failure falls through to the normal path.
        if (future instanceof FailedFuture) {
          Throwable failure = ((FailedFuture) future).getFailure();
          if (failure != null) {
            futureCallback.onFailure(failure);
            break;
          }
        }
        Object value;
        try {
          if (future.isDone()) {
            boolean interrupted = false;
            // get is retried after each InterruptedException, and the interrupt flag is set again
            // once get returns or throws, so the interruption is not lost.
            while (true) {
              try {
                value = future.get();
                break;
              } catch (InterruptedException unused) {
                interrupted = true;
              } catch (Throwable error) {
                if (interrupted) Thread.currentThread().interrupt();
                throw error;
              }
            }
            if (interrupted) Thread.currentThread().interrupt();
          } else {
            // Thrown inside the try, so the Throwable catch below hands it to onFailure instead of
            // letting it leave run.
            throw new IllegalStateException(Preconditions.format("Future was expected to be done: %s", future));
          }
        } catch (ExecutionException e) {
          Throwable cause = e.getCause();
          futureCallback.onFailure(cause);
          return;
        } catch (Throwable t) {
          futureCallback.onFailure(t);
          return;
        }
        // Called outside the try, so an exception from onSuccess propagates out of run rather than
        // reaching onFailure.
        futureCallback.onSuccess(value);
        break;
      case 1:
        // Logging and the listener call both happen while the TaskHolder's lock is held.
        synchronized (((TaskHolder) other).lock) {
          FailureListener failureListener = (FailureListener) ((TaskHolder) other).listener;
          Exception exception = ((FailedResult) this.primary).getException();
          ErrorLogger.handle(exception);
          failureListener.onFailure(exception);
        }
        break;
      case 2:
        ProviderHolder providerHolder = (ProviderHolder) this.primary;
        ProviderCallback providerCallback = (ProviderCallback) other;
        // Any callback other than ProviderState.EMPTY means this already ran, so a second run
        // throws.
        if (providerHolder.callback == ProviderState.EMPTY) {
          Provider provider;
          // The pending provider is taken and cleared, and the callback installed, under one lock
          // on the holder.
          synchronized (providerHolder) {
            provider = providerHolder.pending;
            providerHolder.pending = null;
            providerHolder.callback = providerCallback;
          }
          // getClass on null throws NullPointerException, so this fails when nothing was pending.
          provider.getClass();
        } else {
          throw new IllegalStateException("provide() can be called only once.");
        }
        break;
      case 3:
        ((Application) this.primary).unregisterActivityLifecycleCallbacks((b_2) other);
        break;
      case 4:
        h_2 itemAnimator = (h_2) other;
        ArrayList changes = (ArrayList) this.primary;
        int size = changes.size();
        while (index < size) {
          Object item = changes.get(index);
          index++;
          f_2 changeInfo = (f_2) item;
          ArrayList runningAnimations = itemAnimator.r;
          long changeDuration = itemAnimator.f;
          a0_2 oldHolder = changeInfo.a;
          View oldView = oldHolder == null ? null : oldHolder.itemView;
          a0_2 newHolder = changeInfo.b;
          View newView = newHolder != null ? newHolder.itemView : null;
          if (oldView != null) {
            // The old view moves by e - c and f - d while fading to alpha 0; with c = 10 and e =
            // 40 it moves 30 pixels right.
            ViewPropertyAnimator oldAnimator = oldView.animate().setDuration(changeDuration);
            runningAnimations.add(changeInfo.a);
            oldAnimator.translationX(changeInfo.e - changeInfo.c);
            oldAnimator.translationY(changeInfo.f - changeInfo.d);
            oldAnimator.alpha(0.0f).setListener(new e_2(itemAnimator, changeInfo, oldAnimator, oldView, 0)).start();
          }
          if (newView != null) {
            // The new view returns to zero translation and full opacity over the same duration;
            // its e_2 listener gets 1 where the old view's got 0.
            ViewPropertyAnimator newAnimator = newView.animate();
            runningAnimations.add(changeInfo.b);
            newAnimator.translationX(0.0f).translationY(0.0f).setDuration(changeDuration).alpha(1.0f).setListener(new e_2(itemAnimator, changeInfo, newAnimator, newView, 1)).start();
          }
        }
        // Runs only after every entry has started animating.
        changes.clear();
        itemAnimator.n.remove(changes);
        break;
      case 5:
        ((Consumer) this.primary).accept(other);
        break;
      case 6:
        ResourceCounter resourceCounter = (ResourceCounter) this.primary;
        ResultSetter resultSetter = (ResultSetter) other;
        // A result below zero means more releases than acquires and throws; a count of 1 drops to
        // 0 and runs the shutdown block, while 2 drops to 1 and skips it.
        int remaining = resourceCounter.refCount.decrementAndGet();
        if (remaining < 0) {
          throw new IllegalStateException();
        }
        if (remaining == 0) {
          ScannerHandle scannerHandle = (ScannerHandle) resourceCounter;
          synchronized (scannerHandle) {
            scannerHandle.engine.release();
            // closed is static, so it is shared by every ScannerHandle.
            ScannerHandle.closed = true;
            ModelBuilder modelBuilder = new ModelBuilder();
            // The close event records the thick or thin model type and the config-derived id, and
            // is logged on the background executor.
            ModelType modelType = scannerHandle.useThickModel ? ModelType.TYPE_THICK : ModelType.TYPE_THIN;
            ModelSource modelSource = scannerHandle.modelSource;
            modelBuilder.modelType = modelType;
            OptionsBuilder optionsBuilder = new OptionsBuilder();
            optionsBuilder.value = IdHelper.of(scannerHandle.config);
            modelBuilder.modelInfo = new ModelInfoWrapper(optionsBuilder);
            LoggerCallback loggerCallback = new LoggerCallback(modelBuilder, 0);
            EventType eventType = EventType.ON_DEVICE_BARCODE_CLOSE;
            String modelName = modelSource.getModelName();
            BackgroundExecutor.INSTANCE.execute(new LoggingTask(modelSource, loggerCallback, eventType, modelName, 0));
          }
          resourceCounter.active.set(false);
        }
        // Both caches are cleared and the result completed with null on every release, whether or
        // not the count reached zero.
        CacheRegistry.entries.clear();
        SharedCache.entries.clear();
        resultSetter.completion.setResult(null);
        break;
      default:
        JobParameters params = (JobParameters) other;
        // The false argument below tells the scheduler service not to reschedule the job for these
        // parameters.
        int ignored = JobInfoSchedulerService.d;
        ((JobInfoSchedulerService) this.primary).jobFinished(params, false);
        break;
    }
  }

  @Override
  public String toString() {
    switch (this.kind) {
      case 0:
        // Kind 0 prints the simple class name plus the callback, linked in as a new tail
        // ValueHolder; every other kind uses Object.toString.
        ToStringHelper toStringHelper = new ToStringHelper(TaskRunnable.class.getSimpleName());
        FutureCallback callback = (FutureCallback) this.secondary;
        ValueHolder valueHolder = new ValueHolder(9, false);
        ((ValueHolder) toStringHelper.tail).next = valueHolder;
        toStringHelper.tail = valueHolder;
        valueHolder.value = callback;
        return toStringHelper.toString();
      default:
        return super.toString();
    }
  }

  /**
   * Takes secondary, primary, then kind, a different order from the other constructor.
   */
  public TaskRunnable(Object secondary, Object primary, int kind, boolean unused) {
    this.kind = kind;
    this.secondary = secondary;
    this.primary = primary;
  }
}
