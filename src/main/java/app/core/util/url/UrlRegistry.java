package app.core.util.url;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names for model files, and the opening of android://host/assets/... addresses from the app's
 * assets.
 */
public class UrlRegistry {

    private static Context context;
    private static final Map<String, Uri> names = new ConcurrentHashMap<>();

    public static void init(Context context) {
        UrlRegistry.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void register(String name, Uri uri) {
        names.put(name, uri);
    }

    /**
     * The address registered under the name, or null.
     */
    public static Uri get(String name) {
        return names.get(name);
    }

    /**
     * Opens an asset by its android://host/assets/... path; a registered name is resolved first.
     */
    public static InputStream open(String path) throws IOException {
        Uri registered = names.get(path);
        if (registered != null) {
            path = registered.getPath();
        }
        if (context == null) {
            throw new IOException("UrlRegistry.init has not run");
        }
        String prefix = "/assets/";
        if (!path.startsWith(prefix)) {
            throw new FileNotFoundException(path);
        }
        return context.getAssets().open(path.substring(prefix.length()));
    }
}
