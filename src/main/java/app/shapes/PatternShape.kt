/*
 * Draws a line shape that fills its bounds with one of six patterns, chosen by type in onDraw.
 * Every pattern is drawn with one fill paint, created on first use and colored from the color set.
 * The bands for each pattern are worked out from the current bounds on every draw, in temporary
 * rects taken from the pool and recycled afterwards. createItems gives the shape a single control
 * item.
 */
package app.shapes

import android.graphics.Canvas
import android.graphics.Paint
import attributes.Alignment
import app.controls.ControlItem
import lines.LayoutLine
import words.Geometry
import geometry.MultiRect

    /**
     * Line shape that fills its area with one of the [PatternType] patterns.
     */
    class PatternShape(
        width: Float,
        scale: Float,
        offset: Float = 0f,
        private var type: PatternType
    ) : LayoutLine(Geometry(), width, Alignment.FILL) {
        /**
         * Because it is lazy, the color is read once on first use, so later changes to the color
         * set do not reach this paint.
         */
        val paint: Paint by lazy {
            Paint().apply {
                isFilterBitmap = true
                isAntiAlias = true
                color = getColorSet().getColor()
                style = Paint.Style.FILL
            }
        }

        /**
         * Scale and offset are applied at construction, before any drawing.
         */
        init {
            getSizing().setScale(scale)
            setOffset(offset)
        }

        /**
         * Draws a row of circles along the horizontal center of [rect].
         */
        private fun drawDots(rect: MultiRect, canvas: Canvas) {
            // The dot radius is half the rect height, and centers step by four radii, which leaves
            // a one-dot gap between dots. Example: left 0, right 50, height 10 gives radius 5,
            // stop 45, and centers at 5 and 25.
            val size = rect.height / 2

            var start = rect.left + size
            val stop = rect.right - size
            val centerY = rect.centerY()
            while (start < stop) {
                canvas.drawCircle(start, centerY, size, paint)
                start += size * 4
            }
        }

        override fun createItems(): List<ControlItem> {
            // A single control item with an empty label, the current control value and the
            // secondary color.
            return mutableListOf(ControlItem("", getControlValue(), getColorSet().getSecondaryColor()))
        }

        /**
         * Draws the pattern of the current [PatternType] into the bounds with [paint].
         */
        override fun onDraw(canvas: Canvas) {
            when (type) {
                PatternType.rect -> {
                    canvas.drawRect(getBounds(), paint)
                }
                PatternType.longLine -> {
                    // A single bar over the top half of the bounds, with rounded ends: a bounds
                    // height of 20 gives a bar 10 tall with corner radius 5.
                    val size = getBounds().height / 2.0f

                    val rect = MultiRect.obtainFromDefaultPool()
                    rect.top = getBounds().top
                    rect.left = getBounds().left
                    rect.right = rect.left + getBounds().width
                    rect.setBottomLimited(rect.top + size)
                    canvas.drawRoundRect(
                        rect,
                        rect.height / 2.0f,
                        rect.height / 2.0f,
                        paint
                    )
                    rect.recycle()
                }
                PatternType.longAndShortLine -> {
                    // The height is split into fifths: a full-width bar from one fifth to two
                    // fifths down, and a shorter bar at the bottom. The short bar is 0.75 of a
                    // fifth tall and half the width, centered. Example: top 0, height 20, width
                    // 100 gives a long bar from y 4 to 8 and a short bar from y 17 to 20 spanning
                    // x 25 to 75.
                    val size = getBounds().height / 5.0f
                    val size2 = 0.75f * size

                    val rect = MultiRect.obtainFromDefaultPool()
                    rect.top = getBounds().top + size
                    rect.left = getBounds().left
                    rect.right = rect.left + getBounds().width
                    rect.setBottomLimited(rect.top + size)
                    val rect6 = MultiRect.obtainFromDefaultPool()
                    rect6.top = getBounds().bottom - size2
                    rect6.left = getBounds().centerX() - getBounds().width / 4.0f
                    rect6.right = getBounds().centerX() + getBounds().width / 4.0f
                    rect6.setBottomLimited(rect6.top + size2)
                    canvas.drawRoundRect(
                        rect,
                        rect.height() / 2.0f,
                        rect.height() / 2.0f,
                        paint
                    )
                    canvas.drawRoundRect(
                        rect6,
                        rect6.height() / 2.0f,
                        rect6.height() / 2.0f,
                        paint
                    )
                    rect.recycle()
                    rect6.recycle()
                }
                PatternType.doubleRect,
                PatternType.doubleRectFirstPunctuated,
                PatternType.doubleRectSecondPunctuated -> {
                    // Two bands, each a third of the height, with a one-third gap between them: a
                    // height of 30 gives bands at 0–10 and 20–30 below the top.
                    val size = getBounds().height / 3
                    val rect = MultiRect.obtainFromDefaultPool()
                    rect.top = getBounds().top
                    rect.left = getBounds().left
                    rect.right = rect.left + getBounds().width
                    rect.setBottomLimited(rect.top + size)
                    val rect6 = MultiRect.obtainFromDefaultPool()
                    rect6.top = getBounds().top + size * 2
                    rect6.left = getBounds().left
                    rect6.right = rect6.left + getBounds().width
                    rect6.setBottomLimited(rect6.top + size)
                    // The outer branch only admits the three double-rect types, so each of them
                    // has its own case here.
                    when (type) {
                        PatternType.doubleRect -> {
                            canvas.drawRect(rect, paint)
                            canvas.drawRect(rect6, paint)
                        }
                        PatternType.doubleRectFirstPunctuated -> {
                            drawDots(rect, canvas)
                            canvas.drawRect(rect6, paint)
                        }
                        PatternType.doubleRectSecondPunctuated -> {
                            canvas.drawRect(rect, paint)
                            drawDots(rect6, canvas)
                        }
                        else -> throw RuntimeException()
                    }
                    rect.recycle()
                    rect6.recycle()
                }
            }
        }

        /**
         * Each constant has its own drawing branch in onDraw.
         */
        enum class PatternType {
            rect,
            doubleRect,
            doubleRectFirstPunctuated,
            doubleRectSecondPunctuated,
            longLine,
            longAndShortLine
        }
    }
