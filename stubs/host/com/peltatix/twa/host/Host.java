package com.peltatix.twa.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.peltatix.twa.activity.BaseActivity;
import com.peltatix.twa.services.DownloadService;
import com.peltatix.twa.services.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, as Android and a device would do it: the server
 * stand-in with the app's traffic pointed at it (proxy settings), media info for the host's
 * MediaPlayer, the media store a camera request goes through, and the services the app starts, stops and binds.
 */
public class Host {
    public static final int TRACK_MILLIS = 60000;
    private static StubServer server;
    public static final Map<Class<?>, Service> services = new HashMap<>();
    private static int startId;
    // Bound services: each one's binder and first bind intent, the connections bound to it, those
    // whose onUnbind asked for onRebind, and those stopped while still bound.
    private static final Map<Class<?>, IBinder> binders = new HashMap<>();
    private static final Map<Class<?>, Intent> bindIntents = new HashMap<>();
    private static final Map<ServiceConnection, Class<?>> connections = new HashMap<>();
    private static final Set<Class<?>> rebind = new HashSet<>();
    private static final Set<Class<?>> stopping = new HashSet<>();

    public static StubServer start() throws IOException {
        if (server == null)
            server = new StubServer(new File(System.getProperty("stubs.dir", "stubs"), "server"));
        BaseActivity.httpClient.setProxy("127.0.0.1", server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        services.clear();
        binders.clear();
        bindIntents.clear();
        connections.clear();
        rebind.clear();
        stopping.clear();
        service(new Intent(app(), MediaPlayerService.class));
        service(new Intent(app(), DownloadService.class));
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs what is due on the main thread and the services' start and stop requests.
     */
    public static void pump() {
        ShadowApplication shadowApp = shadowOf(app());
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                service(intent).onStartCommand(intent, 0, ++startId);
                busy = true;
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                Class<?> type = forName(intent);
                // A service that is still bound ends when its last connection unbinds.
                if (connections.containsValue(type))
                    stopping.add(type);
                else
                    destroy(type);
                busy = true;
            }
        }
    }

    /**
     * Pumps until the condition holds; false when it still does not after the timeout.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            pump();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static Service service(Intent intent) {
        Class<?> type = forName(intent);
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
            services.put(type, service);
        }
        return service;
    }

    /**
     * A bind as Android does it: the service's onBind for its first one; the connection hears of
     * the binder on the main thread, and then the service's onRebind runs if onUnbind asked for it.
     */
    static boolean bind(Intent intent, ServiceConnection connection) {
        Class<?> type = forName(intent);
        Service service = service(intent);
        if (!binders.containsKey(type)) {
            bindIntents.put(type, intent);
            binders.put(type, service.onBind(intent));
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (connections.put(connection, type) == null) {
            IBinder binder = binders.get(type);
            main.post(() -> {
                if (connections.get(connection) == type)
                    connection.onServiceConnected(new ComponentName(app(), type), binder);
            });
        }
        if (rebind.remove(type))
            main.post(() -> service.onRebind(bindIntents.get(type)));
        return true;
    }

    private static void destroy(Class<?> type) {
        Service service = services.remove(type);
        if (service != null)
            service.onDestroy();
        binders.remove(type);
        rebind.remove(type);
    }

    /**
     * The last connection of a service unbound calls its onUnbind; a connection that is not bound
     * is refused, as Android refuses it.
     */
    static void unbind(ServiceConnection connection) {
        Class<?> type = connections.remove(connection);
        if (type == null)
            throw new IllegalArgumentException("Service not registered: " + connection);
        if (!connections.containsValue(type)) {
            if (services.get(type).onUnbind(bindIntents.get(type)))
                rebind.add(type);
            if (stopping.remove(type))
                destroy(type);
        }
    }

    /**
     * Hands the app's bindService and unbindService calls to the host (named in robolectric.properties).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Binding extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            return bind(intent, connection);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            unbind(connection);
        }
    }

    private static Class<?> forName(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
