package com.lanmerix.easycash;

import java.lang.reflect.Field;

/**
 * The app's Application for tests (robolectric.properties): each test gets a new application, so the
 * process-wide singletons that the previous test's application filled are cleared before the app's own
 * onCreate runs again.
 */
public class TestEasyCashApplication extends EasyCashApplication {

    @Override
    protected void attachBaseContext(android.content.Context base) {
        // WorkManager is started by the manifest's startup provider, before onCreate.
        clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance");
        clear("androidx.work.impl.WorkManagerImpl", "sDefaultInstance");
        clear("androidx.startup.AppInitializer", "sInstance");
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        clear("com.lanmerix.easycash.persistence.AppDatabase", "INSTANCE");
        clear("com.lanmerix.easycash.utils.AppDatabaseProvider", "sInstance");
        clear("com.lanmerix.easycash.utils.FileLogger", "sInstance");
        clear("com.lanmerix.easycash.utils.LogHelper", "sAppContext");
        clear("com.lanmerix.easycash.network.TokenManager", "instance");
        clear("com.lanmerix.easycash.network.RetrofitClient", "retrofit");
        clear("com.lanmerix.easycash.logic.SystemHealthManager", "instance");
        try {
            // FileProvider keeps each authority's roots, which name the previous test's folders.
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            Field user = com.lanmerix.easycash.utils.SessionManager.class.getDeclaredField("currentUser");
            user.setAccessible(true);
            user.set(com.lanmerix.easycash.utils.SessionManager.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Android's runtime always has a default handler, which FileLogger's crash handler hands on to;
        // the JVM has none, and FileLogger would then end the test process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught exception in " + thread.getName());
            e.printStackTrace();
        });
        // Android's runtime names its VM "Dalvik"; Retrofit reads that to deliver enqueue callbacks
        // on the main thread (the app's callbacks touch views and show toasts there), and OkHttp to
        // use its Android platform. Set before the app first touches either.
        System.setProperty("java.vm.name", "Dalvik");
        createStartupProvider();
        super.onCreate();
    }

    /**
     * Android creates the manifest's content providers at process start, before the Application's
     * onCreate; Robolectric creates one only when it is first asked for. The startup provider's
     * AppInitializer runs the initializers named in its meta-data (WorkManagerInitializer).
     */
    private void createStartupProvider() {
        try {
            for (android.content.pm.ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                if (info.name.equals(androidx.startup.InitializationProvider.class.getName())) {
                    new androidx.startup.InitializationProvider().attachInfo(this, info);
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }
}
