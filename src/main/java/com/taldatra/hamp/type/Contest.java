/*
 * Holds one contest record (three long ids or counters, a title, a description, a set of selector
 * ids and a long deletion value) and reads and writes it over Thrift protocols. Each long field
 * tracks its presence through a bit in __isset_bitfield, while title, description and selector_ids
 * count as present when non-null. equals, hashCode, compareTo, toString and both serializers use
 * these presence checks and skip absent fields. read and write pick a scheme from the protocol.
 * The standard scheme writes tagged fields ended by a stop marker. The tuple scheme writes a 7-bit
 * presence header followed by the present values in field order.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * A leaderboard Contest of a trail (selector), with its title and description.
 */
public class Contest implements TBase, Serializable, Cloneable, Comparable {
  /**
   * The standard scheme writes these descriptors before each value. The short ids 1–7 must match
   * the _Fields entries and the case labels in the standard reader.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Contest");
  private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short)1);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.I64, (short)2);
  private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", TType.I64, (short)3);
  private static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short)4);
  private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRING, (short)5);
  private static final TField SELECTOR_IDS_FIELD_DESC = new TField("selector_ids", TType.SET, (short)6);
  private static final TField DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short)7);
  /**
   * Both factories are shared statics, but each getScheme call returns a new scheme object.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new ContestStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new ContestTupleSchemeFactory();

  /**
   * These fields are public and can be assigned directly. Assigning a long field this way does not
   * touch its presence bit, so isSet checks, equals and the serializers may still treat it as
   * absent.
   */
  public long id;
  public long version;
  public long changeset_id;
  public String title;
  public String description;
  public Set<Long> selector_ids;
  public long deleted;
  /**
   * Bit positions in __isset_bitfield for the four long fields; the byte has room for up to eight
   * such flags.
   */
  private static final int __ID_ISSET_ID = 0;
  private static final int __VERSION_ISSET_ID = 1;
  private static final int __CHANGESET_ID_ISSET_ID = 2;
  private static final int __DELETED_ISSET_ID = 3;
  private byte __isset_bitfield = 0;
  /**
   * Read-only field metadata registered with FieldMetaData, so generic Thrift code can look up
   * names, requirement levels and types by class. Every field here is OPTIONAL.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // The second argument is a typedef name that rides on the I64 wire type; only I64 matters for
    // encoding.
    tmpMap.put(_Fields.ID, new FieldMetaData("id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.VERSION, new FieldMetaData("version", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Version")));
    tmpMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.TITLE, new FieldMetaData("title", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.DESCRIPTION, new FieldMetaData("description", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SELECTOR_IDS, new FieldMetaData("selector_ids", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new FieldValueMetaData(TType.I64, "ID"))));
    tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Timestamp")));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Contest.class, metaDataMap);
  }

  /**
   * Starts with every field absent: the longs are 0 with clear bits and the references are null.
   */
  public Contest() {
  }

  /** Performs a deep copy on <i>other</i>. */
  public Contest(Contest other) {
    // Copying the whole bitfield carries over the presence of all four long fields at once, so the
    // plain value copies below keep their set or unset meaning.
    __isset_bitfield = other.__isset_bitfield;
    this.id = other.id;
    this.version = other.version;
    this.changeset_id = other.changeset_id;
    // Strings are immutable, so sharing the reference is enough.
    if (other.isSetTitle()) this.title = other.title;
    if (other.isSetDescription()) this.description = other.description;
    if (other.isSetSelector_ids()) {
      // The selector set gets its own HashSet, so later changes to either object's set do not show
      // in the other.
      this.selector_ids = new HashSet<Long>(other.selector_ids.size());
      for (Long _e : other.selector_ids) this.selector_ids.add(_e);
    }
    this.deleted = other.deleted;
  }

  /**
   * Goes through the copy constructor, so the selector set is duplicated while the strings are
   * shared.
   */
  public Contest deepCopy() {
    return new Contest(this);
  }

