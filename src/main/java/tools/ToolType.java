package tools;

/**
 * The tools and features of the editor, as a product supports them.
 */
public enum ToolType {
    ADJUSTMENTS,
    BRUSH,
    COMPOSITION,
    FILTER,
    FOCUS,
    FRAME,
    OVERLAY,
    TEXT_DESIGN,
    TRIM
}
