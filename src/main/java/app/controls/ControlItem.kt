package app.controls

/**
 * One row of text a line draws: the text, its size and its colour.
 */
class ControlItem(val text: String, val value: Float, val color: Int)
