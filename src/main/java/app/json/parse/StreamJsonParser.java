/*
 * Decodes a UTF-8 JSON byte stream into an instance of the requested class with one Gson instance,
 * created with the parser and reused by every call. The reader is closed after each parse, and any
 * failure reaches the caller as the original exception, unwrapped.
 */
package app.json.parse;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StreamJsonParser extends JsonParser {

    public final Gson converter;

    public StreamJsonParser() {
        converter = new Gson();
    }

    @Override
    public <T> T parse(InputStream is, Class<? extends T> clz) {
        Reader br = null;
        try {
            br = new InputStreamReader(is, "UTF-8");
            JsonReader reader = new JsonReader(br);
            // Lenient mode lets the reader accept JSON that is not strictly valid, such as
            // unquoted names or comments, instead of failing.
            reader.setLenient(true);
            try {
                return converter.fromJson(reader, clz);
            } finally {
                try {
                    // Closing the JsonReader also closes the InputStreamReader and the stream
                    // under it, so the caller's stream is consumed and closed. Close errors are
                    // ignored so that they cannot replace the parsed result.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Throwable e) {
            // This catch receives Gson's runtime errors as well as the checked encoding exception.
            // The sneakyThrow call never returns, and the throw keyword only satisfies the
            // compiler.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any exception, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }
}
