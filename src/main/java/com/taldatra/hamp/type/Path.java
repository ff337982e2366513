/*
 * Holds one path record and converts it to and from a TProtocol stream. It has four optional
 * 64-bit numbers (id, version, changeset_id, owner_id), an optional ordered list of PathPoint
 * structs and an optional 64-bit deleted value. The five numbers record whether they are set in
 * the one-byte __isset_bitfield, while the list counts as set whenever it is non-null. equals,
 * hashCode, compareTo, toString and both wire formats consult these flags, so a field that was
 * never set is treated as absent even though its long still holds 0. Each read or write picks one
 * of two nested codecs: a field-tagged format that skips unknown fields, or a compact tuple format
 * that sends a six-bit presence mask and then the present values in fixed order.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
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
 * The ordered points of a Track.
 */
public class Path implements TBase, Serializable, Cloneable, Comparable {
  /**
   * Wire descriptors for the tagged format: each TField carries the name, wire type and field id
   * written before a value. The ids 1 to 6 must match the case labels in PathStandardScheme.read
   * and the _Fields constants, or written values will be skipped when read back.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Path");
  private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short)1);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.I64, (short)2);
  private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", TType.I64, (short)3);
  private static final TField OWNER_ID_FIELD_DESC = new TField("owner_id", TType.I64, (short)4);
  private static final TField PATHPOINTS_FIELD_DESC = new TField("pathpoints", TType.LIST, (short)5);
  private static final TField DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short)6);
  /**
   * One factory per wire format; scheme() asks the chosen factory for a new codec on every read or
   * write call.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new PathStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new PathTupleSchemeFactory();

  /**
   * These fields are public, so callers may assign them directly. A direct assignment to id,
   * version, changeset_id, owner_id or deleted does not raise its isset bit, so equals, hashCode,
   * toString and both writers ignore the value until the matching setXIsSet(true) is called.
   */
  public long id;
  public long version;
  public long changeset_id;
  public long owner_id;
  /**
   * Null means unset, and this field has no isset bit. An empty list therefore counts as present
   * and is written as a zero-length list.
   */
  public List<PathPoint> pathpoints;
  public long deleted;
  /**
   * Bit positions inside __isset_bitfield, one for each primitive field; five of the byte's eight
   * bits are in use.
   */
  private static final int __ID_ISSET_ID = 0;
  private static final int __VERSION_ISSET_ID = 1;
  private static final int __CHANGESET_ID_ISSET_ID = 2;
  private static final int __OWNER_ID_ISSET_ID = 3;
  private static final int __DELETED_ISSET_ID = 4;
  private byte __isset_bitfield = 0;
  /**
   * Field metadata keyed by _Fields, which the static block wraps as unmodifiable and registers
   * under Path.class so library code can look up each field's name, requirement and type. Every
   * field is OPTIONAL here, and the string in each FieldValueMetaData is the field's declared type
   * name.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ID, new FieldMetaData("id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.VERSION, new FieldMetaData("version", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Version")));
    tmpMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.OWNER_ID, new FieldMetaData("owner_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.PATHPOINTS, new FieldMetaData("pathpoints", TFieldRequirementType.OPTIONAL, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, PathPoint.class))));
    tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Timestamp")));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Path.class, metaDataMap);
  }

  /**
   * Leaves every isset bit clear and pathpoints null, so a new Path writes no fields at all.
   */
  public Path() {
  }

  /** Performs a deep copy on <i>other</i>. */
  public Path(Path other) {
    // Copying the whole bitfield carries over set and unset flags together. An unset id in other
    // stays unset here even though its long value is also copied.
    __isset_bitfield = other.__isset_bitfield;
    this.id = other.id;
    this.version = other.version;
    this.changeset_id = other.changeset_id;
    this.owner_id = other.owner_id;
    // A new ArrayList sized to the source is filled with a new PathPoint built from each element,
    // so adding or removing points on the copy leaves other's list untouched. An unset list stays
    // null.
    if (other.isSetPathpoints()) {
      this.pathpoints = new ArrayList<PathPoint>(other.pathpoints.size());
      for (PathPoint _e : other.pathpoints) this.pathpoints.add(new PathPoint(_e));
    }
    this.deleted = other.deleted;
  }

  public Path deepCopy() {
    return new Path(this);
  }

