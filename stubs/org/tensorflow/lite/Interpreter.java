// Stand-in for TensorFlow Lite's Interpreter (its runtime is native Android code that no JVM here
// loads). A model in this stand-in's plain format is text: "input 1 H W 3" and "output 1 1 N 3",
// one line each. run() computes output row k from the k-th of N horizontal bands of the float
// RGB input image: the brightness-weighted centre of the band (y, x, each 0..1 of the image) and
// the band's mean brightness (0..1) as its score. There is no GPU here: options with a
// GpuDelegate are refused, as the real runtime refuses a delegate it can't apply.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.tensorflow.lite.gpu.GpuDelegate;

public final class Interpreter {
    private final int[] inputShape;
    private final int[] outputShape;

    public static class Options extends InterpreterApi.Options {
    }

    /** The shape of one of the model's tensors. */
    public static final class TensorShape {
        private final int[] shape;

        TensorShape(int[] shape) {
            this.shape = shape;
        }

        public int[] shape() {
            return shape.clone();
        }
    }

    public Interpreter(ByteBuffer model, Options options) {
        for (Delegate delegate : options.getDelegates()) {
            if (delegate instanceof GpuDelegate) {
                throw new IllegalArgumentException("Internal error: Failed to apply delegate: no GPU on this device");
            }
        }
        byte[] bytes = new byte[model.remaining()];
        model.duplicate().get(bytes);
        int[] input = null;
        int[] output = null;
        for (String line : new String(bytes, StandardCharsets.US_ASCII).split("\n")) {
            String[] words = line.trim().split("\\s+");
            int[] shape = Arrays.stream(words, 1, words.length).mapToInt(Integer::parseInt).toArray();
            if (words[0].equals("input")) {
                input = shape;
            } else if (words[0].equals("output")) {
                output = shape;
            }
        }
        if (input == null || input.length != 4 || output == null || output.length != 4) {
            throw new IllegalArgumentException("Not a model in the plain format");
        }
        inputShape = input;
        outputShape = output;
    }

    public TensorShape getInputTensor(int index) {
        return new TensorShape(inputShape);
    }

    public TensorShape getOutputTensor(int index) {
        return new TensorShape(outputShape);
    }

    public void run(Object input, Object output) {
        int height = inputShape[1];
        int width = inputShape[2];
        int points = outputShape[2];
        int values = outputShape[3];
        ByteBuffer in = ((ByteBuffer) input).duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer out = ((ByteBuffer) output).duplicate().order(ByteOrder.nativeOrder());
        if (in.capacity() != height * width * 3 * 4 || out.capacity() != points * values * 4) {
            throw new IllegalArgumentException("Input or output does not match the model's shapes");
        }
        for (int k = 0; k < points; k++) {
            int top = k * height / points;
            int bottom = Math.max(top + 1, (k + 1) * height / points);
            double sum = 0;
            double sumY = 0;
            double sumX = 0;
            for (int y = top; y < bottom; y++) {
                for (int x = 0; x < width; x++) {
                    int at = (y * width + x) * 3 * 4;
                    double brightness = (in.getFloat(at) + in.getFloat(at + 4) + in.getFloat(at + 8)) / 3;
                    sum += brightness;
                    sumY += brightness * (y + 0.5);
                    sumX += brightness * (x + 0.5);
                }
            }
            int row = k * values * 4;
            out.putFloat(row, (float) (sum > 0 ? sumY / sum : (top + bottom) / 2.0) / height);
            out.putFloat(row + 4, (float) (sum > 0 ? sumX / sum : width / 2.0) / width);
            out.putFloat(row + 8, (float) (sum / ((bottom - top) * width) / 255));
        }
    }
}
