package com.taldatra.hamp.error;

/**
 * Why HAMP refused a request (HAMPUserException.errorCode).
 */
public enum HAMPErrorCode implements org.apache.thrift.TEnum {
  DATA_REQUIRED(1),
  LEN_TOO_SHORT(2),
  LEN_TOO_LONG(3),
  BAD_DATA_FORMAT(4),
  PUT_WITH_NO_CHANGE(5);

  public final int value;

  HAMPErrorCode(int value) {
    this.value = value;
  }

  /** Get the integer value of this enum value, as defined in the Thrift IDL. */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static HAMPErrorCode findByValue(int value) {
    switch (value) {
      case 1:
        return DATA_REQUIRED;
      case 2:
        return LEN_TOO_SHORT;
      case 3:
        return LEN_TOO_LONG;
      case 4:
        return BAD_DATA_FORMAT;
      case 5:
        return PUT_WITH_NO_CHANGE;
      default:
        return null;
    }
  }
}
