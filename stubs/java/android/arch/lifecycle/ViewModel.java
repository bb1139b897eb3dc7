// Stand-in for android.arch.lifecycle:viewmodel (ViewModel), which Maven Central does not serve
// at the version the support library 27 expects: a small working replacement.
package android.arch.lifecycle;

/**
 * Holds an activity's data across the fragments that share it; kept by ViewModelProviders and
 * cleared when its activity is destroyed.
 */
public abstract class ViewModel {
    protected void onCleared() {
    }
}
