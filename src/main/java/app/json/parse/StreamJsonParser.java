package app.json.parse;

import e.g.b.e_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Parses by wrapping the stream in a UTF-8 reader and handing that reader to the converter.
 */
public class StreamJsonParser extends JsonParser {

    public final e_2 converter;

    public StreamJsonParser() {
        converter = new e_2();
    }

    @Override
    public <T> T parse(InputStream is, Class<? extends T> clz) {
        Reader br = null;
        try {
            // Decoding is fixed to UTF-8 whatever the stream holds.
            br = new InputStreamReader(is, "UTF-8");
            e.g.b.u.a reader = new e.g.b.u.a(br);
            reader.g0(true);
            try {
                return converter.g(reader, clz);
            } finally {
                try {
                    // A failure while closing is ignored, so it cannot replace the parse result or
                    // the parse exception.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Throwable e) {
            // Any failure, checked or not, reaches the caller unwrapped, so an IOException arrives
            // as itself.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any exception, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }
}
