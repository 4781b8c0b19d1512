/*
 * Exposure lock modes, each tied to a lowercase label that toString returns and fromLabel maps
 * back to the constant.
 */
package exposure;

public enum ExposureLockMode {
    auto("auto"),
    locked("locked");

    private final String label;

    ExposureLockMode(String label) {
        this.label = label;
    }

    public static ExposureLockMode fromLabel(String label) {
        for (ExposureLockMode mode : values()) {
            if (mode.label.equals(label)) {
                return mode;
            }
        }
        // Unknown labels and null both end here, since equals(null) is false.
        return null;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
