/*
 * Checked exception that can be built with or without a detail message.
 */
package com.taldatra.app.util.Exceptions;

public final class CoordinateFormatException extends Exception {

  public CoordinateFormatException(String s) {
    super(s);
  }

  public CoordinateFormatException() {
    super();
  }
}
