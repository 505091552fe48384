/*
 * Declares parsing of an input stream into an instance of a requested class.
 */
package app.json.parse;

import java.io.InputStream;

public abstract class JsonParser {
    abstract public <T> T parse(InputStream is, Class<? extends T> clz);
}
