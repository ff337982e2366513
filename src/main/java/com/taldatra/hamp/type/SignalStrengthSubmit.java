/*
 * Holds one record of eleven optional values (two 64-bit integers, seven 32-bit integers and two
 * strings) and moves it through Apache Thrift protocols. Each primitive value has a presence bit
 * in __isset_bitfield that its setter or a read turns on, while the two strings count as present
 * when they are non-null. equals, hashCode, compareTo, toString and both write paths look only at
 * present values, so an absent field and a field holding 0 are kept apart. read and write pick a
 * scheme from the protocol: the standard scheme tags each value with its id and type and skips
 * what it does not know, while the tuple scheme sends an 11-bit presence mask and then the present
 * values in id order. deepCopy reuses the standard path by serializing and then deserializing into
 * a fresh object.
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

/**
 * Implements the raw Comparable and TBase interfaces, so compareTo receives Object and casts it,
 * and passing anything other than a SignalStrengthSubmit throws ClassCastException.
 */
public class SignalStrengthSubmit implements Serializable, Cloneable, Comparable, TBase {

   /**
    * Struct name passed to writeStructBegin by the standard scheme; the tuple scheme writes no
    * struct header.
    */
   private static final TStruct STRUCT_DESC = new TStruct("SignalStrengthSubmit");

   /**
    * Each descriptor pairs a wire name with a Thrift type code (10 is I64, 11 is STRING, 8 is I32)
    * and a field id. The ids 1 to 11 must match the _Fields constants and the case labels in the
    * standard read, or values would be read into the wrong field or skipped.
    */
   private static final TField USER_ID_FIELD_DESC = new TField("user_id", (byte)10, (short)1);
   private static final TField UUID_FIELD_DESC = new TField("UUID", (byte)11, (short)2);
   private static final TField LATE6_FIELD_DESC = new TField("late6", (byte)8, (short)3);
   private static final TField LONE6_FIELD_DESC = new TField("lone6", (byte)8, (short)4);
   private static final TField TM_FIELD_DESC = new TField("tm", (byte)10, (short)5);
   private static final TField ACCURACYM_FIELD_DESC = new TField("accuracym", (byte)8, (short)6);
   private static final TField IS_GSM_FIELD_DESC = new TField("isGsm", (byte)8, (short)7);
   private static final TField LEVEL_FIELD_DESC = new TField("level", (byte)8, (short)8);
   private static final TField MCCMNC_FIELD_DESC = new TField("mccmnc", (byte)8, (short)9);
   private static final TField COUNTRY_FIELD_DESC = new TField("country", (byte)11, (short)10);
   private static final TField SECSTHISSTATE_FIELD_DESC = new TField("secsthisstate", (byte)8, (short)11);
   /**
    * Stored values start at 0 or null; for the primitives a 0 is ambiguous on its own, so the
    * matching bit in __isset_bitfield decides whether the value counts as present.
    */
   private long user_id;
   private String UUID;
   private int late6;
   private int lone6;
   private long tm;
   private int accuracym;
   private int isGsm;
   private int level;
   private int mccmnc;
   private String country;
   private int secsthisstate;
   // bits 0-8 record which primitive fields have been set
   private short __isset_bitfield = (short)0;
   /**
    * scheme(TProtocol) chooses between these two factories on every read and write, and each
    * getScheme call builds a new scheme object, so no scheme instance is shared between threads.
    */
   private static final SchemeFactory STANDARD_SCHEME_FACTORY = new SignalStrengthSubmit.SignalStrengthSubmitStandardSchemeFactory();
   private static final SchemeFactory TUPLE_SCHEME_FACTORY = new SignalStrengthSubmit.SignalStrengthSubmitTupleSchemeFactory();
   private static final SignalStrengthSubmit._Fields[] optionals = new SignalStrengthSubmit._Fields[]{SignalStrengthSubmit._Fields.USER_ID, SignalStrengthSubmit._Fields.UUID, SignalStrengthSubmit._Fields.LATE6, SignalStrengthSubmit._Fields.LONE6, SignalStrengthSubmit._Fields.TM, SignalStrengthSubmit._Fields.ACCURACYM, SignalStrengthSubmit._Fields.IS_GSM, SignalStrengthSubmit._Fields.LEVEL, SignalStrengthSubmit._Fields.MCCMNC, SignalStrengthSubmit._Fields.COUNTRY, SignalStrengthSubmit._Fields.SECSTHISSTATE};
   /**
    * Filled once in the static block below as an unmodifiable EnumMap from each field constant to
    * its name, requirement and value type.
    */
   public static final Map<SignalStrengthSubmit._Fields, FieldMetaData> metaDataMap;


