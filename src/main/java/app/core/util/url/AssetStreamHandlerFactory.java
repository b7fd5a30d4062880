package app.core.util.url;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Lets java.net.URL open android://host/assets/... addresses through UrlRegistry. Other
 * protocols keep the platform's own handlers.
 */
public class AssetStreamHandlerFactory implements URLStreamHandlerFactory {

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"android".equals(protocol)) {
            // Null makes URL fall back to its default handler for this protocol.
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(final URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                        // Nothing is opened here; the stream is made in getInputStream.
                        connected = true;
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        return UrlRegistry.open(url.getPath());
                    }
                };
            }
        };
    }
}
