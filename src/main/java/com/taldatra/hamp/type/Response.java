/*
 * Holds one reply as a Thrift struct of twelve optional fields and converts it to and from Thrift
 * protocols. read and write pick one of two schemes. The standard scheme writes field headers with
 * ids and types and skips anything it does not recognise. The tuple scheme writes a 12-bit
 * presence mask followed only by the present values, in field order. Presence is a bit in
 * __isset_bitfield for the primitive deleted value and a non-null reference for every other field;
 * compareTo, equals, hashCode, toString and both schemes all check fields through the same isSet
 * tests in field-id order.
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
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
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
 * Comparable and TBase are used as raw types here, so compareTo receives a plain Object and casts
 * it to Response before anything else runs.
 */
public class Response implements Serializable, Cloneable, Comparable, TBase {
   private static final TStruct STRUCT_DESC = new TStruct("Response");
   /**
    * Each descriptor pairs a field name with its Thrift wire type code and field id. Type 10 is
    * I64, 12 a nested struct, 13 a map and 14 a set. The ids 1 to 12 must agree with the case
    * labels in the standard reader and with the _Fields constants, or fields land in the wrong
    * member.
    */
   private static final TField DELETED_FIELD_DESC = new TField("deleted", (byte)10, (short)1);
   private static final TField CHANGESET_FIELD_DESC = new TField("changeset", (byte)12, (short)2);
   private static final TField PROXYIDMAP_FIELD_DESC = new TField("proxyidmap", (byte)13, (short)3);
   private static final TField USER_FIELD_DESC = new TField("user", (byte)12, (short)4);
   private static final TField POINT_FIELD_DESC = new TField("point", (byte)12, (short)5);
   private static final TField TRACK_FIELD_DESC = new TField("track", (byte)12, (short)6);
   private static final TField RELATION_FIELD_DESC = new TField("relation", (byte)12, (short)7);
   private static final TField SELECTOR_FIELD_DESC = new TField("selector", (byte)12, (short)8);
   private static final TField DATASTATUS_FIELD_DESC = new TField("datastatus", (byte)12, (short)9);
   private static final TField ANALYTICS_AGGREGATE_SET_FIELD_DESC = new TField("analyticsAggregateSet", (byte)14, (short)10);
   private static final TField NOTIFICATION_SET_FIELD_DESC = new TField("notificationSet", (byte)14, (short)11);
   private static final TField CONTEST_SET_FIELD_DESC = new TField("contestSet", (byte)14, (short)12);
   /**
    * Both factories are shared by every instance; scheme() picks one per call based on the
    * protocol and gets a fresh scheme object from it.
    */
   private static final SchemeFactory STANDARD_SCHEME_FACTORY = new Response.ResponseStandardSchemeFactory();
   private static final SchemeFactory TUPLE_SCHEME_FACTORY = new Response.ResponseTupleSchemeFactory();
   private static final Response._Fields[] optionals = {Response._Fields.DELETED, Response._Fields.CHANGESET,
         Response._Fields.PROXYIDMAP, Response._Fields.USER, Response._Fields.POINT, Response._Fields.TRACK,
         Response._Fields.RELATION, Response._Fields.SELECTOR, Response._Fields.DATASTATUS,
         Response._Fields.ANALYTICS_AGGREGATE_SET, Response._Fields.NOTIFICATION_SET, Response._Fields.CONTEST_SET};
   /**
    * Because deleted is a primitive, its value cannot show whether it was supplied. Bit 0 of
    * __isset_bitfield records that instead, so a deleted of 0 with the bit clear is treated as
    * absent everywhere, while 0 with the bit set is a real value.
    */
   private long deleted;
   public Changeset changeset;
   /**
    * A null map means the field is absent. An empty map counts as present and is written with a
    * size of zero.
    */
   public Map<Long, Long> proxyidmap;
   public User user;
   public Point point;
   public Track track;
   public Relation relation;
   public Selector selector;
   /**
    * Unlike most fields, datastatus is private, so outside this class it is reached only through
    * getFieldValue and setFieldValue.
    */
   private Datastatus datastatus;
   public Set<AnalyticsAggregate> analyticsAggregateSet;
   public Set<Notification> notificationSet;
   public Set<Contest> contestSet;
   /**
    * Only bit 0 is used, for deleted. clear() resets the whole byte to 0.
    */
   private byte __isset_bitfield = 0;
   /**
    * Assigned once in the static block below, as an unmodifiable EnumMap keyed by _Fields.
    */
   public static final Map<Response._Fields, FieldMetaData> metaDataMap;

