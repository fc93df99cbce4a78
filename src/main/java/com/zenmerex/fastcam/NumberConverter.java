/*
 * Maps the six boxed number types to a converter, then rebuilds a value of that type from a
 * double, so a bar built on Integer bounds gets Integers back.
 */
package com.zenmerex.fastcam;

/**
 * Gives RangeSeekBar's values back in the Number type of its bounds. Integral types are rounded,
 * so a value set on the bar reads back unchanged.
 */
enum NumberConverter {
    BYTE, SHORT, INTEGER, LONG, FLOAT, DOUBLE;

    /**
     * Picks the converter for the type of the given number.
     */
    public static NumberConverter fromNumber(Number value) {
        if (value instanceof Byte) {
            return BYTE;
        }
        if (value instanceof Short) {
            return SHORT;
        }
        if (value instanceof Integer) {
            return INTEGER;
        }
        if (value instanceof Long) {
            return LONG;
        }
        if (value instanceof Float) {
            return FLOAT;
        }
        if (value instanceof Double) {
            return DOUBLE;
        }
        // Any other Number subclass, such as BigDecimal, is rejected here; a null value never
        // reaches this message, because getClass throws a NullPointerException first.
        throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
    }

    /**
     * Converts the given value to this converter's type.
     */
    public Number toNumber(double value) {
        switch (this) {
            case BYTE:
                // Math.round comes before the narrowing cast: 2.5 gives 3, and 200.0 becomes
                // (byte) 200 = -56, since values outside the type's range wrap around.
                return Byte.valueOf((byte) Math.round(value));
            case SHORT:
                return Short.valueOf((short) Math.round(value));
            case INTEGER:
                return Integer.valueOf((int) Math.round(value));
            case LONG:
                return Long.valueOf(Math.round(value));
            case FLOAT:
                // A float keeps about seven significant digits, so 0.1 comes back as the nearest
                // float.
                return Float.valueOf((float) value);
            default:
                return Double.valueOf(value);
        }
    }
}
