package com.zenvilio.brand;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvilio.server.RechargeServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the tests and the start: the server, waiting on the main looper, the stored profile. */
public final class AppTestSupport {

    public static final int PORT = 18080;

    private AppTestSupport() {
    }

    /** Starts the stand-in server unless something already listens on its port (then returns null). */
    public static RechargeServer startServerIfFree() throws Exception {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return null;
        } catch (java.io.IOException free) {
            return RechargeServer.start(PORT);
        }
    }

    /** A server in place of the stand-in one that answers each path holding a key with its reply. */
    public static HttpServer startReplyServer(String... keyThenReply) throws IOException {
        return startReplyServer(new AtomicInteger(), 0, keyThenReply);
    }

    /** As above, answering after the delay and counting the requests. */
    public static HttpServer startReplyServer(AtomicInteger requests, int delayMillis, String... keyThenReply) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String reply = "";
            for (int i = 0; i < keyThenReply.length; i += 2) {
                if (exchange.getRequestURI().getPath().contains(keyThenReply[i])) {
                    reply = keyThenReply[i + 1];
                }
            }
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The app's fragment that a fragment of the framework's manager stands for (see the Fragment stand-in); null for none. */
    public static android.support.v4.app.Fragment appFragment(android.app.Fragment held) {
        return held instanceof android.support.v4.app.Fragment.Host ? ((android.support.v4.app.Fragment.Host) held).fragment : null;
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the latest dialog shows and holds a view with this text; false when it did not. */
    public static boolean waitForDialog(String text) throws InterruptedException {
        return waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 10000);
    }

    public static void grantLaunchPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** Stores the profile a login of this user would store, with the server's current token. */
    public static void storeProfile(RechargeServer server, String id, String email, String name) throws Exception {
        JSONObject details = new JSONObject();
        details.put("id", id);
        details.put("name", name);
        details.put("email", email);
        details.put("mobile", "");
        details.put("tocken", server.token(id));
        details.put("balance", server.balance(id));
        RuntimeEnvironment.getApplication().getSharedPreferences("com.android.google.general.config", Context.MODE_PRIVATE)
                .edit().putString("config_part_primary", details.toString()).commit();
    }

    /** Builds and shows the activity the given one started last. */
    public static Activity openStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view with this id that shows (the pages left keep theirs, hidden), or null. */
    public static View shownView(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
