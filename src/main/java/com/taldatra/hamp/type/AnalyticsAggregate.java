/*
 * Represents one analytics record as a Thrift struct with five optional fields: two IDs, an event
 * type, an integer value and a timestamp. It moves the record between objects and Thrift
 * protocols. read and write pick either a field-tagged standard scheme or a compact tuple scheme
 * from the protocol, and both walk the fields in id order. Presence of the four primitive fields
 * is kept in one bit byte, and presence of event_type is a non-null reference. equals, hashCode,
 * compareTo and toString all look only at fields marked present.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class AnalyticsAggregate implements TBase, Serializable, Cloneable, Comparable {
   private static final TStruct STRUCT_DESC = new TStruct("AnalyticsAggregate");
   /**
    * In these descriptors, Thrift type code 10 is I64 and 8 is I32. The short ids 1 to 5 are the
    * wire ids, and they must match the case labels in the standard read and the ids in _Fields.
    */
   private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", (byte)10, (short)1);
   private static final TField TARGET_ID_FIELD_DESC = new TField("target_id", (byte)10, (short)2);
   private static final TField EVENT_TYPE_FIELD_DESC = new TField("event_type", (byte)8, (short)3);
   private static final TField VALUE_FIELD_DESC = new TField("value", (byte)8, (short)4);
   private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", (byte)10, (short)5);
   private static final SchemeFactory STANDARD_SCHEME_FACTORY = new AnalyticsAggregate.AnalyticsAggregateStandardSchemeFactory();
   private static final SchemeFactory TUPLE_SCHEME_FACTORY = new AnalyticsAggregate.AnalyticsAggregateTupleSchemeFactory();
   /**
    * These fields are public, and assigning one directly does not mark it present. After a direct
    * assignment, call the matching set...IsSet method or use setFieldValue, or the serializers,
    * equals and hashCode will treat the field as absent.
    */
   public long changeset_id;
   public long target_id;
   public AnalyticsType event_type;
   public int value;
   public long timestamp;
   /**
    * Presence bits: bit 0 is changeset_id, bit 1 is target_id, bit 2 is value and bit 3 is
    * timestamp. event_type has no bit, so bit 2 belongs to value, not to the third field.
    */
   private byte __isset_bitfield = 0;
   private static final _Fields[] optionals = new _Fields[]{AnalyticsAggregate._Fields.CHANGESET_ID, AnalyticsAggregate._Fields.TARGET_ID, AnalyticsAggregate._Fields.EVENT_TYPE, AnalyticsAggregate._Fields.VALUE, AnalyticsAggregate._Fields.TIMESTAMP};
   public static final Map<_Fields, FieldMetaData> metaDataMap;

   /**
    * Orders first by class name, then field by field in id order. Each field compares presence
    * before value, and the first difference decides the result. The cast throws ClassCastException
    * for a non-AnalyticsAggregate argument.
    */
   public int compareTo(Object other) {
      AnalyticsAggregate typedOther = (AnalyticsAggregate)other;
      int lastComparison;
      if(!this.getClass().equals(typedOther.getClass())) {
         return this.getClass().getName().compareTo(typedOther.getClass().getName());
      } else {
         // Boolean ordering puts false before true, so an object lacking changeset_id sorts before
         // one that has it, whatever the other fields hold.
         lastComparison = Boolean.valueOf(this.isSetChangeset_id()).compareTo(Boolean.valueOf(typedOther.isSetChangeset_id()));
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.isSetChangeset_id()) {
               lastComparison = TBaseHelper.compareTo(this.changeset_id, typedOther.changeset_id);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetTarget_id()).compareTo(Boolean.valueOf(typedOther.isSetTarget_id()));
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.isSetTarget_id()) {
                  lastComparison = TBaseHelper.compareTo(this.target_id, typedOther.target_id);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetEvent_type()).compareTo(Boolean.valueOf(typedOther.isSetEvent_type()));
               if(lastComparison != 0) {
                  return lastComparison;
               } else {
                  if(this.isSetEvent_type()) {
                     // event_type is an enum, so the comparison follows the enum's natural
                     // (declaration) order, not its numeric wire value.
                     lastComparison = TBaseHelper.compareTo(this.event_type, typedOther.event_type);
                     if(lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = Boolean.valueOf(this.isSetValue()).compareTo(Boolean.valueOf(typedOther.isSetValue()));
                  if(lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if(this.isSetValue()) {
                        lastComparison = TBaseHelper.compareTo(this.value, typedOther.value);
                        if(lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = Boolean.valueOf(this.isSetTimestamp()).compareTo(Boolean.valueOf(typedOther.isSetTimestamp()));
                     if(lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if(this.isSetTimestamp()) {
                           lastComparison = TBaseHelper.compareTo(this.timestamp, typedOther.timestamp);
                           if(lastComparison != 0) {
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

   /**
    * The ID is present only when bit 0 of the bit byte is set. A stored value of 0 with the bit
    * clear counts as absent.
    */
   public final boolean isSetChangeset_id() {
      return EncodingUtils.testBit(this.__isset_bitfield, 0);
   }

   public final void setChangeset_idIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
   }

   public final boolean isSetTarget_id() {
      return EncodingUtils.testBit(this.__isset_bitfield, 1);
   }

   public final void setTarget_idIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, true);
   }

   /**
    * With no presence bit, a null reference is the only marker of absence, so assigning null
    * unsets this field.
    */
   public final boolean isSetEvent_type() {
      return this.event_type != null;
   }

   public final boolean isSetValue() {
      return EncodingUtils.testBit(this.__isset_bitfield, 2);
   }

   public final void setValueIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, true);
   }

   public final boolean isSetTimestamp() {
      return EncodingUtils.testBit(this.__isset_bitfield, 3);
   }

   public final void setTimestampIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 3, true);
   }

   /**
    * Two records are equal only when the same fields are present and the present values match.
    * Values left in absent fields are ignored.
    */
   public boolean equals(Object that) {
      if(that != null && that instanceof AnalyticsAggregate) {
         AnalyticsAggregate that1 = (AnalyticsAggregate)that;
         if(that1 == null) {
            return false;
         } else if(this == that1) {
            return true;
         } else {
            boolean this_present_changeset_id = this.isSetChangeset_id();
            boolean that_present_changeset_id = that1.isSetChangeset_id();
            if(this_present_changeset_id || that_present_changeset_id) {
               // If one side has the field and the other does not, the records differ even when
               // both raw values are 0.
               if(!this_present_changeset_id || !that_present_changeset_id) {
                  return false;
               }

               if(this.changeset_id != that1.changeset_id) {
                  return false;
               }
            }

            boolean this_present_target_id = this.isSetTarget_id();
            boolean that_present_target_id = that1.isSetTarget_id();
            if(this_present_target_id || that_present_target_id) {
               if(!this_present_target_id || !that_present_target_id) {
                  return false;
               }

               if(this.target_id != that1.target_id) {
                  return false;
               }
            }

            boolean this_present_event_type = this.isSetEvent_type();
            boolean that_present_event_type = that1.isSetEvent_type();
            if(this_present_event_type || that_present_event_type) {
               if(!this_present_event_type || !that_present_event_type) {
                  return false;
               }

               if(!this.event_type.equals(that1.event_type)) {
                  return false;
               }
            }

            boolean this_present_value = this.isSetValue();
            boolean that_present_value = that1.isSetValue();
            if(this_present_value || that_present_value) {
               if(!this_present_value || !that_present_value) {
                  return false;
               }

               if(this.value != that1.value) {
                  return false;
               }
            }

            boolean this_present_timestamp = this.isSetTimestamp();
            boolean that_present_timestamp = that1.isSetTimestamp();
            if(this_present_timestamp || that_present_timestamp) {
               if(!this_present_timestamp || !that_present_timestamp) {
                  return false;
               }

               if(this.timestamp != that1.timestamp) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Mixes a presence marker and then, only for present fields, the value, so the result stays
    * consistent with equals, which also skips absent fields.
    */
   public int hashCode() {
      int hashCode = 1;
      // For example, with changeset_id unset, 1 * 8191 + 524287 = 532478 is carried into the next
      // field. Later steps can overflow int and wrap, which is harmless for hashing.
      hashCode = hashCode * 8191 + (this.isSetChangeset_id() ? 131071 : 524287);
      if(this.isSetChangeset_id()) {
         hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.changeset_id);
      }

      hashCode = hashCode * 8191 + (this.isSetTarget_id() ? 131071 : 524287);
      if(this.isSetTarget_id()) {
         hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.target_id);
      }

      hashCode = hashCode * 8191 + (this.isSetEvent_type() ? 131071 : 524287);
      if(this.isSetEvent_type()) {
         // Hashes the enum's wire value rather than its identity hash, so the result is the same
         // across JVM runs.
         hashCode = hashCode * 8191 + this.event_type.value;
      }

      hashCode = hashCode * 8191 + (this.isSetValue() ? 131071 : 524287);
      if(this.isSetValue()) {
         hashCode = hashCode * 8191 + this.value;
      }

      hashCode = hashCode * 8191 + (this.isSetTimestamp() ? 131071 : 524287);
      if(this.isSetTimestamp()) {
         hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.timestamp);
      }

      return hashCode;
   }

   /**
    * Decoding assigns only the fields found in the stream and never clears this object first.
    * Reusing an instance can therefore keep fields from an earlier read; call clear first when
    * that matters.
    */
   public final void read(TProtocol iprot) throws TException {
      scheme(iprot).read(iprot, this);
   }

   public final void write(TProtocol oprot) throws TException {
      scheme(oprot).write(oprot, this);
   }

   /**
    * Scans all five constants linearly and returns null for an id with no matching field.
    */
   public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
   }

   /**
    * A null argument makes the enum switch throw NullPointerException.
    */
   public boolean isSet(TFieldIdEnum field) {
      switch ((_Fields) field) {
      case CHANGESET_ID: return isSetChangeset_id();
      case TARGET_ID: return isSetTarget_id();
      case EVENT_TYPE: return isSetEvent_type();
      case VALUE: return isSetValue();
      case TIMESTAMP: return isSetTimestamp();
      }
      throw new IllegalStateException();
   }

   /**
    * Primitives come back boxed, and an absent primitive field still returns 0. Check isSet to
    * tell absence apart from a real zero.
    */
   public Object getFieldValue(TFieldIdEnum field) {
      switch ((_Fields) field) {
      case CHANGESET_ID: return this.changeset_id;
      case TARGET_ID: return this.target_id;
      case EVENT_TYPE: return this.event_type;
      case VALUE: return this.value;
      case TIMESTAMP: return this.timestamp;
      }
      throw new IllegalStateException();
   }

   /**
    * A null value zeroes a primitive field and clears its bit. A non-null value must be the exact
    * boxed type (Long for the IDs and timestamp, Integer for value), or the cast throws
    * ClassCastException.
    */
   public void setFieldValue(TFieldIdEnum field, Object value) {
      switch ((_Fields) field) {
      case CHANGESET_ID: this.changeset_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
      case TARGET_ID: this.target_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
      case EVENT_TYPE: this.event_type = (AnalyticsType) value; break;
      case VALUE: this.value = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
      case TIMESTAMP: this.timestamp = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
      }
   }

   /**
    * Copies by serializing with the default TSerializer protocol and decoding into a fresh object,
    * so only present fields reach the copy. A TException from the round trip is rethrown unchecked
    * as IllegalStateException.
    */
   public AnalyticsAggregate deepCopy() {
      AnalyticsAggregate copy = new AnalyticsAggregate();
      try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
      return copy;
   }

   /**
    * Clearing the bit byte alone would already mark the primitives absent. The zeroing also makes
    * the stored values match a freshly constructed instance.
    */
   public void clear() {
      this.__isset_bitfield = 0;
      this.changeset_id = 0;
      this.target_id = 0;
      this.event_type = null;
      this.value = 0;
      this.timestamp = 0;
   }

   /**
    * Performs no checks, because every field is optional. The schemes still call it after a read
    * and before a write, so any checks added here take effect on both paths.
    */
   public static void validate() throws TException {}

   /**
    * Lists only the present fields in id order. For example, target_id 7 and value 3 give
    * "AnalyticsAggregate(target_id:7, value:3)".
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("AnalyticsAggregate(");
      boolean first = true;
      if(this.isSetChangeset_id()) {
         sb.append("changeset_id:");
         sb.append(this.changeset_id);
         first = false;
      }

      if(this.isSetTarget_id()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("target_id:");
         sb.append(this.target_id);
         first = false;
      }

      if(this.isSetEvent_type()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("event_type:");
         if(this.event_type == null) {
            sb.append("null");
         } else {
            sb.append(this.event_type);
         }

         first = false;
      }

      if(this.isSetValue()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("value:");
         sb.append(this.value);
         first = false;
      }

      if(this.isSetTimestamp()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("timestamp:");
         sb.append(this.timestamp);
      }

      sb.append(")");
      return sb.toString();
   }

   private static IScheme scheme(TProtocol proto) {
      // A protocol reporting StandardScheme gets the field-tagged scheme, and every other protocol
      // gets the tuple scheme. The tuple scheme casts the protocol to TTupleProtocol, so any other
      // protocol fails there. Each call builds a new scheme instance.
      return (StandardScheme.class.equals(proto.getScheme())?STANDARD_SCHEME_FACTORY:TUPLE_SCHEME_FACTORY).getScheme();
   }

   static {
      // Field requirement 2 is OPTIONAL, and value types 10, 16 and 8 are I64, ENUM and I32. The
      // typedef names are recorded as given.
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(AnalyticsAggregate._Fields.class);
      tmpMap.put(AnalyticsAggregate._Fields.CHANGESET_ID, new FieldMetaData("changeset_id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
      tmpMap.put(AnalyticsAggregate._Fields.TARGET_ID, new FieldMetaData("target_id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
      tmpMap.put(AnalyticsAggregate._Fields.EVENT_TYPE, new FieldMetaData("event_type", (byte)2, new FieldValueMetaData((byte)16, "AnalyticsType")));
      tmpMap.put(AnalyticsAggregate._Fields.VALUE, new FieldMetaData("value", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
      tmpMap.put(AnalyticsAggregate._Fields.TIMESTAMP, new FieldMetaData("timestamp", (byte)2, new FieldValueMetaData((byte)10, "Timestamp")));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // Registers the read-only map in Thrift's global metadata registry, keyed by this class, so
      // generic tools can look up the field descriptions.
      FieldMetaData.addStructMetaDataMap(AnalyticsAggregate.class, metaDataMap);
   }

   /**
    * Links each field to its wire id and name. fieldForId, isSet, getFieldValue and setFieldValue
    * all switch over these constants.
    */
   public static enum _Fields implements TFieldIdEnum {
      CHANGESET_ID((short)1, "changeset_id"),
      TARGET_ID((short)2, "target_id"),
      EVENT_TYPE((short)3, "event_type"),
      VALUE((short)4, "value"),
      TIMESTAMP((short)5, "timestamp");

      /**
       * Filled once when the enum class initializes, mapping each wire name to its constant.
       */
      private static final Map<String, _Fields> byName = new HashMap<>();
      private final short _thriftId;
      private final String _fieldName;
      public short getThriftFieldId() { return _thriftId; }
      public String getFieldName() { return _fieldName; }

      static {
         for(_Fields field : EnumSet.allOf(_Fields.class)) {
            byName.put(field._fieldName, field);
         }
      }

      private _Fields(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }
   }

   /**
    * Writes a 5-bit presence mask followed by the present values, without field headers or a stop
    * marker. The reader must use the same field order and bit numbering, so any change has to go
    * into both write and read.
    */
   private static class AnalyticsAggregateTupleScheme extends TupleScheme {
      private AnalyticsAggregateTupleScheme() {}

      public void write(TProtocol prot, TBase struct) throws TException {
         AnalyticsAggregate oprot = (AnalyticsAggregate)struct;
         TTupleProtocol oprot1 = (TTupleProtocol)prot;
         // The mask bits here run 0 to 4 over all five fields in id order, unlike the presence
         // byte, which skips event_type.
         BitSet optionals = new BitSet();
         if(oprot.isSetChangeset_id()) {
            optionals.set(0);
         }

         if(oprot.isSetTarget_id()) {
            optionals.set(1);
         }

         if(oprot.isSetEvent_type()) {
            optionals.set(2);
         }

         if(oprot.isSetValue()) {
            optionals.set(3);
         }

         if(oprot.isSetTimestamp()) {
            optionals.set(4);
         }

         // For example, with only target_id and value present, bits 1 and 3 are written, then one
         // I64 and one I32.
         oprot1.writeBitSet(optionals, 5);
         if(oprot.isSetChangeset_id()) {
            oprot1.writeI64(oprot.changeset_id);
         }

         if(oprot.isSetTarget_id()) {
            oprot1.writeI64(oprot.target_id);
         }

         if(oprot.isSetEvent_type()) {
            oprot1.writeI32(oprot.event_type.value);
         }

         if(oprot.isSetValue()) {
            oprot1.writeI32(oprot.value);
         }

         if(oprot.isSetTimestamp()) {
            oprot1.writeI64(oprot.timestamp);
         }

      }

      public void read(TProtocol prot, TBase struct) throws TException {
         AnalyticsAggregate iprot = (AnalyticsAggregate)struct;
         TTupleProtocol iprot1 = (TTupleProtocol)prot;
         // Reads the same 5-bit mask and then the values in the order write emitted them. Fields
         // whose bit is clear are left untouched.
         BitSet incoming = iprot1.readBitSet(5);
         if(incoming.get(0)) {
            iprot.changeset_id = iprot1.readI64();
            iprot.setChangeset_idIsSet();
         }

         if(incoming.get(1)) {
            iprot.target_id = iprot1.readI64();
            iprot.setTarget_idIsSet();
         }

         if(incoming.get(2)) {
            // No presence bit is set for this field, because holding a non-null reference is what
            // marks it present.
            iprot.event_type = AnalyticsType.findByValue(iprot1.readI32());
         }

         if(incoming.get(3)) {
            iprot.value = iprot1.readI32();
            iprot.setValueIsSet();
         }

         if(incoming.get(4)) {
            iprot.timestamp = iprot1.readI64();
            iprot.setTimestampIsSet();
         }

      }

      /**
       * Only delegates to the no-argument constructor; the byte argument is ignored.
       */
      AnalyticsAggregateTupleScheme(byte x0) {
         this();
      }
   }

   private static class AnalyticsAggregateTupleSchemeFactory implements SchemeFactory {
      private AnalyticsAggregateTupleSchemeFactory() {}

      /**
       * Returns a new tuple scheme on each call, so scheme instances are never shared.
       */
      public IScheme getScheme() {
         return new AnalyticsAggregate.AnalyticsAggregateTupleScheme();
      }

      AnalyticsAggregateTupleSchemeFactory(byte x0) {
         this();
      }
   }

   /**
    * Encodes each present field with a header carrying its id and type, then ends with a stop
    * marker. Decoding can therefore skip fields it does not know.
    */
   private static class AnalyticsAggregateStandardScheme extends StandardScheme {
      private AnalyticsAggregateStandardScheme() {}

      public void read(TProtocol iprot, TBase struct) throws TException {
         AnalyticsAggregate struct1 = (AnalyticsAggregate)struct;
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            // Type 0 is the STOP marker that write emits last, so the struct ends here and
            // validate runs before returning.
            if(schemeField.type == 0) {
               iprot.readStructEnd();
               struct1.validate();
               return;
            }

            switch(schemeField.id) {
            case 1:
               // A known id arriving with an unexpected wire type is skipped instead of misread,
               // leaving the field and its bit unchanged.
               if(schemeField.type == 10) {
                  struct1.changeset_id = iprot.readI64();
                  struct1.setChangeset_idIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 2:
               if(schemeField.type == 10) {
                  struct1.target_id = iprot.readI64();
                  struct1.setTarget_idIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 3:
               if(schemeField.type == 8) {
                  struct1.event_type = AnalyticsType.findByValue(iprot.readI32());
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 4:
               if(schemeField.type == 8) {
                  struct1.value = iprot.readI32();
                  struct1.setValueIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 5:
               if(schemeField.type == 10) {
                  struct1.timestamp = iprot.readI64();
                  struct1.setTimestampIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            // Unknown ids are skipped whole, so data from a sender with extra fields still
            // decodes.
            default:
               TProtocolUtil.skip(iprot, schemeField.type);
            }
            // Closes each field, including skipped ones, before the next header is read.
            iprot.readFieldEnd();
         }
      }

      public void write(TProtocol oprot, TBase struct) throws TException {
         AnalyticsAggregate struct1 = (AnalyticsAggregate)struct;
         // Runs validate before any bytes are written, so a failed check leaves the output
         // untouched.
         struct1.validate();
         oprot.writeStructBegin(AnalyticsAggregate.STRUCT_DESC);
         if(struct1.isSetChangeset_id()) {
            oprot.writeFieldBegin(AnalyticsAggregate.CHANGESET_ID_FIELD_DESC);
            oprot.writeI64(struct1.changeset_id);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetTarget_id()) {
            oprot.writeFieldBegin(AnalyticsAggregate.TARGET_ID_FIELD_DESC);
            oprot.writeI64(struct1.target_id);
            oprot.writeFieldEnd();
         }

         // Only a non-null event_type is written, and it goes out as its I32 wire value.
         if(struct1.event_type != null && struct1.isSetEvent_type()) {
            oprot.writeFieldBegin(AnalyticsAggregate.EVENT_TYPE_FIELD_DESC);
            oprot.writeI32(struct1.event_type.value);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetValue()) {
            oprot.writeFieldBegin(AnalyticsAggregate.VALUE_FIELD_DESC);
            oprot.writeI32(struct1.value);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetTimestamp()) {
            oprot.writeFieldBegin(AnalyticsAggregate.TIMESTAMP_FIELD_DESC);
            oprot.writeI64(struct1.timestamp);
            oprot.writeFieldEnd();
         }

         // The stop marker is what ends the read loop on the other side, so leaving it out would
         // make the reader consume whatever follows.
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

      AnalyticsAggregateStandardScheme(byte x0) {
         this();
      }
   }

   /**
    * Supplies a new standard scheme per call. scheme() picks this factory when the protocol
    * reports StandardScheme.
    */
   private static class AnalyticsAggregateStandardSchemeFactory implements SchemeFactory {
      private AnalyticsAggregateStandardSchemeFactory() {}

      public IScheme getScheme() {
         return new AnalyticsAggregate.AnalyticsAggregateStandardScheme();
      }

      AnalyticsAggregateStandardSchemeFactory(byte x0) {
         this();
      }
   }
}
