/*
 * Stand-in for the Android system's part in running the app on the Robolectric host: installs the
 * MediaStore and billing stand-ins, launches the manifest's launcher activity, creates and starts
 * the services that the app asks for (Robolectric only records startService), and runs the main
 * looper while the app works in the background. URLConnection.getContent() answers an image's
 * stream, as on Android (the JVM's own handlers answer an AWT image source).
 */
package com.gartaren.songscroll3.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.vending.billing.BillingServiceHost;
import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class AppHost {

    /** The billing stand-in's store of the last launch; only tests change what it answers. */
    public static IInAppBillingService.Stub.Store store;

    private static final Set<String> running = new HashSet<>();
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Installs the stand-ins on the music folder and launches the app, as a tap on its icon. */
    public static Activity launch(File music) throws Exception {
        imageContentAsStream();
        MusicHost.install(music);
        store = BillingServiceHost.install();
        running.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        startServices();
        return activity;
    }

    /** Makes getContent() of an image download answer its stream; the factory is set once per JVM. */
    private static void imageContentAsStream() {
        try {
            URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            } : null);
        } catch (Error alreadySet) {
            // set by an earlier launch in this JVM
        }
    }

    /** Creates each service that the app asked to start since the last call, once, and starts it. */
    public static void startServices() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Robolectric also lists the billing bind, which is not a service of the app.
            String name = (next.getComponent() == null) ? null : next.getComponent().getClassName();
            // A repeated start of a running service is dropped here, unlike Android, which calls
            // onStartCommand again on each start.
            if ((name != null) && running.add(name)) {
                // The start id is always 1 here, while Android gives each start a new id.
                services.add(Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create().startCommand(0, 1));
            }
        }
    }

    /** Destroys the services that the app started, as the end of its process does. */
    public static void stop() {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /**
     * Runs the main looper, its clock going with the wall clock, until done says so, or ms have
     * passed; returns done's last answer.
     */
    public static boolean runUntil(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
