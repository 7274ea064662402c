package fensalix.sleep.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import fensalix.sleep.models.UserModel;
import fensalix.sleep.network.config.RetrofitConfig;
import stubserver.SleepServer;

/**
 * The server stand-in for the tests: started once per test JVM (by TestSleepApp) on a free port of
 * 127.0.0.1, with the app's server setting pointed at it before the app builds its clients.
 */
public final class LocalServer {
    public static SleepServer server;
    private static int port;

    public static synchronized SleepServer start() throws IOException {
        if (server == null) {
            server = new SleepServer().start(port);
            port = server.port();
            System.setProperty("fensalix.sleep.server", server.baseUrl());
        }
        return server;
    }

    /** The server's building catalogue, fetched and kept as the app's sync keeps it. */
    public static void syncBuildingTypes() {
        fensalix.sleep.constants.BuildingTypes.setBuildingTypes(BuildingTypeNao.fetchBuildingTypes().blockingGet().body());
    }

    /** Takes the server down; start() brings a new one up on the same port. */
    static synchronized void stop() {
        server.stop();
        server = null;
    }

    /**
     * Signs a new user up through the app's own HTTP client (the sign-up dialog is not in the
     * build and UserWrapper carries no fields yet), so the session cookie lands in the app's
     * cookie jar.
     */
    public static UserModel signUp(String email, String password) throws IOException {
        return post("users", email, password);
    }

    /** Signs in the same way (the sign-in dialog is not in the build either). */
    public static UserModel signIn(String email, String password) throws IOException {
        return post("sessions", email, password);
    }

    /** The one answer of an RxJava 1 call that delivers on the main thread (this test's thread). */
    public static <T> T await(rx.Observable<T> call) throws InterruptedException {
        java.util.List<T> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        call.subscribe(answers::add);
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        return answers.get(0);
    }

    private static UserModel post(String path, String email, String password) throws IOException {
        String json = "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}";
        Request request = new Request.Builder().url(RetrofitConfig.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        OkHttpClient client = (OkHttpClient) RetrofitConfig.getInjectedRetrofit().callFactory();
        try (Response response = client.newCall(request).execute()) {
            return RetrofitConfig.createGson().fromJson(response.body().string(), UserModel.class);
        }
    }
}