   /**
    * Orders first by class name when the classes differ, then field by field in id order. For each
    * field, presence is compared before value, and the first difference decides the result. Two
    * objects that are equal under equals always give 0 here, because both methods check the same
    * presence and the same values.
    */
   public int compareTo(Object other) {
      SignalStrengthSubmit typedOther = (SignalStrengthSubmit)other;
      int lastComparison = 0;
      // A subclass instance compared against this class is ordered by comparing the two class
      // names as strings, not by its fields.
      if(!this.getClass().equals(typedOther.getClass())) {
         return this.getClass().getName().compareTo(typedOther.getClass().getName());
      } else {
         // Boolean ordering puts false before true, so an object with user_id absent sorts before
         // one with user_id present; for example, absent against present gives -1 and returns at
         // once without looking at later fields.
         lastComparison = Boolean.valueOf(this.isSetUser_id()).compareTo(Boolean.valueOf(typedOther.isSetUser_id()));
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.isSetUser_id()) {
               // Values are only compared when both sides have the field, since the presence check
               // above already returned on a mismatch; the numbers compare by numeric order.
               lastComparison = TBaseHelper.compareTo(this.user_id, typedOther.user_id);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetUUID()).compareTo(Boolean.valueOf(typedOther.isSetUUID()));
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.isSetUUID()) {
                  // Strings compare in String.compareTo order, so "A" sorts before "a" and "ab"
                  // sorts after "a".
                  lastComparison = TBaseHelper.compareTo(this.UUID, typedOther.UUID);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetLate6()).compareTo(Boolean.valueOf(typedOther.isSetLate6()));
               if(lastComparison != 0) {
                  return lastComparison;
               } else {
                  if(this.isSetLate6()) {
                     lastComparison = TBaseHelper.compareTo(this.late6, typedOther.late6);
                     if(lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = Boolean.valueOf(this.isSetLone6()).compareTo(Boolean.valueOf(typedOther.isSetLone6()));
                  if(lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if(this.isSetLone6()) {
                        lastComparison = TBaseHelper.compareTo(this.lone6, typedOther.lone6);
                        if(lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = Boolean.valueOf(this.isSetTm()).compareTo(Boolean.valueOf(typedOther.isSetTm()));
                     if(lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if(this.isSetTm()) {
                           lastComparison = TBaseHelper.compareTo(this.tm, typedOther.tm);
                           if(lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        lastComparison = Boolean.valueOf(this.isSetAccuracym()).compareTo(Boolean.valueOf(typedOther.isSetAccuracym()));
                        if(lastComparison != 0) {
                           return lastComparison;
                        } else {
                           if(this.isSetAccuracym()) {
                              lastComparison = TBaseHelper.compareTo(this.accuracym, typedOther.accuracym);
                              if(lastComparison != 0) {
                                 return lastComparison;
                              }
                           }

                           lastComparison = Boolean.valueOf(this.isSetIsGsm()).compareTo(Boolean.valueOf(typedOther.isSetIsGsm()));
                           if(lastComparison != 0) {
                              return lastComparison;
                           } else {
                              if(this.isSetIsGsm()) {
                                 lastComparison = TBaseHelper.compareTo(this.isGsm, typedOther.isGsm);
                                 if(lastComparison != 0) {
                                    return lastComparison;
                                 }
                              }

                              lastComparison = Boolean.valueOf(this.isSetLevel()).compareTo(Boolean.valueOf(typedOther.isSetLevel()));
                              if(lastComparison != 0) {
                                 return lastComparison;
                              } else {
                                 if(this.isSetLevel()) {
                                    lastComparison = TBaseHelper.compareTo(this.level, typedOther.level);
                                    if(lastComparison != 0) {
                                       return lastComparison;
                                    }
                                 }

                                 lastComparison = Boolean.valueOf(this.isSetMccmnc()).compareTo(Boolean.valueOf(typedOther.isSetMccmnc()));
                                 if(lastComparison != 0) {
                                    return lastComparison;
                                 } else {
                                    if(this.isSetMccmnc()) {
                                       lastComparison = TBaseHelper.compareTo(this.mccmnc, typedOther.mccmnc);
                                       if(lastComparison != 0) {
                                          return lastComparison;
                                       }
                                    }

                                    lastComparison = Boolean.valueOf(this.isSetCountry()).compareTo(Boolean.valueOf(typedOther.isSetCountry()));
                                    if(lastComparison != 0) {
                                       return lastComparison;
                                    } else {
                                       if(this.isSetCountry()) {
                                          lastComparison = TBaseHelper.compareTo(this.country, typedOther.country);
                                          if(lastComparison != 0) {
                                             return lastComparison;
                                          }
                                       }

                                       lastComparison = Boolean.valueOf(this.isSetSecsthisstate()).compareTo(Boolean.valueOf(typedOther.isSetSecsthisstate()));
                                       if(lastComparison != 0) {
                                          return lastComparison;
                                       } else {
                                          if(this.isSetSecsthisstate()) {
                                             lastComparison = TBaseHelper.compareTo(this.secsthisstate, typedOther.secsthisstate);
                                             if(lastComparison != 0) {
                                                return lastComparison;
                                             }
                                          }

                                          // Reached only when every field has the same presence on
                                          // both sides and every present value compares equal.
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
         }
      }
   }

   /**
    * Stores the value and turns on presence bit 0 in one step, then returns this so calls can be
    * chained, as in new SignalStrengthSubmit().setUser_id(5).setTm(10).
    */
   public final SignalStrengthSubmit setUser_id(long user_id) {
      this.user_id = user_id;
      this.setUser_idIsSet();
      return this;
   }

   /**
    * Reads bit 0 of __isset_bitfield; a value of 0 written by setUser_id(0) still reports true,
    * while a fresh object reports false.
    */
   public final boolean isSetUser_id() {
      return EncodingUtils.testBit(this.__isset_bitfield, 0);
   }

   /**
    * Sets bit 0 without changing user_id; the readers call it right after assigning the field
    * directly.
    */
   public final void setUser_idIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
   }

   /**
    * No presence bit is touched for the string fields: passing null makes isSetUUID false again,
    * and any non-null string, even an empty one, makes it true.
    */
   public final SignalStrengthSubmit setUUID(String UUID) {
      this.UUID = UUID;
      return this;
   }

   public final boolean isSetUUID() {
      return this.UUID != null;
   }

   /**
    * Bits in __isset_bitfield run late6 1, lone6 2, tm 3, accuracym 4, isGsm 5, level 6, mccmnc 7,
    * secsthisstate 8; each setter, isSet test and IsSet marker must use the same index.
    */
   public final SignalStrengthSubmit setLate6(int late6) {
      this.late6 = late6;
      this.setLate6IsSet();
      return this;
   }

   public final boolean isSetLate6() {
      return EncodingUtils.testBit(this.__isset_bitfield, 1);
   }

   /**
    * Only turns the bit on; within this class the bits go off again only through clear() or
    * setFieldValue with a null value.
    */
   public final void setLate6IsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, true);
   }

   public final SignalStrengthSubmit setLone6(int lone6) {
      this.lone6 = lone6;
      this.setLone6IsSet();
      return this;
   }

   public final boolean isSetLone6() {
      return EncodingUtils.testBit(this.__isset_bitfield, 2);
   }

   public final void setLone6IsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, true);
   }

   /**
    * tm is the second 64-bit field, so like user_id it uses writeI64 and readI64 in both schemes
    * and type code 10 on the wire.
    */
   public final SignalStrengthSubmit setTm(long tm) {
      this.tm = tm;
      this.setTmIsSet();
      return this;
   }

   public final boolean isSetTm() {
      return EncodingUtils.testBit(this.__isset_bitfield, 3);
   }

   public final void setTmIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 3, true);
   }

   public final SignalStrengthSubmit setAccuracym(int accuracym) {
      this.accuracym = accuracym;
      this.setAccuracymIsSet();
      return this;
   }

   public final boolean isSetAccuracym() {
      return EncodingUtils.testBit(this.__isset_bitfield, 4);
   }

   public final void setAccuracymIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 4, true);
   }

   public final SignalStrengthSubmit setIsGsm(int isGsm) {
      this.isGsm = isGsm;
      this.setIsGsmIsSet();
      return this;
   }

   public final boolean isSetIsGsm() {
      return EncodingUtils.testBit(this.__isset_bitfield, 5);
   }

   public final void setIsGsmIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 5, true);
   }

   public final SignalStrengthSubmit setLevel(int level) {
      this.level = level;
      this.setLevelIsSet();
      return this;
   }

   public final boolean isSetLevel() {
      return EncodingUtils.testBit(this.__isset_bitfield, 6);
   }

   public final void setLevelIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 6, true);
   }

   public final SignalStrengthSubmit setMccmnc(int mccmnc) {
      this.mccmnc = mccmnc;
      this.setMccmncIsSet();
      return this;
   }

   public final boolean isSetMccmnc() {
      return EncodingUtils.testBit(this.__isset_bitfield, 7);
   }

   public final void setMccmncIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 7, true);
   }

   /**
    * Same null-means-absent rule as setUUID: setCountry(null) removes country from equals,
    * hashCode, toString and both write paths.
    */
   public final SignalStrengthSubmit setCountry(String country) {
      this.country = country;
      return this;
   }

   public final boolean isSetCountry() {
      return this.country != null;
   }

   public final SignalStrengthSubmit setSecsthisstate(int secsthisstate) {
      this.secsthisstate = secsthisstate;
      this.setSecsthisstateIsSet();
      return this;
   }

   /**
    * Bit 8 is the highest bit in use, so all nine primitive presence flags fit in the short field.
    */
   public final boolean isSetSecsthisstate() {
      return EncodingUtils.testBit(this.__isset_bitfield, 8);
   }

   public final void setSecsthisstateIsSet() {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 8, true);
   }

   /**
    * Two objects are equal when each field has the same presence on both sides and, where present,
    * the same value; values stored in absent primitive fields are never compared.
    */
   public boolean equals(Object that) {
      if(that == null) {
         return false;
      } else if(that instanceof SignalStrengthSubmit) {
         SignalStrengthSubmit that1 = (SignalStrengthSubmit)that;
         if(that1 == null) {
            return false;
         } else {
            boolean this_present_user_id = this.isSetUser_id();
            boolean that_present_user_id = that1.isSetUser_id();
            // Skips the field when both sides lack it; when exactly one side has it, the next test
            // returns false; only when both have it are the values compared.
            if(this_present_user_id || that_present_user_id) {
               if(!this_present_user_id || !that_present_user_id) {
                  return false;
               }

               if(this.user_id != that1.user_id) {
                  return false;
               }
            }

            boolean this_present_UUID = this.isSetUUID();
            boolean that_present_UUID = that1.isSetUUID();
            if(this_present_UUID || that_present_UUID) {
               if(!this_present_UUID || !that_present_UUID) {
                  return false;
               }

               // UUID is non-null on both sides here, because presence for a string field means
               // non-null, so calling equals on it cannot throw NullPointerException.
               if(!this.UUID.equals(that1.UUID)) {
                  return false;
               }
            }

            boolean this_present_late6 = this.isSetLate6();
            boolean that_present_late6 = that1.isSetLate6();
            if(this_present_late6 || that_present_late6) {
               if(!this_present_late6 || !that_present_late6) {
                  return false;
               }

               if(this.late6 != that1.late6) {
                  return false;
               }
            }

            boolean this_present_lone6 = this.isSetLone6();
            boolean that_present_lone6 = that1.isSetLone6();
            if(this_present_lone6 || that_present_lone6) {
               if(!this_present_lone6 || !that_present_lone6) {
                  return false;
               }

               if(this.lone6 != that1.lone6) {
                  return false;
               }
            }

            boolean this_present_tm = this.isSetTm();
            boolean that_present_tm = that1.isSetTm();
            if(this_present_tm || that_present_tm) {
               if(!this_present_tm || !that_present_tm) {
                  return false;
               }

               if(this.tm != that1.tm) {
                  return false;
               }
            }

            boolean this_present_accuracym = this.isSetAccuracym();
            boolean that_present_accuracym = that1.isSetAccuracym();
            if(this_present_accuracym || that_present_accuracym) {
               if(!this_present_accuracym || !that_present_accuracym) {
                  return false;
               }

               if(this.accuracym != that1.accuracym) {
                  return false;
               }
            }

            boolean this_present_isGsm = this.isSetIsGsm();
            boolean that_present_isGsm = that1.isSetIsGsm();
            if(this_present_isGsm || that_present_isGsm) {
               if(!this_present_isGsm || !that_present_isGsm) {
                  return false;
               }

               if(this.isGsm != that1.isGsm) {
                  return false;
               }
            }

            boolean this_present_level = this.isSetLevel();
            boolean that_present_level = that1.isSetLevel();
            if(this_present_level || that_present_level) {
               if(!this_present_level || !that_present_level) {
                  return false;
               }

               if(this.level != that1.level) {
                  return false;
               }
            }

            boolean this_present_mccmnc = this.isSetMccmnc();
            boolean that_present_mccmnc = that1.isSetMccmnc();
            if(this_present_mccmnc || that_present_mccmnc) {
               if(!this_present_mccmnc || !that_present_mccmnc) {
                  return false;
               }

               if(this.mccmnc != that1.mccmnc) {
                  return false;
               }
            }

            boolean this_present_country = this.isSetCountry();
            boolean that_present_country = that1.isSetCountry();
            if(this_present_country || that_present_country) {
               if(!this_present_country || !that_present_country) {
                  return false;
               }

               if(!this.country.equals(that1.country)) {
                  return false;
               }
            }

            boolean this_present_secsthisstate = this.isSetSecsthisstate();
            boolean that_present_secsthisstate = that1.isSetSecsthisstate();
            if(this_present_secsthisstate || that_present_secsthisstate) {
               if(!this_present_secsthisstate || !that_present_secsthisstate) {
                  return false;
               }

               if(this.secsthisstate != that1.secsthisstate) {
                  return false;
               }
            }

            // Every field passed: all presence flags match and all present values are equal.
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Folds presence and value of each field in id order into one int, starting from 1 and
    * multiplying by 8191 before each addition. With user_id absent the first step gives 1 * 8191 +
    * 524287 = 532478; with user_id present it gives 1 * 8191 + 131071 = 139262 and then adds the
    * hash of user_id after another multiply. Arithmetic wraps on int overflow, which is allowed.
    * Equal objects give equal results because only present values are mixed in.
    */
   public int hashCode() {
      boolean present_user_id = true && this.isSetUser_id();
      byte hashCode = 1;
      int hashCode1 = hashCode * 8191 + (present_user_id?131071:524287);
      if(present_user_id) {
         // The long fields go through TBaseHelper.hashCode to reduce 64 bits to an int; the int
         // fields below are added as they are.
         hashCode1 = hashCode1 * 8191 + TBaseHelper.hashCode(this.user_id);
      }

      boolean present_UUID = true && this.isSetUUID();
      hashCode1 = hashCode1 * 8191 + (present_UUID?131071:524287);
      if(present_UUID) {
         // Safe from NullPointerException because presence for UUID means the string is non-null.
         hashCode1 = hashCode1 * 8191 + this.UUID.hashCode();
      }

      boolean present_late6 = true && this.isSetLate6();
      hashCode1 = hashCode1 * 8191 + (present_late6?131071:524287);
      if(present_late6) {
         hashCode1 = hashCode1 * 8191 + this.late6;
      }

      boolean present_lone6 = true && this.isSetLone6();
      hashCode1 = hashCode1 * 8191 + (present_lone6?131071:524287);
      if(present_lone6) {
         hashCode1 = hashCode1 * 8191 + this.lone6;
      }

      boolean present_tm = true && this.isSetTm();
      hashCode1 = hashCode1 * 8191 + (present_tm?131071:524287);
      if(present_tm) {
         hashCode1 = hashCode1 * 8191 + TBaseHelper.hashCode(this.tm);
      }

      boolean present_accuracym = true && this.isSetAccuracym();
      hashCode1 = hashCode1 * 8191 + (present_accuracym?131071:524287);
      if(present_accuracym) {
         hashCode1 = hashCode1 * 8191 + this.accuracym;
      }

      boolean present_isGsm = true && this.isSetIsGsm();
      hashCode1 = hashCode1 * 8191 + (present_isGsm?131071:524287);
      if(present_isGsm) {
         hashCode1 = hashCode1 * 8191 + this.isGsm;
      }

      boolean present_level = true && this.isSetLevel();
      hashCode1 = hashCode1 * 8191 + (present_level?131071:524287);
      if(present_level) {
         hashCode1 = hashCode1 * 8191 + this.level;
      }

      boolean present_mccmnc = true && this.isSetMccmnc();
      hashCode1 = hashCode1 * 8191 + (present_mccmnc?131071:524287);
      if(present_mccmnc) {
         hashCode1 = hashCode1 * 8191 + this.mccmnc;
      }

      boolean present_country = true && this.isSetCountry();
      hashCode1 = hashCode1 * 8191 + (present_country?131071:524287);
      if(present_country) {
         hashCode1 = hashCode1 * 8191 + this.country.hashCode();
      }

      boolean present_secsthisstate = true && this.isSetSecsthisstate();
      hashCode1 = hashCode1 * 8191 + (present_secsthisstate?131071:524287);
      if(present_secsthisstate) {
         hashCode1 = hashCode1 * 8191 + this.secsthisstate;
      }

      // Two records that differ only in an absent field's stored value hash the same, matching
      // equals.
      return hashCode1;
   }

   /**
    * A new object has every field absent: all presence bits are 0 and both strings are null.
    */
   public SignalStrengthSubmit() {}

   /**
    * Linear search over the eleven constants by wire id; an id outside 1 to 11 returns null rather
    * than throwing.
    */
   public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
   }

   /**
    * Dispatches to the matching isSet method, so the same presence rules apply: a bit for
    * primitives and non-null for the strings.
    */
   public boolean isSet(TFieldIdEnum field) {
      switch ((_Fields) field) {
      case USER_ID: return isSetUser_id();
      case UUID: return isSetUUID();
      case LATE6: return isSetLate6();
      case LONE6: return isSetLone6();
      case TM: return isSetTm();
      case ACCURACYM: return isSetAccuracym();
      case IS_GSM: return isSetIsGsm();
      case LEVEL: return isSetLevel();
      case MCCMNC: return isSetMccmnc();
      case COUNTRY: return isSetCountry();
      case SECSTHISSTATE: return isSetSecsthisstate();
      }
      throw new IllegalStateException();
   }

   /**
    * Returns the stored value boxed, whether or not the field is present, so an absent primitive
    * comes back as 0; callers need isSet to tell the two apart.
    */
   public Object getFieldValue(TFieldIdEnum field) {
      switch ((_Fields) field) {
      case USER_ID: return this.user_id;
      case UUID: return this.UUID;
      case LATE6: return this.late6;
      case LONE6: return this.lone6;
      case TM: return this.tm;
      case ACCURACYM: return this.accuracym;
      case IS_GSM: return this.isGsm;
      case LEVEL: return this.level;
      case MCCMNC: return this.mccmnc;
      case COUNTRY: return this.country;
      case SECSTHISSTATE: return this.secsthisstate;
      }
      throw new IllegalStateException();
   }

   /**
    * A null value stores 0 or null and turns the presence bit off, which is the only per-field way
    * in this class to make a primitive absent again. A non-null value must be the exact boxed
    * type: a Long for user_id and tm, an Integer for the other numbers, a String for UUID and
    * country; any other type throws ClassCastException.
    */
   public void setFieldValue(TFieldIdEnum field, Object value) {
      switch ((_Fields) field) {
      // For example, setFieldValue(USER_ID, 7L) stores 7 and sets bit 0, while
      // setFieldValue(USER_ID, null) stores 0 and clears bit 0.
      case USER_ID: this.user_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
      case UUID: this.UUID = (String) value; break;
      case LATE6: this.late6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
      case LONE6: this.lone6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
      case TM: this.tm = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
      case ACCURACYM: this.accuracym = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, value != null); break;
      case IS_GSM: this.isGsm = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 5, value != null); break;
      case LEVEL: this.level = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 6, value != null); break;
      case MCCMNC: this.mccmnc = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 7, value != null); break;
      case COUNTRY: this.country = (String) value; break;
      case SECSTHISSTATE: this.secsthisstate = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 8, value != null); break;
      }
   }

   /**
    * Builds the copy by serializing this object to bytes and deserializing them into a fresh
    * instance. TSerializer and TDeserializer use TBinaryProtocol by default, so the copy goes
    * through the standard scheme, and only present fields carry over with their presence intact.
    */
   public SignalStrengthSubmit deepCopy() {
      SignalStrengthSubmit copy = new SignalStrengthSubmit();
      // A TException from either step is rethrown as an unchecked IllegalStateException holding
      // the cause, so callers need no throws clause.
      try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
      return copy;
   }

   /**
    * Resets every presence bit first and then every stored value, leaving the object in the same
    * state as a freshly constructed one.
    */
   public void clear() {
      this.__isset_bitfield = 0;
      this.user_id = 0;
      this.UUID = null;
      this.late6 = 0;
      this.lone6 = 0;
      this.tm = 0;
      this.accuracym = 0;
      this.isGsm = 0;
      this.level = 0;
      this.mccmnc = 0;
      this.country = null;
      this.secsthisstate = 0;
   }

   /**
    * Called by the standard scheme after the stop field on read and before any output on write;
    * with an empty body it accepts any mix of present and absent fields.
    */
   public static void validate() throws TException {}

   /**
    * Protocols whose getScheme returns StandardScheme.class get the tagged standard scheme; every
    * other scheme class, including the tuple one, gets the tuple scheme.
    */
   private static IScheme scheme(TProtocol proto) {
      return (StandardScheme.class.equals(proto.getScheme())?STANDARD_SCHEME_FACTORY:TUPLE_SCHEME_FACTORY).getScheme();
   }

   /**
    * Lists only present fields in id order as name:value pairs separated by ", ", for example
    * SignalStrengthSubmit(late6:12, level:3); an object with nothing set prints
    * SignalStrengthSubmit().
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("SignalStrengthSubmit(");
      // Tracks whether a pair has been written yet, so the separator goes before every pair except
      // the first one printed.
      boolean first = true;
      if(this.isSetUser_id()) {
         sb.append("user_id:");
         sb.append(this.user_id);
         first = false;
      }

      if(this.isSetUUID()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("UUID:");
         // Presence already means non-null, so the "null" branch cannot be taken from the
         // isSetUUID path; the country block has the same shape.
         if(this.UUID == null) {
            sb.append("null");
         } else {
            sb.append(this.UUID);
         }

         first = false;
      }

      if(this.isSetLate6()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("late6:");
         sb.append(this.late6);
         first = false;
      }

      if(this.isSetLone6()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("lone6:");
         sb.append(this.lone6);
         first = false;
      }

      if(this.isSetTm()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("tm:");
         sb.append(this.tm);
         first = false;
      }

      if(this.isSetAccuracym()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("accuracym:");
         sb.append(this.accuracym);
         first = false;
      }

      if(this.isSetIsGsm()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("isGsm:");
         sb.append(this.isGsm);
         first = false;
      }

      if(this.isSetLevel()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("level:");
         sb.append(this.level);
         first = false;
      }

      if(this.isSetMccmnc()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("mccmnc:");
         sb.append(this.mccmnc);
         first = false;
      }

      if(this.isSetCountry()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("country:");
         if(this.country == null) {
            sb.append("null");
         } else {
            sb.append(this.country);
         }

         first = false;
      }

      // As the last field it needs no update to first, since nothing is appended after it but the
      // closing parenthesis.
      if(this.isSetSecsthisstate()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("secsthisstate:");
         sb.append(this.secsthisstate);
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Delegates to the scheme matching the protocol; fields missing from the input keep whatever
    * this object already held, because neither scheme clears the object first.
    */
   public final void read(TProtocol iprot) throws TException {
      scheme(iprot).read(iprot, this);
   }

   /**
    * Writes only present fields in either scheme, so an object with nothing set produces just a
    * struct header and stop marker, or an all-zero 11-bit mask.
    */
   public final void write(TProtocol oprot) throws TException {
      scheme(oprot).write(oprot, this);
   }

   static {
      // Runs once when the class loads and builds the metadata before any instance can be used;
      // EnumMap keeps the entries in field-id order.
      Map<SignalStrengthSubmit._Fields, FieldMetaData> tmpMap = new EnumMap<SignalStrengthSubmit._Fields, FieldMetaData>(SignalStrengthSubmit._Fields.class);
      // Requirement code 2 marks each field as optional; the second argument of FieldValueMetaData
      // names the typedef the value was declared with ("ID" for the 64-bit fields, "Integer" for
      // the 32-bit ones), while the strings carry none.
      tmpMap.put(SignalStrengthSubmit._Fields.USER_ID, new FieldMetaData("user_id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
      tmpMap.put(SignalStrengthSubmit._Fields.UUID, new FieldMetaData("UUID", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(SignalStrengthSubmit._Fields.LATE6, new FieldMetaData("late6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
      tmpMap.put(SignalStrengthSubmit._Fields.LONE6, new FieldMetaData("lone6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
      tmpMap.put(SignalStrengthSubmit._Fields.TM, new FieldMetaData("tm", (byte)2, new FieldValueMetaData((byte)10, "ID")));
      tmpMap.put(SignalStrengthSubmit._Fields.ACCURACYM, new FieldMetaData("accuracym", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
      tmpMap.put(SignalStrengthSubmit._Fields.IS_GSM, new FieldMetaData("isGsm", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
      tmpMap.put(SignalStrengthSubmit._Fields.LEVEL, new FieldMetaData("level", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
      tmpMap.put(SignalStrengthSubmit._Fields.MCCMNC, new FieldMetaData("mccmnc", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
      tmpMap.put(SignalStrengthSubmit._Fields.COUNTRY, new FieldMetaData("country", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(SignalStrengthSubmit._Fields.SECSTHISSTATE, new FieldMetaData("secsthisstate", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // Registers the map under this class so Thrift code can look up the field metadata by class
      // through FieldMetaData.
      FieldMetaData.addStructMetaDataMap(SignalStrengthSubmit.class, metaDataMap);
   }

   /**
    * Supplies the tuple scheme; its private constructor means only this class creates the factory.
    */
   private static final class SignalStrengthSubmitTupleSchemeFactory implements SchemeFactory {

      private SignalStrengthSubmitTupleSchemeFactory() {}

      public final IScheme getScheme() {
         return new SignalStrengthSubmit.SignalStrengthSubmitTupleScheme();
      }

   }

   /**
    * Writes a compact form with no field ids or type codes, so reader and writer must agree on the
    * same field list and order; the casts require a TTupleProtocol and throw ClassCastException
    * for any other protocol.
    */
   private static final class SignalStrengthSubmitTupleScheme extends TupleScheme {

      private SignalStrengthSubmitTupleScheme() {}

      /**
       * First builds a mask of which fields are present, then writes the mask, then the present
       * values in the same order.
       */
      public final void write(TProtocol prot, TBase struct) throws TException {
         SignalStrengthSubmit struct1 = (SignalStrengthSubmit)struct;
         TTupleProtocol oprot = (TTupleProtocol)prot;
         // Mask positions 0 to 10 follow field ids 1 to 11 and include the two strings, so they do
         // not match the 0 to 8 indexes of __isset_bitfield; for example, user_id and country
         // present set mask bits 0 and 9.
         BitSet optionals = new BitSet();
         if(struct1.isSetUser_id()) {
            optionals.set(0);
         }

         if(struct1.isSetUUID()) {
            optionals.set(1);
         }

         if(struct1.isSetLate6()) {
            optionals.set(2);
         }

         if(struct1.isSetLone6()) {
            optionals.set(3);
         }

         if(struct1.isSetTm()) {
            optionals.set(4);
         }

         if(struct1.isSetAccuracym()) {
            optionals.set(5);
         }

         if(struct1.isSetIsGsm()) {
            optionals.set(6);
         }

         if(struct1.isSetLevel()) {
            optionals.set(7);
         }

         if(struct1.isSetMccmnc()) {
            optionals.set(8);
         }

         if(struct1.isSetCountry()) {
            optionals.set(9);
         }

         if(struct1.isSetSecsthisstate()) {
            optionals.set(10);
         }

         // Writes exactly 11 bits, one per field, which the reader reads back with the same width.
         oprot.writeBitSet(optionals, 11);
         // Values follow the mask in id order; an absent field writes nothing, so the reader
         // relies on the mask to know which values come next.
         if(struct1.isSetUser_id()) {
            oprot.writeI64(struct1.user_id);
         }

         if(struct1.isSetUUID()) {
            oprot.writeString(struct1.UUID);
         }

         if(struct1.isSetLate6()) {
            oprot.writeI32(struct1.late6);
         }

         if(struct1.isSetLone6()) {
            oprot.writeI32(struct1.lone6);
         }

         if(struct1.isSetTm()) {
            oprot.writeI64(struct1.tm);
         }

         if(struct1.isSetAccuracym()) {
            oprot.writeI32(struct1.accuracym);
         }

         if(struct1.isSetIsGsm()) {
            oprot.writeI32(struct1.isGsm);
         }

         if(struct1.isSetLevel()) {
            oprot.writeI32(struct1.level);
         }

         if(struct1.isSetMccmnc()) {
            oprot.writeI32(struct1.mccmnc);
         }

         if(struct1.isSetCountry()) {
            oprot.writeString(struct1.country);
         }

         if(struct1.isSetSecsthisstate()) {
            oprot.writeI32(struct1.secsthisstate);
         }

      }

      /**
       * Reads the 11-bit mask, then for each set bit reads one value in id order and marks it
       * present; fields whose bits are clear are left untouched.
       */
      public final void read(TProtocol prot, TBase struct) throws TException {
         SignalStrengthSubmit struct1 = (SignalStrengthSubmit)struct;
         TTupleProtocol iprot = (TTupleProtocol)prot;
         // The width must stay equal to the writer's 11, or the bits and the following values
         // would be misaligned.
         BitSet incoming = iprot.readBitSet(11);
         if(incoming.get(0)) {
            struct1.user_id = iprot.readI64();
            struct1.setUser_idIsSet();
         }

         if(incoming.get(1)) {
            // No IsSet call for the strings: storing the non-null string read is what makes UUID
            // present, and the same holds for country below.
            struct1.UUID = iprot.readString();
         }

         if(incoming.get(2)) {
            struct1.late6 = iprot.readI32();
            struct1.setLate6IsSet();
         }

         if(incoming.get(3)) {
            struct1.lone6 = iprot.readI32();
            struct1.setLone6IsSet();
         }

         if(incoming.get(4)) {
            struct1.tm = iprot.readI64();
            struct1.setTmIsSet();
         }

         if(incoming.get(5)) {
            struct1.accuracym = iprot.readI32();
            struct1.setAccuracymIsSet();
         }

         if(incoming.get(6)) {
            struct1.isGsm = iprot.readI32();
            struct1.setIsGsmIsSet();
         }

         if(incoming.get(7)) {
            struct1.level = iprot.readI32();
            struct1.setLevelIsSet();
         }

         if(incoming.get(8)) {
            struct1.mccmnc = iprot.readI32();
            struct1.setMccmncIsSet();
         }

         if(incoming.get(9)) {
            struct1.country = iprot.readString();
         }

         if(incoming.get(10)) {
            struct1.secsthisstate = iprot.readI32();
            struct1.setSecsthisstateIsSet();
         }

      }

   }

   /**
    * Supplies the standard scheme used for protocols whose scheme class is StandardScheme.
    */
   private static final class SignalStrengthSubmitStandardSchemeFactory implements SchemeFactory {

      private SignalStrengthSubmitStandardSchemeFactory() {}

      public final IScheme getScheme() {
         return new SignalStrengthSubmit.SignalStrengthSubmitStandardScheme();
      }

   }

   /**
    * Reads and writes the tagged form, where each value is preceded by its field id and type, so
    * fields may arrive in any order and unknown ones can be skipped.
    */
   private static final class SignalStrengthSubmitStandardScheme extends StandardScheme {

      private SignalStrengthSubmitStandardScheme() {}

      /**
       * Loops over tagged fields until the stop marker, storing each recognised value and marking
       * it present.
       */
      public final void read(TProtocol iprot, TBase struct) throws TException {
         SignalStrengthSubmit struct1 = (SignalStrengthSubmit)struct;
         // Nothing is cleared before reading, so reading into a reused object keeps its old values
         // for any field absent from the input.
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            // Type code 0 is the stop marker that ends the struct; only then does the method
            // return.
            if(schemeField.type == 0) {
               iprot.readStructEnd();
               SignalStrengthSubmit.validate();
               return;
            }

            // Dispatches on the wire id, which must match the ids in the field descriptors and
            // _Fields.
            switch(schemeField.id) {
            case 1:
               // A known id with an unexpected type code is skipped rather than read, so the field
               // stays as it was instead of failing the whole read.
               if(schemeField.type == 10) {
                  struct1.user_id = iprot.readI64();
                  struct1.setUser_idIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 2:
               if(schemeField.type == 11) {
                  // Stores the string without an IsSet call; a non-null value is itself the
                  // presence flag.
                  struct1.UUID = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 3:
               if(schemeField.type == 8) {
                  struct1.late6 = iprot.readI32();
                  struct1.setLate6IsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 4:
               if(schemeField.type == 8) {
                  struct1.lone6 = iprot.readI32();
                  struct1.setLone6IsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 5:
               if(schemeField.type == 10) {
                  struct1.tm = iprot.readI64();
                  struct1.setTmIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 6:
               if(schemeField.type == 8) {
                  struct1.accuracym = iprot.readI32();
                  struct1.setAccuracymIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 7:
               if(schemeField.type == 8) {
                  struct1.isGsm = iprot.readI32();
                  struct1.setIsGsmIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 8:
               if(schemeField.type == 8) {
                  struct1.level = iprot.readI32();
                  struct1.setLevelIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 9:
               if(schemeField.type == 8) {
                  struct1.mccmnc = iprot.readI32();
                  struct1.setMccmncIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 10:
               if(schemeField.type == 11) {
                  struct1.country = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 11:
               if(schemeField.type == 8) {
                  struct1.secsthisstate = iprot.readI32();
                  struct1.setSecsthisstateIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            // Ids outside 1 to 11 are skipped whole, so input with extra fields from a wider
            // schema still reads.
            default:
               TProtocolUtil.skip(iprot, schemeField.type);
            }
            // Closes each field, whether it was stored or skipped, before the next readFieldBegin.
            iprot.readFieldEnd();
         }
      }

      /**
       * Emits a struct header, then each present field in id order with its descriptor, then a
       * stop marker.
       */
      public final void write(TProtocol oprot, TBase struct) throws TException {
         SignalStrengthSubmit struct1 = (SignalStrengthSubmit)struct;
         SignalStrengthSubmit.validate();
         oprot.writeStructBegin(SignalStrengthSubmit.STRUCT_DESC);
         if(struct1.isSetUser_id()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.USER_ID_FIELD_DESC);
            oprot.writeI64(struct1.user_id);
            oprot.writeFieldEnd();
         }

         // The null test and the isSet test agree here, since isSetUUID is itself a non-null test;
         // country below uses the same pair.
         if(struct1.UUID != null && struct1.isSetUUID()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.UUID_FIELD_DESC);
            oprot.writeString(struct1.UUID);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetLate6()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.LATE6_FIELD_DESC);
            oprot.writeI32(struct1.late6);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetLone6()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.LONE6_FIELD_DESC);
            oprot.writeI32(struct1.lone6);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetTm()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.TM_FIELD_DESC);
            oprot.writeI64(struct1.tm);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetAccuracym()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.ACCURACYM_FIELD_DESC);
            oprot.writeI32(struct1.accuracym);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetIsGsm()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.IS_GSM_FIELD_DESC);
            oprot.writeI32(struct1.isGsm);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetLevel()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.LEVEL_FIELD_DESC);
            oprot.writeI32(struct1.level);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetMccmnc()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.MCCMNC_FIELD_DESC);
            oprot.writeI32(struct1.mccmnc);
            oprot.writeFieldEnd();
         }

         if(struct1.country != null && struct1.isSetCountry()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.COUNTRY_FIELD_DESC);
            oprot.writeString(struct1.country);
            oprot.writeFieldEnd();
         }

         if(struct1.isSetSecsthisstate()) {
            oprot.writeFieldBegin(SignalStrengthSubmit.SECSTHISSTATE_FIELD_DESC);
            oprot.writeI32(struct1.secsthisstate);
            oprot.writeFieldEnd();
         }

         // The stop marker is what the reader's loop waits for; without it the reader would read
         // past the struct.
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Maps each field to its wire id and wire name; fieldForId searches these constants and
    * metaDataMap uses them as keys.
    */
   public static enum _Fields implements TFieldIdEnum {

      USER_ID((short)1, "user_id"),
      UUID((short)2, "UUID"),
      LATE6((short)3, "late6"),
      LONE6((short)4, "lone6"),
      TM((short)5, "tm"),
      ACCURACYM((short)6, "accuracym"),
      IS_GSM((short)7, "isGsm"),
      LEVEL((short)8, "level"),
      MCCMNC((short)9, "mccmnc"),
      COUNTRY((short)10, "country"),
      SECSTHISSTATE((short)11, "secsthisstate");

      /**
       * Maps each wire name, such as "user_id" or "UUID", to its constant; the static block below
       * fills it once when the enum loads.
       */
      private static final Map<String, SignalStrengthSubmit._Fields> byName = new HashMap<String, SignalStrengthSubmit._Fields>();
      private final short _thriftId;
      private final String _fieldName;
      public short getThriftFieldId() { return _thriftId; }
      public String getFieldName() { return _fieldName; }


      static {
         // Iterates every constant, so each of the eleven names is present and each name maps to
         // one constant, because the names are distinct.
         for(SignalStrengthSubmit._Fields field : EnumSet.allOf(SignalStrengthSubmit._Fields.class)) {
            byName.put(field._fieldName, field);
         }

      }

      /**
       * Stores the id and name that getThriftFieldId and getFieldName return.
       */
      private _Fields(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

   }

}