  /**
   * Returns the object to the no-arg constructor's state. After clear, isSetId() is false and
   * getId() returns 0.
   */
  public void clear() {
    __isset_bitfield = 0;
    this.id = 0;
    this.version = 0;
    this.changeset_id = 0;
    this.title = null;
    this.description = null;
    this.selector_ids = null;
    this.deleted = 0;
  }

  public long getId() { return this.id; }
  /**
   * Setters return this so calls can be chained, as in new Contest().setId(5).setVersion(2). Each
   * long setter also raises its presence bit.
   */
  public Contest setId(long id) { this.id = id; setIdIsSet(true); return this; }
  public boolean isSetId() { return EncodingUtils.testBit(__isset_bitfield, __ID_ISSET_ID); }
  /**
   * Clearing the bit leaves the stored number in place; only presence checks change, so getId()
   * may still return the old value.
   */
  public void setIdIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ID_ISSET_ID, value); }

  public long getVersion() { return this.version; }
  public Contest setVersion(long version) { this.version = version; setVersionIsSet(true); return this; }
  public boolean isSetVersion() { return EncodingUtils.testBit(__isset_bitfield, __VERSION_ISSET_ID); }
  public void setVersionIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSION_ISSET_ID, value); }

  public long getChangeset_id() { return this.changeset_id; }
  public Contest setChangeset_id(long changeset_id) { this.changeset_id = changeset_id; setChangeset_idIsSet(true); return this; }
  public boolean isSetChangeset_id() { return EncodingUtils.testBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID); }
  public void setChangeset_idIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID, value); }

  public String getTitle() { return this.title; }
  /**
   * Passing null makes the title absent, since reference fields have no separate presence bit.
   */
  public Contest setTitle(String title) { this.title = title; return this; }
  public boolean isSetTitle() { return this.title != null; }

  public String getDescription() { return this.description; }
  public Contest setDescription(String description) { this.description = description; return this; }
  public boolean isSetDescription() { return this.description != null; }

  public Set<Long> getSelector_ids() { return this.selector_ids; }
  /**
   * Stores the caller's set itself, so later changes the caller makes to that set are visible
   * here.
   */
  public Contest setSelector_ids(Set<Long> selector_ids) { this.selector_ids = selector_ids; return this; }
  public boolean isSetSelector_ids() { return this.selector_ids != null; }
  /**
   * Returns 0 both for an absent set and for an empty one; isSetSelector_ids tells the two apart.
   */
  public int getSelector_idsSize() { return (this.selector_ids == null) ? 0 : this.selector_ids.size(); }
  /**
   * Returns null, not an empty iterator, when the set is absent.
   */
  public Iterator<Long> getSelector_idsIterator() { return (this.selector_ids == null) ? null : this.selector_ids.iterator(); }
  /**
   * Creates the set on the first add. Adding an id that is already present leaves the set
   * unchanged.
   */
  public void addToSelector_ids(long elem) { if (this.selector_ids == null) this.selector_ids = new HashSet<Long>(); this.selector_ids.add(elem); }

  public long getDeleted() { return this.deleted; }
  public Contest setDeleted(long deleted) { this.deleted = deleted; setDeletedIsSet(true); return this; }
  public boolean isSetDeleted() { return EncodingUtils.testBit(__isset_bitfield, __DELETED_ISSET_ID); }
  public void setDeletedIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DELETED_ISSET_ID, value); }

  /**
   * Scans the seven constants in turn and returns null for any id outside 1–7, such as 8.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * The cast throws ClassCastException for a TFieldIdEnum from another struct, and a null field
   * throws NullPointerException at the switch.
   */
  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return isSetId();
    case VERSION: return isSetVersion();
    case CHANGESET_ID: return isSetChangeset_id();
    case TITLE: return isSetTitle();
    case DESCRIPTION: return isSetDescription();
    case SELECTOR_IDS: return isSetSelector_ids();
    case DELETED: return isSetDeleted();
    }
    // Reached only if a _Fields constant has no case here.
    throw new IllegalStateException();
  }

  /**
   * Long fields come back boxed. An absent long field still returns its stored number (0 after
   * clear) rather than null.
   */
  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return getId();
    case VERSION: return getVersion();
    case CHANGESET_ID: return getChangeset_id();
    case TITLE: return getTitle();
    case DESCRIPTION: return getDescription();
    case SELECTOR_IDS: return getSelector_ids();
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
    case TITLE: setTitle((String) value); break;
    case DESCRIPTION: setDescription((String) value); break;
    case SELECTOR_IDS: setSelector_ids((Set<Long>) value); break;
    case DELETED: if (value == null) setDeletedIsSet(false); else setDeleted((Long) value); break;
    }
  }

  /**
   * Uses the typed overload only for Contest instances, so null or any other type gives false.
   */
  public boolean equals(Object that) {
    return that instanceof Contest && this.equals((Contest) that);
  }

  /**
   * A field matches when both sides are absent, whatever numbers they hold, or when both are
   * present with equal values. For example, an id of 7 whose bit was cleared equals an id of 0
   * that was never set.
   */
  public boolean equals(Contest that) {
    if (that == null) return false;
    if (this == that) return true;
    if (this.isSetId() != that.isSetId() || this.isSetId() && this.id != that.id) return false;
    if (this.isSetVersion() != that.isSetVersion() || this.isSetVersion() && this.version != that.version) return false;
    if (this.isSetChangeset_id() != that.isSetChangeset_id() || this.isSetChangeset_id() && this.changeset_id != that.changeset_id) return false;
    if (this.isSetTitle() != that.isSetTitle() || this.isSetTitle() && !this.title.equals(that.title)) return false;
    if (this.isSetDescription() != that.isSetDescription() || this.isSetDescription() && !this.description.equals(that.description)) return false;
    // Set equality ignores iteration order.
    if (this.isSetSelector_ids() != that.isSetSelector_ids() || this.isSetSelector_ids() && !this.selector_ids.equals(that.selector_ids)) return false;
    if (this.isSetDeleted() != that.isSetDeleted() || this.isSetDeleted() && this.deleted != that.deleted) return false;
    return true;
  }

  /**
   * For each field, the running value is multiplied by 8191 and a marker is added: 131071 when the
   * field is present, 524287 when absent. A present field then adds its value hash the same way.
   * For a fresh Contest the first step gives 1*8191+524287 = 532478. Int overflow simply wraps.
   * Objects that are equal get equal codes, because both methods use the same presence checks.
   */
  public int hashCode() {
    int hashCode = 1;
    hashCode = hashCode * 8191 + (isSetId() ? 131071 : 524287);
    if (isSetId()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(id);
    hashCode = hashCode * 8191 + (isSetVersion() ? 131071 : 524287);
    if (isSetVersion()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(version);
    hashCode = hashCode * 8191 + (isSetChangeset_id() ? 131071 : 524287);
    if (isSetChangeset_id()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(changeset_id);
    hashCode = hashCode * 8191 + (isSetTitle() ? 131071 : 524287);
    if (isSetTitle()) hashCode = hashCode * 8191 + title.hashCode();
    hashCode = hashCode * 8191 + (isSetDescription() ? 131071 : 524287);
    if (isSetDescription()) hashCode = hashCode * 8191 + description.hashCode();
    hashCode = hashCode * 8191 + (isSetSelector_ids() ? 131071 : 524287);
    if (isSetSelector_ids()) hashCode = hashCode * 8191 + selector_ids.hashCode();
    hashCode = hashCode * 8191 + (isSetDeleted() ? 131071 : 524287);
    if (isSetDeleted()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(deleted);
    return hashCode;
  }

  /**
   * Compares field by field in id order, and the first difference decides. An absent field sorts
   * before a present one because Boolean false sorts before true, and two present fields compare
   * by value. For example, contests with equal ids and versions 3 and 5 give a negative result at
   * the version step.
   */
  public int compareTo(Object o) {
    // The cast throws ClassCastException for a non-Contest argument, so the class-name check only
    // separates Contest from a subclass.
    Contest other = (Contest) o;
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
    if ((lastComparison = Boolean.valueOf(isSetTitle()).compareTo(other.isSetTitle())) != 0) return lastComparison;
    if (isSetTitle() && (lastComparison = TBaseHelper.compareTo(this.title, other.title)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetDescription()).compareTo(other.isSetDescription())) != 0) return lastComparison;
    if (isSetDescription() && (lastComparison = TBaseHelper.compareTo(this.description, other.description)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetSelector_ids()).compareTo(other.isSetSelector_ids())) != 0) return lastComparison;
    if (isSetSelector_ids() && (lastComparison = TBaseHelper.compareTo(this.selector_ids, other.selector_ids)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetDeleted()).compareTo(other.isSetDeleted())) != 0) return lastComparison;
    if (isSetDeleted() && (lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted)) != 0) return lastComparison;
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    // The protocol's scheme decides the wire layout; see scheme().
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Lists only the present fields, separated by ", ". A contest with only id 4 and title A prints
   * Contest(id:4, title:A).
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("Contest(");
    boolean first = true;
    if (isSetId()) { if (!first) sb.append(", "); sb.append("id:").append(this.id); first = false; }
    if (isSetVersion()) { if (!first) sb.append(", "); sb.append("version:").append(this.version); first = false; }
    if (isSetChangeset_id()) { if (!first) sb.append(", "); sb.append("changeset_id:").append(this.changeset_id); first = false; }
    if (isSetTitle()) { if (!first) sb.append(", "); sb.append("title:").append(this.title); first = false; }
    if (isSetDescription()) { if (!first) sb.append(", "); sb.append("description:").append(this.description); first = false; }
    if (isSetSelector_ids()) { if (!first) sb.append(", "); sb.append("selector_ids:").append(this.selector_ids); first = false; }
    if (isSetDeleted()) { if (!first) sb.append(", "); sb.append("deleted:").append(this.deleted); first = false; }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Has no checks, so read and write accept any mix of present and absent fields.
   */
  public static void validate() throws TException {
  }

  /**
   * Returns a standard scheme when the protocol reports StandardScheme and a tuple scheme
   * otherwise. The generic S lets callers use the result without a cast.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * These ids and names must agree with the field descriptors and the metadata above; fieldForId
     * searches these ids.
     */
    ID((short)1, "id"),
    VERSION((short)2, "version"),
    CHANGESET_ID((short)3, "changeset_id"),
    TITLE((short)4, "title"),
    DESCRIPTION((short)5, "description"),
    SELECTOR_IDS((short)6, "selector_ids"),
    DELETED((short)7, "deleted");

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

  /**
   * Each call builds a new scheme object.
   */
  private static class ContestStandardSchemeFactory implements SchemeFactory {
    public ContestStandardScheme getScheme() {
      return new ContestStandardScheme();
    }
  }

  private static class ContestTupleSchemeFactory implements SchemeFactory {
    public ContestTupleScheme getScheme() {
      return new ContestTupleScheme();
    }
  }

  private static class ContestStandardScheme extends StandardScheme<Contest> {

    /**
     * Reads fields in any order until a STOP field. A known id with an unexpected wire type, or an
     * unknown id, is skipped rather than failing the read. Fields missing from the input keep
     * whatever this object already held.
     */
    public void read(TProtocol iprot, Contest struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) break;
        // Long fields set their presence bit after reading; string and set fields become present
        // just by being non-null.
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
          case 4: // TITLE
            if (schemeField.type == TType.STRING) {
              struct.title = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // DESCRIPTION
            if (schemeField.type == TType.STRING) {
              struct.description = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // SELECTOR_IDS
            if (schemeField.type == TType.SET) {
              {
                TSet _c = iprot.readSetBegin();
                // Capacity 2*size leaves headroom under the default load factor, so the set need
                // not grow while filling. A repeated id in the input collapses, so the set can end
                // up smaller than _c.size.
                struct.selector_ids = new HashSet<Long>(2 * _c.size);
                for (int _i = 0; _i < _c.size; ++_i) {
                  long _elem;
                  _elem = iprot.readI64();
                  struct.selector_ids.add(_elem);
                }
                iprot.readSetEnd();
              }
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // DELETED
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
        // Each field, whether read or skipped, is closed before the next readFieldBegin.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    /**
     * Writes only present fields, in id order, each framed by field begin and end.
     */
    public void write(TProtocol oprot, Contest struct) throws TException {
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
      if (struct.isSetTitle()) {
        oprot.writeFieldBegin(TITLE_FIELD_DESC);
        oprot.writeString(struct.title);
        oprot.writeFieldEnd();
      }
      if (struct.isSetDescription()) {
        oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
        oprot.writeString(struct.description);
        oprot.writeFieldEnd();
      }
      if (struct.isSetSelector_ids()) {
        oprot.writeFieldBegin(SELECTOR_IDS_FIELD_DESC);
        // The set header records the element type I64 and the count, which the reader uses to
        // bound its loop.
        oprot.writeSetBegin(new TSet(TType.I64, struct.selector_ids.size()));
        for (long _iter : struct.selector_ids) {
          oprot.writeI64(_iter);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.isSetDeleted()) {
        oprot.writeFieldBegin(DELETED_FIELD_DESC);
        oprot.writeI64(struct.deleted);
        oprot.writeFieldEnd();
      }
      // The stop field is what ends the reader's loop; without it the reader would run on past
      // this struct.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  private static class ContestTupleScheme extends TupleScheme<Contest> {

    /**
     * The tuple layout carries no field ids or types: a 7-bit presence header, then the present
     * values in the fixed order id, version, changeset_id, title, description, selector_ids,
     * deleted. For example, a contest with only id and title set writes bits 0 and 3, then one i64
     * and one string.
     */
    public void write(TProtocol prot, Contest struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      BitSet optionals = new BitSet();
      if (struct.isSetId()) optionals.set(0);
      if (struct.isSetVersion()) optionals.set(1);
      if (struct.isSetChangeset_id()) optionals.set(2);
      if (struct.isSetTitle()) optionals.set(3);
      if (struct.isSetDescription()) optionals.set(4);
      if (struct.isSetSelector_ids()) optionals.set(5);
      if (struct.isSetDeleted()) optionals.set(6);
      oprot.writeBitSet(optionals, 7);
      if (struct.isSetId()) {
        oprot.writeI64(struct.id);
      }
      if (struct.isSetVersion()) {
        oprot.writeI64(struct.version);
      }
      if (struct.isSetChangeset_id()) {
        oprot.writeI64(struct.changeset_id);
      }
      if (struct.isSetTitle()) {
        oprot.writeString(struct.title);
      }
      if (struct.isSetDescription()) {
        oprot.writeString(struct.description);
      }
      if (struct.isSetSelector_ids()) {
        // Only the element count is written; the element type is implied by the layout.
        oprot.writeI32(struct.selector_ids.size());
        for (long _iter : struct.selector_ids) {
          oprot.writeI64(_iter);
        }
      }
      if (struct.isSetDeleted()) {
        oprot.writeI64(struct.deleted);
      }
    }

    /**
     * Must mirror write exactly, since a different bit count or order would misalign every later
     * value. Fields whose bit is clear are left untouched.
     */
    public void read(TProtocol prot, Contest struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      BitSet incoming = iprot.readBitSet(7);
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
        struct.title = iprot.readString();
      }
      if (incoming.get(4)) {
        struct.description = iprot.readString();
      }
      if (incoming.get(5)) {
        {
          // The TSet only carries the count read from the stream, because the tuple form has no
          // set header.
          TSet _c = new TSet(TType.I64, iprot.readI32());
          struct.selector_ids = new HashSet<Long>(2 * _c.size);
          for (int _i = 0; _i < _c.size; ++_i) {
            long _elem;
            _elem = iprot.readI64();
            struct.selector_ids.add(_elem);
          }
        }
      }
      if (incoming.get(6)) {
        struct.deleted = iprot.readI64();
        struct.setDeletedIsSet(true);
      }
    }
  }
}
