/*
 * Reports a broken request rule through a required error code and an optional parameter text, as
 * an exception that travels over a Thrift protocol inside a call's result. validate throws
 * TProtocolException while errorCode is null. The standard scheme calls validate before writing
 * and after reading, so it neither sends nor accepts an instance without a code. The code goes on
 * the wire as its integer value and comes back through HAMPErrorCode.findByValue. A field is
 * present when it is non-null, and equals, hashCode, compareTo and toString all follow that rule.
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
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Thrown when a request breaks a rule of HAMP: errorCode says which, parameter names
 * the offending field (e.g. "Point.name").
 */
public class HAMPUserException extends TException implements TBase, Serializable, Cloneable, Comparable {
  private static final TStruct STRUCT_DESC = new TStruct("HAMPUserException");
  /**
   * These are the ids and wire types the standard reader checks. The code travels as a 32-bit
   * integer under id 1, and the parameter as a string under id 2.
   */
  private static final TField ERRORCODE_FIELD_DESC = new TField("errorCode", TType.I32, (short)1);
  private static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short)2);
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new HAMPUserExceptionStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new HAMPUserExceptionTupleSchemeFactory();

  /**
   * Required field. Null means unset, and validate rejects the struct as long as it is null.
   */
  public HAMPErrorCode errorCode;
  public String parameter;
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // REQUIRED here matches the check in validate. EnumMetaData records that the integer on the
    // wire stands for a HAMPErrorCode.
    tmpMap.put(_Fields.ERRORCODE, new FieldMetaData("errorCode", TFieldRequirementType.REQUIRED, new EnumMetaData(TType.ENUM, HAMPErrorCode.class)));
    tmpMap.put(_Fields.PARAMETER, new FieldMetaData("parameter", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(HAMPUserException.class, metaDataMap);
  }

  public HAMPUserException() {
  }

  /**
   * Sets only the code. The parameter stays unset until setParameter is called.
   */
  public HAMPUserException(HAMPErrorCode errorCode) {
    this();
    this.errorCode = errorCode;
  }

  /** Performs a deep copy on <i>other</i>. */
  public HAMPUserException(HAMPUserException other) {
    // Both values are copied by reference, so the copy and other share the same code object and
    // the same String.
    if (other.isSetErrorCode()) this.errorCode = other.errorCode;
    if (other.isSetParameter()) this.parameter = other.parameter;
  }

  public HAMPUserException deepCopy() {
    return new HAMPUserException(this);
  }

  public void clear() {
    // After clear the instance fails validate, so the standard scheme refuses to write it until a
    // new code is set.
    this.errorCode = null;
    this.parameter = null;
  }

  public HAMPErrorCode getErrorCode() { return this.errorCode; }
  /**
   * Returns this so calls chain, for example new
   * HAMPUserException(code).setParameter("Point.name").
   */
  public HAMPUserException setErrorCode(HAMPErrorCode errorCode) { this.errorCode = errorCode; return this; }
  public boolean isSetErrorCode() { return this.errorCode != null; }

  public String getParameter() { return this.parameter; }
  public HAMPUserException setParameter(String parameter) { this.parameter = parameter; return this; }
  public boolean isSetParameter() { return this.parameter != null; }

  public _Fields fieldForId(int fieldId) {
    // Returns null for any id other than 1 or 2.
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ERRORCODE: return isSetErrorCode();
    case PARAMETER: return isSetParameter();
    }
    throw new IllegalStateException();
  }

  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ERRORCODE: return getErrorCode();
    case PARAMETER: return getParameter();
    }
    throw new IllegalStateException();
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    // These casts are unchecked at compile time. A value of the wrong type throws
    // ClassCastException, and null unsets the field.
    case ERRORCODE: setErrorCode((HAMPErrorCode) value); break;
    case PARAMETER: setParameter((String) value); break;
    }
  }

  public boolean equals(Object that) {
    return that instanceof HAMPUserException && this.equals((HAMPUserException) that);
  }

  public boolean equals(HAMPUserException that) {
    if (that == null) return false;
    if (this == that) return true;
    // Fields are compared in id order. Each pair must agree on presence before values are
    // compared, so two instances that both lack a parameter are told apart by the code alone.
    if (this.isSetErrorCode() != that.isSetErrorCode() || this.isSetErrorCode() && !this.errorCode.equals(that.errorCode)) return false;
    if (this.isSetParameter() != that.isSetParameter() || this.isSetParameter() && !this.parameter.equals(that.parameter)) return false;
    return true;
  }

  public int hashCode() {
    int hashCode = 1;
    hashCode = hashCode * 8191 + (isSetErrorCode() ? 131071 : 524287);
    // The code adds its integer value, so equal codes give the same hash in every run. Example
    // with code value 3: 1*8191+131071 = 139262, then 139262*8191+3 = 1140695045. The parameter
    // steps that follow wrap around in int arithmetic.
    if (isSetErrorCode()) hashCode = hashCode * 8191 + errorCode.getValue();
    hashCode = hashCode * 8191 + (isSetParameter() ? 131071 : 524287);
    if (isSetParameter()) hashCode = hashCode * 8191 + parameter.hashCode();
    return hashCode;
  }

  public int compareTo(Object o) {
    HAMPUserException other = (HAMPUserException) o;
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    // Orders by code presence, then by code, then by parameter presence, then by parameter text.
    // The first nonzero step decides, and an unset field sorts before a set one.
    if ((lastComparison = Boolean.valueOf(isSetErrorCode()).compareTo(other.isSetErrorCode())) != 0) return lastComparison;
    if (isSetErrorCode() && (lastComparison = TBaseHelper.compareTo(this.errorCode, other.errorCode)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetParameter()).compareTo(other.isSetParameter())) != 0) return lastComparison;
    if (isSetParameter() && (lastComparison = TBaseHelper.compareTo(this.parameter, other.parameter)) != 0) return lastComparison;
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("HAMPUserException(");
    boolean first = true;
    // Prints only present fields, and the first flag puts ", " between them. With just a parameter
    // the text is HAMPUserException(parameter:Point.name), with no leading comma.
    if (isSetErrorCode()) { if (!first) sb.append(", "); sb.append("errorCode:").append(this.errorCode); first = false; }
    if (isSetParameter()) { if (!first) sb.append(", "); sb.append("parameter:").append(this.parameter); first = false; }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // The message embeds toString, so it shows any parameter that was read before the code turned
    // out to be missing.
    if (errorCode == null) {
      throw new TProtocolException("Required field 'errorCode' was not present! Struct: " + toString());
    }
  }

  private static <S extends IScheme> S scheme(TProtocol proto) {
    // Uses the standard scheme when the protocol reports StandardScheme, and the tuple scheme
    // otherwise.
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Ids 1 and 2 must match the field descriptors and the cases of the standard reader.
     */
    ERRORCODE((short)1, "errorCode"),
    PARAMETER((short)2, "parameter");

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

  private static class HAMPUserExceptionStandardSchemeFactory implements SchemeFactory {
    public HAMPUserExceptionStandardScheme getScheme() {
      return new HAMPUserExceptionStandardScheme();
    }
  }

  private static class HAMPUserExceptionTupleSchemeFactory implements SchemeFactory {
    public HAMPUserExceptionTupleScheme getScheme() {
      return new HAMPUserExceptionTupleScheme();
    }
  }

  private static class HAMPUserExceptionStandardScheme extends StandardScheme<HAMPUserException> {

    public void read(TProtocol iprot, HAMPUserException struct) throws TException {
      // Fields may arrive in any order. The required check waits until the stop marker, so the
      // code may come after the parameter. Unknown ids and mismatched types are skipped.
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) break;
        switch (schemeField.id) {
          case 1: // ERRORCODE
            if (schemeField.type == TType.I32) {
              // The integer is mapped back through findByValue. If that yields null, errorCode
              // stays unset and validate below throws TProtocolException.
              struct.errorCode = HAMPErrorCode.findByValue(iprot.readI32());
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // PARAMETER
            if (schemeField.type == TType.STRING) {
              struct.parameter = iprot.readString();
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
      // Runs after readStructEnd, so a rejected struct has still been fully consumed from the
      // protocol.
      struct.validate();
    }

    public void write(TProtocol oprot, HAMPUserException struct) throws TException {
      // Checking first means a missing code throws before writeStructBegin, so no partial struct
      // reaches the protocol.
      struct.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      // True here, because validate above returned only if errorCode is non-null.
      if (struct.isSetErrorCode()) {
        oprot.writeFieldBegin(ERRORCODE_FIELD_DESC);
        // Sent as the integer from getValue, which findByValue turns back into a code on the
        // reading side.
        oprot.writeI32(struct.errorCode.getValue());
        oprot.writeFieldEnd();
      }
      if (struct.isSetParameter()) {
        oprot.writeFieldBegin(PARAMETER_FIELD_DESC);
        oprot.writeString(struct.parameter);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  private static class HAMPUserExceptionTupleScheme extends TupleScheme<HAMPUserException> {

    public void write(TProtocol prot, HAMPUserException struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // The required code is written first and has no presence bit. The one-bit mask that follows
      // covers only the optional parameter. Example: a code with a parameter writes the integer,
      // then mask 1, then the text.
      oprot.writeI32(struct.errorCode.getValue());
      BitSet optionals = new BitSet();
      if (struct.isSetParameter()) optionals.set(0);
      oprot.writeBitSet(optionals, 1);
      if (struct.isSetParameter()) {
        oprot.writeString(struct.parameter);
      }
    }

    public void read(TProtocol prot, HAMPUserException struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads in the writer's order: the code integer, the one-bit mask, then the parameter only
      // when bit 0 is set. If findByValue yields null, errorCode is null after this read.
      struct.errorCode = HAMPErrorCode.findByValue(iprot.readI32());
      BitSet incoming = iprot.readBitSet(1);
      if (incoming.get(0)) {
        struct.parameter = iprot.readString();
      }
    }
  }
}
