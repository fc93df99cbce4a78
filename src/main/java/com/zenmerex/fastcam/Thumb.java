/*
 * Two constants, one for each thumb of the bar.
 */
package com.zenmerex.fastcam;

/**
 * The two thumbs of a RangeSeekBar.
 */
enum Thumb {
    MIN, MAX
}
