package com.vaadin.designer2.eclipse.views;

import java.text.NumberFormat;

/**
 * Contains the content and definition of a numeric range such as mimum and
 * maximum as well as increment and decrement. The current implementation
 * handles integer and float ranges.
 *
 */
public class RangeContent {

  /**
   * Creates a new range of floating numbers, whose min and max is of type int.
   * The default range is [0,100000].
   *
   * @return The new range object
   */
  public static RangeContent floatRange() {
    // Precision is the default locale's maximum fraction digits. With 3 digits, the 0.1 increment
    // is stored as 100 and the max of 100000 as 100000000.
    return floatRange(0.0f, 100000.0f, 0.1f, NumberFormat.getNumberInstance().getMaximumFractionDigits());
  }

  /**
   * Creates a new range for floating values.
   *
   * @param min minimum value
   * @param max maximum value
   * @param increment increment
   * @param digits After dot digits (precision)
   * @return A range content object without input validation
   */
  public static RangeContent floatRange(final float min, final float max, final float increment, final int digits) {
    // Min, max and increment are all scaled by 10^digits, so a Spinner can show them as ints
    // through setDigits.
    return new RangeContent(toInt(min, digits), toInt(max, digits), toInt(increment, digits), digits);
  }

  /**
   * Creates a new range for floating values.
   *
   * @param min minimum value
   * @param max maximum value
   * @param increment increment
   * @param format Number format
   * @return A range content object without input validation
   */
  public static RangeContent floatRange(final float min, final float max, final float increment, NumberFormat format) {
    return floatRange(min, max, increment, format.getMaximumFractionDigits());
  }

  /**
   * Creates a new range for floating values.
   *
   * @param min minimum value
   * @param max maximum value
   * @param digits After dot digits (precision)
   * @return A range content object without input validation
   */
  public static RangeContent floatRange(final float min, final float max, final int digits) {
    // An increment of 1 is one unit of the last digit, e.g. 0.01 when digits is 2.
    return new RangeContent(toInt(min, digits), toInt(max, digits), 1, digits);
  }

  /**
   * Creates a new range of integers. The default range is
   * [Integer.MIN_VALUE,Integer.MAX_VALUE], the increment is 1.
   *
   * @return The new range object
   */
  public static RangeContent integerRange() {
    return integerRange(Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
  }

  /**
   * Creates a new range for integer values.
   *
   * @param min minimum value
   * @param max maximum value
   * @param increment increment
   * @return A range content object without input validation
   */
  public static RangeContent integerRange(final int min, final int max, final int increment) {
    return new RangeContent(min, max, increment, 0);
  }

  public static float toFloat(final int number, final int precisison) {
    // Inverse of toInt: 12345 with precision 2 gives 123.45. Division is done in double and then
    // narrowed to float.
    return (float)(number / Math.pow(10, precisison));
  }

  /**
   * Converts a float number to an integer. Preserves the number up to the given
   * precision.
   *
   * @param number Float value
   * @param precisison Number of digits after dot
   * @return Resulting int
   * @throws IllegalArgumentException If the float number is too large to be
   *           converted to int without rounding the number higher or lower than
   *           Integer.MAX_VALUE or MIN_VALUE
   */
  public static int toInt(final float number, final int precisison) {
    // Bounds are the int limits scaled down to the same precision. With precision 2, the largest
    // accepted value is about 21474836.47.
    if (number > toFloat(Integer.MAX_VALUE, precisison)
        || number < toFloat(Integer.MIN_VALUE, precisison)) {
      throw new IllegalArgumentException(
          "Number " + number + " is too large to work with " + precisison + " digits.");
    }
    // Math.round on the double yields a long, which is narrowed to int here. For example, 1.25
    // with precision 2 gives 125.
    return (int)Math.round(number * Math.pow(10, precisison));
  }

  /**
   * All four values are in scaled integer units. Digits is 0 for integer ranges.
   */
  private final int digits;

  private final int increment;

  private final int maximum;

  private final int minimum;

  /**
   * No validation: min may exceed max, and the increment may be zero or negative.
   */
  private RangeContent(final int min, final int max, final int increment, final int digits) {
    this.minimum = min;
    this.maximum = max;
    this.increment = increment;
    this.digits = digits;
  }

  /**
   * @return the digits
   */
  public int getDigits() {
    return digits;
  }

  /**
   * @return the increment
   */
  public int getIncrement() {
    return increment;
  }

  /**
   * @return the maximum
   */
  public int getMaximum() {
    return maximum;
  }

  /**
   * @return the minimum
   */
  public int getMinimum() {
    return minimum;
  }

  @Override
  public String toString() {
    // Shows the scaled integers, not the float values they stand for.
    return "[" + minimum + "," + maximum + "]";
  }
}
