/*
 * Holds one record of fifteen optional fields (four long identifiers, two strings, four ints, four
 * sets and a long deleted value) and converts it to and from Apache Thrift protocols. The nine
 * primitive fields each track their presence in one bit of __isset_bitfield, while the strings and
 * sets count as present when they are non-null. Setters, readers and clear() keep those two kinds
 * of presence in step. equals, hashCode, compareTo, toString and both wire formats look only at
 * present fields, in field-id order 1 to 15. read and write pick either a standard scheme, which
 * tags each field with its id and type, or a tuple scheme, which sends a presence bit vector
 * followed by bare values.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Implements the raw Comparable and TBase interfaces, so compareTo and the scheme methods receive
 * plain Object or TBase values and cast them to Point; passing any other type fails with
 * ClassCastException.
 */
public class Point implements Serializable, Cloneable, Comparable, TBase {
  /**
   * Struct and field descriptors used by the standard scheme's write. Each TField pairs a field
   * name with its Thrift type code (8 is i32, 10 is i64, 11 is string, 14 is set) and its field
   * id. These ids must match the _Fields enum and the case labels in the standard read, or values
   * land in the wrong field.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Point");
  private static final TField ID_FIELD_DESC = new TField("id", (byte)10, (short)1);
  private static final TField VERSION_FIELD_DESC = new TField("version", (byte)10, (short)2);
  private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", (byte)10, (short)3);
  private static final TField OWNER_ID_FIELD_DESC = new TField("owner_id", (byte)10, (short)4);
  private static final TField NAME_FIELD_DESC = new TField("name", (byte)11, (short)5);
  private static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte)11, (short)6);
  private static final TField LATE6_FIELD_DESC = new TField("late6", (byte)8, (short)7);
  private static final TField LONE6_FIELD_DESC = new TField("lone6", (byte)8, (short)8);
  private static final TField ELEME2_FIELD_DESC = new TField("eleme2", (byte)8, (short)9);
  private static final TField ZLFO_FIELD_DESC = new TField("zlfo", (byte)8, (short)10);
  private static final TField TAGS_FIELD_DESC = new TField("tags", (byte)14, (short)11);
  private static final TField RESOURCES_FIELD_DESC = new TField("resources", (byte)14, (short)12);
  private static final TField SELECTOR_IDS_FIELD_DESC = new TField("selector_ids", (byte)14, (short)13);
  private static final TField MILEAGES_FIELD_DESC = new TField("mileages", (byte)14, (short)14);
  private static final TField DELETED_FIELD_DESC = new TField("deleted", (byte)10, (short)15);
  /**
   * One factory per wire format; scheme() picks between them on every read and write.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new PointStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new PointTupleSchemeFactory();
  /**
   * Public fields can be assigned directly, but doing so for a primitive field does not set its
   * presence bit. equals, hashCode, toString and both writers then ignore the value until the
   * matching setXIsSet method is called.
   */
  public long id;
  public long version;
  public long changeset_id;
  public long owner_id;
  public String name;
  public String description;
  public int late6;
  public int lone6;
  public int eleme2;
  /**
   * Unlike its neighbours this field is private; code reaches it through setFieldValue,
   * getFieldValue and the schemes.
   */
  private int zlfo;
  /**
   * For the four set fields, null means absent. An empty set counts as present and is written with
   * a zero count.
   */
  public Set<Tag> tags;
  public Set<Resource> resources;
  public Set<Long> selector_ids;
  public Set<Mileage> mileages;
  /**
   * Carried as an i64 with the metadata typedef Timestamp; its presence is bit 8 of
   * __isset_bitfield.
   */
  public long deleted;
  /**
   * Lists all fifteen fields as optional, matching the requirement code 2 that metaDataMap gives
   * each of them.
   */
  private static final _Fields[] optionals = {_Fields.ID, _Fields.VERSION, _Fields.CHANGESET_ID, _Fields.OWNER_ID, _Fields.NAME, _Fields.DESCRIPTION, _Fields.LATE6, _Fields.LONE6, _Fields.ELEME2, _Fields.ZLFO, _Fields.TAGS, _Fields.RESOURCES, _Fields.SELECTOR_IDS, _Fields.MILEAGES, _Fields.DELETED};
  /**
   * Filled once by the static block below and wrapped unmodifiable; keys follow the _Fields enum.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  /**
   * Presence flags for the nine primitive fields: bit 0 id, 1 version, 2 changeset_id, 3 owner_id,
   * 4 late6, 5 lone6, 6 eleme2, 7 zlfo, 8 deleted. These positions differ from the tuple scheme's
   * bit vector, which also counts the string and set fields. Example: after setId and setDeleted
   * the value is 1 + 256 = 257.
   */
  private short __isset_bitfield = 0;

  /**
   * Deserialises into this instance with the scheme that matches iprot. Fields missing from the
   * input keep whatever values and flags the object already had, so reusing an instance without
   * clear() mixes old and new data.
   */
  public final void read(TProtocol iprot) throws TException
  {
    scheme(iprot).read(iprot, this);
  }

