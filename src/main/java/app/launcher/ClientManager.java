package app.launcher;

import android.content.Context;

/**
 * The Class ClientManager.
 */
public final class ClientManager {

    /** The context. */
    private Context appContext;
    private CicManager cicManager;
    private AppConfig config;

    /**
     * Returns the current context object instance.
     *
     * @return the context
     */
    public Context getContext() {
        return appContext;
    }

    /** Singleton instance of ClientManager. */
    private static ClientManager instance;

    /**
     * Instantiates a new client manager.
     *
     * @param config the config
     */
    private ClientManager(AppConfig config) {
        // Keeps the config's context; every service started here uses it.
        this.config = config;
        appContext = config.getContext();
    }

    /**
     * Returns null until init has run.
     */
    public static ClientManager getInstance() {
        return instance;
    }

    /** Method to initialize and start the ClientManager and its associated services. */
    public static synchronized void init(AppConfig config) {

        // Init may run only once; a second call throws rather than restarting services.
        if (instance != null) {
            throw new IllegalStateException("Client manager is already initialized.");
        }
        instance = new ClientManager(config);

        // Start the associated services.
        instance.startServices();
    }

    private void startServices() {
        Logger.i("ClientManager", "init Client Manager related services ...");
        if (config.isDebug()) {
            // Debug builds set a system property that other code can read.
            System.setProperty("cm.debug", "true");
        }
        // Loads the policy store before the CIC task reads its values.
        PolicyManager2.getInstance().getPolicyStore();
        PolicyManager2.PolicyChangeNotifier notifier = PolicyManager2.PolicyChangeNotifier.getInstance();

        // Start CicManager
        cicManager = new CicManager();
        cicManager.scheduleCicTask(appContext);
        // The observer is registered after the first scheduling, so policy changes reschedule the
        // task.
        notifier.addObserver(cicManager);
    }

}
