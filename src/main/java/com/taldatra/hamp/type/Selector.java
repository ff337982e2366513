/*
 * Holds one selector record (three numeric ids, a deletion value, two names and sets of Tag and
 * Resource elements) and serializes it with Apache Thrift. Every field is optional: the four long
 * fields record presence in a bit mask, and the string and set fields count as present when
 * non-null. equals, hashCode, compareTo, toString and both wire formats look only at present
 * fields. read and write pick a scheme from the protocol. The standard scheme writes tagged fields
 * and skips unknown ones; the tuple scheme writes an 8-bit presence mask followed by the present
 * values in field id order.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
 * Raw Comparable and TBase are implemented, so compareTo takes Object and casts it; comparing with
 * a non-Selector throws ClassCastException.
 */
public class Selector implements Serializable, Cloneable, Comparable, TBase {
   private static final TStruct STRUCT_DESC = new TStruct("Selector");
   /**
    * Each descriptor pairs a wire name, a type code and a field id. The type code must match the
    * one the standard reader checks for that id, or the reader skips the value.
    */
   private static final TField ID_FIELD_DESC = new TField("id", (byte)10, (short)1);
   private static final TField VERSION_FIELD_DESC = new TField("version", (byte)10, (short)2);
   private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", (byte)10, (short)3);
   private static final TField SHORTNAME_FIELD_DESC = new TField("shortname", (byte)11, (short)4);
   private static final TField LONGNAME_FIELD_DESC = new TField("longname", (byte)11, (short)5);
   private static final TField TAGS_FIELD_DESC = new TField("tags", (byte)14, (short)6);
   private static final TField RESOURCES_FIELD_DESC = new TField("resources", (byte)14, (short)7);
   private static final TField DELETED_FIELD_DESC = new TField("deleted", (byte)10, (short)8);
   /**
    * Both factories are shared, but each getScheme call returns a new scheme object.
    */
   private static final SchemeFactory STANDARD_SCHEME_FACTORY = new SelectorStandardSchemeFactory();
   private static final SchemeFactory TUPLE_SCHEME_FACTORY = new SelectorTupleSchemeFactory();
   public long id;
   public long version;
   public long changeset_id;
   public String shortname;
   public String longname;
   /**
    * setFieldValue stores a caller's set reference directly, so later changes to that set show up
    * here; the copy constructor builds fresh sets instead.
    */
   public Set<Tag> tags;
   public Set<Resource> resources;
   public long deleted;
   /**
    * Presence bits for the long fields: bit 0 is id, 1 is version, 2 is changeset_id and 3 is
    * deleted. For example, after setId and setDeleted on a new object it holds 1 + 8 = 9. A long
    * value counts only while its bit is on.
    */
   private byte __isset_bitfield;
   /**
    * Filled in the static block with every field, marking each one optional.
    */
   private static final _Fields[] optionals;
   /**
    * Read-only map from each field to its metadata; the same map is registered with FieldMetaData
    * under Selector.class.
    */
   public static final Map<_Fields, FieldMetaData> metaDataMap;

   /**
    * Starts with every field absent: mask 0, longs 0, references null.
    */
   public Selector() {
      this.__isset_bitfield = 0;
   }

   /**
    * Takes the presence mask first, so the long fields keep the source's set or unset state even
    * though their values are copied without checks. Strings are shared because they are immutable.
    * The tag and resource sets are rebuilt with each element passed through its own copy
    * constructor, so adding to or removing from the source's sets does not affect this copy.
    */
   public Selector(Selector other) {
      this.__isset_bitfield = 0;
      this.__isset_bitfield = other.__isset_bitfield;
      this.id = other.id;
      this.version = other.version;
      this.changeset_id = other.changeset_id;
      if (other.isSetShortname()) {
         this.shortname = other.shortname;
      }

      if (other.isSetLongname()) {
         this.longname = other.longname;
      }

      if (other.isSetTags()) {
         Set<Tag> __this__tags = new HashSet<>(other.tags.size());

         for (Tag other_element : other.tags) {
            __this__tags.add(new Tag(other_element));
         }

         this.tags = __this__tags;
      }

      if (other.isSetResources()) {
         Set<Resource> __this__resources = new HashSet<>(other.resources.size());

         for (Resource other_element : other.resources) {
            __this__resources.add(new Resource(other_element));
         }

         this.resources = __this__resources;
      }

      // The presence bit for deleted already came across with the mask at the top.
      this.deleted = other.deleted;
   }

