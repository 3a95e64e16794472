package com.belvinia.mifengapp.mifeng.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.network.server.ServerConfig;
import com.belvinia.mifengapp.mifeng.ui.activities.CropImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStandIn;
import stubserver.Store;

/**
 * Test support: the backend stand-in (with its MQTT broker) started once per JVM, the app pointed at it
 * the way a person would (the "debug" preferences' "dev" flag and the JVM's http proxy), waiting for
 * results that arrive on the main looper, and direct calls to the stand-in for another user's actions.
 */
public final class StandIn {
    private static BackendStandIn backend;

    private StandIn() {
    }

    public static synchronized BackendStandIn backend() {
        if (backend == null) {
            try {
                backend = new BackendStandIn();
                backend.startWithBroker(0);
                // Robolectric's native graphics sets its JNI constants up on first use without a lock: pictures
                // decoded at once on two worker threads then abort the JVM. One decode here sets them up first.
                android.graphics.BitmapFactory.decodeFile(picture("warm.png", 1, 1).getPath());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        backend.pointAppHere();
        if (System.getProperty("http.agent") == null) {
            // a device's runtime sets it; HttpHelper sends it as the User-Agent
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        }
        return backend;
    }

    /** Points the app at the stand-in: the dev flag that ServerConfig reads, and the proxy. */
    public static BackendStandIn useStandIn(Context context) {
        BackendStandIn b = backend();
        context.getSharedPreferences("debug", Context.MODE_PRIVATE).edit().putBoolean("dev", true).commit();
        ServerConfig.getInstance().setDevMode(true);
        return b;
    }

    /** Runs the main looper until the condition holds (results arrive on it from worker threads). */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) {
        // a slow machine (two cores, two test JVMs) gets at least 30 s before a wait counts as failed
        long end = System.currentTimeMillis() + Math.max(timeoutMillis, 30000);
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (backend().store) {   // the store as the stand-in leaves it; the looper runs outside
                    if (Boolean.TRUE.equals(condition.call())) return;
                }
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls the stand-in directly, as another user's app would: POST form (or GET with params in the query).
     * Returns the whole answer {status, data | error}. A byte[] value (a picture) makes the POST multipart/form-data.
     */
    public static JsonNode call(String method, String path, Map<String, ?> params, String cookie) {
        try {
            if (Thread.holdsLock(backend().store)) {   // asked from a wait's condition: the store is let go while the stand-in serves
                java.util.concurrent.FutureTask<JsonNode> answer = new java.util.concurrent.FutureTask<>(() -> call(method, path, params, cookie));
                new Thread(answer).start();
                while (!answer.isDone()) backend().store.wait(20);
                return answer.get();
            }
            StringBuilder form = new StringBuilder();
            ByteArrayOutputStream parts = null;
            if (params != null && params.values().stream().anyMatch(v -> v instanceof byte[])) {
                parts = new ByteArrayOutputStream();
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    boolean file = e.getValue() instanceof byte[];
                    parts.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\""
                            + (file ? "; filename=\"" + e.getKey() + ".png\"" : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    parts.write(file ? (byte[]) e.getValue() : String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8));
                    parts.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                parts.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            } else if (params != null) {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            }
            String url = "http://127.0.0.1:" + backend().port() + "/app/" + path
                    + ("GET".equals(method) && form.length() > 0 ? "?" + form : "");
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
            c.setRequestMethod(method);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if ("POST".equals(method)) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", parts != null ? "multipart/form-data; boundary=" + BOUNDARY
                        : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(parts != null ? parts.toByteArray() : form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return BackendStandIn.JSON.readTree(buf.toByteArray());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String BOUNDARY = "StandInPart";

    /** A picture of this size, as PNG bytes (for call's multipart form, or the store's images). */
    public static byte[] png(int width, int height) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A black picture of this size in the app's cache, as an album or camera hands it over. */
    public static java.io.File picture(String name, int width, int height) throws java.io.IOException {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(file.toPath(), png(width, height));
        return file;
    }

    /** Form parameters from name, value pairs. */
    public static Map<String, String> form(String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    /** Signs a new user up as that user's own app would (the code the stand-in texts); cookie(user) acts as them. */
    public static Store.User signUp(String phone) {
        call("POST", "register/verify_code", form("pno", phone), null);
        String code = backend().store.codeFor(phone);
        call("POST", "register/v2", form("pno", phone, "pwd", "secret1", "code", code), null);
        synchronized (backend().store) {
            return backend().store.userByPhone(phone);
        }
    }

    public static String cookie(Store.User user) {
        return "id=" + user.token;
    }

    /** Signs a new user up, then signs the app in as them through its login screen (AccountPresenter.login). */
    public static Store.User signInApp(Context context, String phone) {
        useStandIn(context);
        return logIn(signUp(phone));
    }

    /** Signs the app in as a user already signed up, through its login screen (AccountPresenter.login). */
    public static Store.User logIn(Store.User user) {
        String phone = user.phone;
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.clickOnCommit(null);
        idleUntil(() -> AppFacade.instance().getUserService().isAuthenticated(), 10000);
        return user;
    }


    private static org.robolectric.android.controller.ServiceController<com.belvinia.mifengapp.mifeng.push.PushService> pushService;

    /** Starts the push service as the app asked (MqttSyncTask) and waits until it holds the user's topic on the broker. */
    public static void startPush(Context context, Store.User user) {
        final android.content.Intent[] push = new android.content.Intent[1];
        idleUntil(() -> {
            android.content.Intent next = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService();
            if (next != null && next.getComponent().getClassName().endsWith(".PushService")) push[0] = next;
            return push[0] != null;
        }, 10000);
        // the last test's service (its user signed out) leaves the broker, as the app's stop action does
        if (pushService != null) {
            pushService.withIntent(new android.content.Intent()
                    .putExtra(com.belvinia.mifengapp.mifeng.push.PushService.ACTION_MQTT_STOP, true)).startCommand(0, 2);
        }
        pushService = Robolectric.buildService(com.belvinia.mifengapp.mifeng.push.PushService.class, push[0]).create();
        pushService.startCommand(0, 1);
        idleUntil(() -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(500));   // it subscribes 3 s after connecting; idle() runs it
            return backend().broker.isSubscribed(user);
        }, 15000);
    }

    /** Hands the running push service a start command with that action flag, as PushService.launch does. */
    public static void pushCommand(String action) {
        pushService.withIntent(new android.content.Intent().putExtra(action, true)).startCommand(0, 3);
    }

    /** Sets up the activity of that class the app asks to start, waiting for the ask (the ones started before it are passed over). */
    public static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> started(Class<T> cls) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        final android.content.Intent[] found = new android.content.Intent[1];
        try {
            idleUntil(() -> {
                for (android.content.Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("not started: " + cls.getName());
        }
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    /**
     * On the crop screen the caller started: once its picture has loaded, the window is drawn as the display does
     * (the crop view places the picture when drawn), 确定 is tapped and the crop handed back to the caller.
     */
    public static void crop(android.app.Activity caller) {
        org.robolectric.android.controller.ActivityController<CropImageActivity> crop = started(CropImageActivity.class);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressingDialog && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        android.view.View window = crop.get().getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.get().clickOnChoose(null);
        idleUntil(crop.get()::isFinishing, 10000);
        shadowOf(caller).receiveResult(crop.getIntent(), shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
    }

    /** Types into the screen's text field, as the user would. */
    public static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the toast shown last (the app's toasts carry a text view of their own). */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((android.widget.TextView) t.getView()).getText().toString();
    }

    /** The button of the dialog the app shows next, once it shows (progress dialogs have none). */
    public static android.widget.Button dialogButton(int which) {
        idleUntil(() -> {
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.getButton(which).getVisibility() == android.view.View.VISIBLE;
        }, 10000);
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(which);
    }
}