  /**
   * Serialises through the scheme that matches oprot; only present fields are emitted.
   */
  public final void write(TProtocol oprot) throws TException
  {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Chooses the standard scheme when the protocol reports StandardScheme and the tuple scheme for
   * anything else. The tuple path casts the protocol to TTupleProtocol, so only that protocol
   * works there. Each call builds a new scheme object through its factory.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /**
   * Builds per-field metadata at class load. Requirement code 2 marks every field optional, the
   * value type repeats the wire type code, and the trailing string names the typedef the field was
   * declared with. The finished map is registered with FieldMetaData so that generic Thrift code
   * can look up Point's fields by class.
   */
  static
  {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
    tmpMap.put(_Fields.ID, new FieldMetaData("id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
    tmpMap.put(_Fields.VERSION, new FieldMetaData("version", (byte)2, new FieldValueMetaData((byte)10, "Version")));
    tmpMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
    tmpMap.put(_Fields.OWNER_ID, new FieldMetaData("owner_id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
    tmpMap.put(_Fields.NAME, new FieldMetaData("name", (byte)2, new FieldValueMetaData((byte)11)));
    tmpMap.put(_Fields.DESCRIPTION, new FieldMetaData("description", (byte)2, new FieldValueMetaData((byte)11)));
    tmpMap.put(_Fields.LATE6, new FieldMetaData("late6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
    tmpMap.put(_Fields.LONE6, new FieldMetaData("lone6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
    tmpMap.put(_Fields.ELEME2, new FieldMetaData("eleme2", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
    tmpMap.put(_Fields.ZLFO, new FieldMetaData("zlfo", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
    // Set entries nest their element description: struct elements (type 12) name their class, and
    // selector_ids carries i64 elements with typedef ID.
    tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, Tag.class))));
    tmpMap.put(_Fields.RESOURCES, new FieldMetaData("resources", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, Resource.class))));
    tmpMap.put(_Fields.SELECTOR_IDS, new FieldMetaData("selector_ids", (byte)2, new SetMetaData((byte)14, new FieldValueMetaData((byte)10, "ID"))));
    tmpMap.put(_Fields.MILEAGES, new FieldMetaData("mileages", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, Mileage.class))));
    tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", (byte)2, new FieldValueMetaData((byte)10, "Timestamp")));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Point.class, metaDataMap);
  }

  /**
   * Orders two Points field by field in id order and stops at the first difference. For each field
   * the presence flags are compared first, and unset sorts before set because Boolean false
   * precedes true. Values are compared through TBaseHelper only when both sides are set. Example:
   * a Point with id unset against one with id 7 returns -1 before any other field is looked at.
   */
  public int compareTo(Object o)
  {
    int lastComparison = 0;
    Point typedOther = (Point)o;
    // Instances of different runtime classes, such as a subclass, are ordered by class name before
    // any field is examined.
    if (!(getClass().equals(typedOther.getClass())))
    {
      return getClass().getName().compareTo(typedOther.getClass().getName());
    }

    lastComparison = Boolean.valueOf(isSetId()).compareTo(Boolean.valueOf(typedOther.isSetId()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    // Reaching this check means both sides agree on presence, so one test of this side decides
    // whether both values exist.
    if (isSetId()) {
      lastComparison = TBaseHelper.compareTo(this.id, typedOther.id);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVersion()).compareTo(Boolean.valueOf(typedOther.isSetVersion()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetVersion()) {
      lastComparison = TBaseHelper.compareTo(this.version, typedOther.version);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetChangeset_id()).compareTo(Boolean.valueOf(typedOther.isSetChangeset_id()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetChangeset_id()) {
      lastComparison = TBaseHelper.compareTo(this.changeset_id, typedOther.changeset_id);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOwner_id()).compareTo(Boolean.valueOf(typedOther.isSetOwner_id()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetOwner_id()) {
      lastComparison = TBaseHelper.compareTo(this.owner_id, typedOther.owner_id);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetName()).compareTo(Boolean.valueOf(typedOther.isSetName()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetName()) {
      // Both names are non-null here, because presence for strings is a null check.
      lastComparison = TBaseHelper.compareTo(this.name, typedOther.name);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDescription()).compareTo(Boolean.valueOf(typedOther.isSetDescription()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetDescription()) {
      lastComparison = TBaseHelper.compareTo(this.description, typedOther.description);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLate6()).compareTo(Boolean.valueOf(typedOther.isSetLate6()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetLate6()) {
      lastComparison = TBaseHelper.compareTo(this.late6, typedOther.late6);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLone6()).compareTo(Boolean.valueOf(typedOther.isSetLone6()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetLone6()) {
      lastComparison = TBaseHelper.compareTo(this.lone6, typedOther.lone6);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEleme2()).compareTo(Boolean.valueOf(typedOther.isSetEleme2()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetEleme2()) {
      lastComparison = TBaseHelper.compareTo(this.eleme2, typedOther.eleme2);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetZlfo()).compareTo(Boolean.valueOf(typedOther.isSetZlfo()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetZlfo()) {
      lastComparison = TBaseHelper.compareTo(this.zlfo, typedOther.zlfo);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTags()).compareTo(Boolean.valueOf(typedOther.isSetTags()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetTags()) {
      // Set fields are ordered through TBaseHelper's set overload once both sides are known to be
      // non-null.
      lastComparison = TBaseHelper.compareTo(this.tags, typedOther.tags);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetResources()).compareTo(Boolean.valueOf(typedOther.isSetResources()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetResources()) {
      lastComparison = TBaseHelper.compareTo(this.resources, typedOther.resources);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSelector_ids()).compareTo(Boolean.valueOf(typedOther.isSetSelector_ids()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetSelector_ids()) {
      lastComparison = TBaseHelper.compareTo(this.selector_ids, typedOther.selector_ids);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMileages()).compareTo(Boolean.valueOf(typedOther.isSetMileages()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetMileages()) {
      lastComparison = TBaseHelper.compareTo(this.mileages, typedOther.mileages);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDeleted()).compareTo(Boolean.valueOf(typedOther.isSetDeleted()));
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetDeleted()) {
      lastComparison = TBaseHelper.compareTo(this.deleted, typedOther.deleted);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    // Every field matched in presence and, where set, in value.
    return 0;
  }
  /**
   * Starts with every field unset: primitives at 0, references null and __isset_bitfield 0.
   */
  public Point() {
  }

  /**
   * Copy constructor behind deepCopy. Copying __isset_bitfield first carries over the presence of
   * all nine primitive fields at once, so the primitive values below are copied unconditionally.
   * Strings are shared because Java strings are immutable. Each non-null set is rebuilt as a new
   * HashSet, so adding to or removing from the copy's sets does not reach the source.
   */
  private Point(Point other)
  {
    this.__isset_bitfield = other.__isset_bitfield;
    this.id = other.id;
    this.version = other.version;
    this.changeset_id = other.changeset_id;
    this.owner_id = other.owner_id;
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetDescription()) {
      this.description = other.description;
    }

    this.late6 = other.late6;

    this.lone6 = other.lone6;

    this.eleme2 = other.eleme2;

    this.zlfo = other.zlfo;
    if (other.isSetTags()) {
      // Each Tag goes through the Tag constructor that takes another Tag, so the new set holds new
      // element objects rather than the source's.
      Set<Tag> __this__tags = new HashSet<>(other.tags.size());
      for (Tag other_element : other.tags)
      {
        __this__tags.add(new Tag(other_element));
      }
      this.tags = __this__tags;
    }
    if (other.isSetResources()) {
      Set<Resource> __this__resources = new HashSet<>(other.resources.size());
      for (Resource other_element : other.resources)
      {
        __this__resources.add(new Resource(other_element));
      }
      this.resources = __this__resources;
    }
    if (other.isSetSelector_ids()) {
      // Long values are immutable, so the boxed elements are reused and only the set itself is
      // new.
      Set<Long> __this__selector_ids = new HashSet<>(other.selector_ids.size());
      for (Long other_element : other.selector_ids)
      {
        __this__selector_ids.add(other_element);
      }
      this.selector_ids = __this__selector_ids;
    }
    if (other.isSetMileages()) {
      Set<Mileage> __this__mileages = new HashSet<>(other.mileages.size());
      for (Mileage other_element : other.mileages)
      {
        __this__mileages.add(new Mileage(other_element));
      }
      this.mileages = __this__mileages;
    }

    this.deleted = other.deleted;
  }

  /**
   * Returns an independent Point built by the copy constructor; assigning fields on the copy or
   * changing its set membership leaves this one untouched.
   */
  public final Point deepCopy()
  {
    return new Point(this);
  }

  /**
   * Returns the stored value even when unset, which is 0 after construction or clear(). Use
   * isSetId to tell an explicit 0 from absence.
   */
  public final long getId()
  {
    return this.id;
  }

  /**
   * Stores the value and marks it present in one step, then returns this so calls can be chained,
   * e.g. new Point().setId(5).setVersion(2).
   */
  public final Point setId(long id)
  {
    this.id = id;
    setIdIsSet();
    return this;
  }

  /**
   * Reads bit 0 of __isset_bitfield through Thrift's EncodingUtils.
   */
  public final boolean isSetId()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 0);
  }

  /**
   * Sets bit 0 without touching id; the flag stays set until clear() or setFieldValue(ID, null).
   */
  public final void setIdIsSet()
  {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
  }

  public final long getVersion()
  {
    return this.version;
  }

  public final Point setVersion(long version)
  {
    this.version = version;
    setVersionIsSet();
    return this;
  }

  /**
   * Bit 1 holds version's presence.
   */
  public final boolean isSetVersion()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 1);
  }

  public final void setVersionIsSet()
  {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, true);
  }

  public final Point setChangeset_id(long changeset_id)
  {
    this.changeset_id = changeset_id;
    setChangeset_idIsSet();
    return this;
  }

  /**
   * Bit 2 of __isset_bitfield tracks changeset_id.
   */
  public final boolean isSetChangeset_id()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 2);
  }

  public final void setChangeset_idIsSet()
  {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, true);
  }

  public final Point setOwner_id(long owner_id)
  {
    this.owner_id = owner_id;
    setOwner_idIsSet();
    return this;
  }

  /**
   * Bit 3 of __isset_bitfield tracks owner_id.
   */
  public final boolean isSetOwner_id()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 3);
  }

  public final void setOwner_idIsSet()
  {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 3, true);
  }

  /**
   * String presence is just a non-null test with no separate flag. An empty string still counts as
   * present and is written out.
   */
  public final boolean isSetName()
  {
    return this.name != null;
  }

  public final boolean isSetDescription()
  {
    return this.description != null;
  }

  public final Point setLate6(int late6)
  {
    this.late6 = late6;
    setLate6IsSet();
    return this;
  }

  /**
   * late6 uses bit 4.
   */
  public final boolean isSetLate6()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 4);
  }

  public final void setLate6IsSet()
  {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 4, true);
  }

  public final Point setLone6(int lone6)
  {
    this.lone6 = lone6;
    setLone6IsSet();
    return this;
  }

  /**
   * lone6 uses bit 5.
   */
  public final boolean isSetLone6()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 5);
  }

  public final void setLone6IsSet()
  {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 5, true);
  }

  /**
   * eleme2 uses bit 6.
   */
  public final boolean isSetEleme2()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 6);
  }

