// Stand-in for RxHttp 2.x (rxhttp.wrapper.param.RxHttp, RxJava 3): only the members this app calls.
package rxhttp.wrapper.param;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxHttp {
    private static final Gson GSON = new Gson();
    private static OkHttpClient client = new OkHttpClient();
    private static String domain;
    private static boolean debug;

    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();

    private RxHttp(String url) {
        this.url = url;
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * segmentPrint is ignored here, and debug logs only each URL and status code. RxHttp's debug
     * log prints requests and responses in full and, when segmentPrint is set, splits long output
     * into segments.
     */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
    }

    // The app's default domain (util.Url.BASE), handed over by App.onCreate.
    public static void setDomain(String defaultDomain) {
        domain = defaultDomain;
    }

    public static RxHttp postForm(String url) {
        return new RxHttp(url);
    }

    public RxHttp add(String key, Object value) {
        form.add(key, String.valueOf(value));
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            try {
                Request request = new Request.Builder().url(fullUrl()).post(form.build()).build();
                Call call = client.newCall(request);
                emitter.setCancellable(call::cancel);
                try (Response response = call.execute()) {
                    if (debug) Log.d("RxHttp", request.url() + " -> " + response.code());
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + request.url());
                    T result = GSON.fromJson(response.body().string(), type);
                    if (result == null) throw new IOException("empty body " + request.url());
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    private String fullUrl() {
        if (domain == null || url.startsWith("http://") || url.startsWith("https://")) return url;
        return domain.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
    }
}
