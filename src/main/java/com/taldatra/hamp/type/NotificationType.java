package com.taldatra.hamp.type;

/**
 * What a Notification is about.
 */
public enum NotificationType implements org.apache.thrift.TEnum {
  COMMENT(1),
  VOTE(2),
  BADGE(3);

  public final int value;

  NotificationType(int value) {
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
  public static NotificationType findByValue(int value) {
    switch (value) {
      case 1:
        return COMMENT;
      case 2:
        return VOTE;
      case 3:
        return BADGE;
      default:
        return null;
    }
  }
}