  /**
   * Marks eleme2 present without changing it, so its current int (0 if never assigned) becomes
   * visible to equals and the writers.
   */
  public final void setEleme2IsSet()
  {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 6, true);
  }

  /**
   * zlfo uses bit 7.
   */
  public final boolean isSetZlfo()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 7);
  }

  public final void setZlfoIsSet()
  {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 7, true);
  }

  /**
   * The tags set is present whenever the reference is non-null, even if the set holds no elements.
   */
  public final boolean isSetTags()
  {
    return this.tags != null;
  }

  public final boolean isSetResources()
  {
    return this.resources != null;
  }

  /**
   * Creates the set on first use, so a single call turns selector_ids from absent to present. The
   * long is boxed, and adding a value already in the set leaves the set unchanged.
   */
  public final void addToSelector_ids(long elem)
  {
    if (this.selector_ids == null) {
      this.selector_ids = new HashSet<>();
    }
    this.selector_ids.add(Long.valueOf(elem));
  }

  public final boolean isSetSelector_ids()
  {
    return this.selector_ids != null;
  }

  /**
   * Uses the same lazy creation as addToSelector_ids; whether an element counts as a duplicate is
   * decided by Mileage's equals and hashCode.
   */
  public final void addToMileages(Mileage elem)
  {
    if (this.mileages == null) {
      this.mileages = new HashSet<>();
    }
    this.mileages.add(elem);
  }

  public final boolean isSetMileages()
  {
    return this.mileages != null;
  }

  public final Point setDeleted(long deleted)
  {
    this.deleted = deleted;
    setDeletedIsSet();
    return this;
  }

  /**
   * deleted uses bit 8.
   */
  public final boolean isSetDeleted()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 8);
  }

  public final void setDeletedIsSet()
  {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 8, true);
  }

  /**
   * Accepts any Point, including subclasses, and forwards to the typed overload; null and objects
   * of other types are unequal.
   */
  public boolean equals(Object that)
  {
    if ((that == null) || (!(that instanceof Point)))
    {
      return false;
    }
    return equals((Point)that);
  }

  /**
   * Walks the fields in id order. A field set on one side only makes the objects unequal. A field
   * unset on both sides is ignored whatever value it stores, and a field set on both sides must
   * hold equal values. Example: two Points with only name "a" present are equal even if one had id
   * assigned directly without setIdIsSet.
   */
  public final boolean equals(Point that)
  {
    if (that == null) {
      return false;
    }
    // An identical reference short-circuits the fifteen field checks.
    if (this == that) {
      return true;
    }

    boolean this_present_id = isSetId();
    boolean that_present_id = that.isSetId();
    if ((this_present_id) || (that_present_id)) {
      if ((!this_present_id) || (!that_present_id)) {
        return false;
      }
      if (this.id != that.id)
      {
        return false;
      }
    }
    boolean this_present_version = isSetVersion();
    boolean that_present_version = that.isSetVersion();
    if ((this_present_version) || (that_present_version)) {
      if ((!this_present_version) || (!that_present_version)) {
        return false;
      }
      if (this.version != that.version)
      {
        return false;
      }
    }
    boolean this_present_changeset_id = isSetChangeset_id();
    boolean that_present_changeset_id = that.isSetChangeset_id();
    if ((this_present_changeset_id) || (that_present_changeset_id)) {
      if ((!this_present_changeset_id) || (!that_present_changeset_id)) {
        return false;
      }
      if (this.changeset_id != that.changeset_id)
      {
        return false;
      }
    }
    boolean this_present_owner_id = isSetOwner_id();
    boolean that_present_owner_id = that.isSetOwner_id();
    if ((this_present_owner_id) || (that_present_owner_id)) {
      if ((!this_present_owner_id) || (!that_present_owner_id)) {
        return false;
      }
      if (this.owner_id != that.owner_id)
      {
        return false;
      }
    }
    boolean this_present_name = isSetName();
    boolean that_present_name = that.isSetName();
    if ((this_present_name) || (that_present_name)) {
      if ((!this_present_name) || (!that_present_name)) {
        return false;
      }
      // Both names are non-null here, because presence for strings means non-null.
      if (!this.name.equals(that.name))
      {
        return false;
      }
    }
    boolean this_present_description = isSetDescription();
    boolean that_present_description = that.isSetDescription();
    if ((this_present_description) || (that_present_description)) {
      if ((!this_present_description) || (!that_present_description)) {
        return false;
      }
      if (!this.description.equals(that.description))
      {
        return false;
      }
    }
    boolean this_present_late6 = isSetLate6();
    boolean that_present_late6 = that.isSetLate6();
    if ((this_present_late6) || (that_present_late6)) {
      if ((!this_present_late6) || (!that_present_late6)) {
        return false;
      }
      if (this.late6 != that.late6)
      {
        return false;
      }
    }
    boolean this_present_lone6 = isSetLone6();
    boolean that_present_lone6 = that.isSetLone6();
    if ((this_present_lone6) || (that_present_lone6)) {
      if ((!this_present_lone6) || (!that_present_lone6)) {
        return false;
      }
      if (this.lone6 != that.lone6)
      {
        return false;
      }
    }
    boolean this_present_eleme2 = isSetEleme2();
    boolean that_present_eleme2 = that.isSetEleme2();
    if ((this_present_eleme2) || (that_present_eleme2)) {
      if ((!this_present_eleme2) || (!that_present_eleme2)) {
        return false;
      }
      if (this.eleme2 != that.eleme2)
      {
        return false;
      }
    }
    boolean this_present_zlfo = isSetZlfo();
    boolean that_present_zlfo = that.isSetZlfo();
    if ((this_present_zlfo) || (that_present_zlfo)) {
      if ((!this_present_zlfo) || (!that_present_zlfo)) {
        return false;
      }
      if (this.zlfo != that.zlfo)
      {
        return false;
      }
    }
    boolean this_present_tags = isSetTags();
    boolean that_present_tags = that.isSetTags();
    if ((this_present_tags) || (that_present_tags)) {
      if ((!this_present_tags) || (!that_present_tags)) {
        return false;
      }
      // Set equality uses Set.equals, so iteration order is irrelevant and the element types'
      // equals decides membership.
      if (!this.tags.equals(that.tags))
      {
        return false;
      }
    }
    boolean this_present_resources = isSetResources();
    boolean that_present_resources = that.isSetResources();
    if ((this_present_resources) || (that_present_resources)) {
      if ((!this_present_resources) || (!that_present_resources)) {
        return false;
      }
      if (!this.resources.equals(that.resources))
      {
        return false;
      }
    }
    boolean this_present_selector_ids = isSetSelector_ids();
    boolean that_present_selector_ids = that.isSetSelector_ids();
    if ((this_present_selector_ids) || (that_present_selector_ids)) {
      if ((!this_present_selector_ids) || (!that_present_selector_ids)) {
        return false;
      }
      if (!this.selector_ids.equals(that.selector_ids))
      {
        return false;
      }
    }
    boolean this_present_mileages = isSetMileages();
    boolean that_present_mileages = that.isSetMileages();
    if ((this_present_mileages) || (that_present_mileages)) {
      if ((!this_present_mileages) || (!that_present_mileages)) {
        return false;
      }
      if (!this.mileages.equals(that.mileages))
      {
        return false;
      }
    }
    boolean this_present_deleted = isSetDeleted();
    boolean that_present_deleted = that.isSetDeleted();
    if ((this_present_deleted) || (that_present_deleted)) {
      if ((!this_present_deleted) || (!that_present_deleted)) {
        return false;
      }
      if (this.deleted != that.deleted)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Mixes each field into a running int in id order. First comes a presence marker (131071 when
   * set, 524287 when not), then the value only when set. Each step multiplies by 8191 and lets int
   * overflow wrap. Unset fields add only their marker, which matches equals ignoring unset values.
   * Example: a fresh Point holds 1 * 8191 + 524287 = 532478 after the id step.
   */
  public int hashCode()
  {
    int hashCode = 1;
    hashCode = hashCode * 8191 + (isSetId() ? 131071 : 524287);
    if (isSetId()) {
      // TBaseHelper reduces the long to an int; the int fields further down are added as they are.
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.id);
    }
    hashCode = hashCode * 8191 + (isSetVersion() ? 131071 : 524287);
    if (isSetVersion()) {
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.version);
    }
    hashCode = hashCode * 8191 + (isSetChangeset_id() ? 131071 : 524287);
    if (isSetChangeset_id()) {
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.changeset_id);
    }
    hashCode = hashCode * 8191 + (isSetOwner_id() ? 131071 : 524287);
    if (isSetOwner_id()) {
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.owner_id);
    }
    hashCode = hashCode * 8191 + (isSetName() ? 131071 : 524287);
    if (isSetName()) {
      hashCode = hashCode * 8191 + this.name.hashCode();
    }
    hashCode = hashCode * 8191 + (isSetDescription() ? 131071 : 524287);
    if (isSetDescription()) {
      hashCode = hashCode * 8191 + this.description.hashCode();
    }
    hashCode = hashCode * 8191 + (isSetLate6() ? 131071 : 524287);
    if (isSetLate6()) {
      hashCode = hashCode * 8191 + this.late6;
    }
    hashCode = hashCode * 8191 + (isSetLone6() ? 131071 : 524287);
    if (isSetLone6()) {
      hashCode = hashCode * 8191 + this.lone6;
    }
    hashCode = hashCode * 8191 + (isSetEleme2() ? 131071 : 524287);
    if (isSetEleme2()) {
      hashCode = hashCode * 8191 + this.eleme2;
    }
    hashCode = hashCode * 8191 + (isSetZlfo() ? 131071 : 524287);
    if (isSetZlfo()) {
      hashCode = hashCode * 8191 + this.zlfo;
    }
    hashCode = hashCode * 8191 + (isSetTags() ? 131071 : 524287);
    if (isSetTags()) {
      // Set hashes follow the Set.hashCode contract, the sum of element hashes, so they do not
      // depend on iteration order.
      hashCode = hashCode * 8191 + this.tags.hashCode();
    }
    hashCode = hashCode * 8191 + (isSetResources() ? 131071 : 524287);
    if (isSetResources()) {
      hashCode = hashCode * 8191 + this.resources.hashCode();
    }
    hashCode = hashCode * 8191 + (isSetSelector_ids() ? 131071 : 524287);
    if (isSetSelector_ids()) {
      hashCode = hashCode * 8191 + this.selector_ids.hashCode();
    }
    hashCode = hashCode * 8191 + (isSetMileages() ? 131071 : 524287);
    if (isSetMileages()) {
      hashCode = hashCode * 8191 + this.mileages.hashCode();
    }
    hashCode = hashCode * 8191 + (isSetDeleted() ? 131071 : 524287);
    if (isSetDeleted()) {
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.deleted);
    }
    return hashCode;
  }

  /**
   * Lists only present fields in id order as name:value pairs, adding ", " before every pair after
   * the first. Example: a Point with id 3 and name "x" prints Point(id:3, name:x). Sets print
   * through their own toString.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("Point(");
    boolean first = true;
    if (isSetId()) {
      sb.append("id:");
      sb.append(this.id);
      first = false;
    }
    if (isSetVersion()) {
      if (!first) sb.append(", ");
      sb.append("version:");
      sb.append(this.version);
      first = false;
    }
    if (isSetChangeset_id()) {
      if (!first) sb.append(", ");
      sb.append("changeset_id:");
      sb.append(this.changeset_id);
      first = false;
    }
    if (isSetOwner_id()) {
      if (!first) sb.append(", ");
      sb.append("owner_id:");
      sb.append(this.owner_id);
      first = false;
    }
    if (isSetName()) {
      if (!first) sb.append(", ");
      sb.append("name:");
      if (this.name == null)
        sb.append("null");
      else {
        sb.append(this.name);
      }
      first = false;
    }
    if (isSetDescription()) {
      if (!first) sb.append(", ");
      sb.append("description:");
      if (this.description == null)
        sb.append("null");
      else {
        sb.append(this.description);
      }
      first = false;
    }
    if (isSetLate6()) {
      if (!first) sb.append(", ");
      sb.append("late6:");
      sb.append(this.late6);
      first = false;
    }
    if (isSetLone6()) {
      if (!first) sb.append(", ");
      sb.append("lone6:");
      sb.append(this.lone6);
      first = false;
    }
    if (isSetEleme2()) {
      if (!first) sb.append(", ");
      sb.append("eleme2:");
      sb.append(this.eleme2);
      first = false;
    }
    if (isSetZlfo()) {
      if (!first) sb.append(", ");
      sb.append("zlfo:");
      sb.append(this.zlfo);
      first = false;
    }
    if (isSetTags()) {
      if (!first) sb.append(", ");
      sb.append("tags:");
      if (this.tags == null)
        sb.append("null");
      else {
        sb.append(this.tags);
      }
      first = false;
    }
    if (isSetResources()) {
      if (!first) sb.append(", ");
      sb.append("resources:");
      if (this.resources == null)
        sb.append("null");
      else {
        sb.append(this.resources);
      }
      first = false;
    }
    if (isSetSelector_ids()) {
      if (!first) sb.append(", ");
      sb.append("selector_ids:");
      if (this.selector_ids == null)
        sb.append("null");
      else {
        sb.append(this.selector_ids);
      }
      first = false;
    }
    if (isSetMileages()) {
      if (!first) sb.append(", ");
      sb.append("mileages:");
      if (this.mileages == null)
        sb.append("null");
      else {
        sb.append(this.mileages);
      }
      first = false;
    }
    if (isSetDeleted()) {
      if (!first) sb.append(", ");
      sb.append("deleted:");
      sb.append(this.deleted);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Linear search over the fifteen constants by wire id; an id with no field, such as 0 or 16,
   * returns null.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * Dispatches to the matching presence check. A null argument throws NullPointerException at the
   * switch, and the final throw is reached only if a constant has no case.
   */
  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return isSetId();
    case VERSION: return isSetVersion();
    case CHANGESET_ID: return isSetChangeset_id();
    case OWNER_ID: return isSetOwner_id();
    case NAME: return isSetName();
    case DESCRIPTION: return isSetDescription();
    case LATE6: return isSetLate6();
    case LONE6: return isSetLone6();
    case ELEME2: return isSetEleme2();
    case ZLFO: return isSetZlfo();
    case TAGS: return isSetTags();
    case RESOURCES: return isSetResources();
    case SELECTOR_IDS: return isSetSelector_ids();
    case MILEAGES: return isSetMileages();
    case DELETED: return isSetDeleted();
    }
    throw new IllegalStateException();
  }

  /**
   * Returns primitives boxed as Long or Integer and references as stored. An unset primitive still
   * comes back as its stored number, usually 0, so isSet is needed to detect absence.
   */
  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return this.id;
    case VERSION: return this.version;
    case CHANGESET_ID: return this.changeset_id;
    case OWNER_ID: return this.owner_id;
    case NAME: return this.name;
    case DESCRIPTION: return this.description;
    case LATE6: return this.late6;
    case LONE6: return this.lone6;
    case ELEME2: return this.eleme2;
    case ZLFO: return this.zlfo;
    case TAGS: return this.tags;
    case RESOURCES: return this.resources;
    case SELECTOR_IDS: return this.selector_ids;
    case MILEAGES: return this.mileages;
    case DELETED: return this.deleted;
    }
    throw new IllegalStateException();
  }

  /**
   * Generic setter for reflective Thrift code. For primitive fields the value must be the matching
   * boxed type, Long for the i64 fields and Integer for the i32 ones, or the cast throws
   * ClassCastException. For strings and sets the reference is stored as given, so the caller's set
   * is shared and later changes to it show up here. Null makes a reference field absent.
   */
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    // Example: setFieldValue(ID, 9L) stores 9 and sets bit 0, while setFieldValue(ID, null) stores
    // 0 and clears that bit.
    case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
    case VERSION: this.version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
    case CHANGESET_ID: this.changeset_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
    case OWNER_ID: this.owner_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
    case NAME: this.name = (String) value; break;
    case DESCRIPTION: this.description = (String) value; break;
    case LATE6: this.late6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, value != null); break;
    case LONE6: this.lone6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 5, value != null); break;
    case ELEME2: this.eleme2 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 6, value != null); break;
    case ZLFO: this.zlfo = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 7, value != null); break;
    case TAGS: this.tags = (Set<Tag>) value; break;
    case RESOURCES: this.resources = (Set<Resource>) value; break;
    case SELECTOR_IDS: this.selector_ids = (Set<Long>) value; break;
    case MILEAGES: this.mileages = (Set<Mileage>) value; break;
    case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 8, value != null); break;
    }
  }

  /**
   * Returns the object to its just-constructed state: all presence bits cleared, primitives zeroed
   * and references dropped.
   */
  public void clear() {
    this.__isset_bitfield = 0;
    this.id = 0;
    this.version = 0;
    this.changeset_id = 0;
    this.owner_id = 0;
    this.name = null;
    this.description = null;
    this.late6 = 0;
    this.lone6 = 0;
    this.eleme2 = 0;
    this.zlfo = 0;
    this.tags = null;
    this.resources = null;
    this.selector_ids = null;
    this.mileages = null;
    this.deleted = 0;
  }

  /**
   * Static hook that both schemes run after reading and before writing; since every field is
   * optional it checks nothing and throws nothing here.
   */
  public static void validate()
    throws TException
  {
  }

  /**
   * Hands out a fresh standard scheme on each call from scheme().
   */
  private static final class PointStandardSchemeFactory
    implements SchemeFactory
  {
    public final IScheme getScheme()
    {
      return new Point.PointStandardScheme();
    }
  }

  /**
   * Field-tagged encoding: each present field is written with its id and type code, so a reader
   * can skip ids or types it does not expect.
   */
  private static final class PointStandardScheme extends StandardScheme
  {
    /**
     * Reads field headers until the stop marker. A known id is accepted only when its type code
     * matches the declared one; otherwise, and for unknown ids, TProtocolUtil skips the value.
     * Example: field 5 arriving with type 8 instead of 11 is skipped, and name keeps its previous
     * value. A repeated id overwrites the earlier value, and a repeated set replaces the old one
     * rather than merging with it.
     */
    public final void read(TProtocol iprot, TBase base)
      throws TException
    {
      Point struct = (Point)base;
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // Type code 0 is the stop marker that ends the struct's field list.
        if (schemeField.type == 0) {
          break;
        }
        switch (schemeField.id)
        {
        case 1:
          if (schemeField.type == 10) {
            struct.id = iprot.readI64();
            // The flag is set right after the value is read; without it the value would be ignored
            // by equals and left out when written back.
            struct.setIdIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2:
          if (schemeField.type == 10) {
            struct.version = iprot.readI64();
            struct.setVersionIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3:
          if (schemeField.type == 10) {
            struct.changeset_id = iprot.readI64();
            struct.setChangeset_idIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4:
          if (schemeField.type == 10) {
            struct.owner_id = iprot.readI64();
            struct.setOwner_idIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 5:
          if (schemeField.type == 11) {
            // Strings need no flag: a non-null result makes name present.
            struct.name = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 6:
          if (schemeField.type == 11) {
            struct.description = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 7:
          if (schemeField.type == 8) {
            struct.late6 = iprot.readI32();
            struct.setLate6IsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 8:
          if (schemeField.type == 8) {
            struct.lone6 = iprot.readI32();
            struct.setLone6IsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 9:
          if (schemeField.type == 8) {
            struct.eleme2 = iprot.readI32();
            struct.setEleme2IsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 10:
          if (schemeField.type == 8) {
            struct.zlfo = iprot.readI32();
            struct.setZlfoIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 11:
          if (schemeField.type == 14) {
            // The set header supplies the element count. The set starts with capacity twice that
            // count, so every element fits under HashSet's default 0.75 load factor without a
            // resize. Each Tag reads itself from the protocol. An element equal to one already
            // added leaves the set unchanged, and a zero count yields an empty but present set.
            TSet _set52 = iprot.readSetBegin();
            struct.tags = new HashSet<>(2 * _set52.size);
            for (int _i53 = 0; _i53 < _set52.size; ++_i53)
            {
              Tag _elem54;
              _elem54 = new Tag();
              _elem54.read(iprot);
              struct.tags.add(_elem54);
            }
            iprot.readSetEnd();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 12:
          if (schemeField.type == 14) {
            TSet _set55 = iprot.readSetBegin();
            // Resources use the same count, sizing and per-element read as tags.
            struct.resources = new HashSet<>(2 * _set55.size);
            for (int _i56 = 0; _i56 < _set55.size; ++_i56)
            {
              Resource _elem57;
              _elem57 = new Resource();
              _elem57.read(iprot);
              struct.resources.add(_elem57);
            }
            iprot.readSetEnd();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 13:
          if (schemeField.type == 14) {
            TSet _set58 = iprot.readSetBegin();
            // Elements are raw i64 values, boxed as they are added.
            struct.selector_ids = new HashSet<>(2 * _set58.size);
            for (int _i59 = 0; _i59 < _set58.size; ++_i59)
            {
              long _elem60;
              _elem60 = iprot.readI64();
              struct.selector_ids.add(Long.valueOf(_elem60));
            }
            iprot.readSetEnd();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 14:
          if (schemeField.type == 14) {
            TSet _set61 = iprot.readSetBegin();
            // Mileage elements read themselves in turn, one struct per count.
            struct.mileages = new HashSet<>(2 * _set61.size);
            for (int _i62 = 0; _i62 < _set61.size; ++_i62)
            {
              Mileage _elem63;
              _elem63 = new Mileage();
              _elem63.read(iprot);
              struct.mileages.add(_elem63);
            }
            iprot.readSetEnd();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 15:
          if (schemeField.type == 10) {
            struct.deleted = iprot.readI64();
            struct.setDeletedIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // Unknown ids are skipped, so input carrying extra fields still reads.
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
        }
        // A field end follows every field, including skipped ones, to keep the protocol in step.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs only after the whole struct, including its end marker, has been consumed.
      struct.validate();
    }

    /**
     * Writes present fields in id order, each framed by field begin and end, and finishes with the
     * stop marker. Unset fields are left out entirely, so a reader sees them as absent rather than
     * as 0.
     */
    public final void write(TProtocol oprot, TBase base)
      throws TException
    {
      Point struct = (Point)base;
      struct.validate();

      oprot.writeStructBegin(Point.STRUCT_DESC);
      if (struct.isSetId()) {
        oprot.writeFieldBegin(Point.ID_FIELD_DESC);
        oprot.writeI64(struct.id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetVersion()) {
        oprot.writeFieldBegin(Point.VERSION_FIELD_DESC);
        oprot.writeI64(struct.version);
        oprot.writeFieldEnd();
      }
      if (struct.isSetChangeset_id()) {
        oprot.writeFieldBegin(Point.CHANGESET_ID_FIELD_DESC);
        oprot.writeI64(struct.changeset_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetOwner_id()) {
        oprot.writeFieldBegin(Point.OWNER_ID_FIELD_DESC);
        oprot.writeI64(struct.owner_id);
        oprot.writeFieldEnd();
      }
      // For strings and sets the null test and the presence check express the same condition.
      if ((struct.name != null) && (struct.isSetName())) {
        oprot.writeFieldBegin(Point.NAME_FIELD_DESC);
        oprot.writeString(struct.name);
        oprot.writeFieldEnd();
      }
      if ((struct.description != null) && (struct.isSetDescription())) {
        oprot.writeFieldBegin(Point.DESCRIPTION_FIELD_DESC);
        oprot.writeString(struct.description);
        oprot.writeFieldEnd();
      }
      if (struct.isSetLate6()) {
        oprot.writeFieldBegin(Point.LATE6_FIELD_DESC);
        oprot.writeI32(struct.late6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetLone6()) {
        oprot.writeFieldBegin(Point.LONE6_FIELD_DESC);
        oprot.writeI32(struct.lone6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetEleme2()) {
        oprot.writeFieldBegin(Point.ELEME2_FIELD_DESC);
        oprot.writeI32(struct.eleme2);
        oprot.writeFieldEnd();
      }
      if (struct.isSetZlfo()) {
        oprot.writeFieldBegin(Point.ZLFO_FIELD_DESC);
        oprot.writeI32(struct.zlfo);
        oprot.writeFieldEnd();
      }
      if ((struct.tags != null) && (struct.isSetTags())) {
        oprot.writeFieldBegin(Point.TAGS_FIELD_DESC);
        // The set header carries element type code 12 (struct) and the current size. That size
        // must equal the number of elements written after it.
        oprot.writeSetBegin(new TSet((byte)12, struct.tags.size()));
        for (Tag _iter64 : struct.tags)
        {
          _iter64.write(oprot);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if ((struct.resources != null) && (struct.isSetResources())) {
        oprot.writeFieldBegin(Point.RESOURCES_FIELD_DESC);
        oprot.writeSetBegin(new TSet((byte)12, struct.resources.size()));
        for (Resource _iter65 : struct.resources)
        {
          _iter65.write(oprot);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if ((struct.selector_ids != null) && (struct.isSetSelector_ids())) {
        oprot.writeFieldBegin(Point.SELECTOR_IDS_FIELD_DESC);
        // Element type 10 marks i64 values, which are unboxed one at a time.
        oprot.writeSetBegin(new TSet((byte)10, struct.selector_ids.size()));
        for (Long _iter66 : struct.selector_ids)
        {
          oprot.writeI64(_iter66.longValue());
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if ((struct.mileages != null) && (struct.isSetMileages())) {
        oprot.writeFieldBegin(Point.MILEAGES_FIELD_DESC);
        oprot.writeSetBegin(new TSet((byte)12, struct.mileages.size()));
        for (Mileage _iter67 : struct.mileages)
        {
          _iter67.write(oprot);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.isSetDeleted()) {
        oprot.writeFieldBegin(Point.DELETED_FIELD_DESC);
        oprot.writeI64(struct.deleted);
        oprot.writeFieldEnd();
      }
      // The stop marker ends the reader's loop on the other side.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Hands out a fresh tuple scheme per call.
   */
  private static final class PointTupleSchemeFactory
    implements SchemeFactory
  {
    public final IScheme getScheme()
    {
      return new Point.PointTupleScheme();
    }
  }

  /**
   * Compact encoding without field ids or type codes: a 15-bit presence vector, then the values of
   * present fields in id order. Writer and reader must use the same field list and order, because
   * nothing in the data says which value belongs to which field.
   */
  private static final class PointTupleScheme extends TupleScheme
  {
    public final void write(TProtocol prot, TBase base)
      throws TException
    {
      Point struct = (Point)base;
      TTupleProtocol oprot = (TTupleProtocol)prot;
      // Bit i here stands for field id i + 1, so unlike __isset_bitfield it covers the string and
      // set fields too. Example: with id and name set, bits 0 and 4 are on, and the output is the
      // vector, an i64, then a string.
      BitSet optionals = new BitSet();
      if (struct.isSetId()) {
        optionals.set(0);
      }
      if (struct.isSetVersion()) {
        optionals.set(1);
      }
      if (struct.isSetChangeset_id()) {
        optionals.set(2);
      }
      if (struct.isSetOwner_id()) {
        optionals.set(3);
      }
      if (struct.isSetName()) {
        optionals.set(4);
      }
      if (struct.isSetDescription()) {
        optionals.set(5);
      }
      if (struct.isSetLate6()) {
        optionals.set(6);
      }
      if (struct.isSetLone6()) {
        optionals.set(7);
      }
      if (struct.isSetEleme2()) {
        optionals.set(8);
      }
      if (struct.isSetZlfo()) {
        optionals.set(9);
      }
      if (struct.isSetTags()) {
        optionals.set(10);
      }
      if (struct.isSetResources()) {
        optionals.set(11);
      }
      if (struct.isSetSelector_ids()) {
        optionals.set(12);
      }
      if (struct.isSetMileages()) {
        optionals.set(13);
      }
      if (struct.isSetDeleted()) {
        optionals.set(14);
      }
      // The width of 15 must match the readBitSet call in read; changing the field list means
      // changing both.
      oprot.writeBitSet(optionals, 15);
      // Values follow in the same order as the bits were assigned, which read relies on.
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
      if (struct.isSetName()) {
        oprot.writeString(struct.name);
      }
      if (struct.isSetDescription()) {
        oprot.writeString(struct.description);
      }
      if (struct.isSetLate6()) {
        oprot.writeI32(struct.late6);
      }
      if (struct.isSetLone6()) {
        oprot.writeI32(struct.lone6);
      }
      if (struct.isSetEleme2()) {
        oprot.writeI32(struct.eleme2);
      }
      if (struct.isSetZlfo()) {
        oprot.writeI32(struct.zlfo);
      }
      if (struct.isSetTags()) {
        // Sets are sent as an i32 count followed by the elements, with no element type code.
        oprot.writeI32(struct.tags.size());
        for (Tag _iter68 : struct.tags)
        {
          _iter68.write(oprot);
        }
      }
      if (struct.isSetResources()) {
        oprot.writeI32(struct.resources.size());
        for (Resource _iter69 : struct.resources)
        {
          _iter69.write(oprot);
        }
      }
      if (struct.isSetSelector_ids()) {
        oprot.writeI32(struct.selector_ids.size());
        for (Long _iter70 : struct.selector_ids)
        {
          oprot.writeI64(_iter70.longValue());
        }
      }
      if (struct.isSetMileages()) {
        oprot.writeI32(struct.mileages.size());
        for (Mileage _iter71 : struct.mileages)
        {
          _iter71.write(oprot);
        }
      }
      // deleted comes last, matching bit 14.
      if (struct.isSetDeleted())
        oprot.writeI64(struct.deleted);
    }

    /**
     * Reads the 15-bit vector first, then, for each set bit in the writer's order, that field's
     * value. Fields whose bit is clear are not touched and keep any earlier value. Nothing checks
     * types, so a vector or value out of step with the writer misreads every field after it.
     */
    public final void read(TProtocol prot, TBase base)
      throws TException
    {
      Point struct = (Point)base;
      TTupleProtocol iprot = (TTupleProtocol)prot;
      BitSet incoming = iprot.readBitSet(15);
      if (incoming.get(0)) {
        struct.id = iprot.readI64();
        struct.setIdIsSet();
      }
      if (incoming.get(1)) {
        struct.version = iprot.readI64();
        struct.setVersionIsSet();
      }
      if (incoming.get(2)) {
        struct.changeset_id = iprot.readI64();
        struct.setChangeset_idIsSet();
      }
      if (incoming.get(3)) {
        struct.owner_id = iprot.readI64();
        struct.setOwner_idIsSet();
      }
      // A present name is read as a string; the vector alone decides whether name stays null.
      if (incoming.get(4)) {
        struct.name = iprot.readString();
      }
      if (incoming.get(5)) {
        struct.description = iprot.readString();
      }
      if (incoming.get(6)) {
        struct.late6 = iprot.readI32();
        struct.setLate6IsSet();
      }
      if (incoming.get(7)) {
        struct.lone6 = iprot.readI32();
        struct.setLone6IsSet();
      }
      if (incoming.get(8)) {
        struct.eleme2 = iprot.readI32();
        struct.setEleme2IsSet();
      }
      if (incoming.get(9)) {
        struct.zlfo = iprot.readI32();
        struct.setZlfoIsSet();
      }
      if (incoming.get(10)) {
        // Only the count is on the wire. The TSet is built locally to hold it, with the element
        // type supplied here rather than read. A zero count yields an empty, present set.
        TSet _set72 = new TSet((byte)12, iprot.readI32());
        struct.tags = new HashSet<>(2 * _set72.size);
        for (int _i73 = 0; _i73 < _set72.size; ++_i73)
        {
          Tag _elem74;
          _elem74 = new Tag();
          _elem74.read(iprot);
          struct.tags.add(_elem74);
        }
      }
      if (incoming.get(11)) {
        TSet _set75 = new TSet((byte)12, iprot.readI32());
        struct.resources = new HashSet<>(2 * _set75.size);
        for (int _i76 = 0; _i76 < _set75.size; ++_i76)
        {
          Resource _elem77;
          _elem77 = new Resource();
          _elem77.read(iprot);
          struct.resources.add(_elem77);
        }
      }
      if (incoming.get(12)) {
        // i64 elements, boxed as they are added to a set sized at twice the count.
        TSet _set78 = new TSet((byte)10, iprot.readI32());
        struct.selector_ids = new HashSet<>(2 * _set78.size);
        for (int _i79 = 0; _i79 < _set78.size; ++_i79)
        {
          long _elem80;
          _elem80 = iprot.readI64();
          struct.selector_ids.add(Long.valueOf(_elem80));
        }
      }
      if (incoming.get(13)) {
        TSet _set81 = new TSet((byte)12, iprot.readI32());
        struct.mileages = new HashSet<>(2 * _set81.size);
        for (int _i82 = 0; _i82 < _set81.size; ++_i82)
        {
          Mileage _elem83;
          _elem83 = new Mileage();
          _elem83.read(iprot);
          struct.mileages.add(_elem83);
        }
      }
      if (incoming.get(14)) {
        struct.deleted = iprot.readI64();
        struct.setDeletedIsSet();
      }
    }
  }

  /**
   * Maps each field to its wire id and name. The ids 1 to 15 must stay in step with the TField
   * descriptors, the case labels in the standard read, and fieldForId.
   */
  public enum _Fields implements TFieldIdEnum
  {
    ID((short)1, "id"), 
    VERSION((short)2, "version"), 
    CHANGESET_ID((short)3, "changeset_id"), 
    OWNER_ID((short)4, "owner_id"), 
    NAME((short)5, "name"), 
    DESCRIPTION((short)6, "description"), 
    LATE6((short)7, "late6"), 
    LONE6((short)8, "lone6"), 
    ELEME2((short)9, "eleme2"), 
    ZLFO((short)10, "zlfo"), 
    TAGS((short)11, "tags"), 
    RESOURCES((short)12, "resources"), 
    SELECTOR_IDS((short)13, "selector_ids"), 
    MILEAGES((short)14, "mileages"), 
    DELETED((short)15, "deleted");

    /**
     * Filled by the static block below from every constant, keyed by the wire field name such as
     * "owner_id".
     */
    private static final Map<String, _Fields> byName = new HashMap<>();
    private final short _thriftId;
    private final String _fieldName;
    public short getThriftFieldId() { return _thriftId; }
    public String getFieldName() { return _fieldName; }

    static
    {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field._fieldName, field);
      }
    }

    /**
     * Stores the id and name that getThriftFieldId and getFieldName report.
     */
    _Fields(short thriftId, String fieldName)
    {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }
  }
}
