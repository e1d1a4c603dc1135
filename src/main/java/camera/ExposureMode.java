/*
 * String-backed exposure modes; fromValue finds the constant by exact, case-sensitive match and
 * returns null for any other input, including null.
 */
package camera;

public enum ExposureMode {
    auto("auto"), locked("locked");

    private final String value;

    ExposureMode(String value) {
        this.value = value;
    }

    public static ExposureMode fromValue(String value) {
        for (ExposureMode exposureMode : ExposureMode.values()) {
            if (exposureMode.value.equals(value)) {
                return exposureMode;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