   /**
    * Orders two responses field by field in id order, returning at the first difference. For each
    * field, presence is compared before value.
    */
   public int compareTo(Object o) {
      Response other = (Response)o;
      // Responses of different runtime classes, such as a subclass, are ordered by class name
      // instead of by content.
      if(!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         // Boolean false sorts before true, so an unset field orders first. Example: this lacks
         // deleted and other has it, so FALSE.compareTo(TRUE) is negative and this sorts first
         // without looking at any value.
         lastComparison = Boolean.valueOf(this.isSetDeleted()).compareTo(Boolean.valueOf(other.isSetDeleted()));
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.isSetDeleted()) {
               // Only reached when both sides have deleted set, so the two longs are compared
               // numerically.
               lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetChangeset()).compareTo(Boolean.valueOf(other.isSetChangeset()));
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.isSetChangeset()) {
                  // Nested structs are compared with TBaseHelper, which defers to the struct's own
                  // ordering.
                  lastComparison = TBaseHelper.compareTo(this.changeset, other.changeset);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetProxyidmap()).compareTo(Boolean.valueOf(other.isSetProxyidmap()));
               if(lastComparison != 0) {
                  return lastComparison;
               } else {
                  if(this.isSetProxyidmap()) {
                     // Maps are compared by TBaseHelper's map comparison rather than by reference.
                     lastComparison = TBaseHelper.compareTo(this.proxyidmap, other.proxyidmap);
                     if(lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = Boolean.valueOf(this.isSetUser()).compareTo(Boolean.valueOf(other.isSetUser()));
                  if(lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if(this.isSetUser()) {
                        lastComparison = TBaseHelper.compareTo(this.user, other.user);
                        if(lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = Boolean.valueOf(this.isSetPoint()).compareTo(Boolean.valueOf(other.isSetPoint()));
                     if(lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if(this.isSetPoint()) {
                           lastComparison = TBaseHelper.compareTo(this.point, other.point);
                           if(lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        lastComparison = Boolean.valueOf(this.isSetTrack()).compareTo(Boolean.valueOf(other.isSetTrack()));
                        if(lastComparison != 0) {
                           return lastComparison;
                        } else {
                           if(this.isSetTrack()) {
                              lastComparison = TBaseHelper.compareTo(this.track, other.track);
                              if(lastComparison != 0) {
                                 return lastComparison;
                              }
                           }

                           lastComparison = Boolean.valueOf(this.isSetRelation()).compareTo(Boolean.valueOf(other.isSetRelation()));
                           if(lastComparison != 0) {
                              return lastComparison;
                           } else {
                              if(this.isSetRelation()) {
                                 lastComparison = TBaseHelper.compareTo(this.relation, other.relation);
                                 if(lastComparison != 0) {
                                    return lastComparison;
                                 }
                              }

                              lastComparison = Boolean.valueOf(this.isSetSelector()).compareTo(Boolean.valueOf(other.isSetSelector()));
                              if(lastComparison != 0) {
                                 return lastComparison;
                              } else {
                                 if(this.isSetSelector()) {
                                    lastComparison = TBaseHelper.compareTo(this.selector, other.selector);
                                    if(lastComparison != 0) {
                                       return lastComparison;
                                    }
                                 }

                                 lastComparison = Boolean.valueOf(this.isSetDatastatus()).compareTo(Boolean.valueOf(other.isSetDatastatus()));
                                 if(lastComparison != 0) {
                                    return lastComparison;
                                 } else {
                                    if(this.isSetDatastatus()) {
                                       lastComparison = TBaseHelper.compareTo(this.datastatus, other.datastatus);
                                       if(lastComparison != 0) {
                                          return lastComparison;
                                       }
                                    }

                                    lastComparison = Boolean.valueOf(this.isSetAnalyticsAggregateSet()).compareTo(Boolean.valueOf(other.isSetAnalyticsAggregateSet()));
                                    if(lastComparison != 0) {
                                       return lastComparison;
                                    } else {
                                       if(this.isSetAnalyticsAggregateSet()) {
                                          // The three set-valued fields go through TBaseHelper's
                                          // set comparison in the same way as the map.
                                          lastComparison = TBaseHelper.compareTo(this.analyticsAggregateSet, other.analyticsAggregateSet);
                                          if(lastComparison != 0) {
                                             return lastComparison;
                                          }
                                       }

                                       lastComparison = Boolean.valueOf(this.isSetNotificationSet()).compareTo(Boolean.valueOf(other.isSetNotificationSet()));
                                       if(lastComparison != 0) {
                                          return lastComparison;
                                       } else {
                                          if(this.isSetNotificationSet()) {
                                             lastComparison = TBaseHelper.compareTo(this.notificationSet, other.notificationSet);
                                             if(lastComparison != 0) {
                                                return lastComparison;
                                             }
                                          }

                                          lastComparison = Boolean.valueOf(this.isSetContestSet()).compareTo(Boolean.valueOf(other.isSetContestSet()));
                                          if(lastComparison != 0) {
                                             return lastComparison;
                                          } else {
                                             if(this.isSetContestSet()) {
                                                lastComparison = TBaseHelper.compareTo(this.contestSet, other.contestSet);
                                                if(lastComparison != 0) {
                                                   return lastComparison;
                                                }
                                             }

                                             // Every field matched in both presence and value, so
                                             // the two responses order as equal, in line with
                                             // equals.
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
   }

   public final boolean isSetDeleted() {
      // Bit 0 holds deleted's presence. It is set by setDeletedIsSet and setFieldValue, and
      // cleared by clear and by setFieldValue with null.
      return EncodingUtils.testBit(this.__isset_bitfield, 0);
   }

   public final void setDeletedIsSet() {
      // Both readers call this straight after assigning deleted. Without it, a deleted value just
      // read would count as absent and would be dropped on the next write.
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
   }

   public final Changeset getChangeset() {
      return this.changeset;
   }

   public final boolean isSetChangeset() {
      // For reference fields, presence is non-null, so assigning null directly to the public field
      // unsets it.
      return this.changeset != null;
   }

   public final boolean isSetProxyidmap() {
      return this.proxyidmap != null;
   }

   public final User getUser() {
      return this.user;
   }

   public final boolean isSetUser() {
      return this.user != null;
   }

   public final Point getPoint() {
      return this.point;
   }

   public final boolean isSetPoint() {
      return this.point != null;
   }

   public final boolean isSetTrack() {
      return this.track != null;
   }

   public final boolean isSetRelation() {
      return this.relation != null;
   }

   public final Selector getSelector() {
      return this.selector;
   }

   public final boolean isSetSelector() {
      return this.selector != null;
   }

   public final boolean isSetDatastatus() {
      return this.datastatus != null;
   }

   public final Set<AnalyticsAggregate> getAnalyticsAggregateSet() {
      return this.analyticsAggregateSet;
   }

   public final boolean isSetAnalyticsAggregateSet() {
      return this.analyticsAggregateSet != null;
   }

   public final boolean isSetNotificationSet() {
      return this.notificationSet != null;
   }

   public final boolean isSetContestSet() {
      return this.contestSet != null;
   }

   public boolean equals(Object that) {
      // Returns false for null and for objects that are not Responses, and otherwise delegates to
      // the typed overload.
      return that == null?false:(that instanceof Response?this.equals((Response)that):false);
   }

   /**
    * Two responses are equal when each field is either absent on both sides, or present on both
    * sides with equal values.
    */
   public final boolean equals(Response that) {
      if(that == null) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         boolean this_present_deleted = this.isSetDeleted();
         boolean that_present_deleted = that.isSetDeleted();
         // A field absent on both sides is skipped. If only one side has it, the responses differ.
         // Example: this has user and that does not, so false is returned before any user values
         // are compared.
         if(this_present_deleted || that_present_deleted) {
            if(!this_present_deleted || !that_present_deleted) {
               return false;
            }

            // Primitive comparison. When the bit is clear on both sides, any leftover deleted
            // value is ignored, because this block is skipped.
            if(this.deleted != that.deleted) {
               return false;
            }
         }

         boolean this_present_changeset = this.isSetChangeset();
         boolean that_present_changeset = that.isSetChangeset();
         if(this_present_changeset || that_present_changeset) {
            if(!this_present_changeset || !that_present_changeset) {
               return false;
            }

            // Nested structs, the map and the sets compare by their own equals. Sets and maps
            // therefore match on contents, whatever the iteration order.
            if(!this.changeset.equals(that.changeset)) {
               return false;
            }
         }

         boolean this_present_proxyidmap = this.isSetProxyidmap();
         boolean that_present_proxyidmap = that.isSetProxyidmap();
         if(this_present_proxyidmap || that_present_proxyidmap) {
            if(!this_present_proxyidmap || !that_present_proxyidmap) {
               return false;
            }

            if(!this.proxyidmap.equals(that.proxyidmap)) {
               return false;
            }
         }

         boolean this_present_user = this.isSetUser();
         boolean that_present_user = that.isSetUser();
         if(this_present_user || that_present_user) {
            if(!this_present_user || !that_present_user) {
               return false;
            }

            if(!this.user.equals(that.user)) {
               return false;
            }
         }

         boolean this_present_point = this.isSetPoint();
         boolean that_present_point = that.isSetPoint();
         if(this_present_point || that_present_point) {
            if(!this_present_point || !that_present_point) {
               return false;
            }

            if(!this.point.equals(that.point)) {
               return false;
            }
         }

         boolean this_present_track = this.isSetTrack();
         boolean that_present_track = that.isSetTrack();
         if(this_present_track || that_present_track) {
            if(!this_present_track || !that_present_track) {
               return false;
            }

            if(!this.track.equals(that.track)) {
               return false;
            }
         }

         boolean this_present_relation = this.isSetRelation();
         boolean that_present_relation = that.isSetRelation();
         if(this_present_relation || that_present_relation) {
            if(!this_present_relation || !that_present_relation) {
               return false;
            }

            if(!this.relation.equals(that.relation)) {
               return false;
            }
         }

         boolean this_present_selector = this.isSetSelector();
         boolean that_present_selector = that.isSetSelector();
         if(this_present_selector || that_present_selector) {
            if(!this_present_selector || !that_present_selector) {
               return false;
            }

            if(!this.selector.equals(that.selector)) {
               return false;
            }
         }

         boolean this_present_datastatus = this.isSetDatastatus();
         boolean that_present_datastatus = that.isSetDatastatus();
         if(this_present_datastatus || that_present_datastatus) {
            if(!this_present_datastatus || !that_present_datastatus) {
               return false;
            }

            if(!this.datastatus.equals(that.datastatus)) {
               return false;
            }
         }

         boolean this_present_analyticsAggregateSet = this.isSetAnalyticsAggregateSet();
         boolean that_present_analyticsAggregateSet = that.isSetAnalyticsAggregateSet();
         if(this_present_analyticsAggregateSet || that_present_analyticsAggregateSet) {
            if(!this_present_analyticsAggregateSet || !that_present_analyticsAggregateSet) {
               return false;
            }

            if(!this.analyticsAggregateSet.equals(that.analyticsAggregateSet)) {
               return false;
            }
         }

         boolean this_present_notificationSet = this.isSetNotificationSet();
         boolean that_present_notificationSet = that.isSetNotificationSet();
         if(this_present_notificationSet || that_present_notificationSet) {
            if(!this_present_notificationSet || !that_present_notificationSet) {
               return false;
            }

            if(!this.notificationSet.equals(that.notificationSet)) {
               return false;
            }
         }

         boolean this_present_contestSet = this.isSetContestSet();
         boolean that_present_contestSet = that.isSetContestSet();
         if(this_present_contestSet || that_present_contestSet) {
            if(!this_present_contestSet || !that_present_contestSet) {
               return false;
            }

            if(!this.contestSet.equals(that.contestSet)) {
               return false;
            }
         }

         // Every one of the twelve fields passed its presence and value check.
         return true;
      }
   }

   /**
    * Mixes each field's presence and then its value into a running int. Equal responses share
    * presence and values, so they always hash the same, which keeps this consistent with equals.
    */
   public int hashCode() {
      int hashCode = 1;
      // The running value is multiplied by 8191 and a presence marker is added. Example: with
      // deleted unset and starting from 1, this gives 1 * 8191 + 524287 = 532478. Later steps
      // overflow int and wrap silently, which only scrambles the result.
      hashCode = hashCode * 8191 + (this.isSetDeleted()?131071:524287);
      if(this.isSetDeleted()) {
         // TBaseHelper reduces the 64-bit value to an int before it is mixed in.
         hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.deleted);
      }

      hashCode = hashCode * 8191 + (this.isSetChangeset()?131071:524287);
      if(this.isSetChangeset()) {
         hashCode = hashCode * 8191 + this.changeset.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetProxyidmap()?131071:524287);
      if(this.isSetProxyidmap()) {
         hashCode = hashCode * 8191 + this.proxyidmap.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetUser()?131071:524287);
      if(this.isSetUser()) {
         hashCode = hashCode * 8191 + this.user.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetPoint()?131071:524287);
      if(this.isSetPoint()) {
         hashCode = hashCode * 8191 + this.point.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetTrack()?131071:524287);
      if(this.isSetTrack()) {
         hashCode = hashCode * 8191 + this.track.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetRelation()?131071:524287);
      if(this.isSetRelation()) {
         hashCode = hashCode * 8191 + this.relation.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetSelector()?131071:524287);
      if(this.isSetSelector()) {
         hashCode = hashCode * 8191 + this.selector.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetDatastatus()?131071:524287);
      if(this.isSetDatastatus()) {
         hashCode = hashCode * 8191 + this.datastatus.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetAnalyticsAggregateSet()?131071:524287);
      if(this.isSetAnalyticsAggregateSet()) {
         hashCode = hashCode * 8191 + this.analyticsAggregateSet.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetNotificationSet()?131071:524287);
      if(this.isSetNotificationSet()) {
         hashCode = hashCode * 8191 + this.notificationSet.hashCode();
      }

      hashCode = hashCode * 8191 + (this.isSetContestSet()?131071:524287);
      if(this.isSetContestSet()) {
         hashCode = hashCode * 8191 + this.contestSet.hashCode();
      }

      return hashCode;
   }

   public final void read(TProtocol iprot) throws TException {
      // Fields missing from the input are not reset. Reading into a reused object leaves its
      // earlier values in place unless clear() is called first.
      scheme(iprot).read(iprot, this);
   }

   public final void write(TProtocol oprot) throws TException {
      // The standard scheme runs validate before writing anything. The tuple scheme writes without
      // validating.
      scheme(oprot).write(oprot, this);
   }

   /**
    * Lists only the fields that are set, in id order, separated by ", ". With nothing set the
    * result is "Response()". With deleted 5 and a user set it is "Response(deleted:5, user:"
    * followed by the user's own toString and ")".
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("Response(");
      boolean first = true;
      if(this.isSetDeleted()) {
         sb.append("deleted:");
         sb.append(this.deleted);
         first = false;
      }

      if(this.isSetChangeset()) {
         // first stays true until some field has been printed, so no separator goes in front of
         // the first entry shown.
         if(!first) {
            sb.append(", ");
         }

         sb.append("changeset:");
         if(this.changeset == null) {
            sb.append("null");
         } else {
            sb.append(this.changeset);
         }

         first = false;
      }

      if(this.isSetProxyidmap()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("proxyidmap:");
         if(this.proxyidmap == null) {
            sb.append("null");
         } else {
            sb.append(this.proxyidmap);
         }

         first = false;
      }

      if(this.isSetUser()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("user:");
         if(this.user == null) {
            sb.append("null");
         } else {
            sb.append(this.user);
         }

         first = false;
      }

      if(this.isSetPoint()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("point:");
         if(this.point == null) {
            sb.append("null");
         } else {
            sb.append(this.point);
         }

         first = false;
      }

      if(this.isSetTrack()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("track:");
         if(this.track == null) {
            sb.append("null");
         } else {
            sb.append(this.track);
         }

         first = false;
      }

      if(this.isSetRelation()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("relation:");
         if(this.relation == null) {
            sb.append("null");
         } else {
            sb.append(this.relation);
         }

         first = false;
      }

      if(this.isSetSelector()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("selector:");
         if(this.selector == null) {
            sb.append("null");
         } else {
            sb.append(this.selector);
         }

         first = false;
      }

      if(this.isSetDatastatus()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("datastatus:");
         if(this.datastatus == null) {
            sb.append("null");
         } else {
            sb.append(this.datastatus);
         }

         first = false;
      }

      if(this.isSetAnalyticsAggregateSet()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("analyticsAggregateSet:");
         if(this.analyticsAggregateSet == null) {
            sb.append("null");
         } else {
            sb.append(this.analyticsAggregateSet);
         }

         first = false;
      }

      if(this.isSetNotificationSet()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("notificationSet:");
         if(this.notificationSet == null) {
            sb.append("null");
         } else {
            sb.append(this.notificationSet);
         }

         first = false;
      }

      if(this.isSetContestSet()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("contestSet:");
         if(this.contestSet == null) {
            sb.append("null");
         } else {
            sb.append(this.contestSet);
         }
      }

      // contestSet is the last field, so it needs no update to first before the closing
      // parenthesis.
      sb.append(")");
      return sb.toString();
   }

   /**
    * Returns the stored map itself, not a copy, so changes made by the caller show up in this
    * response.
    */
   public final Map<Long, Long> getProxyidmap() { return this.proxyidmap; }
   public final Track getTrack() { return this.track; }

   /**
    * Scans all twelve constants for a matching Thrift id, so an id outside 1 to 12 returns null
    * rather than throwing.
    */
   public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
   }

   public boolean isSet(TFieldIdEnum field) {
      // Each case forwards to the matching presence test. A field that is not a Response._Fields
      // fails the cast with a ClassCastException.
      switch ((_Fields) field) {
      case DELETED: return isSetDeleted();
      case CHANGESET: return isSetChangeset();
      case PROXYIDMAP: return isSetProxyidmap();
      case USER: return isSetUser();
      case POINT: return isSetPoint();
      case TRACK: return isSetTrack();
      case RELATION: return isSetRelation();
      case SELECTOR: return isSetSelector();
      case DATASTATUS: return isSetDatastatus();
      case ANALYTICS_AGGREGATE_SET: return isSetAnalyticsAggregateSet();
      case NOTIFICATION_SET: return isSetNotificationSet();
      case CONTEST_SET: return isSetContestSet();
      }
      // Reached only if no case matched.
      throw new IllegalStateException();
   }

   public Object getFieldValue(TFieldIdEnum field) {
      switch ((_Fields) field) {
      // The long is autoboxed and returned whatever the state of the presence bit, so an unset
      // deleted comes back as 0.
      case DELETED: return this.deleted;
      case CHANGESET: return this.changeset;
      case PROXYIDMAP: return this.proxyidmap;
      case USER: return this.user;
      case POINT: return this.point;
      case TRACK: return this.track;
      case RELATION: return this.relation;
      case SELECTOR: return this.selector;
      case DATASTATUS: return this.datastatus;
      case ANALYTICS_AGGREGATE_SET: return this.analyticsAggregateSet;
      case NOTIFICATION_SET: return this.notificationSet;
      case CONTEST_SET: return this.contestSet;
      }
      throw new IllegalStateException();
   }

   public void setFieldValue(TFieldIdEnum field, Object value) {
      switch ((_Fields) field) {
      // A null value zeroes deleted and clears bit 0, while a Long stores the value and sets the
      // bit. Example: 42L leaves deleted at 42 and isSetDeleted true; null afterwards gives 0 and
      // false.
      case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
      // For object fields, null simply marks the field absent, because presence is the reference
      // itself.
      case CHANGESET: this.changeset = (Changeset) value; break;
      // Struct casts fail at once on a wrong type. The generic Map and Set casts are not checked
      // at runtime, so elements of the wrong type only fail later, when they are used or written.
      case PROXYIDMAP: this.proxyidmap = (Map<Long, Long>) value; break;
      case USER: this.user = (User) value; break;
      case POINT: this.point = (Point) value; break;
      case TRACK: this.track = (Track) value; break;
      case RELATION: this.relation = (Relation) value; break;
      case SELECTOR: this.selector = (Selector) value; break;
      case DATASTATUS: this.datastatus = (Datastatus) value; break;
      case ANALYTICS_AGGREGATE_SET: this.analyticsAggregateSet = (Set<AnalyticsAggregate>) value; break;
      case NOTIFICATION_SET: this.notificationSet = (Set<Notification>) value; break;
      case CONTEST_SET: this.contestSet = (Set<Contest>) value; break;
      }
   }

   /**
    * Copies by writing this response to bytes with a default TSerializer and reading them into a
    * new Response. The copy therefore shares no objects with the original.
    */
   public Response deepCopy() {
      Response copy = new Response();
      // Both ends use the standard scheme, so validate runs during both serialize and deserialize.
      // A TException from either is rethrown as IllegalStateException, so callers do not have to
      // handle a checked exception.
      try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
      return copy;
   }

   public void clear() {
      // Clearing the bitfield is what makes deleted absent. Zeroing the value alone would leave
      // isSetDeleted true.
      this.__isset_bitfield = 0;
      this.deleted = 0;
      this.changeset = null;
      this.proxyidmap = null;
      this.user = null;
      this.point = null;
      this.track = null;
      this.relation = null;
      this.selector = null;
      this.datastatus = null;
      this.analyticsAggregateSet = null;
      this.notificationSet = null;
      this.contestSet = null;
   }

   /**
    * Runs nested struct checks only for fields that are present. proxyidmap and the three sets are
    * not checked here.
    */
   public final void validate() throws TException {
      if(this.changeset != null) {
         Changeset.validate();
      }

      if(this.user != null) {
         User.validate();
      }

      if(this.point != null) {
         Point.validate();
      }

      if(this.track != null) {
         // Only track is validated through its instance; the other fields call validate on their
         // class.
         this.track.validate();
      }

      if(this.relation != null) {
         Relation.validate();
      }

      if(this.selector != null) {
         Selector.validate();
      }

      if(this.datastatus != null) {
         Datastatus.validate();
      }

   }

   // Standard scheme when the protocol asks for it, tuple scheme otherwise
   private static <S extends IScheme> S scheme(TProtocol proto) {
      // Protocols that report StandardScheme get the field-header scheme, and every other protocol
      // gets the tuple scheme. A new scheme object is built on each call and cast to whatever
      // IScheme type the caller expects.
      return (S)(StandardScheme.class.equals(proto.getScheme())?STANDARD_SCHEME_FACTORY:TUPLE_SCHEME_FACTORY).getScheme();
   }

   static {
      // Builds field metadata in _Fields order. Requirement code 2 marks each field as optional,
      // matching the isSet checks used everywhere.
      Map tmpMap = new EnumMap(Response._Fields.class);
      // deleted is described as an I64 under the typedef name "Timestamp" rather than a plain
      // long.
      tmpMap.put(Response._Fields.DELETED, new FieldMetaData("deleted", (byte)2, new FieldValueMetaData((byte)10, "Timestamp")));
      tmpMap.put(Response._Fields.CHANGESET, new FieldMetaData("changeset", (byte)2, new StructMetaData((byte)12, Changeset.class)));
      // The map is described with I64 keys and I64 values, the same types both writers use for its
      // entries.
      tmpMap.put(Response._Fields.PROXYIDMAP, new FieldMetaData("proxyidmap", (byte)2, new MapMetaData((byte)13, new FieldValueMetaData((byte)10, "Long"), new FieldValueMetaData((byte)10, "Long"))));
      tmpMap.put(Response._Fields.USER, new FieldMetaData("user", (byte)2, new StructMetaData((byte)12, User.class)));
      tmpMap.put(Response._Fields.POINT, new FieldMetaData("point", (byte)2, new StructMetaData((byte)12, Point.class)));
      tmpMap.put(Response._Fields.TRACK, new FieldMetaData("track", (byte)2, new StructMetaData((byte)12, Track.class)));
      tmpMap.put(Response._Fields.RELATION, new FieldMetaData("relation", (byte)2, new StructMetaData((byte)12, Relation.class)));
      tmpMap.put(Response._Fields.SELECTOR, new FieldMetaData("selector", (byte)2, new StructMetaData((byte)12, Selector.class)));
      tmpMap.put(Response._Fields.DATASTATUS, new FieldMetaData("datastatus", (byte)2, new StructMetaData((byte)12, Datastatus.class)));
      tmpMap.put(Response._Fields.ANALYTICS_AGGREGATE_SET, new FieldMetaData("analyticsAggregateSet", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, AnalyticsAggregate.class))));
      tmpMap.put(Response._Fields.NOTIFICATION_SET, new FieldMetaData("notificationSet", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, Notification.class))));
      tmpMap.put(Response._Fields.CONTEST_SET, new FieldMetaData("contestSet", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, Contest.class))));
      // Wrapped as unmodifiable so the public static map cannot be changed after class
      // initialisation.
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // Registers the map globally, so Thrift metadata lookups by Response.class find these
      // descriptions.
      FieldMetaData.addStructMetaDataMap(Response.class, metaDataMap);
   }

   /**
    * One constant per field, carrying its Thrift id and name. fieldForId, isSet, getFieldValue and
    * setFieldValue all switch on these constants.
    */
   public static enum _Fields implements TFieldIdEnum {
      DELETED((short)1, "deleted"),
      CHANGESET((short)2, "changeset"),
      PROXYIDMAP((short)3, "proxyidmap"),
      USER((short)4, "user"),
      POINT((short)5, "point"),
      TRACK((short)6, "track"),
      RELATION((short)7, "relation"),
      SELECTOR((short)8, "selector"),
      DATASTATUS((short)9, "datastatus"),
      ANALYTICS_AGGREGATE_SET((short)10, "analyticsAggregateSet"),
      NOTIFICATION_SET((short)11, "notificationSet"),
      CONTEST_SET((short)12, "contestSet");

      /**
       * Maps each field name to its constant. It is filled once, when the enum class initialises.
       */
      private static final Map<String, Response._Fields> byName = new HashMap();
      private final short _thriftId;
      private final String _fieldName;
      public short getThriftFieldId() { return _thriftId; }
      public String getFieldName() { return _fieldName; }

      static {
         // Covers all twelve constants, so every field name is registered exactly once.
         Iterator iterator = EnumSet.allOf(Response._Fields.class).iterator();

         while(iterator.hasNext()) {
            Response._Fields field = (Response._Fields)iterator.next();
            byName.put(field._fieldName, field);
         }

      }

      private _Fields(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }
   }

   /**
    * Compact form with no field headers: a presence mask, then values in a fixed order. Reader and
    * writer must agree on bit positions and order, because nothing on the wire names the fields.
    */
   private static final class ResponseTupleScheme extends TupleScheme {
      private ResponseTupleScheme() {}

      public final void write(TProtocol prot, TBase base) throws TException {
         Response struct = (Response)base;
         TTupleProtocol oprot = (TTupleProtocol)prot;
         // Bit i stands for field id i + 1. Example: with only user and contestSet set, bits 3 and
         // 11 are on and every other bit is off.
         BitSet optionals = new BitSet();
         if(struct.isSetDeleted()) {
            optionals.set(0);
         }

         if(struct.isSetChangeset()) {
            optionals.set(1);
         }

         if(struct.isSetProxyidmap()) {
            optionals.set(2);
         }

         if(struct.isSetUser()) {
            optionals.set(3);
         }

         if(struct.isSetPoint()) {
            optionals.set(4);
         }

         if(struct.isSetTrack()) {
            optionals.set(5);
         }

         if(struct.isSetRelation()) {
            optionals.set(6);
         }

         if(struct.isSetSelector()) {
            optionals.set(7);
         }

         if(struct.isSetDatastatus()) {
            optionals.set(8);
         }

         if(struct.isSetAnalyticsAggregateSet()) {
            optionals.set(9);
         }

         if(struct.isSetNotificationSet()) {
            optionals.set(10);
         }

         if(struct.isSetContestSet()) {
            optionals.set(11);
         }

         // Exactly 12 bits are written, and the reader asks for exactly 12. Adding a field means
         // widening both sides together.
         oprot.writeBitSet(optionals, 12);
         // Values follow in the same order as the bits, each present one written with no id or
         // type tag.
         if(struct.isSetDeleted()) {
            oprot.writeI64(struct.deleted);
         }

         if(struct.isSetChangeset()) {
            struct.changeset.write(oprot);
         }

         if(struct.isSetProxyidmap()) {
            // The map goes out as a count followed by alternating key and value longs, with no
            // type header, since the tuple form fixes both types.
            oprot.writeI32(struct.proxyidmap.size());
            Iterator entryIterator = struct.proxyidmap.entrySet().iterator();

            while(entryIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)entryIterator.next();
               oprot.writeI64(((Long)entry.getKey()).longValue());
               oprot.writeI64(((Long)entry.getValue()).longValue());
            }
         }

         if(struct.isSetUser()) {
            struct.user.write(oprot);
         }

         if(struct.isSetPoint()) {
            struct.point.write(oprot);
         }

         if(struct.isSetTrack()) {
            struct.track.write(oprot);
         }

         if(struct.isSetRelation()) {
            struct.relation.write(oprot);
         }

         if(struct.isSetSelector()) {
            struct.selector.write(oprot);
         }

         if(struct.isSetDatastatus()) {
            struct.datastatus.write(oprot);
         }

         Iterator iterator;
         if(struct.isSetAnalyticsAggregateSet()) {
            // Each set is written as its element count followed by each element's own tuple
            // encoding, in the set's iteration order.
            oprot.writeI32(struct.analyticsAggregateSet.size());
            iterator = struct.analyticsAggregateSet.iterator();

            while(iterator.hasNext()) {
               AnalyticsAggregate aggregate = (AnalyticsAggregate)iterator.next();
               aggregate.write(oprot);
            }
         }

         if(struct.isSetNotificationSet()) {
            oprot.writeI32(struct.notificationSet.size());
            iterator = struct.notificationSet.iterator();

            while(iterator.hasNext()) {
               Notification notification = (Notification)iterator.next();
               notification.write(oprot);
            }
         }

         if(struct.isSetContestSet()) {
            oprot.writeI32(struct.contestSet.size());
            iterator = struct.contestSet.iterator();

            while(iterator.hasNext()) {
               Contest contest = (Contest)iterator.next();
               contest.write(oprot);
            }
         }

      }

      /**
       * Mirrors write in exactly the same order. A bit that is off leaves the matching field
       * untouched. No validate call is made here.
       */
      public final void read(TProtocol prot, TBase base) throws TException {
         Response struct = (Response)base;
         TTupleProtocol iprot = (TTupleProtocol)prot;
         // The 12-bit mask must be read before any values, because it decides which values follow.
         BitSet incoming = iprot.readBitSet(12);
         if(incoming.get(0)) {
            struct.deleted = iprot.readI64();
            // Sets the presence bit so that deleted is kept by later writes and counted by equals.
            struct.setDeletedIsSet();
         }

         if(incoming.get(1)) {
            struct.changeset = new Changeset();
            struct.changeset.read(iprot);
         }

         if(incoming.get(2)) {
            // The tuple stream carries only the count, so a TMap is built locally with I64 key and
            // value types to hold that size.
            TMap map = new TMap((byte)10, (byte)10, iprot.readI32());
            // Capacity is twice the count read. If a key appears twice, put keeps the later value,
            // so the map can end up smaller than the count.
            struct.proxyidmap = new HashMap(2 * map.size);

            for(int i = 0; i < map.size; ++i) {
               long key = iprot.readI64();
               long value = iprot.readI64();
               struct.proxyidmap.put(Long.valueOf(key), Long.valueOf(value));
            }
         }

         if(incoming.get(3)) {
            struct.user = new User();
            struct.user.read(iprot);
         }

         if(incoming.get(4)) {
            struct.point = new Point();
            struct.point.read(iprot);
         }

         if(incoming.get(5)) {
            struct.track = new Track();
            struct.track.read(iprot);
         }

         if(incoming.get(6)) {
            struct.relation = new Relation();
            struct.relation.read(iprot);
         }

         if(incoming.get(7)) {
            struct.selector = new Selector();
            struct.selector.read(iprot);
         }

         if(incoming.get(8)) {
            struct.datastatus = new Datastatus();
            struct.datastatus.read(iprot);
         }

         TSet set;
         if(incoming.get(9)) {
            // Elements are read as structs. Duplicates by the element type's equals collapse, so
            // the set may hold fewer items than the count read.
            set = new TSet((byte)12, iprot.readI32());
            struct.analyticsAggregateSet = new HashSet(2 * set.size);

            for(int i = 0; i < set.size; ++i) {
               AnalyticsAggregate aggregate = new AnalyticsAggregate();
               aggregate.read(iprot);
               struct.analyticsAggregateSet.add(aggregate);
            }
         }

         if(incoming.get(10)) {
            set = new TSet((byte)12, iprot.readI32());
            struct.notificationSet = new HashSet(2 * set.size);

            for(int i = 0; i < set.size; ++i) {
               Notification notification = new Notification();
               notification.read(iprot);
               struct.notificationSet.add(notification);
            }
         }

         if(incoming.get(11)) {
            set = new TSet((byte)12, iprot.readI32());
            struct.contestSet = new HashSet(2 * set.size);

            for(int i = 0; i < set.size; ++i) {
               Contest contest = new Contest();
               contest.read(iprot);
               struct.contestSet.add(contest);
            }
         }

      }
   }

   /**
    * Returns a new tuple scheme for each request; scheme() calls this whenever a protocol does not
    * report StandardScheme.
    */
   private static final class ResponseTupleSchemeFactory implements SchemeFactory {
      private ResponseTupleSchemeFactory() {}

      public final IScheme getScheme() {
         return new Response.ResponseTupleScheme();
      }
   }

   /**
    * Self-describing form: each field carries its id and wire type, so unknown or mistyped fields
    * can be skipped instead of breaking the read.
    */
   private static final class ResponseStandardScheme extends StandardScheme {
      private ResponseStandardScheme() {}

      /**
       * Loops over incoming fields until the stop marker, assigning only the fields that arrive.
       * Fields already set and not sent keep their values.
       */
      public final void read(TProtocol iprot, TBase base) throws TException {
         Response struct = (Response)base;
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            // Type 0 is Thrift's stop marker. The struct is closed and validate runs, so a bad
            // nested struct fails the read only after all fields are consumed.
            if(schemeField.type == 0) {
               iprot.readStructEnd();
               struct.validate();
               return;
            }

            TSet set;
            // Dispatch is on field id. If the wire type differs from the expected one, the field
            // is skipped. Example: id 1 arriving as a string is skipped, and deleted stays unset.
            switch(schemeField.id) {
            case 1:
               if(schemeField.type == 10) {
                  struct.deleted = iprot.readI64();
                  struct.setDeletedIsSet();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 2:
               if(schemeField.type == 12) {
                  struct.changeset = new Changeset();
                  struct.changeset.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 3:
               if(schemeField.type == 13) {
                  // readMapBegin supplies the entry count. The loop must read exactly that many
                  // key and value pairs before readMapEnd, or the stream falls out of step.
                  TMap map = iprot.readMapBegin();
                  struct.proxyidmap = new HashMap(2 * map.size);

                  for(int i = 0; i < map.size; ++i) {
                     long key = iprot.readI64();
                     long value = iprot.readI64();
                     struct.proxyidmap.put(Long.valueOf(key), Long.valueOf(value));
                  }
                  iprot.readMapEnd();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 4:
               if(schemeField.type == 12) {
                  struct.user = new User();
                  struct.user.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 5:
               if(schemeField.type == 12) {
                  struct.point = new Point();
                  struct.point.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 6:
               if(schemeField.type == 12) {
                  struct.track = new Track();
                  struct.track.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 7:
               if(schemeField.type == 12) {
                  struct.relation = new Relation();
                  struct.relation.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 8:
               if(schemeField.type == 12) {
                  struct.selector = new Selector();
                  struct.selector.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 9:
               if(schemeField.type == 12) {
                  struct.datastatus = new Datastatus();
                  struct.datastatus.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 10:
               if(schemeField.type == 14) {
                  // The set header's count drives the loop. readSetEnd must follow once all
                  // elements are read.
                  set = iprot.readSetBegin();
                  struct.analyticsAggregateSet = new HashSet(2 * set.size);

                  for(int i = 0; i < set.size; ++i) {
                     AnalyticsAggregate aggregate = new AnalyticsAggregate();
                     aggregate.read(iprot);
                     struct.analyticsAggregateSet.add(aggregate);
                  }
                  iprot.readSetEnd();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 11:
               if(schemeField.type == 14) {
                  set = iprot.readSetBegin();
                  struct.notificationSet = new HashSet(2 * set.size);

                  for(int i = 0; i < set.size; ++i) {
                     Notification notification = new Notification();
                     notification.read(iprot);
                     struct.notificationSet.add(notification);
                  }
                  iprot.readSetEnd();
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 12:
               // Same rule as the other cases, written as an early exit: a field id 12 that is not
               // a set is skipped, and contestSet keeps its previous value.
               if(schemeField.type != 14) {
                  TProtocolUtil.skip(iprot, schemeField.type);
                  break;
               }

               set = iprot.readSetBegin();
               struct.contestSet = new HashSet(2 * set.size);

               for(int i = 0; i < set.size; ++i) {
                  Contest contest = new Contest();
                  contest.read(iprot);
                  struct.contestSet.add(contest);
               }
               iprot.readSetEnd();
               break;
            default:
               // Ids this class does not know are skipped whole, so extra fields sent by a peer do
               // not break the read.
               TProtocolUtil.skip(iprot, schemeField.type);
            }
            // Closes every field, whether it was read or skipped, before the next readFieldBegin.
            iprot.readFieldEnd();
         }
      }

      public final void write(TProtocol oprot, TBase base) throws TException {
         Response struct = (Response)base;
         // Validation happens before writeStructBegin, so a failing nested struct throws before
         // any bytes of this response are written.
         struct.validate();
         oprot.writeStructBegin(Response.STRUCT_DESC);
         // deleted is written only when its bit is set, so a stored 0 with the bit clear never
         // reaches the wire.
         if(struct.isSetDeleted()) {
            oprot.writeFieldBegin(Response.DELETED_FIELD_DESC);
            oprot.writeI64(struct.deleted);
            oprot.writeFieldEnd();
         }

         // Absent fields are left out entirely, header included, so the reader leaves them unset.
         if(struct.changeset != null && struct.isSetChangeset()) {
            oprot.writeFieldBegin(Response.CHANGESET_FIELD_DESC);
            struct.changeset.write(oprot);
            oprot.writeFieldEnd();
         }

         if(struct.proxyidmap != null && struct.isSetProxyidmap()) {
            oprot.writeFieldBegin(Response.PROXYIDMAP_FIELD_DESC);
            // The map header declares I64 keys and values and the entry count, which the reader
            // uses to size its loop.
            oprot.writeMapBegin(new TMap((byte)10, (byte)10, struct.proxyidmap.size()));
            Iterator entryIterator = struct.proxyidmap.entrySet().iterator();

            while(entryIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)entryIterator.next();
               oprot.writeI64(((Long)entry.getKey()).longValue());
               oprot.writeI64(((Long)entry.getValue()).longValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
         }

         if(struct.user != null && struct.isSetUser()) {
            oprot.writeFieldBegin(Response.USER_FIELD_DESC);
            struct.user.write(oprot);
            oprot.writeFieldEnd();
         }

         if(struct.point != null && struct.isSetPoint()) {
            oprot.writeFieldBegin(Response.POINT_FIELD_DESC);
            struct.point.write(oprot);
            oprot.writeFieldEnd();
         }

         if(struct.track != null && struct.isSetTrack()) {
            oprot.writeFieldBegin(Response.TRACK_FIELD_DESC);
            struct.track.write(oprot);
            oprot.writeFieldEnd();
         }

         if(struct.relation != null && struct.isSetRelation()) {
            oprot.writeFieldBegin(Response.RELATION_FIELD_DESC);
            struct.relation.write(oprot);
            oprot.writeFieldEnd();
         }

         if(struct.selector != null && struct.isSetSelector()) {
            oprot.writeFieldBegin(Response.SELECTOR_FIELD_DESC);
            struct.selector.write(oprot);
            oprot.writeFieldEnd();
         }

         if(struct.datastatus != null && struct.isSetDatastatus()) {
            oprot.writeFieldBegin(Response.DATASTATUS_FIELD_DESC);
            struct.datastatus.write(oprot);
            oprot.writeFieldEnd();
         }

         Iterator iterator;
         if(struct.analyticsAggregateSet != null && struct.isSetAnalyticsAggregateSet()) {
            oprot.writeFieldBegin(Response.ANALYTICS_AGGREGATE_SET_FIELD_DESC);
            // The set header declares struct elements and the count, followed by each element's
            // own encoding.
            oprot.writeSetBegin(new TSet((byte)12, struct.analyticsAggregateSet.size()));
            iterator = struct.analyticsAggregateSet.iterator();

            while(iterator.hasNext()) {
               AnalyticsAggregate aggregate = (AnalyticsAggregate)iterator.next();
               aggregate.write(oprot);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
         }

         if(struct.notificationSet != null && struct.isSetNotificationSet()) {
            oprot.writeFieldBegin(Response.NOTIFICATION_SET_FIELD_DESC);
            oprot.writeSetBegin(new TSet((byte)12, struct.notificationSet.size()));
            iterator = struct.notificationSet.iterator();

            while(iterator.hasNext()) {
               Notification notification = (Notification)iterator.next();
               notification.write(oprot);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
         }

         if(struct.contestSet != null && struct.isSetContestSet()) {
            oprot.writeFieldBegin(Response.CONTEST_SET_FIELD_DESC);
            oprot.writeSetBegin(new TSet((byte)12, struct.contestSet.size()));
            iterator = struct.contestSet.iterator();

            while(iterator.hasNext()) {
               Contest contest = (Contest)iterator.next();
               contest.write(oprot);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
         }

         // The stop marker ends the field list. The reader's type-0 check depends on it to finish
         // the struct.
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Hands out a new standard scheme for each request; scheme() uses it for protocols that report
    * StandardScheme.
    */
   private static final class ResponseStandardSchemeFactory implements SchemeFactory {
      private ResponseStandardSchemeFactory() {}

      public final IScheme getScheme() {
         return new Response.ResponseStandardScheme();
      }
   }
}
