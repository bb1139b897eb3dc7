// Stand-in for android.arch.lifecycle:livedata-core (Observer), which Maven Central does not serve
// here: a small working replacement.
package android.arch.lifecycle;

import android.support.annotation.Nullable;

/** Receives the values of a LiveData. */
public interface Observer<T> {
    void onChanged(@Nullable T t);
}
