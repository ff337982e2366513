/*
 * Holds a byte payload, a second byte buffer for its hash and an int size, and reads and writes
 * them over Thrift protocols. The two buffers count as present when non-null, while size tracks
 * presence through one bit in __isset_bitfield. Equality, hashing, ordering, toString and both
 * serializers skip absent fields. The byte[] setters copy the array and the ByteBuffer setters go
 * through TBaseHelper.copyBinary. The getters return the backing array of the trimmed buffer the
 * object then holds.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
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
 * The bytes of a Resource (its full object or its preview), with their MD5 hash and size.
 */
public class Data implements TBase, Serializable, Cloneable, Comparable {
  /**
   * body and bodyHash go on the wire as STRING, the type Thrift uses for binary values.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Data");
  private static final TField BODY_FIELD_DESC = new TField("body", TType.STRING, (short)1);
  private static final TField BODYHASH_FIELD_DESC = new TField("bodyHash", TType.STRING, (short)2);
  private static final TField SIZE_FIELD_DESC = new TField("size", TType.I32, (short)3);
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new DataStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new DataTupleSchemeFactory();

  /**
   * Assigning these public fields directly bypasses the copying setters, so the struct then shares
   * the caller's buffer.
   */
  public ByteBuffer body;
  public ByteBuffer bodyHash;
  public int size;
  /**
   * Bit position of size's presence flag in __isset_bitfield.
   */
  private static final int __SIZE_ISSET_ID = 0;
  private byte __isset_bitfield = 0;
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // The true flag marks this STRING field as binary, so generic code treats it as bytes rather
    // than text.
    tmpMap.put(_Fields.BODY, new FieldMetaData("body", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING, true)));
    tmpMap.put(_Fields.BODYHASH, new FieldMetaData("bodyHash", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING, true)));
    tmpMap.put(_Fields.SIZE, new FieldMetaData("size", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32, "Integer")));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Data.class, metaDataMap);
  }

  public Data() {
  }

  /** Performs a deep copy on <i>other</i>. */
  public Data(Data other) {
    // Copying the bitfield carries over size's presence. The buffers go through copyBinary rather
    // than being shared with other.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetBody()) this.body = TBaseHelper.copyBinary(other.body);
    if (other.isSetBodyHash()) this.bodyHash = TBaseHelper.copyBinary(other.bodyHash);
    this.size = other.size;
  }

  public Data deepCopy() {
    return new Data(this);
  }

  /**
   * After clear, all three fields are absent and getBody returns null.
   */
  public void clear() {
    __isset_bitfield = 0;
    this.body = null;
    this.bodyHash = null;
    this.size = 0;
  }

  /**
   * rightSize yields a buffer whose array holds exactly the remaining bytes, and setBody stores a
   * copy of it. The method then returns the backing array of the buffer now held in body, so
   * writing into that array changes this object. A null body returns null.
   */
  public byte[] getBody() { setBody(TBaseHelper.rightSize(body)); return body == null ? null : body.array(); }
  /**
   * Copies the array, so the caller's later edits do not reach the struct. Null clears the field.
   */
  public Data setBody(byte[] body) { this.body = body == null ? null : ByteBuffer.wrap(Arrays.copyOf(body, body.length)); return this; }
  /**
   * Null also clears the field, because copyBinary passes null through.
   */
  public Data setBody(ByteBuffer body) { this.body = TBaseHelper.copyBinary(body); return this; }
  public boolean isSetBody() { return this.body != null; }

  /**
   * Trims and returns the backing array the same way getBody does.
   */
  public byte[] getBodyHash() { setBodyHash(TBaseHelper.rightSize(bodyHash)); return bodyHash == null ? null : bodyHash.array(); }
  public Data setBodyHash(byte[] bodyHash) { this.bodyHash = bodyHash == null ? null : ByteBuffer.wrap(Arrays.copyOf(bodyHash, bodyHash.length)); return this; }
  public Data setBodyHash(ByteBuffer bodyHash) { this.bodyHash = TBaseHelper.copyBinary(bodyHash); return this; }
  public boolean isSetBodyHash() { return this.bodyHash != null; }

  public int getSize() { return this.size; }
  /**
   * Chained setter that also marks size present. size is not checked against the length of body.
   */
  public Data setSize(int size) { this.size = size; setSizeIsSet(true); return this; }
  public boolean isSetSize() { return EncodingUtils.testBit(__isset_bitfield, __SIZE_ISSET_ID); }
  public void setSizeIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SIZE_ISSET_ID, value); }

  /**
   * Scans the constants and returns null for any id other than 1, 2 or 3.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * Throws IllegalStateException only if a _Fields constant has no case.
   */
  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case BODY: return isSetBody();
    case BODYHASH: return isSetBodyHash();
    case SIZE: return isSetSize();
    }
    throw new IllegalStateException();
  }

  /**
   * Binary fields come back as byte[] through the getters, which also replace the stored buffers
   * as getBody does.
   */
  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case BODY: return getBody();
    case BODYHASH: return getBodyHash();
    case SIZE: return getSize();
    }
    throw new IllegalStateException();
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    // Accepts either byte[] or ByteBuffer. A null value fails the instanceof test and reaches the
    // ByteBuffer setter, which clears the field.
    case BODY: if (value instanceof byte[]) setBody((byte[]) value); else setBody((ByteBuffer) value); break;
    case BODYHASH: if (value instanceof byte[]) setBodyHash((byte[]) value); else setBodyHash((ByteBuffer) value); break;
    // A null size clears its presence bit; a non-Integer value throws ClassCastException.
    case SIZE: if (value == null) setSizeIsSet(false); else setSize((Integer) value); break;
    }
  }

  public boolean equals(Object that) {
    return that instanceof Data && this.equals((Data) that);
  }

  public boolean equals(Data that) {
    if (that == null) return false;
    if (this == that) return true;
    // ByteBuffer.equals compares only the remaining bytes, so buffers with different positions or
    // capacities still match when those bytes agree.
    if (this.isSetBody() != that.isSetBody() || this.isSetBody() && !this.body.equals(that.body)) return false;
    if (this.isSetBodyHash() != that.isSetBodyHash() || this.isSetBodyHash() && !this.bodyHash.equals(that.bodyHash)) return false;
    if (this.isSetSize() != that.isSetSize() || this.isSetSize() && this.size != that.size) return false;
    return true;
  }

  /**
   * For each field, the running value is multiplied by 8191 and a marker is added: 131071 when
   * present, 524287 when absent. A present field then adds its value hash; the size int is added
   * as it is. With nothing set, the first step gives 8191+524287 = 532478.
   */
  public int hashCode() {
    int hashCode = 1;
    hashCode = hashCode * 8191 + (isSetBody() ? 131071 : 524287);
    if (isSetBody()) hashCode = hashCode * 8191 + body.hashCode();
    hashCode = hashCode * 8191 + (isSetBodyHash() ? 131071 : 524287);
    if (isSetBodyHash()) hashCode = hashCode * 8191 + bodyHash.hashCode();
    hashCode = hashCode * 8191 + (isSetSize() ? 131071 : 524287);
    if (isSetSize()) hashCode = hashCode * 8191 + size;
    return hashCode;
  }

  /**
   * Absent fields sort first. Present buffers are compared through TBaseHelper, and the first
   * difference decides.
   */
  public int compareTo(Object o) {
    Data other = (Data) o;
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetBody()).compareTo(other.isSetBody())) != 0) return lastComparison;
    if (isSetBody() && (lastComparison = TBaseHelper.compareTo(this.body, other.body)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetBodyHash()).compareTo(other.isSetBodyHash())) != 0) return lastComparison;
    if (isSetBodyHash() && (lastComparison = TBaseHelper.compareTo(this.bodyHash, other.bodyHash)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetSize()).compareTo(other.isSetSize())) != 0) return lastComparison;
    if (isSetSize() && (lastComparison = TBaseHelper.compareTo(this.size, other.size)) != 0) return lastComparison;
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("Data(");
    boolean first = true;
    // The bytes are formatted by TBaseHelper.toString instead of ByteBuffer's own toString.
    if (isSetBody()) { if (!first) sb.append(", "); sb.append("body:"); TBaseHelper.toString(this.body, sb); first = false; }
    if (isSetBodyHash()) { if (!first) sb.append(", "); sb.append("bodyHash:"); TBaseHelper.toString(this.bodyHash, sb); first = false; }
    if (isSetSize()) { if (!first) sb.append(", "); sb.append("size:").append(this.size); first = false; }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Empty, so read and write accept any mix of present fields.
   */
  public static void validate() throws TException {
  }

  /**
   * Returns the standard scheme for protocols reporting StandardScheme and the tuple scheme
   * otherwise.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    BODY((short)1, "body"),
    BODYHASH((short)2, "bodyHash"),
    SIZE((short)3, "size");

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

  private static class DataStandardSchemeFactory implements SchemeFactory {
    public DataStandardScheme getScheme() {
      return new DataStandardScheme();
    }
  }

  private static class DataTupleSchemeFactory implements SchemeFactory {
    public DataTupleScheme getScheme() {
      return new DataTupleScheme();
    }
  }

  private static class DataStandardScheme extends StandardScheme<Data> {

    /**
     * Reads tagged fields until STOP and skips ids it does not know or values of the wrong type.
     * Fields absent from the input keep this object's earlier values.
     */
    public void read(TProtocol iprot, Data struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) break;
        switch (schemeField.id) {
          case 1: // BODY
            if (schemeField.type == TType.STRING) {
              // The buffer from readBinary is stored directly, without the copy a setter would
              // make.
              struct.body = iprot.readBinary();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // BODYHASH
            if (schemeField.type == TType.STRING) {
              struct.bodyHash = iprot.readBinary();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // SIZE
            if (schemeField.type == TType.I32) {
              struct.size = iprot.readI32();
              struct.setSizeIsSet(true);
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
      struct.validate();
    }

    /**
     * Writes only present fields, in id order. It ends with the stop marker that the reader's loop
     * needs in order to finish.
     */
    public void write(TProtocol oprot, Data struct) throws TException {
      struct.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.isSetBody()) {
        oprot.writeFieldBegin(BODY_FIELD_DESC);
        oprot.writeBinary(struct.body);
        oprot.writeFieldEnd();
      }
      if (struct.isSetBodyHash()) {
        oprot.writeFieldBegin(BODYHASH_FIELD_DESC);
        oprot.writeBinary(struct.bodyHash);
        oprot.writeFieldEnd();
      }
      if (struct.isSetSize()) {
        oprot.writeFieldBegin(SIZE_FIELD_DESC);
        oprot.writeI32(struct.size);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  private static class DataTupleScheme extends TupleScheme<Data> {

    /**
     * Writes a 3-bit presence header, then each present value in the order body, bodyHash, size,
     * with no ids or types. For example, a Data with only size set writes bit 2 and then one i32.
     */
    public void write(TProtocol prot, Data struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      BitSet optionals = new BitSet();
      if (struct.isSetBody()) optionals.set(0);
      if (struct.isSetBodyHash()) optionals.set(1);
      if (struct.isSetSize()) optionals.set(2);
      oprot.writeBitSet(optionals, 3);
      if (struct.isSetBody()) {
        oprot.writeBinary(struct.body);
      }
      if (struct.isSetBodyHash()) {
        oprot.writeBinary(struct.bodyHash);
      }
      if (struct.isSetSize()) {
        oprot.writeI32(struct.size);
      }
    }

    /**
     * Must read the same bit count and order that write produced. Fields whose bit is clear keep
     * their current values.
     */
    public void read(TProtocol prot, Data struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      BitSet incoming = iprot.readBitSet(3);
      if (incoming.get(0)) {
        struct.body = iprot.readBinary();
      }
      if (incoming.get(1)) {
        struct.bodyHash = iprot.readBinary();
      }
      if (incoming.get(2)) {
        struct.size = iprot.readI32();
        struct.setSizeIsSet(true);
      }
    }
  }
}
