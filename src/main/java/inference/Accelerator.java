package inference;

/**
 * Where the interpreter runs the model.
 */
public enum Accelerator {
    GPU, NNAPI, CPU
}
