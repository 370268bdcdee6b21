/*
 * Holds one Context for code that has none of its own. intialize must run before getContext,
 * getApplication or any preference access, otherwise getContext throws.
 */
package dd.watchmaster.common.mobile;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class ContextProvider {
    private static ContextProvider instance = new ContextProvider();

    private final AtomicBoolean INITIALIZED = new AtomicBoolean(false);
    private Context context;

    private static ContextProvider getInstance(){
        return instance;
    }

    public synchronized static void intialize(final Context applicationContext) {
        if (!getInstance().INITIALIZED.get() || getInstance().context == null) {
            getInstance().INITIALIZED.set(false);

            // Only the first non-null context is kept; later calls with another context change
            // nothing.
            if (getInstance().context == null) {
                getInstance().context = applicationContext;
                getInstance().INITIALIZED.set(true);
            }
        }
    }

    public synchronized static boolean isInitialize(){
        return getInstance().INITIALIZED.get();
    }

    public synchronized static Context getContext() {
        if (!getInstance().INITIALIZED.get()) {
            throw new ExceptionInInitializerError("context provider must be initialized.");
        }

        return getInstance().context;
    }

    public synchronized static Application getApplication(){
        // Throws ClassCastException unless the stored context is an Application.
        return (Application) getContext();
    }
    
}
