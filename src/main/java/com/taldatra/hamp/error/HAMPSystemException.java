/*
 * Wraps one optional text message in an exception that can be written to and read from a Thrift
 * protocol, so a server can return it inside a call's result. The message counts as present
 * exactly when it is non-null. Equality, hashing, ordering, toString and both wire formats all
 * test presence that way. read and write choose between the tagged standard scheme and the compact
 * tuple scheme according to the protocol they are given.
 */
package com.taldatra.hamp.error;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Thrown when HAMP fails for a reason of its own.
 */
public class HAMPSystemException extends TException implements TBase, Serializable, Cloneable, Comparable {
  /**
   * The standard scheme writes the field with id 1 and type STRING. The reader below accepts the
   * message only under that same id and type, so the two must change together.
   */
  private static final TStruct STRUCT_DESC = new TStruct("HAMPSystemException");
  private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)1);
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new HAMPSystemExceptionStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new HAMPSystemExceptionTupleSchemeFactory();

  /**
   * Public and nullable. Null means unset, so assigning the field directly has the same effect as
   * calling setMessage or clear.
   */
  public String message;
  /**
   * Unmodifiable map from field to its metadata (name, OPTIONAL, string type). The static block
   * fills it once and registers it with FieldMetaData under this class, so generic Thrift code can
   * look it up by class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.MESSAGE, new FieldMetaData("message", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(HAMPSystemException.class, metaDataMap);
  }

  public HAMPSystemException() {
  }

  /** Performs a deep copy on <i>other</i>. */
  public HAMPSystemException(HAMPSystemException other) {
    // Only the reference is copied. A String cannot change, so the copy and other share no mutable
    // state.
    if (other.isSetMessage()) this.message = other.message;
  }

  public HAMPSystemException deepCopy() {
    return new HAMPSystemException(this);
  }

  public void clear() {
    // After clear, the standard scheme writes only the stop marker and the tuple scheme writes
    // only a zero presence bit.
    this.message = null;
  }

  /**
   * Overrides Throwable.getMessage, so the exception's detail text is this field, and it is null
   * when no message was set.
   */
  public String getMessage() { return this.message; }
  public HAMPSystemException setMessage(String message) { this.message = message; return this; }
  public boolean isSetMessage() { return this.message != null; }

  public _Fields fieldForId(int fieldId) {
    // Scans the single constant. Any id other than 1 gives null, which matches the ids the
    // standard reader skips.
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  public boolean isSet(TFieldIdEnum field) {
    // Passing the field enum of another struct fails at this cast with ClassCastException. The
    // IllegalStateException after the switch is reached only by a constant the switch does not
    // list.
    switch ((_Fields) field) {
    case MESSAGE: return isSetMessage();
    }
    throw new IllegalStateException();
  }

  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case MESSAGE: return getMessage();
    }
    throw new IllegalStateException();
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    // The cast to String throws ClassCastException for a value of another type. Passing null
    // unsets the message.
    case MESSAGE: setMessage((String) value); break;
    }
  }

  public boolean equals(Object that) {
    // Only instances of this class or a subclass reach the typed overload. Null and every other
    // type compare unequal.
    return that instanceof HAMPSystemException && this.equals((HAMPSystemException) that);
  }

  public boolean equals(HAMPSystemException that) {
    if (that == null) return false;
    if (this == that) return true;
    // Presence must match before the texts are compared. So two instances without a message are
    // equal, and an unset one never equals a set one.
    if (this.isSetMessage() != that.isSetMessage() || this.isSetMessage() && !this.message.equals(that.message)) return false;
    return true;
  }

  public int hashCode() {
    int hashCode = 1;
    // Presence is mixed in before the text. With no message: 1*8191+524287 = 532478. With message
    // "a": 1*8191+131071 = 139262, then 139262*8191+97 = 1140695139. Longer texts wrap around in
    // int arithmetic.
    hashCode = hashCode * 8191 + (isSetMessage() ? 131071 : 524287);
    if (isSetMessage()) hashCode = hashCode * 8191 + message.hashCode();
    return hashCode;
  }

  public int compareTo(Object o) {
    HAMPSystemException other = (HAMPSystemException) o;
    // Objects of different classes order by class name. An argument that is not a
    // HAMPSystemException at all has already failed the cast above with ClassCastException.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    // Unset sorts before set, because Boolean.valueOf(false).compareTo(true) is negative. Texts
    // are compared only when both are present.
    if ((lastComparison = Boolean.valueOf(isSetMessage()).compareTo(other.isSetMessage())) != 0) return lastComparison;
    if (isSetMessage() && (lastComparison = TBaseHelper.compareTo(this.message, other.message)) != 0) return lastComparison;
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    // Fills this instance in place. A field missing from the input keeps its old value, so clear a
    // reused instance before reading into it.
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("HAMPSystemException(");
    boolean first = true;
    // Only a present message is printed, so an empty instance renders as HAMPSystemException().
    // The first flag decides whether a comma goes before a field.
    if (isSetMessage()) { if (!first) sb.append(", "); sb.append("message:").append(this.message); first = false; }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Static and empty, since the only field is optional. The standard scheme still calls it after
   * each read and before each write.
   */
  public static void validate() throws TException {
  }

  private static <S extends IScheme> S scheme(TProtocol proto) {
    // Returns the standard scheme when the protocol reports StandardScheme as its scheme, and the
    // tuple scheme for any other value. The factory builds a new scheme object on each call.
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    MESSAGE((short)1, "message");

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  private static class HAMPSystemExceptionStandardSchemeFactory implements SchemeFactory {
    public HAMPSystemExceptionStandardScheme getScheme() {
      return new HAMPSystemExceptionStandardScheme();
    }
  }

  private static class HAMPSystemExceptionTupleSchemeFactory implements SchemeFactory {
    public HAMPSystemExceptionTupleScheme getScheme() {
      return new HAMPSystemExceptionTupleScheme();
    }
  }

  private static class HAMPSystemExceptionStandardScheme extends StandardScheme<HAMPSystemException> {

    public void read(TProtocol iprot, HAMPSystemException struct) throws TException {
      // Reads tagged fields until the stop marker. A field 1 of type STRING sets the message. A
      // field 1 of another type, and every other id, is skipped, so input with extra fields still
      // parses.
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) break;
        switch (schemeField.id) {
          case 1: // MESSAGE
            if (schemeField.type == TType.STRING) {
              struct.message = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs once the stop marker has been consumed. It checks nothing here because the field is
      // optional.
      struct.validate();
    }

    public void write(TProtocol oprot, HAMPSystemException struct) throws TException {
      struct.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      // An unset message writes no field at all, so a reader sees only the stop marker and leaves
      // message null.
      if (struct.isSetMessage()) {
        oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
        oprot.writeString(struct.message);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  private static class HAMPSystemExceptionTupleScheme extends TupleScheme<HAMPSystemException> {

    public void write(TProtocol prot, HAMPSystemException struct) throws TException {
      // The tuple form has no field ids or types: one presence bit, then the string if that bit is
      // set. Reader and writer must agree on bit count and order, and read below does.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      BitSet optionals = new BitSet();
      // Example: with a message, bit 0 is set, the one-bit mask written is 1, and the text
      // follows. Without a message the mask is 0 and nothing follows.
      if (struct.isSetMessage()) optionals.set(0);
      oprot.writeBitSet(optionals, 1);
      if (struct.isSetMessage()) {
        oprot.writeString(struct.message);
      }
    }

    public void read(TProtocol prot, HAMPSystemException struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the one-bit mask. The message is read only when bit 0 is set; otherwise the field
      // keeps its previous value.
      BitSet incoming = iprot.readBitSet(1);
      if (incoming.get(0)) {
        struct.message = iprot.readString();
      }
    }
  }
}
