// Stand-in for android.arch.lifecycle:extensions (ViewModelProviders), which Maven Central does
// not serve here: a small working replacement.
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/** One view model per activity and class, dropped when the activity is destroyed. */
public class ViewModelProviders {

    private static final Map<FragmentActivity, Map<Class<?>, ViewModel>> STORES = new HashMap<>();

    public static Provider of(final FragmentActivity activity) {
        Map<Class<?>, ViewModel> store = STORES.get(activity);
        if (store == null) {
            final Map<Class<?>, ViewModel> newStore = new HashMap<>();
            STORES.put(activity, newStore);
            activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        STORES.remove(activity);
                        for (ViewModel model : newStore.values()) {
                            model.onCleared();
                        }
                    }
                }
            });
            store = newStore;
        }
        return new Provider(store);
    }

    public static class Provider {
        private final Map<Class<?>, ViewModel> store;

        Provider(Map<Class<?>, ViewModel> store) {
            this.store = store;
        }

        public <T extends ViewModel> T get(Class<T> modelClass) {
            ViewModel model = store.get(modelClass);
            if (model == null) {
                try {
                    model = modelClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
                store.put(modelClass, model);
            }
            return modelClass.cast(model);
        }
    }
}
