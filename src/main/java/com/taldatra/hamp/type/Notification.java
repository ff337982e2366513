/*
 * Holds a notification record as a Thrift struct with fourteen optional fields and converts it to
 * and from Thrift protocols. The long fields record their presence in a shared bit field, while
 * the enum, string and set fields count as present when non-null. equals, hashCode, compareTo,
 * toString and both wire schemes consult these presence tests, so a field's value matters only
 * while it is marked present. read and write pass control to a scheme chosen from the protocol:
 * the standard scheme tags each value with its field id and type, and the tuple scheme writes a
 * presence bitmap followed by bare values. deepCopy reuses this path by serializing and then
 * deserializing.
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
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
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
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * A Notification record, optionally linked to an object, changeset or
 * selector, and targeted at a user.
 */
  @SuppressWarnings("all") public class Notification implements TBase<Notification, Notification._Fields>, Serializable, Cloneable, Comparable<Notification> {
  /**
   * Struct descriptor that the standard scheme passes to writeStructBegin.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Notification");

  /**
   * One descriptor per field, giving the name, wire type and field id. The standard reader
   * switches on the id alone, so ids 1 to 14 must stay stable for data that is already stored or
   * sent, while a name can differ from the Java field name, as "triggerTime" does here.
   */
  private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short)1);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.I64, (short)2);
  private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", TType.I64, (short)3);
  private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)4);
  private static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short)5);
  /**
   * tags, resources and selector_ids all travel as SET; their element types (STRUCT or I64) are
   * chosen in the write methods, not here.
   */
  private static final TField TAGS_FIELD_DESC = new TField("tags", TType.SET, (short)6);
  private static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.SET, (short)7);
  private static final TField SELECTOR_IDS_FIELD_DESC = new TField("selector_ids", TType.SET, (short)8);
  private static final TField NOTIFY_USER_ID_FIELD_DESC = new TField("notify_user_id", TType.I64, (short)9);
  private static final TField TRIGGER_TIME_FIELD_DESC = new TField("triggerTime", TType.I64, (short)10);
  private static final TField TARGET_USER_ID_FIELD_DESC = new TField("target_user_id", TType.I64, (short)11);
  private static final TField TARGET_ID_FIELD_DESC = new TField("target_id", TType.I64, (short)12);
  private static final TField TARGET_RESOURCE_ID_FIELD_DESC = new TField("target_resource_id", TType.I64, (short)13);
  private static final TField DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short)14);

  /**
   * Shared factories; scheme() picks one per call, and each call to getScheme builds a fresh
   * scheme object.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new NotificationStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new NotificationTupleSchemeFactory();

  /**
   * The long fields are public, so assigning one directly does not mark it present; unless the
   * matching set...IsSet method is also called, write leaves the value out and equals, hashCode
   * and compareTo ignore it.
   */
  public long id;
  public long version;
  public long changeset_id;
  /**
   * For this and the next four reference fields, presence means non-null, so assigning null is how
   * a caller unsets them.
   */
  public NotificationType type;
  public String content;
  /**
   * The sets are held by reference; the readers fill them as HashSet, but a caller may assign any
   * Set.
   */
  public Set<Tag> tags;
  public Set<Resource> resources;
  public Set<Long> selector_ids;
  public long notify_user_id;
  /**
   * Named in camelCase, unlike its neighbours; the descriptor and the _Fields constant use that
   * same spelling, "triggerTime".
   */
  public long triggerTime;
  public long target_user_id;
  public long target_id;
  public long target_resource_id;
  /**
   * Declared like a timestamp in the metadata below, not as a flag; 0 is also the value when
   * unset, so isSetDeleted is the only way to tell "not present" from a stored 0.
   */
  public long deleted;

  /** The set of fields this struct contains. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant pairs the Thrift field id with the wire name; fieldForId matches on the id,
     * and the tuple scheme uses the declaration order (ID is bit 0, DELETED is bit 13).
     */
    ID((short)1, "id"),
    VERSION((short)2, "version"),
    CHANGESET_ID((short)3, "changeset_id"),
    /**
     * 
     * @see NotificationType
     */
    TYPE((short)4, "type"),
    CONTENT((short)5, "content"),
    TAGS((short)6, "tags"),
    RESOURCES((short)7, "resources"),
    SELECTOR_IDS((short)8, "selector_ids"),
    NOTIFY_USER_ID((short)9, "notify_user_id"),
    TRIGGER_TIME((short)10, "triggerTime"),
    TARGET_USER_ID((short)11, "target_user_id"),
    TARGET_ID((short)12, "target_id"),
    TARGET_RESOURCE_ID((short)13, "target_resource_id"),
    DELETED((short)14, "deleted");

    /**
     * Lookup from wire name to constant, for example "triggerTime" to TRIGGER_TIME; it is filled
     * once when the enum class loads.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // EnumSet.allOf visits the constants in declaration order; because the names are distinct,
      // each put adds a new key.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field._fieldName, field);
      }
    }

    /**
     * Id and name are fixed by the constructor and never change.
     */
    private final short _thriftId;
    private final String _fieldName;
    public short getThriftFieldId() { return _thriftId; }
    public String getFieldName() { return _fieldName; }

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }
  }

  // isset id assignments
  private static final int __ID_ISSET_ID = 0;
  /**
   * Bit positions inside __isset_bitfield, one for each of the nine long fields; positions 0 to 8
   * fit within the 16 bits of a short.
   */
  private static final int __VERSION_ISSET_ID = 1;
  private static final int __CHANGESET_ID_ISSET_ID = 2;
  private static final int __NOTIFY_USER_ID_ISSET_ID = 3;
  private static final int __TRIGGERTIME_ISSET_ID = 4;
  private static final int __TARGET_USER_ID_ISSET_ID = 5;
  private static final int __TARGET_ID_ISSET_ID = 6;
  private static final int __TARGET_RESOURCE_ID_ISSET_ID = 7;
  private static final int __DELETED_ISSET_ID = 8;
  /**
   * Presence flags for the long fields only. Bit n is on while the field whose index is n holds a
   * present value; clear resets the whole field to 0.
   */
  private short __isset_bitfield = 0;
  /**
   * Lists every field; each of them is declared OPTIONAL in the metadata below.
   */
  private static final _Fields optionals[] = {_Fields.ID,_Fields.VERSION,_Fields.CHANGESET_ID,_Fields.TYPE,_Fields.CONTENT,_Fields.TAGS,_Fields.RESOURCES,_Fields.SELECTOR_IDS,_Fields.NOTIFY_USER_ID,_Fields.TRIGGER_TIME,_Fields.TARGET_USER_ID,_Fields.TARGET_ID,_Fields.TARGET_RESOURCE_ID,_Fields.DELETED};
  /**
   * Read-only metadata for each field, keyed by _Fields, giving its requirement level and value
   * type.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // EnumMap keeps the entries in declaration order of _Fields.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // The second argument of FieldValueMetaData, such as "ID", "Version" or "Timestamp", is a
    // typedef name recorded alongside the base type I64.
    tmpMap.put(_Fields.ID, new FieldMetaData("id", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64        , "ID")));
    tmpMap.put(_Fields.VERSION, new FieldMetaData("version", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64        , "Version")));
    tmpMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64        , "ID")));
    // The enum is described by its class, so metadata users can resolve NotificationType values.
    tmpMap.put(_Fields.TYPE, new FieldMetaData("type", TFieldRequirementType.OPTIONAL, 
        new EnumMetaData(TType.ENUM, NotificationType.class)));
    tmpMap.put(_Fields.CONTENT, new FieldMetaData("content", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING            )));
    // The set entries nest their element metadata: structs for tags and resources, and the "ID"
    // typedef over I64 for selector_ids.
    tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", TFieldRequirementType.OPTIONAL, 
        new SetMetaData(TType.SET, 
            new StructMetaData(TType.STRUCT, Tag.class))));
    tmpMap.put(_Fields.RESOURCES, new FieldMetaData("resources", TFieldRequirementType.OPTIONAL, 
        new SetMetaData(TType.SET, 
            new StructMetaData(TType.STRUCT, Resource.class))));
    tmpMap.put(_Fields.SELECTOR_IDS, new FieldMetaData("selector_ids", TFieldRequirementType.OPTIONAL, 
        new SetMetaData(TType.SET, 
            new FieldValueMetaData(TType.I64        , "ID"))));
    tmpMap.put(_Fields.NOTIFY_USER_ID, new FieldMetaData("notify_user_id", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64        , "ID")));
    tmpMap.put(_Fields.TRIGGER_TIME, new FieldMetaData("triggerTime", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64        , "Timestamp")));
    tmpMap.put(_Fields.TARGET_USER_ID, new FieldMetaData("target_user_id", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64        , "ID")));
    tmpMap.put(_Fields.TARGET_ID, new FieldMetaData("target_id", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64        , "ID")));
    tmpMap.put(_Fields.TARGET_RESOURCE_ID, new FieldMetaData("target_resource_id", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64        , "ID")));
    tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64        , "Timestamp")));
    // Wrapped as unmodifiable before it is published, so callers cannot change the shared
    // metadata.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under Notification.class so Thrift's metadata lookups by class can find
    // it.
    FieldMetaData.addStructMetaDataMap(Notification.class, metaDataMap);
  }

  /**
   * Tests bit __ID_ISSET_ID; the id value itself is not consulted, so a present id of 0 reads as
   * set.
   */
  public final boolean isSetId() {
    return EncodingUtils.testBit(__isset_bitfield, __ID_ISSET_ID);
  }

  /**
   * Only turns the bit on; the only ways shown to turn it off are setFieldValue with null and
   * clear.
   */
  public final void setIdIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ID_ISSET_ID, true);
  }

  public final boolean isSetVersion() {
    return EncodingUtils.testBit(__isset_bitfield, __VERSION_ISSET_ID);
  }

  public final void setVersionIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSION_ISSET_ID, true);
  }

  public final boolean isSetChangeset_id() {
    return EncodingUtils.testBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID);
  }

  public final void setChangeset_idIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID, true);
  }

  /**
   * Reference fields have no bit; non-null counts as set, whatever the value is, including an
   * empty string or an empty set.
   */
  public final boolean isSetType() {
    return this.type != null;
  }

  public final boolean isSetContent() {
    return this.content != null;
  }

  public final boolean isSetTags() {
    return this.tags != null;
  }

  public final boolean isSetResources() {
    return this.resources != null;
  }

  public final boolean isSetSelector_ids() {
    return this.selector_ids != null;
  }

  public final boolean isSetNotify_user_id() {
    return EncodingUtils.testBit(__isset_bitfield, __NOTIFY_USER_ID_ISSET_ID);
  }

  public final void setNotify_user_idIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NOTIFY_USER_ID_ISSET_ID, true);
  }

  public final boolean isSetTriggerTime() {
    return EncodingUtils.testBit(__isset_bitfield, __TRIGGERTIME_ISSET_ID);
  }

  public final void setTriggerTimeIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TRIGGERTIME_ISSET_ID, true);
  }

  public final boolean isSetTarget_user_id() {
    return EncodingUtils.testBit(__isset_bitfield, __TARGET_USER_ID_ISSET_ID);
  }

  public final void setTarget_user_idIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TARGET_USER_ID_ISSET_ID, true);
  }

  public final boolean isSetTarget_id() {
    return EncodingUtils.testBit(__isset_bitfield, __TARGET_ID_ISSET_ID);
  }

  public final void setTarget_idIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TARGET_ID_ISSET_ID, true);
  }

  public final boolean isSetTarget_resource_id() {
    return EncodingUtils.testBit(__isset_bitfield, __TARGET_RESOURCE_ID_ISSET_ID);
  }

  public final void setTarget_resource_idIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TARGET_RESOURCE_ID_ISSET_ID, true);
  }

  public final boolean isSetDeleted() {
    return EncodingUtils.testBit(__isset_bitfield, __DELETED_ISSET_ID);
  }

  public final void setDeletedIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DELETED_ISSET_ID, true);
  }

  /**
   * Two records are equal when every field has the same presence on both sides and each field
   * present on both sides holds equal values; stored values of unset fields do not count.
   */
  @Override
  public boolean equals(Object that) {
    // instanceof also rejects null, so equals(null) returns false without throwing.
    if (!(that instanceof Notification))
      return false;
    Notification other = (Notification) that;
    // Identity shortcut taken once the type check has passed; the per-field checks would reach the
    // same result.
    if (this == other)
      return true;

    // Every field below follows one pattern: if either side has it present, both must, and then
    // the values must match.
    boolean this_present_id = this.isSetId();
    boolean that_present_id = other.isSetId();
    if (this_present_id || that_present_id) {
      // Exactly one side present, for example this.id set to 5 while other.id is unset, makes the
      // records unequal.
      if (!(this_present_id && that_present_id))
        return false;
      if (this.id != other.id)
        return false;
    }

    boolean this_present_version = this.isSetVersion();
    boolean that_present_version = other.isSetVersion();
    if (this_present_version || that_present_version) {
      if (!(this_present_version && that_present_version))
        return false;
      if (this.version != other.version)
        return false;
    }

    boolean this_present_changeset_id = this.isSetChangeset_id();
    boolean that_present_changeset_id = other.isSetChangeset_id();
    if (this_present_changeset_id || that_present_changeset_id) {
      if (!(this_present_changeset_id && that_present_changeset_id))
        return false;
      if (this.changeset_id != other.changeset_id)
        return false;
    }

    boolean this_present_type = this.isSetType();
    boolean that_present_type = other.isSetType();
    if (this_present_type || that_present_type) {
      if (!(this_present_type && that_present_type))
        return false;
      // Compares the enum constants with equals; reached only after both type fields are known to
      // be non-null.
      if (!this.type.equals(other.type))
        return false;
    }

    boolean this_present_content = this.isSetContent();
    boolean that_present_content = other.isSetContent();
    if (this_present_content || that_present_content) {
      if (!(this_present_content && that_present_content))
        return false;
      if (!this.content.equals(other.content))
        return false;
    }

    boolean this_present_tags = this.isSetTags();
    boolean that_present_tags = other.isSetTags();
    if (this_present_tags || that_present_tags) {
      if (!(this_present_tags && that_present_tags))
        return false;
      // Set equality delegates to Set.equals, which ignores order and relies on the elements' own
      // equals and hashCode.
      if (!this.tags.equals(other.tags))
        return false;
    }

    boolean this_present_resources = this.isSetResources();
    boolean that_present_resources = other.isSetResources();
    if (this_present_resources || that_present_resources) {
      if (!(this_present_resources && that_present_resources))
        return false;
      if (!this.resources.equals(other.resources))
        return false;
    }

    boolean this_present_selector_ids = this.isSetSelector_ids();
    boolean that_present_selector_ids = other.isSetSelector_ids();
    if (this_present_selector_ids || that_present_selector_ids) {
      if (!(this_present_selector_ids && that_present_selector_ids))
        return false;
      if (!this.selector_ids.equals(other.selector_ids))
        return false;
    }

    boolean this_present_notify_user_id = this.isSetNotify_user_id();
    boolean that_present_notify_user_id = other.isSetNotify_user_id();
    if (this_present_notify_user_id || that_present_notify_user_id) {
      if (!(this_present_notify_user_id && that_present_notify_user_id))
        return false;
      if (this.notify_user_id != other.notify_user_id)
        return false;
    }

    boolean this_present_triggerTime = this.isSetTriggerTime();
    boolean that_present_triggerTime = other.isSetTriggerTime();
    if (this_present_triggerTime || that_present_triggerTime) {
      if (!(this_present_triggerTime && that_present_triggerTime))
        return false;
      if (this.triggerTime != other.triggerTime)
        return false;
    }

    boolean this_present_target_user_id = this.isSetTarget_user_id();
    boolean that_present_target_user_id = other.isSetTarget_user_id();
    if (this_present_target_user_id || that_present_target_user_id) {
      if (!(this_present_target_user_id && that_present_target_user_id))
        return false;
      if (this.target_user_id != other.target_user_id)
        return false;
    }

    boolean this_present_target_id = this.isSetTarget_id();
    boolean that_present_target_id = other.isSetTarget_id();
    if (this_present_target_id || that_present_target_id) {
      if (!(this_present_target_id && that_present_target_id))
        return false;
      if (this.target_id != other.target_id)
        return false;
    }

    boolean this_present_target_resource_id = this.isSetTarget_resource_id();
    boolean that_present_target_resource_id = other.isSetTarget_resource_id();
    if (this_present_target_resource_id || that_present_target_resource_id) {
      if (!(this_present_target_resource_id && that_present_target_resource_id))
        return false;
      if (this.target_resource_id != other.target_resource_id)
        return false;
    }

    boolean this_present_deleted = this.isSetDeleted();
    boolean that_present_deleted = other.isSetDeleted();
    if (this_present_deleted || that_present_deleted) {
      if (!(this_present_deleted && that_present_deleted))
        return false;
      if (this.deleted != other.deleted)
        return false;
    }

    return true;
  }

  /**
   * Folds a presence marker and then, only when present, the value of each field, in field-id
   * order, so records that equals treats as equal get the same hash.
   */
  @Override
  public int hashCode() {
    // Start value; each step multiplies by 8191 and adds, wrapping silently on int overflow.
    int hashCode = 1;

    // Marker 131071 for present and 524287 for absent. With id set to 5, the first step gives 1 *
    // 8191 + 131071 = 139262, and the next step gives 139262 * 8191 + TBaseHelper.hashCode(5),
    // where 139262 * 8191 = 1140695042.
    hashCode = hashCode * 8191 + ((isSetId()) ? 131071 : 524287);
    // Unset values add nothing, which keeps the hash consistent with equals, which also ignores
    // them.
    if (isSetId())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(id);

    hashCode = hashCode * 8191 + ((isSetVersion()) ? 131071 : 524287);
    if (isSetVersion())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(version);

    hashCode = hashCode * 8191 + ((isSetChangeset_id()) ? 131071 : 524287);
    if (isSetChangeset_id())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(changeset_id);

    // Hashes the enum by its numeric value field instead of the constant's identity hash, so the
    // result is the same in each JVM run.
    hashCode = hashCode * 8191 + ((isSetType()) ? 131071 : 524287);
    if (isSetType())
      hashCode = hashCode * 8191 + type.value;

    hashCode = hashCode * 8191 + ((isSetContent()) ? 131071 : 524287);
    if (isSetContent())
      hashCode = hashCode * 8191 + content.hashCode();

    hashCode = hashCode * 8191 + ((isSetTags()) ? 131071 : 524287);
    if (isSetTags())
      hashCode = hashCode * 8191 + tags.hashCode();

    hashCode = hashCode * 8191 + ((isSetResources()) ? 131071 : 524287);
    if (isSetResources())
      hashCode = hashCode * 8191 + resources.hashCode();

    hashCode = hashCode * 8191 + ((isSetSelector_ids()) ? 131071 : 524287);
    if (isSetSelector_ids())
      hashCode = hashCode * 8191 + selector_ids.hashCode();

    hashCode = hashCode * 8191 + ((isSetNotify_user_id()) ? 131071 : 524287);
    if (isSetNotify_user_id())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(notify_user_id);

    hashCode = hashCode * 8191 + ((isSetTriggerTime()) ? 131071 : 524287);
    if (isSetTriggerTime())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(triggerTime);

    hashCode = hashCode * 8191 + ((isSetTarget_user_id()) ? 131071 : 524287);
    if (isSetTarget_user_id())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(target_user_id);

    hashCode = hashCode * 8191 + ((isSetTarget_id()) ? 131071 : 524287);
    if (isSetTarget_id())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(target_id);

    hashCode = hashCode * 8191 + ((isSetTarget_resource_id()) ? 131071 : 524287);
    if (isSetTarget_resource_id())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(target_resource_id);

    hashCode = hashCode * 8191 + ((isSetDeleted()) ? 131071 : 524287);
    if (isSetDeleted())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(deleted);

    return hashCode;
  }

  /**
   * Orders records field by field in id order: presence first, then value, and the first field
   * that differs decides the result.
   */
  public int compareTo(Notification other) {
    // When the runtime classes differ, ordering falls back to comparing class names.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean.compareTo ranks false before true, so a record without a field sorts ahead of one
    // that has it; unset id against set id returns -1.
    lastComparison = Boolean.valueOf(isSetId()).compareTo(other.isSetId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Presence is equal at this point, so when this side has the value, the other side has it as
    // well.
    if (isSetId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.id, other.id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVersion()).compareTo(other.isSetVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersion()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.version, other.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetChangeset_id()).compareTo(other.isSetChangeset_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetChangeset_id()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.changeset_id, other.changeset_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetType()).compareTo(other.isSetType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetType()) {
      // Enums are compared through TBaseHelper, which uses their Comparable order.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.type, other.type);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetContent()).compareTo(other.isSetContent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetContent()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.content, other.content);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTags()).compareTo(other.isSetTags());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTags()) {
      // Sets are compared through TBaseHelper; equal-sized sets may compare unequal if their
      // iteration orders differ.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.tags, other.tags);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetResources()).compareTo(other.isSetResources());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetResources()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.resources, other.resources);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSelector_ids()).compareTo(other.isSetSelector_ids());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSelector_ids()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.selector_ids, other.selector_ids);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNotify_user_id()).compareTo(other.isSetNotify_user_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNotify_user_id()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.notify_user_id, other.notify_user_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTriggerTime()).compareTo(other.isSetTriggerTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTriggerTime()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.triggerTime, other.triggerTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTarget_user_id()).compareTo(other.isSetTarget_user_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTarget_user_id()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.target_user_id, other.target_user_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTarget_id()).compareTo(other.isSetTarget_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTarget_id()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.target_id, other.target_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTarget_resource_id()).compareTo(other.isSetTarget_resource_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTarget_resource_id()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.target_resource_id, other.target_resource_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDeleted()).compareTo(other.isSetDeleted());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeleted()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.deleted, other.deleted);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Fills this object from the protocol; fields absent from the input keep whatever values and
   * presence flags the object had, because nothing is cleared first.
   */
  public final void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  /**
   * Writes only the present fields, in the encoding chosen by scheme().
   */
  public final void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Renders only the present fields, as "name:value" pairs joined by ", ", in field-id order.
   */
  @Override
  public String toString() {
    // With id 7 and content "hi" present, the result is Notification(id:7, content:hi).
    StringBuilder sb = new StringBuilder("Notification(");
    // Tracks whether a separator is due; it stays true until the first present field has been
    // appended.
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
      if (isSetType()) {
      if (!first) sb.append(", ");
      sb.append("type:");
      if (this.type == null) {
        sb.append("null");
      } else {
        sb.append(this.type);
      }
      first = false;
    }
      if (isSetContent()) {
      if (!first) sb.append(", ");
      sb.append("content:");
      if (this.content == null) {
        sb.append("null");
      } else {
        sb.append(this.content);
      }
      first = false;
    }
      if (isSetTags()) {
      if (!first) sb.append(", ");
      sb.append("tags:");
      if (this.tags == null) {
        sb.append("null");
      } else {
        sb.append(this.tags);
      }
      first = false;
    }
      if (isSetResources()) {
      if (!first) sb.append(", ");
      sb.append("resources:");
      if (this.resources == null) {
        sb.append("null");
      } else {
        sb.append(this.resources);
      }
      first = false;
    }
      if (isSetSelector_ids()) {
      if (!first) sb.append(", ");
      sb.append("selector_ids:");
      if (this.selector_ids == null) {
        sb.append("null");
      } else {
        sb.append(this.selector_ids);
      }
      first = false;
    }
      if (isSetNotify_user_id()) {
      if (!first) sb.append(", ");
      sb.append("notify_user_id:");
      sb.append(this.notify_user_id);
      first = false;
    }
      if (isSetTriggerTime()) {
      if (!first) sb.append(", ");
      sb.append("triggerTime:");
      sb.append(this.triggerTime);
      first = false;
    }
      if (isSetTarget_user_id()) {
      if (!first) sb.append(", ");
      sb.append("target_user_id:");
      sb.append(this.target_user_id);
      first = false;
    }
      if (isSetTarget_id()) {
      if (!first) sb.append(", ");
      sb.append("target_id:");
      sb.append(this.target_id);
      first = false;
    }
      if (isSetTarget_resource_id()) {
      if (!first) sb.append(", ");
      sb.append("target_resource_id:");
      sb.append(this.target_resource_id);
      first = false;
    }
      // Last field, so no later separator needs first to be updated.
      if (isSetDeleted()) {
      if (!first) sb.append(", ");
      sb.append("deleted:");
      sb.append(this.deleted);
    }
    // With no field present, the output is just "Notification()".
    sb.append(")");
    return sb.toString();
  }

  /**
   * Scans the constants one by one; an id without a field, such as 0 or 15, returns null instead
   * of throwing.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * Routes each constant to its isSet method; a null argument makes the switch throw
   * NullPointerException.
   */
  public boolean isSet(_Fields field) {
    switch (field) {
    case ID: return isSetId();
    case VERSION: return isSetVersion();
    case CHANGESET_ID: return isSetChangeset_id();
    case TYPE: return isSetType();
    case CONTENT: return isSetContent();
    case TAGS: return isSetTags();
    case RESOURCES: return isSetResources();
    case SELECTOR_IDS: return isSetSelector_ids();
    case NOTIFY_USER_ID: return isSetNotify_user_id();
    case TRIGGER_TIME: return isSetTriggerTime();
    case TARGET_USER_ID: return isSetTarget_user_id();
    case TARGET_ID: return isSetTarget_id();
    case TARGET_RESOURCE_ID: return isSetTarget_resource_id();
    case DELETED: return isSetDeleted();
    }
    // Reached only if a constant has no case above.
    throw new IllegalStateException();
  }

  /**
   * Returns the raw value without checking presence: an unset long comes back boxed (0 after
   * clear), and an unset reference comes back as null.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case ID: return this.id;
    case VERSION: return this.version;
    case CHANGESET_ID: return this.changeset_id;
    case TYPE: return this.type;
    case CONTENT: return this.content;
    case TAGS: return this.tags;
    case RESOURCES: return this.resources;
    case SELECTOR_IDS: return this.selector_ids;
    case NOTIFY_USER_ID: return this.notify_user_id;
    case TRIGGER_TIME: return this.triggerTime;
    case TARGET_USER_ID: return this.target_user_id;
    case TARGET_ID: return this.target_id;
    case TARGET_RESOURCE_ID: return this.target_resource_id;
    case DELETED: return this.deleted;
    }
    throw new IllegalStateException();
  }

  /**
   * A null value unsets the field: long fields become 0 with their bit cleared, and reference
   * fields become null. Non-null values must match the field's Java type, for example a Long for
   * ID, or the cast throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    // The bit follows value != null, so a non-null Long always marks the field present, even when
    // it is 0.
    case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ID_ISSET_ID, value != null); break;
    case VERSION: this.version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSION_ISSET_ID, value != null); break;
    case CHANGESET_ID: this.changeset_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID, value != null); break;
    // Reference fields need no bit, since assigning null already makes isSet report false.
    case TYPE: this.type = (NotificationType) value; break;
    case CONTENT: this.content = (String) value; break;
    // The caller's set is stored as given, not copied, so later changes the caller makes to it
    // show through this record.
    case TAGS: this.tags = (Set<Tag>) value; break;
    case RESOURCES: this.resources = (Set<Resource>) value; break;
    case SELECTOR_IDS: this.selector_ids = (Set<Long>) value; break;
    case NOTIFY_USER_ID: this.notify_user_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NOTIFY_USER_ID_ISSET_ID, value != null); break;
    case TRIGGER_TIME: this.triggerTime = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TRIGGERTIME_ISSET_ID, value != null); break;
    case TARGET_USER_ID: this.target_user_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TARGET_USER_ID_ISSET_ID, value != null); break;
    case TARGET_ID: this.target_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TARGET_ID_ISSET_ID, value != null); break;
    case TARGET_RESOURCE_ID: this.target_resource_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TARGET_RESOURCE_ID_ISSET_ID, value != null); break;
    case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DELETED_ISSET_ID, value != null); break;
    }
  }

  /**
   * Copies by serializing this record and reading the bytes into a fresh instance, so nested Tag
   * and Resource objects are rebuilt rather than shared; only present fields are carried over.
   */
  public Notification deepCopy() {
    Notification copy = new Notification();
    // Any TException raised during the round trip is rethrown unchecked as IllegalStateException.
    try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
    return copy;
  }

  /**
   * Returns the record to its freshly constructed state.
   */
  public void clear() {
    // Zeroing the bit field drops the presence of all nine long fields in one step; the long
    // values are reset as well, so getFieldValue then returns 0.
    this.__isset_bitfield = 0;
    this.id = 0;
    this.version = 0;
    this.changeset_id = 0;
    this.type = null;
    this.content = null;
    this.tags = null;
    this.resources = null;
    this.selector_ids = null;
    this.notify_user_id = 0;
    this.triggerTime = 0;
    this.target_user_id = 0;
    this.target_id = 0;
    this.target_resource_id = 0;
    this.deleted = 0;
  }

  /**
   * Called at both ends of the standard scheme's read and write; it has no body here, so no field
   * is ever rejected as missing.
   */
  public static void validate() throws TException {
  }

  /**
   * Picks the encoding for a protocol: the standard scheme when the protocol reports
   * StandardScheme, and the tuple scheme for any other answer.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    // The factory returns a new scheme object on each call, so no state is kept between reads or
    // writes.
    return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /**
   * Supplies the field-tagged scheme used by protocols that report StandardScheme.
   */
  private static final class NotificationStandardSchemeFactory implements SchemeFactory {
    public NotificationStandardScheme getScheme() {
      return new NotificationStandardScheme();
    }
  }

  /**
   * Field-tagged encoding: each value is preceded by its id and type, so fields may arrive in any
   * order, and unknown ids can be skipped.
   */
  @SuppressWarnings("all") private static final class NotificationStandardScheme extends StandardScheme<Notification> {

    /**
     * Reads field headers until STOP and stores each recognised value; it is the read path that
     * read() takes for standard protocols.
     */
    public final void read(TProtocol iprot, Notification struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        // Each header carries the field id and wire type that decide the branch below.
        schemeField = iprot.readFieldBegin();
        // STOP ends the struct, and no field may follow it.
        if (schemeField.type == TType.STOP) { 
          break;
        }
        // Dispatch is by field id only; the name in the header plays no part.
        switch (schemeField.id) {
          case 1: // ID
            // A known id with an unexpected wire type is skipped rather than rejected, leaving the
            // field untouched.
            if (schemeField.type == TType.I64) {
              struct.id = iprot.readI64();
              struct.setIdIsSet();
            } else { 
              // skip consumes the whole value of the given type, including nested content, so the
              // next header lines up.
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // VERSION
            if (schemeField.type == TType.I64) {
              struct.version = iprot.readI64();
              struct.setVersionIsSet();
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // CHANGESET_ID
            if (schemeField.type == TType.I64) {
              struct.changeset_id = iprot.readI64();
              struct.setChangeset_idIsSet();
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // TYPE
            if (schemeField.type == TType.I32) {
              // The enum is read as its I32 value and looked up in NotificationType; no presence
              // bit is involved, because presence is the non-null result.
              struct.type = NotificationType.findByValue(iprot.readI32());
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // CONTENT
            if (schemeField.type == TType.STRING) {
              struct.content = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // TAGS
            if (schemeField.type == TType.SET) {
              {
                // The set header gives the element count, and exactly that many elements are read
                // before readSetEnd.
                TSet _set22 = iprot.readSetBegin();
                // The initial capacity is twice the count, for example 6 for 3 elements; a new set
                // replaces any earlier one rather than being merged into it.
                struct.tags = new HashSet<Tag>(2*_set22.size);
                for (int _i23 = 0; _i23 < _set22.size; ++_i23)
                {
                  Tag _elem24;
                  _elem24 = new Tag();
                  _elem24.read(iprot);
                  // Elements that are equal by their own equals collapse into one, so the set may
                  // end with fewer entries than the header's count.
                  struct.tags.add(_elem24);
                }
                iprot.readSetEnd();
              }
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // RESOURCES
            if (schemeField.type == TType.SET) {
              {
                TSet _set25 = iprot.readSetBegin();
                struct.resources = new HashSet<Resource>(2*_set25.size);
                for (int _i26 = 0; _i26 < _set25.size; ++_i26)
                {
                  Resource _elem27;
                  _elem27 = new Resource();
                  _elem27.read(iprot);
                  struct.resources.add(_elem27);
                }
                iprot.readSetEnd();
              }
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // SELECTOR_IDS
            if (schemeField.type == TType.SET) {
              {
                TSet _set28 = iprot.readSetBegin();
                struct.selector_ids = new HashSet<Long>(2*_set28.size);
                for (int _i29 = 0; _i29 < _set28.size; ++_i29)
                {
                  long _elem30;
                  _elem30 = iprot.readI64();
                  struct.selector_ids.add(_elem30);
                }
                iprot.readSetEnd();
              }
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // NOTIFY_USER_ID
            if (schemeField.type == TType.I64) {
              struct.notify_user_id = iprot.readI64();
              struct.setNotify_user_idIsSet();
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // TRIGGER_TIME
            if (schemeField.type == TType.I64) {
              struct.triggerTime = iprot.readI64();
              struct.setTriggerTimeIsSet();
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // TARGET_USER_ID
            if (schemeField.type == TType.I64) {
              struct.target_user_id = iprot.readI64();
              struct.setTarget_user_idIsSet();
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // TARGET_ID
            if (schemeField.type == TType.I64) {
              struct.target_id = iprot.readI64();
              struct.setTarget_idIsSet();
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 13: // TARGET_RESOURCE_ID
            if (schemeField.type == TType.I64) {
              struct.target_resource_id = iprot.readI64();
              struct.setTarget_resource_idIsSet();
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 14: // DELETED
            if (schemeField.type == TType.I64) {
              struct.deleted = iprot.readI64();
              struct.setDeletedIsSet();
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Ids outside 1 to 14 are skipped, so data carrying extra fields can still be read.
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Closes the field just handled, whether it was stored or skipped.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // The check runs only after the struct has been fully consumed.
      Notification.validate();
    }

    /**
     * Writes each present field in ascending id order, each preceded by its descriptor, and ends
     * with STOP.
     */
    public final void write(TProtocol oprot, Notification struct) throws TException {
      // The check runs before anything is written, so a failure would leave the output untouched.
      Notification.validate();

      // The enclosing struct header has to come before any field.
      oprot.writeStructBegin(Notification.STRUCT_DESC);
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
      // For reference fields the null test and isSet test agree, so a null field is simply left
      // out.
      if (struct.type != null) {
        if (struct.isSetType()) {
          oprot.writeFieldBegin(TYPE_FIELD_DESC);
          oprot.writeI32(struct.type.value);
          oprot.writeFieldEnd();
        }
      }
      if (struct.content != null) {
        if (struct.isSetContent()) {
          oprot.writeFieldBegin(CONTENT_FIELD_DESC);
          oprot.writeString(struct.content);
          oprot.writeFieldEnd();
        }
      }
      // Set fields write a set header with the element type and size, then each element in the
      // set's iteration order.
      if (struct.tags != null) {
        if (struct.isSetTags()) {
          oprot.writeFieldBegin(TAGS_FIELD_DESC);
          {
            // Elements go out as nested structs through their own write method.
            oprot.writeSetBegin(new TSet(TType.STRUCT, struct.tags.size()));
            for (Tag _iter31 : struct.tags)
            {
              _iter31.write(oprot);
            }
            oprot.writeSetEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.resources != null) {
        if (struct.isSetResources()) {
          oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
          {
            oprot.writeSetBegin(new TSet(TType.STRUCT, struct.resources.size()));
            for (Resource _iter32 : struct.resources)
            {
              _iter32.write(oprot);
            }
            oprot.writeSetEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.selector_ids != null) {
        if (struct.isSetSelector_ids()) {
          oprot.writeFieldBegin(SELECTOR_IDS_FIELD_DESC);
          {
            // Selector ids are written as plain I64 values, unboxed by the loop variable.
            oprot.writeSetBegin(new TSet(TType.I64, struct.selector_ids.size()));
            for (long _iter33 : struct.selector_ids)
            {
              oprot.writeI64(_iter33);
            }
            oprot.writeSetEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetNotify_user_id()) {
        oprot.writeFieldBegin(NOTIFY_USER_ID_FIELD_DESC);
        oprot.writeI64(struct.notify_user_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetTriggerTime()) {
        oprot.writeFieldBegin(TRIGGER_TIME_FIELD_DESC);
        oprot.writeI64(struct.triggerTime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetTarget_user_id()) {
        oprot.writeFieldBegin(TARGET_USER_ID_FIELD_DESC);
        oprot.writeI64(struct.target_user_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetTarget_id()) {
        oprot.writeFieldBegin(TARGET_ID_FIELD_DESC);
        oprot.writeI64(struct.target_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetTarget_resource_id()) {
        oprot.writeFieldBegin(TARGET_RESOURCE_ID_FIELD_DESC);
        oprot.writeI64(struct.target_resource_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetDeleted()) {
        oprot.writeFieldBegin(DELETED_FIELD_DESC);
        oprot.writeI64(struct.deleted);
        oprot.writeFieldEnd();
      }
      // STOP marks the end of the fields; the reader's loop depends on it to terminate.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Supplies the tuple scheme used for every protocol that does not report StandardScheme.
   */
  private static final class NotificationTupleSchemeFactory implements SchemeFactory {
    public NotificationTupleScheme getScheme() {
      return new NotificationTupleScheme();
    }
  }

  /**
   * Compact encoding: a 14-bit presence map, then the present values with no ids or types. Writer
   * and reader must agree on field order and count, so adding, removing or reordering a field
   * breaks compatibility with existing data.
   */
  private static final class NotificationTupleScheme extends TupleScheme<Notification> {

    @Override
    public final void write(TProtocol prot, Notification struct) throws TException {
      // The cast throws ClassCastException if the protocol is not a TTupleProtocol.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i marks the i-th field in _Fields order, from 0 for id to 13 for deleted.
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
      if (struct.isSetType()) {
        optionals.set(3);
      }
      if (struct.isSetContent()) {
        optionals.set(4);
      }
      if (struct.isSetTags()) {
        optionals.set(5);
      }
      if (struct.isSetResources()) {
        optionals.set(6);
      }
      if (struct.isSetSelector_ids()) {
        optionals.set(7);
      }
      if (struct.isSetNotify_user_id()) {
        optionals.set(8);
      }
      if (struct.isSetTriggerTime()) {
        optionals.set(9);
      }
      if (struct.isSetTarget_user_id()) {
        optionals.set(10);
      }
      if (struct.isSetTarget_id()) {
        optionals.set(11);
      }
      if (struct.isSetTarget_resource_id()) {
        optionals.set(12);
      }
      if (struct.isSetDeleted()) {
        optionals.set(13);
      }
      // Exactly 14 bits are written. With only id and content present, bits 0 and 4 are set, and
      // the values then follow as one I64 and one string.
      oprot.writeBitSet(optionals, 14);
      // Values follow in the same order as the bits, so the reader can consume them without any
      // tags.
      if (struct.isSetId()) {
        oprot.writeI64(struct.id);
      }
      if (struct.isSetVersion()) {
        oprot.writeI64(struct.version);
      }
      if (struct.isSetChangeset_id()) {
        oprot.writeI64(struct.changeset_id);
      }
      if (struct.isSetType()) {
        oprot.writeI32(struct.type.value);
      }
      if (struct.isSetContent()) {
        oprot.writeString(struct.content);
      }
      if (struct.isSetTags()) {
        {
          // Sets are written as a bare I32 count followed by the elements, with no element-type
          // marker.
          oprot.writeI32(struct.tags.size());
          for (Tag _iter34 : struct.tags)
          {
            _iter34.write(oprot);
          }
        }
      }
      if (struct.isSetResources()) {
        {
          oprot.writeI32(struct.resources.size());
          for (Resource _iter35 : struct.resources)
          {
            _iter35.write(oprot);
          }
        }
      }
      if (struct.isSetSelector_ids()) {
        {
          oprot.writeI32(struct.selector_ids.size());
          for (long _iter36 : struct.selector_ids)
          {
            oprot.writeI64(_iter36);
          }
        }
      }
      if (struct.isSetNotify_user_id()) {
        oprot.writeI64(struct.notify_user_id);
      }
      if (struct.isSetTriggerTime()) {
        oprot.writeI64(struct.triggerTime);
      }
      if (struct.isSetTarget_user_id()) {
        oprot.writeI64(struct.target_user_id);
      }
      if (struct.isSetTarget_id()) {
        oprot.writeI64(struct.target_id);
      }
      if (struct.isSetTarget_resource_id()) {
        oprot.writeI64(struct.target_resource_id);
      }
      if (struct.isSetDeleted()) {
        oprot.writeI64(struct.deleted);
      }
    }

    /**
     * Mirror of write: reads the 14-bit map, then one value for each set bit in the same order;
     * fields whose bits are off keep whatever they held before.
     */
    @Override
    public final void read(TProtocol prot, Notification struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The width must match the writer's 14, or every later value would be misaligned.
      BitSet incoming = iprot.readBitSet(14);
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
        // Presence for type comes from the looked-up constant being non-null; no bit is set.
        struct.type = NotificationType.findByValue(iprot.readI32());
      }
      if (incoming.get(4)) {
        struct.content = iprot.readString();
      }
      if (incoming.get(5)) {
        {
          // The element type is supplied locally because the tuple encoding only carries the
          // count.
          TSet _set37 = new TSet(TType.STRUCT, iprot.readI32());
          // A new set of capacity twice the count replaces any previous set; duplicate elements
          // collapse as they are added.
          struct.tags = new HashSet<Tag>(2*_set37.size);
          for (int _i38 = 0; _i38 < _set37.size; ++_i38)
          {
            Tag _elem39;
            _elem39 = new Tag();
            _elem39.read(iprot);
            struct.tags.add(_elem39);
          }
        }
      }
      if (incoming.get(6)) {
        {
          TSet _set40 = new TSet(TType.STRUCT, iprot.readI32());
          struct.resources = new HashSet<Resource>(2*_set40.size);
          for (int _i41 = 0; _i41 < _set40.size; ++_i41)
          {
            Resource _elem42;
            _elem42 = new Resource();
            _elem42.read(iprot);
            struct.resources.add(_elem42);
          }
        }
      }
      if (incoming.get(7)) {
        {
          TSet _set43 = new TSet(TType.I64, iprot.readI32());
          struct.selector_ids = new HashSet<Long>(2*_set43.size);
          for (int _i44 = 0; _i44 < _set43.size; ++_i44)
          {
            long _elem45;
            _elem45 = iprot.readI64();
            struct.selector_ids.add(_elem45);
          }
        }
      }
      if (incoming.get(8)) {
        struct.notify_user_id = iprot.readI64();
        struct.setNotify_user_idIsSet();
      }
      if (incoming.get(9)) {
        struct.triggerTime = iprot.readI64();
        struct.setTriggerTimeIsSet();
      }
      if (incoming.get(10)) {
        struct.target_user_id = iprot.readI64();
        struct.setTarget_user_idIsSet();
      }
      if (incoming.get(11)) {
        struct.target_id = iprot.readI64();
        struct.setTarget_idIsSet();
      }
      if (incoming.get(12)) {
        struct.target_resource_id = iprot.readI64();
        struct.setTarget_resource_idIsSet();
      }
      if (incoming.get(13)) {
        struct.deleted = iprot.readI64();
        struct.setDeletedIsSet();
      }
    }
  }

}
