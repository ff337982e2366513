/*
 * Reports that no object exists for a key string and an identifier string, and carries that error
 * between peers as a Thrift struct. Both strings are optional, and "set" always means non-null, so
 * every setter, the equality and ordering code and both wire formats agree on which fields exist.
 * The public read and write pick a scheme from the protocol in use: the standard scheme writes
 * tagged fields and skips unknown ones, while the tuple scheme writes a two-bit presence mask
 * followed by the present strings.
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
 * Thrown when HAMP has no object under the given key (e.g. "User.id") and identifier.
 */
public class HAMPNotFoundException extends TException implements TBase, Serializable, Cloneable, Comparable {
  private static final TStruct STRUCT_DESC = new TStruct("HAMPNotFoundException");
  /**
   * The field ids 1 and 2 here must match the _Fields ids and the cases in the standard reader, or
   * fields would be skipped on read.
   */
  private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short)1);
  private static final TField IDENTIFIER_FIELD_DESC = new TField("identifier", TType.STRING, (short)2);
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new HAMPNotFoundExceptionStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new HAMPNotFoundExceptionTupleSchemeFactory();

  public String key;
  public String identifier;
  /**
   * Both fields are registered as OPTIONAL strings, and the map is recorded with FieldMetaData so
   * library code can look up this struct's field types by class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.KEY, new FieldMetaData("key", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.IDENTIFIER, new FieldMetaData("identifier", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(HAMPNotFoundException.class, metaDataMap);
  }

  public HAMPNotFoundException() {
  }

  /** Performs a deep copy on <i>other</i>. */
  public HAMPNotFoundException(HAMPNotFoundException other) {
    // Unset fields stay null in the copy, so the copy reports the same isSet results as the
    // source.
    if (other.isSetKey()) this.key = other.key;
    if (other.isSetIdentifier()) this.identifier = other.identifier;
  }

  public HAMPNotFoundException deepCopy() {
    return new HAMPNotFoundException(this);
  }

  public void clear() {
    this.key = null;
    this.identifier = null;
  }

  public String getKey() { return this.key; }
  /**
   * Setters return this for chaining, and passing null unsets the field because isSetKey tests for
   * null.
   */
  public HAMPNotFoundException setKey(String key) { this.key = key; return this; }
  public boolean isSetKey() { return this.key != null; }

  public String getIdentifier() { return this.identifier; }
  public HAMPNotFoundException setIdentifier(String identifier) { this.identifier = identifier; return this; }
  public boolean isSetIdentifier() { return this.identifier != null; }

  public _Fields fieldForId(int fieldId) {
    // Scans the constants in order, so id 1 gives KEY, 2 gives IDENTIFIER and any other id, such
    // as 3, gives null.
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case KEY: return isSetKey();
    case IDENTIFIER: return isSetIdentifier();
    }
    throw new IllegalStateException();
  }

  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case KEY: return getKey();
    case IDENTIFIER: return getIdentifier();
    }
    throw new IllegalStateException();
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    // A null value unsets the field, as with the plain setters.
    case KEY: setKey((String) value); break;
    case IDENTIFIER: setIdentifier((String) value); break;
    }
  }

  public boolean equals(Object that) {
    return that instanceof HAMPNotFoundException && this.equals((HAMPNotFoundException) that);
  }

  public boolean equals(HAMPNotFoundException that) {
    if (that == null) return false;
    if (this == that) return true;
    // Two instances are equal only when each field is set in both or in neither, with equal values
    // where set, so two empty instances are equal.
    if (this.isSetKey() != that.isSetKey() || this.isSetKey() && !this.key.equals(that.key)) return false;
    if (this.isSetIdentifier() != that.isSetIdentifier() || this.isSetIdentifier() && !this.identifier.equals(that.identifier)) return false;
    return true;
  }

  public int hashCode() {
    // Each field adds a marker for set or unset before its value, so an unset key and an empty key
    // hash differently; with both unset the result is 1*8191+524287 = 532478, then
    // 532478*8191+524287, which wraps in int arithmetic to 67084289.
    int hashCode = 1;
    hashCode = hashCode * 8191 + (isSetKey() ? 131071 : 524287);
    if (isSetKey()) hashCode = hashCode * 8191 + key.hashCode();
    hashCode = hashCode * 8191 + (isSetIdentifier() ? 131071 : 524287);
    if (isSetIdentifier()) hashCode = hashCode * 8191 + identifier.hashCode();
    return hashCode;
  }

  public int compareTo(Object o) {
    HAMPNotFoundException other = (HAMPNotFoundException) o;
    // Instances of different classes are ordered by class name before any field is looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    // Boolean ordering puts false before true, so an instance without a key sorts before one with
    // a key, and key values are compared only when both have one.
    if ((lastComparison = Boolean.valueOf(isSetKey()).compareTo(other.isSetKey())) != 0) return lastComparison;
    if (isSetKey() && (lastComparison = TBaseHelper.compareTo(this.key, other.key)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetIdentifier()).compareTo(other.isSetIdentifier())) != 0) return lastComparison;
    if (isSetIdentifier() && (lastComparison = TBaseHelper.compareTo(this.identifier, other.identifier)) != 0) return lastComparison;
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    // Reading does not clear first, so a field absent from the input keeps whatever value this
    // object already held.
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("HAMPNotFoundException(");
    boolean first = true;
    // The first flag puts a comma only between printed fields; key "User.id" and identifier "42"
    // print as HAMPNotFoundException(key:User.id, identifier:42), and an empty instance prints as
    // HAMPNotFoundException().
    if (isSetKey()) { if (!first) sb.append(", "); sb.append("key:").append(this.key); first = false; }
    if (isSetIdentifier()) { if (!first) sb.append(", "); sb.append("identifier:").append(this.identifier); first = false; }
    sb.append(")");
    return sb.toString();
  }

  public static void validate() throws TException {
  }

  private static <S extends IScheme> S scheme(TProtocol proto) {
    // Any protocol whose scheme is not StandardScheme gets the tuple scheme, and each call returns
    // a fresh scheme object from the factory.
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    KEY((short)1, "key"),
    IDENTIFIER((short)2, "identifier");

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

  private static class HAMPNotFoundExceptionStandardSchemeFactory implements SchemeFactory {
    public HAMPNotFoundExceptionStandardScheme getScheme() {
      return new HAMPNotFoundExceptionStandardScheme();
    }
  }

  private static class HAMPNotFoundExceptionTupleSchemeFactory implements SchemeFactory {
    public HAMPNotFoundExceptionTupleScheme getScheme() {
      return new HAMPNotFoundExceptionTupleScheme();
    }
  }

  private static class HAMPNotFoundExceptionStandardScheme extends StandardScheme<HAMPNotFoundException> {

    public void read(TProtocol iprot, HAMPNotFoundException struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        // The loop ends only at the STOP marker that the writer emits after its last field.
        if (schemeField.type == TType.STOP) break;
        switch (schemeField.id) {
          case 1: // KEY
            if (schemeField.type == TType.STRING) {
              struct.key = iprot.readString();
            } else {
              // A known id arriving with a non-string type is skipped rather than rejected, so the
              // field stays as it was.
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // IDENTIFIER
            if (schemeField.type == TType.STRING) {
              struct.identifier = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Unknown field ids are skipped, so input carrying extra fields still reads.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    public void write(TProtocol oprot, HAMPNotFoundException struct) throws TException {
      struct.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      // Unset fields are left out of the output entirely, which the reader sees as absent.
      if (struct.isSetKey()) {
        oprot.writeFieldBegin(KEY_FIELD_DESC);
        oprot.writeString(struct.key);
        oprot.writeFieldEnd();
      }
      if (struct.isSetIdentifier()) {
        oprot.writeFieldBegin(IDENTIFIER_FIELD_DESC);
        oprot.writeString(struct.identifier);
        oprot.writeFieldEnd();
      }
      // The stop marker is what ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  private static class HAMPNotFoundExceptionTupleScheme extends TupleScheme<HAMPNotFoundException> {

    public void write(TProtocol prot, HAMPNotFoundException struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit 0 marks the key and bit 1 the identifier; with only the identifier set the mask is {1}
      // and a single string follows it.
      BitSet optionals = new BitSet();
      if (struct.isSetKey()) optionals.set(0);
      if (struct.isSetIdentifier()) optionals.set(1);
      // Both sides must use the same width of 2 bits, and the strings must follow in the same
      // key-then-identifier order, because the tuple format carries no field ids.
      oprot.writeBitSet(optionals, 2);
      if (struct.isSetKey()) {
        oprot.writeString(struct.key);
      }
      if (struct.isSetIdentifier()) {
        oprot.writeString(struct.identifier);
      }
    }

    public void read(TProtocol prot, HAMPNotFoundException struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The mask alone decides which strings follow, so the reads must mirror the writer's order
      // exactly.
      BitSet incoming = iprot.readBitSet(2);
      if (incoming.get(0)) {
        struct.key = iprot.readString();
      }
      if (incoming.get(1)) {
        struct.identifier = iprot.readString();
      }
    }
  }
}
