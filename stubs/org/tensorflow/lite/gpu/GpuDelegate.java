// Stand-in for TensorFlow Lite's GPU delegate (its runtime is native Android code, and this
// machine has no GPU): the Interpreter stand-in refuses options that carry it.
package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

public class GpuDelegate implements Delegate {
    @Override
    public long getNativeHandle() {
        return 0;
    }
}