   /**
    * Each long setter also raises its presence bit and returns this, so calls can be chained, e.g.
    * new Selector().setId(5).setVersion(2).
    */
   public final Selector setId(long id) {
      this.id = id;
      this.setIdIsSet();
      return this;
   }

   /**
    * Tests bit 0 of the mask; an id of 0 still counts as set once this bit is on.
    */
   public final boolean isSetId() {
      return EncodingUtils.testBit(this.__isset_bitfield, 0);
   }

   public final void setIdIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
   }

   public final Selector setVersion(long version) {
      this.version = version;
      this.setVersionIsSet();
      return this;
   }

   public final boolean isSetVersion() {
      return EncodingUtils.testBit(this.__isset_bitfield, 1);
   }

   public final void setVersionIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, true);
   }

   public final Selector setChangeset_id(long changeset_id) {
      this.changeset_id = changeset_id;
      this.setChangeset_idIsSet();
      return this;
   }

   public final boolean isSetChangeset_id() {
      return EncodingUtils.testBit(this.__isset_bitfield, 2);
   }

   public final void setChangeset_idIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, true);
   }

   /**
    * String and set fields have no mask bit: null means absent, so an empty string or an empty set
    * still counts as present.
    */
   public final boolean isSetShortname() {
      return this.shortname != null;
   }

   public final boolean isSetLongname() {
      return this.longname != null;
   }

   public final boolean isSetTags() {
      return this.tags != null;
   }

   /**
    * Returns null rather than an empty iterator when resources is absent, so callers must check
    * before iterating; removing through the iterator changes this object's set.
    */
   public final Iterator<Resource> getResourcesIterator() {
      return this.resources == null ? null : this.resources.iterator();
   }

   public final boolean isSetResources() {
      return this.resources != null;
   }

   public final Selector setDeleted(long deleted) {
      this.deleted = deleted;
      this.setDeletedIsSet();
      return this;
   }

   public final boolean isSetDeleted() {
      return EncodingUtils.testBit(this.__isset_bitfield, 3);
   }

   public final void setDeletedIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 3, true);
   }

   @Override
   public boolean equals(Object that) {
      // Delegates to the typed overload only for Selector instances; the instanceof test alone
      // already rejects null.
      return that != null && that instanceof Selector ? this.equals((Selector)that) : false;
   }

   /**
    * Compares fields in id order. A field present on only one side makes the result false. A field
    * absent on both sides is skipped, stored values included, so two objects with unset ids
    * holding different id values can still be equal. Sets are compared with Set.equals, which
    * depends on Tag and Resource equality.
    */
   public final boolean equals(Selector that) {
      if (that == null) {
         return false;
      } else if (this == that) {
         return true;
      } else {
         boolean this_present_id = this.isSetId();
         boolean that_present_id = that.isSetId();
         if (this_present_id || that_present_id) {
            if (!this_present_id || !that_present_id) {
               return false;
            }

            if (this.id != that.id) {
               return false;
            }
         }

         boolean this_present_version = this.isSetVersion();
         boolean that_present_version = that.isSetVersion();
         if (this_present_version || that_present_version) {
            if (!this_present_version || !that_present_version) {
               return false;
            }

            if (this.version != that.version) {
               return false;
            }
         }

         boolean this_present_changeset_id = this.isSetChangeset_id();
         boolean that_present_changeset_id = that.isSetChangeset_id();
         if (this_present_changeset_id || that_present_changeset_id) {
            if (!this_present_changeset_id || !that_present_changeset_id) {
               return false;
            }

            if (this.changeset_id != that.changeset_id) {
               return false;
            }
         }

         boolean this_present_shortname = this.isSetShortname();
         boolean that_present_shortname = that.isSetShortname();
         if (this_present_shortname || that_present_shortname) {
            if (!this_present_shortname || !that_present_shortname) {
               return false;
            }

            if (!this.shortname.equals(that.shortname)) {
               return false;
            }
         }

         boolean this_present_longname = this.isSetLongname();
         boolean that_present_longname = that.isSetLongname();
         if (this_present_longname || that_present_longname) {
            if (!this_present_longname || !that_present_longname) {
               return false;
            }

            if (!this.longname.equals(that.longname)) {
               return false;
            }
         }

         boolean this_present_tags = this.isSetTags();
         boolean that_present_tags = that.isSetTags();
         if (this_present_tags || that_present_tags) {
            if (!this_present_tags || !that_present_tags) {
               return false;
            }

            if (!this.tags.equals(that.tags)) {
               return false;
            }
         }

         boolean this_present_resources = this.isSetResources();
         boolean that_present_resources = that.isSetResources();
         if (this_present_resources || that_present_resources) {
            if (!this_present_resources || !that_present_resources) {
               return false;
            }

            if (!this.resources.equals(that.resources)) {
               return false;
            }
         }

         boolean this_present_deleted = this.isSetDeleted();
         boolean that_present_deleted = that.isSetDeleted();
         if (this_present_deleted || that_present_deleted) {
            if (!this_present_deleted || !that_present_deleted) {
               return false;
            }

            if (this.deleted != that.deleted) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      int hashCode = 1;
      // Each field adds a presence marker first (131071 when set, 524287 when absent), then its
      // value when set, so absent fields are ignored just as equals ignores them. With id absent
      // this step gives 1 * 8191 + 524287 = 532478; later steps overflow int and wrap, which Java
      // defines.
      hashCode = hashCode * 8191 + (this.isSetId() ? 131071 : 524287);
      if (this.isSetId()) {
         hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.id);
      }

      hashCode = hashCode * 8191 + (this.isSetVersion() ? 131071 : 524287);
      if (this.isSetVersion()) {
         hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.version);
      }

      hashCode = hashCode * 8191 + (this.isSetChangeset_id() ? 131071 : 524287);
      if (this.isSetChangeset_id()) {
         hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.changeset_id);
      }

      hashCode = hashCode * 8191 + (this.isSetShortname() ? 131071 : 524287);
      if (this.isSetShortname()) {
         hashCode = hashCode * 8191 + this.shortname.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetLongname() ? 131071 : 524287);
      if (this.isSetLongname()) {
         hashCode = hashCode * 8191 + this.longname.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetTags() ? 131071 : 524287);
      if (this.isSetTags()) {
         hashCode = hashCode * 8191 + this.tags.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetResources() ? 131071 : 524287);
      if (this.isSetResources()) {
         hashCode = hashCode * 8191 + this.resources.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetDeleted() ? 131071 : 524287);
      if (this.isSetDeleted()) {
         hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.deleted);
      }

      return hashCode;
   }

   @Override
   public int compareTo(Object o) {
      Selector other = (Selector)o;
      // Different runtime classes, such as a subclass and Selector, are ordered by class name
      // rather than by fields.
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         lastComparison = Boolean.valueOf(this.isSetId()).compareTo(other.isSetId());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetId()) {
               lastComparison = TBaseHelper.compareTo(this.id, other.id);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetVersion()).compareTo(other.isSetVersion());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetVersion()) {
                  lastComparison = TBaseHelper.compareTo(this.version, other.version);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetChangeset_id()).compareTo(other.isSetChangeset_id());
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.isSetChangeset_id()) {
                     lastComparison = TBaseHelper.compareTo(this.changeset_id, other.changeset_id);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = Boolean.valueOf(this.isSetShortname()).compareTo(other.isSetShortname());
                  if (lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if (this.isSetShortname()) {
                        lastComparison = TBaseHelper.compareTo(this.shortname, other.shortname);
                        if (lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = Boolean.valueOf(this.isSetLongname()).compareTo(other.isSetLongname());
                     if (lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if (this.isSetLongname()) {
                           lastComparison = TBaseHelper.compareTo(this.longname, other.longname);
                           if (lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        lastComparison = Boolean.valueOf(this.isSetTags()).compareTo(other.isSetTags());
                        if (lastComparison != 0) {
                           return lastComparison;
                        } else {
                           if (this.isSetTags()) {
                              lastComparison = TBaseHelper.compareTo(this.tags, other.tags);
                              if (lastComparison != 0) {
                                 return lastComparison;
                              }
                           }

                           lastComparison = Boolean.valueOf(this.isSetResources()).compareTo(other.isSetResources());
                           if (lastComparison != 0) {
                              return lastComparison;
                           } else {
                              if (this.isSetResources()) {
                                 lastComparison = TBaseHelper.compareTo(this.resources, other.resources);
                                 if (lastComparison != 0) {
                                    return lastComparison;
                                 }
                              }

                              lastComparison = Boolean.valueOf(this.isSetDeleted()).compareTo(other.isSetDeleted());
                              if (lastComparison != 0) {
                                 return lastComparison;
                              } else {
                                 if (this.isSetDeleted()) {
                                    lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted);
                                    if (lastComparison != 0) {
                                       return lastComparison;
                                    }
                                 }

                                 return 0;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public final void read(TProtocol iprot) throws TException {
      // The protocol picks the encoding. read fills this object in place, so fields missing from
      // the input keep whatever values and presence they had before the call.
      scheme(iprot).read(iprot, this);
   }

   @Override
   public final void write(TProtocol oprot) throws TException {
      // Writes only present fields, in the tagged or the tuple encoding chosen by scheme.
      scheme(oprot).write(oprot, this);
   }

   @Override
   public String toString() {
      // Prints only present fields as name:value pairs; e.g. with only id 5 and shortname "a" set,
      // the result is Selector(id:5, shortname:a).
      StringBuilder sb = new StringBuilder("Selector(");
      // first suppresses the separator before the first printed field.
      boolean first = true;
      if (this.isSetId()) {
         sb.append("id:");
         sb.append(this.id);
         first = false;
      }

      if (this.isSetVersion()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("version:");
         sb.append(this.version);
         first = false;
      }

      if (this.isSetChangeset_id()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("changeset_id:");
         sb.append(this.changeset_id);
         first = false;
      }

      if (this.isSetShortname()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("shortname:");
         if (this.shortname == null) {
            sb.append("null");
         } else {
            sb.append(this.shortname);
         }

         first = false;
      }

      if (this.isSetLongname()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("longname:");
         if (this.longname == null) {
            sb.append("null");
         } else {
            sb.append(this.longname);
         }

         first = false;
      }

      if (this.isSetTags()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("tags:");
         if (this.tags == null) {
            sb.append("null");
         } else {
            sb.append(this.tags);
         }

         first = false;
      }

      if (this.isSetResources()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("resources:");
         if (this.resources == null) {
            sb.append("null");
         } else {
            sb.append(this.resources);
         }

         first = false;
      }

      if (this.isSetDeleted()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("deleted:");
         // deleted is printed last, so first needs no update after it.
         sb.append(this.deleted);
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Linear search over the eight constants; returns null for an id with no field, such as 0 or 9.
    */
   public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
   }

   /**
    * A field from another TFieldIdEnum type fails the cast with ClassCastException, and a null
    * field throws NullPointerException at the switch.
    */
   public boolean isSet(TFieldIdEnum field) {
      switch ((_Fields) field) {
      case ID: return isSetId();
      case VERSION: return isSetVersion();
      case CHANGESET_ID: return isSetChangeset_id();
      case SHORTNAME: return isSetShortname();
      case LONGNAME: return isSetLongname();
      case TAGS: return isSetTags();
      case RESOURCES: return isSetResources();
      case DELETED: return isSetDeleted();
      }
      throw new IllegalStateException();
   }

   /**
    * Returns the stored value whether or not the field is present. Longs come back boxed, so an
    * unset id yields 0L rather than null; use isSet to tell absence apart.
    */
   public Object getFieldValue(TFieldIdEnum field) {
      switch ((_Fields) field) {
      case ID: return this.id;
      case VERSION: return this.version;
      case CHANGESET_ID: return this.changeset_id;
      case SHORTNAME: return this.shortname;
      case LONGNAME: return this.longname;
      case TAGS: return this.tags;
      case RESOURCES: return this.resources;
      case DELETED: return this.deleted;
      }
      throw new IllegalStateException();
   }

   /**
    * For long fields, null clears the presence bit and zeroes the value, while a Long sets both; a
    * value of any other type throws ClassCastException. String and set fields take the reference
    * as given, with null meaning absent. The set casts are unchecked, so wrong element types
    * surface only when the elements are used.
    */
   public void setFieldValue(TFieldIdEnum field, Object value) {
      switch ((_Fields) field) {
      case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
      case VERSION: this.version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
      case CHANGESET_ID: this.changeset_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
      case SHORTNAME: this.shortname = (String) value; break;
      case LONGNAME: this.longname = (String) value; break;
      case TAGS: this.tags = (Set<Tag>) value; break;
      case RESOURCES: this.resources = (Set<Resource>) value; break;
      case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
      }
   }

   /**
    * Same result as the copy constructor.
    */
   public Selector deepCopy() {
      return new Selector(this);
   }

   /**
    * Returns the object to the state that new Selector() gives: mask cleared, longs zeroed,
    * references dropped.
    */
   public void clear() {
      this.__isset_bitfield = 0;
      this.id = 0;
      this.version = 0;
      this.changeset_id = 0;
      this.shortname = null;
      this.longname = null;
      this.tags = null;
      this.resources = null;
      this.deleted = 0;
   }

   public static void validate() throws TException {
   }

   @SuppressWarnings("unchecked")
   private static <S extends IScheme> S scheme(TProtocol proto) {
      return (S)(StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
   }

   static {
      optionals = new _Fields[]{_Fields.ID, _Fields.VERSION, _Fields.CHANGESET_ID, _Fields.SHORTNAME, _Fields.LONGNAME, _Fields.TAGS, _Fields.RESOURCES, _Fields.DELETED};
      // EnumMap keeps entries in field id order; the unmodifiable wrapper keeps metaDataMap
      // read-only.
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
      // On long fields the string argument records a typedef name; changeset_id shares the name ID
      // with id.
      tmpMap.put(_Fields.ID, new FieldMetaData("id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
      tmpMap.put(_Fields.VERSION, new FieldMetaData("version", (byte)2, new FieldValueMetaData((byte)10, "Version")));
      tmpMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
      tmpMap.put(_Fields.SHORTNAME, new FieldMetaData("shortname", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(_Fields.LONGNAME, new FieldMetaData("longname", (byte)2, new FieldValueMetaData((byte)11)));
      // Set fields record their element struct class, which links this metadata to Tag and
      // Resource.
      tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, Tag.class))));
      tmpMap.put(_Fields.RESOURCES, new FieldMetaData("resources", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, Resource.class))));
      tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", (byte)2, new FieldValueMetaData((byte)10, "Timestamp")));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // Registers the map in Thrift's global metadata registry under Selector.class, once, when
      // the class initializes.
      FieldMetaData.addStructMetaDataMap(Selector.class, metaDataMap);
   }

   /**
    * Compact encoding for TTupleProtocol: an 8-bit presence mask, then only the present values in
    * field id order, with no field headers. The reader has no tags to rely on, so write and read
    * must use the same bit positions and the same value order.
    */
   private static final class SelectorTupleScheme extends TupleScheme {
      private SelectorTupleScheme() {
      }

      @Override
      public final void write(TProtocol prot, TBase base) throws TException {
         Selector struct = (Selector)base;
         // The cast throws ClassCastException unless the protocol is a TTupleProtocol.
         TTupleProtocol oprot = (TTupleProtocol)prot;
         // Bit positions follow field order, not the layout of __isset_bitfield: bit 3 here is
         // shortname, while bit 3 there is deleted. For example, with only shortname and tags
         // present, bits 3 and 5 are set.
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

         if (struct.isSetShortname()) {
            optionals.set(3);
         }

         if (struct.isSetLongname()) {
            optionals.set(4);
         }

         if (struct.isSetTags()) {
            optionals.set(5);
         }

         if (struct.isSetResources()) {
            optionals.set(6);
         }

         if (struct.isSetDeleted()) {
            optionals.set(7);
         }

         // Exactly 8 bits, one per field, which read takes back with readBitSet(8).
         oprot.writeBitSet(optionals, 8);
         if (struct.isSetId()) {
            oprot.writeI64(struct.id);
         }

         if (struct.isSetVersion()) {
            oprot.writeI64(struct.version);
         }

         if (struct.isSetChangeset_id()) {
            oprot.writeI64(struct.changeset_id);
         }

         if (struct.isSetShortname()) {
            oprot.writeString(struct.shortname);
         }

         if (struct.isSetLongname()) {
            oprot.writeString(struct.longname);
         }

         if (struct.isSetTags()) {
            // A set is written as an i32 count followed by each element's own encoding, with no
            // set begin or end markers; the reader depends on this count to know how many elements
            // follow.
            oprot.writeI32(struct.tags.size());

            for (Tag tag : struct.tags) {
               tag.write(oprot);
            }
         }

         if (struct.isSetResources()) {
            oprot.writeI32(struct.resources.size());

            for (Resource resource : struct.resources) {
               resource.write(oprot);
            }
         }

         if (struct.isSetDeleted()) {
            oprot.writeI64(struct.deleted);
         }

      }

      @Override
      public final void read(TProtocol prot, TBase base) throws TException {
         Selector struct = (Selector)base;
         // The cast throws ClassCastException unless the protocol is a TTupleProtocol.
         TTupleProtocol iprot = (TTupleProtocol)prot;
         BitSet incoming = iprot.readBitSet(8);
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

         // Strings and sets have no mask bit; assigning a non-null value is enough to make them
         // present.
         if (incoming.get(3)) {
            struct.shortname = iprot.readString();
         }

         if (incoming.get(4)) {
            struct.longname = iprot.readString();
         }

         if (incoming.get(5)) {
            // The TSet only carries the count; the element type is fixed here, not read from the
            // stream. A negative count makes the HashSet constructor below throw
            // IllegalArgumentException.
            TSet tagSet = new TSet((byte)12, iprot.readI32());
            // A capacity of twice the count keeps the default 0.75 load factor from being exceeded
            // while filling; e.g. 5 tags give capacity 10. Elements that are equal collapse, so
            // the set can end up smaller than the count.
            struct.tags = new HashSet<>(2 * tagSet.size);

            for (int i = 0; i < tagSet.size; ++i) {
               Tag tag = new Tag();
               tag.read(iprot);
               struct.tags.add(tag);
            }
         }

         if (incoming.get(6)) {
            TSet resourceSet = new TSet((byte)12, iprot.readI32());
            struct.resources = new HashSet<>(2 * resourceSet.size);

            for (int i = 0; i < resourceSet.size; ++i) {
               Resource resource = new Resource();
               resource.read(iprot);
               struct.resources.add(resource);
            }
         }

         if (incoming.get(7)) {
            struct.deleted = iprot.readI64();
            struct.setDeletedIsSet();
         }

      }
   }

   private static final class SelectorTupleSchemeFactory implements SchemeFactory {
      private SelectorTupleSchemeFactory() {
      }

      @Override
      public final IScheme getScheme() {
         return new SelectorTupleScheme();
      }
   }

   /**
    * Tagged encoding: each present field is written with a header. read accepts fields in any
    * order and skips unknown ids or values whose type does not match.
    */
   private static final class SelectorStandardScheme extends StandardScheme {
      private SelectorStandardScheme() {
      }

      @Override
      public final void read(TProtocol iprot, TBase base) throws TException {
         Selector struct = (Selector)base;
         iprot.readStructBegin();

         // Loops until it meets a field header of type 0, which write emits through
         // writeFieldStop.
         while(true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == 0) {
               break;
            }

            // Each case reads the value only when the header type matches that field's descriptor.
            // Otherwise the value is skipped and the field keeps its previous state.
            switch(schemeField.id) {
            case 1:
               if (schemeField.type == 10) {
                  // Assigning the value alone would leave isSetId false, so write and equals would
                  // ignore it; the bit must follow.
                  struct.id = iprot.readI64();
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
               if (schemeField.type == 11) {
                  struct.shortname = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 5:
               if (schemeField.type == 11) {
                  struct.longname = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 6:
               if (schemeField.type == 14) {
                  // readSetBegin supplies the element count, and the loop reads exactly that many
                  // Tag structs; equal ones collapse in the HashSet.
                  TSet tagSet = iprot.readSetBegin();
                  struct.tags = new HashSet<>(2 * tagSet.size);

                  for(int i = 0; i < tagSet.size; ++i) {
                     Tag tag = new Tag();
                     tag.read(iprot);
                     struct.tags.add(tag);
                  }
                  iprot.readSetEnd();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 7:
               if (schemeField.type == 14) {
                  TSet resourceSet = iprot.readSetBegin();
                  struct.resources = new HashSet<>(2 * resourceSet.size);

                  for(int i = 0; i < resourceSet.size; ++i) {
                     Resource resource = new Resource();
                     resource.read(iprot);
                     struct.resources.add(resource);
                  }
                  iprot.readSetEnd();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 8:
               if (schemeField.type == 10) {
                  struct.deleted = iprot.readI64();
                  struct.setDeletedIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            // Unknown field ids are consumed and dropped, so input carrying extra fields still
            // reads.
            default:
               TProtocolUtil.skip(iprot, schemeField.type);
            }
            iprot.readFieldEnd();
         }

         iprot.readStructEnd();
         Selector.validate();
      }

      @Override
      public final void write(TProtocol oprot, TBase base) throws TException {
         Selector struct = (Selector)base;
         Selector.validate();
         TStruct structDesc = Selector.STRUCT_DESC;
         oprot.writeStructBegin(structDesc);
         if (struct.isSetId()) {
            oprot.writeFieldBegin(Selector.ID_FIELD_DESC);
            oprot.writeI64(struct.id);
            oprot.writeFieldEnd();
         }

         if (struct.isSetVersion()) {
            oprot.writeFieldBegin(Selector.VERSION_FIELD_DESC);
            oprot.writeI64(struct.version);
            oprot.writeFieldEnd();
         }

         if (struct.isSetChangeset_id()) {
            oprot.writeFieldBegin(Selector.CHANGESET_ID_FIELD_DESC);
            oprot.writeI64(struct.changeset_id);
            oprot.writeFieldEnd();
         }

         if (struct.shortname != null && struct.isSetShortname()) {
            oprot.writeFieldBegin(Selector.SHORTNAME_FIELD_DESC);
            oprot.writeString(struct.shortname);
            oprot.writeFieldEnd();
         }

         if (struct.longname != null && struct.isSetLongname()) {
            oprot.writeFieldBegin(Selector.LONGNAME_FIELD_DESC);
            oprot.writeString(struct.longname);
            oprot.writeFieldEnd();
         }

         if (struct.tags != null && struct.isSetTags()) {
            oprot.writeFieldBegin(Selector.TAGS_FIELD_DESC);
            // The set header carries element type and count. Elements follow the HashSet's
            // iteration order, so two equal selectors may write their sets in different orders.
            oprot.writeSetBegin(new TSet((byte)12, struct.tags.size()));

            for (Tag tag : struct.tags) {
               tag.write(oprot);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
         }

         if (struct.resources != null && struct.isSetResources()) {
            oprot.writeFieldBegin(Selector.RESOURCES_FIELD_DESC);
            oprot.writeSetBegin(new TSet((byte)12, struct.resources.size()));

            for (Resource resource : struct.resources) {
               resource.write(oprot);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
         }

         if (struct.isSetDeleted()) {
            oprot.writeFieldBegin(Selector.DELETED_FIELD_DESC);
            oprot.writeI64(struct.deleted);
            oprot.writeFieldEnd();
         }

         // The stop marker ends the reader's field loop; without it a standard read would run on
         // into whatever bytes follow.
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   private static final class SelectorStandardSchemeFactory implements SchemeFactory {
      private SelectorStandardSchemeFactory() {
      }

      @Override
      public final IScheme getScheme() {
         return new SelectorStandardScheme();
      }
   }

   /**
    * Links each field to its wire id and name. The ids must agree with the descriptors at the top
    * of Selector and with the case labels in the standard reader.
    */
   public enum _Fields implements TFieldIdEnum {
      ID((short)1, "id"),
      VERSION((short)2, "version"),
      CHANGESET_ID((short)3, "changeset_id"),
      SHORTNAME((short)4, "shortname"),
      LONGNAME((short)5, "longname"),
      TAGS((short)6, "tags"),
      RESOURCES((short)7, "resources"),
      DELETED((short)8, "deleted");

      /**
       * Filled by the static block below once all constants exist, because enum constructors
       * cannot use the enum's static fields.
       */
      private static final Map<String, _Fields> byName = new HashMap<>();
      private final short _thriftId;
      private final String _fieldName;
      public short getThriftFieldId() { return _thriftId; }
      public String getFieldName() { return _fieldName; }

      _Fields(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

      static {
         for (_Fields field : EnumSet.allOf(_Fields.class)) {
            byName.put(field._fieldName, field);
         }

      }
   }
}
