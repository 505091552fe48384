// Stand-in for TensorFlow Lite's org.tensorflow.lite.Interpreter (the runtime's native part does
// not load on this JVM). It keeps only the members the detectors call and runs NO model: run()
// leaves the output buffer as it is (zeros for a fresh buffer).
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public final class Interpreter {

    /** Interpreter options; nothing is configured in the stand-in. */
    public static class Options {
        public Options() {
        }
    }

    public Interpreter(ByteBuffer model, Options options) {
        if (model == null) {
            throw new IllegalArgumentException("model cannot be null");
        }
    }

    /** Runs no inference: the output stays unchanged. */
    public void run(Object input, Object output) {
        if (input == null || output == null) {
            throw new IllegalArgumentException("input and output cannot be null");
        }
    }
}