  /**
   * Returns the struct to its newly constructed state: all bits cleared, numbers zeroed and the
   * list dropped, which makes isSetPathpoints false.
   */
  public void clear() {
    __isset_bitfield = 0;
    this.id = 0;
    this.version = 0;
    this.changeset_id = 0;
    this.owner_id = 0;
    this.pathpoints = null;
    this.deleted = 0;
  }

  public long getId() { return this.id; }
  /**
   * Setters store the value, raise the field's isset bit and return this so calls can be chained,
   * e.g. new Path().setId(7).setVersion(2) leaves both id and version set.
   */
  public Path setId(long id) { this.id = id; setIdIsSet(true); return this; }
  public boolean isSetId() { return EncodingUtils.testBit(__isset_bitfield, __ID_ISSET_ID); }
  /**
   * Passing false only clears the flag. The stored number is kept but is no longer written,
   * compared or printed.
   */
  public void setIdIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ID_ISSET_ID, value); }

  public long getVersion() { return this.version; }
  public Path setVersion(long version) { this.version = version; setVersionIsSet(true); return this; }
  public boolean isSetVersion() { return EncodingUtils.testBit(__isset_bitfield, __VERSION_ISSET_ID); }
  public void setVersionIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSION_ISSET_ID, value); }

  public long getChangeset_id() { return this.changeset_id; }
  public Path setChangeset_id(long changeset_id) { this.changeset_id = changeset_id; setChangeset_idIsSet(true); return this; }
  public boolean isSetChangeset_id() { return EncodingUtils.testBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID); }
  public void setChangeset_idIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID, value); }

  public long getOwner_id() { return this.owner_id; }
  public Path setOwner_id(long owner_id) { this.owner_id = owner_id; setOwner_idIsSet(true); return this; }
  public boolean isSetOwner_id() { return EncodingUtils.testBit(__isset_bitfield, __OWNER_ID_ISSET_ID); }
  public void setOwner_idIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __OWNER_ID_ISSET_ID, value); }

  public List<PathPoint> getPathpoints() { return this.pathpoints; }
  /**
   * Stores the caller's list reference itself, so later changes the caller makes to that list show
   * up in this Path. Passing null unsets the field.
   */
  public Path setPathpoints(List<PathPoint> pathpoints) { this.pathpoints = pathpoints; return this; }
  public boolean isSetPathpoints() { return this.pathpoints != null; }
  public int getPathpointsSize() { return (this.pathpoints == null) ? 0 : this.pathpoints.size(); }
  /**
   * Returns null rather than an empty iterator when the list is unset, so callers must check
   * before looping.
   */
  public Iterator<PathPoint> getPathpointsIterator() { return (this.pathpoints == null) ? null : this.pathpoints.iterator(); }
  /**
   * Creates an ArrayList on first use, which also marks the field as set.
   */
  public void addToPathpoints(PathPoint elem) { if (this.pathpoints == null) this.pathpoints = new ArrayList<PathPoint>(); this.pathpoints.add(elem); }

  public long getDeleted() { return this.deleted; }
  public Path setDeleted(long deleted) { this.deleted = deleted; setDeletedIsSet(true); return this; }
  public boolean isSetDeleted() { return EncodingUtils.testBit(__isset_bitfield, __DELETED_ISSET_ID); }
  public void setDeletedIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DELETED_ISSET_ID, value); }

  /**
   * Linear scan over the six constants. An id that has no field, such as 0 or 7, returns null.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * Casts to _Fields, so another struct's field enum throws ClassCastException, and a null field
   * throws NullPointerException from the switch. The final throw is reached only if a constant is
   * added without a matching case.
   */
  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return isSetId();
    case VERSION: return isSetVersion();
    case CHANGESET_ID: return isSetChangeset_id();
    case OWNER_ID: return isSetOwner_id();
    case PATHPOINTS: return isSetPathpoints();
    case DELETED: return isSetDeleted();
    }
    throw new IllegalStateException();
  }

  /**
   * Primitive values come back boxed as Long whether or not their bit is set, so an unset id
   * yields 0. The list is returned live, not copied.
   */
  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return getId();
    case VERSION: return getVersion();
    case CHANGESET_ID: return getChangeset_id();
    case OWNER_ID: return getOwner_id();
    case PATHPOINTS: return getPathpoints();
    case DELETED: return getDeleted();
    }
    throw new IllegalStateException();
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    case ID: if (value == null) setIdIsSet(false); else setId((Long) value); break;
    case VERSION: if (value == null) setVersionIsSet(false); else setVersion((Long) value); break;
    case CHANGESET_ID: if (value == null) setChangeset_idIsSet(false); else setChangeset_id((Long) value); break;
    case OWNER_ID: if (value == null) setOwner_idIsSet(false); else setOwner_id((Long) value); break;
    case PATHPOINTS: setPathpoints((List<PathPoint>) value); break;
    case DELETED: if (value == null) setDeletedIsSet(false); else setDeleted((Long) value); break;
    }
  }

  /**
   * Delegates to the typed overload only for Path instances. Anything else, including null, is
   * unequal.
   */
  public boolean equals(Object that) {
    return that instanceof Path && this.equals((Path) that);
  }

  /**
   * Each field is compared first by presence and only then by value. Two Paths with id unset are
   * equal on id even if one holds 5 and the other 0, while a set id of 0 differs from an unset
   * one. The list uses List.equals, so point order matters.
   */
  public boolean equals(Path that) {
    if (that == null) return false;
    if (this == that) return true;
    if (this.isSetId() != that.isSetId() || this.isSetId() && this.id != that.id) return false;
    if (this.isSetVersion() != that.isSetVersion() || this.isSetVersion() && this.version != that.version) return false;
    if (this.isSetChangeset_id() != that.isSetChangeset_id() || this.isSetChangeset_id() && this.changeset_id != that.changeset_id) return false;
    if (this.isSetOwner_id() != that.isSetOwner_id() || this.isSetOwner_id() && this.owner_id != that.owner_id) return false;
    if (this.isSetPathpoints() != that.isSetPathpoints() || this.isSetPathpoints() && !this.pathpoints.equals(that.pathpoints)) return false;
    if (this.isSetDeleted() != that.isSetDeleted() || this.isSetDeleted() && this.deleted != that.deleted) return false;
    return true;
  }

  /**
   * Adds a presence marker for every field, and the value only for set fields, multiplying by 8191
   * at each step and letting int overflow. For a new Path the first step gives 1 * 8191 + 524287 =
   * 532478. Skipping unset values keeps the hash consistent with equals.
   */
  public int hashCode() {
    int hashCode = 1;
    hashCode = hashCode * 8191 + (isSetId() ? 131071 : 524287);
    if (isSetId()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(id);
    hashCode = hashCode * 8191 + (isSetVersion() ? 131071 : 524287);
    if (isSetVersion()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(version);
    hashCode = hashCode * 8191 + (isSetChangeset_id() ? 131071 : 524287);
    if (isSetChangeset_id()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(changeset_id);
    hashCode = hashCode * 8191 + (isSetOwner_id() ? 131071 : 524287);
    if (isSetOwner_id()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(owner_id);
    hashCode = hashCode * 8191 + (isSetPathpoints() ? 131071 : 524287);
    if (isSetPathpoints()) hashCode = hashCode * 8191 + pathpoints.hashCode();
    hashCode = hashCode * 8191 + (isSetDeleted() ? 131071 : 524287);
    if (isSetDeleted()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(deleted);
    return hashCode;
  }

  /**
   * If the classes differ (a subclass), orders by class name. Otherwise it compares field by field
   * in id order: an unset field sorts before a set one because Boolean false compares below true,
   * and set fields compare by value. A non-Path argument throws ClassCastException at the cast.
   */
  public int compareTo(Object o) {
    Path other = (Path) o;
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetId()).compareTo(other.isSetId())) != 0) return lastComparison;
    if (isSetId() && (lastComparison = TBaseHelper.compareTo(this.id, other.id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetVersion()).compareTo(other.isSetVersion())) != 0) return lastComparison;
    if (isSetVersion() && (lastComparison = TBaseHelper.compareTo(this.version, other.version)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetChangeset_id()).compareTo(other.isSetChangeset_id())) != 0) return lastComparison;
    if (isSetChangeset_id() && (lastComparison = TBaseHelper.compareTo(this.changeset_id, other.changeset_id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetOwner_id()).compareTo(other.isSetOwner_id())) != 0) return lastComparison;
    if (isSetOwner_id() && (lastComparison = TBaseHelper.compareTo(this.owner_id, other.owner_id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetPathpoints()).compareTo(other.isSetPathpoints())) != 0) return lastComparison;
    if (isSetPathpoints() && (lastComparison = TBaseHelper.compareTo(this.pathpoints, other.pathpoints)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetDeleted()).compareTo(other.isSetDeleted())) != 0) return lastComparison;
    if (isSetDeleted() && (lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted)) != 0) return lastComparison;
    return 0;
  }

  /**
   * Dispatches to the codec that matches the protocol's scheme. read does not clear the struct
   * first, so fields absent from the input keep whatever values and flags they already had.
   */
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Prints only set fields, separated by commas; the list prints through its own toString. A Path
   * with only id 7 and deleted 3 set gives Path(id:7, deleted:3).
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("Path(");
    boolean first = true;
    if (isSetId()) { if (!first) sb.append(", "); sb.append("id:").append(this.id); first = false; }
    if (isSetVersion()) { if (!first) sb.append(", "); sb.append("version:").append(this.version); first = false; }
    if (isSetChangeset_id()) { if (!first) sb.append(", "); sb.append("changeset_id:").append(this.changeset_id); first = false; }
    if (isSetOwner_id()) { if (!first) sb.append(", "); sb.append("owner_id:").append(this.owner_id); first = false; }
    if (isSetPathpoints()) { if (!first) sb.append(", "); sb.append("pathpoints:").append(this.pathpoints); first = false; }
    if (isSetDeleted()) { if (!first) sb.append(", "); sb.append("deleted:").append(this.deleted); first = false; }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks nothing, yet both codecs call it after reading and before writing.
   */
  public static void validate() throws TException {
  }

  /**
   * A protocol reporting StandardScheme gets the tagged format. Every other scheme falls through
   * to the tuple codec, which casts the protocol to TTupleProtocol.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * These ids must match the wire descriptors and the standard reader's case labels. The tuple
     * format ignores them and depends only on the order of fields in its codec.
     */
    ID((short)1, "id"),
    VERSION((short)2, "version"),
    CHANGESET_ID((short)3, "changeset_id"),
    OWNER_ID((short)4, "owner_id"),
    PATHPOINTS((short)5, "pathpoints"),
    DELETED((short)6, "deleted");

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

  private static class PathStandardSchemeFactory implements SchemeFactory {
    public PathStandardScheme getScheme() {
      return new PathStandardScheme();
    }
  }

  private static class PathTupleSchemeFactory implements SchemeFactory {
    public PathTupleScheme getScheme() {
      return new PathTupleScheme();
    }
  }

  private static class PathStandardScheme extends StandardScheme<Path> {

    /**
     * Reads field headers until STOP. A known id with the expected wire type is stored and
     * flagged, while an unknown id or a mismatched type is skipped, so input from a writer with
     * extra or retyped fields still parses.
     */
    public void read(TProtocol iprot, Path struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) break;
        switch (schemeField.id) {
          case 1: // ID
            if (schemeField.type == TType.I64) {
              struct.id = iprot.readI64();
              struct.setIdIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // VERSION
            if (schemeField.type == TType.I64) {
              struct.version = iprot.readI64();
              struct.setVersionIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // CHANGESET_ID
            if (schemeField.type == TType.I64) {
              struct.changeset_id = iprot.readI64();
              struct.setChangeset_idIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // OWNER_ID
            if (schemeField.type == TType.I64) {
              struct.owner_id = iprot.readI64();
              struct.setOwner_idIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // PATHPOINTS
            if (schemeField.type == TType.LIST) {
              {
                // The declared element count sizes the ArrayList and bounds the loop, so a count
                // of 0 yields an empty but set list. Each element is a new PathPoint that reads
                // itself from the same stream.
                TList _c = iprot.readListBegin();
                struct.pathpoints = new ArrayList<PathPoint>(_c.size);
                for (int _i = 0; _i < _c.size; ++_i) {
                  PathPoint _elem;
                  _elem = new PathPoint();
                  _elem.read(iprot);
                  struct.pathpoints.add(_elem);
                }
                iprot.readListEnd();
              }
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // DELETED
            if (schemeField.type == TType.I64) {
              struct.deleted = iprot.readI64();
              struct.setDeletedIsSet(true);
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
     * Writes only set fields, in id order, then a STOP marker. A struct with nothing set writes
     * just the begin, stop and end markers.
     */
    public void write(TProtocol oprot, Path struct) throws TException {
      struct.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.isSetId()) {
        oprot.writeFieldBegin(ID_FIELD_DESC);
        oprot.writeI64(struct.id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetVersion()) {
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeI64(struct.version);
        oprot.writeFieldEnd();
      }
      if (struct.isSetChangeset_id()) {
        oprot.writeFieldBegin(CHANGESET_ID_FIELD_DESC);
        oprot.writeI64(struct.changeset_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetOwner_id()) {
        oprot.writeFieldBegin(OWNER_ID_FIELD_DESC);
        oprot.writeI64(struct.owner_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetPathpoints()) {
        oprot.writeFieldBegin(PATHPOINTS_FIELD_DESC);
        // The list header declares STRUCT elements and the current size, which must equal the
        // number of PathPoints the loop then writes.
        oprot.writeListBegin(new TList(TType.STRUCT, struct.pathpoints.size()));
        for (PathPoint _iter : struct.pathpoints) {
          _iter.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      if (struct.isSetDeleted()) {
        oprot.writeFieldBegin(DELETED_FIELD_DESC);
        oprot.writeI64(struct.deleted);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  private static class PathTupleScheme extends TupleScheme<Path> {

    /**
     * Writes a six-bit presence mask, where bit i stands for the field with id i+1, then the
     * present values in the same order with no field headers. With only pathpoints set, the output
     * is mask bit 4, then the size, then the points.
     */
    public void write(TProtocol prot, Path struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      BitSet optionals = new BitSet();
      if (struct.isSetId()) optionals.set(0);
      if (struct.isSetVersion()) optionals.set(1);
      if (struct.isSetChangeset_id()) optionals.set(2);
      if (struct.isSetOwner_id()) optionals.set(3);
      if (struct.isSetPathpoints()) optionals.set(4);
      if (struct.isSetDeleted()) optionals.set(5);
      oprot.writeBitSet(optionals, 6);
      if (struct.isSetId()) {
        oprot.writeI64(struct.id);
      }
      if (struct.isSetVersion()) {
        oprot.writeI64(struct.version);
      }
      if (struct.isSetChangeset_id()) {
        oprot.writeI64(struct.changeset_id);
      }
      if (struct.isSetOwner_id()) {
        oprot.writeI64(struct.owner_id);
      }
      if (struct.isSetPathpoints()) {
        // The list is prefixed by a bare I32 size instead of a list header.
        oprot.writeI32(struct.pathpoints.size());
        for (PathPoint _iter : struct.pathpoints) {
          _iter.write(oprot);
        }
      }
      if (struct.isSetDeleted()) {
        oprot.writeI64(struct.deleted);
      }
    }

    /**
     * Mirrors write exactly: it reads the six-bit mask, then each flagged value in the same order.
     * If writer and reader differ in field order, every value after the first difference is
     * misread.
     */
    public void read(TProtocol prot, Path struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      BitSet incoming = iprot.readBitSet(6);
      if (incoming.get(0)) {
        struct.id = iprot.readI64();
        struct.setIdIsSet(true);
      }
      if (incoming.get(1)) {
        struct.version = iprot.readI64();
        struct.setVersionIsSet(true);
      }
      if (incoming.get(2)) {
        struct.changeset_id = iprot.readI64();
        struct.setChangeset_idIsSet(true);
      }
      if (incoming.get(3)) {
        struct.owner_id = iprot.readI64();
        struct.setOwner_idIsSet(true);
      }
      if (incoming.get(4)) {
        {
          // The I32 count read here bounds the loop; the TList only carries that size.
          TList _c = new TList(TType.STRUCT, iprot.readI32());
          struct.pathpoints = new ArrayList<PathPoint>(_c.size);
          for (int _i = 0; _i < _c.size; ++_i) {
            PathPoint _elem;
            _elem = new PathPoint();
            _elem.read(iprot);
            struct.pathpoints.add(_elem);
          }
        }
      }
      if (incoming.get(5)) {
        struct.deleted = iprot.readI64();
        struct.setDeletedIsSet(true);
      }
    }
  }
}
