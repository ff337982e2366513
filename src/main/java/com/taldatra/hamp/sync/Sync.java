/*
 * Defines a remote data service in four cooperating parts. Iface lists the calls. Client turns
 * each call into a protocol message and decodes the reply. Processor dispatches an incoming
 * message by name to a handler. One args struct and one result struct per call carry the values. A
 * client call runs send_X, which fills X_args and passes it to sendBase, then recv_X, which reads
 * X_result and returns its value or rethrows its exception. The processor follows the same path in
 * reverse, and the method names given to sendBase must match its map keys.
 */
package com.taldatra.hamp.sync;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldatra.hamp.error.HAMPNotFoundException;
import com.taldatra.hamp.error.HAMPSystemException;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.AnalyticsSubmit;
import com.taldatra.hamp.type.Datastatus;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.Response;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.ProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TBaseProcessor;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TSerializer;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;

/**
 * HAMP's data service, in the form the Thrift 0.10 compiler generates for it: what there is to
 * download for a trail (one Datastatus per datatype), the records changed since a changeset, each
 * in a Response with its changeset, and the upload of a record (Response in, Response out, with the
 * proxy id map) and of analytics events. authenticationToken is the token createUser gave; reads
 * work without one.
 */
public class Sync {

  /**
   * Implemented by the server-side handler given to Processor and also by Client, so calling code
   * can hold either one behind this single type.
   */
  public interface Iface {

    /** The status of each datatype of the trail selector_id, and of the trail list (selector 0). */
    public Set<Datastatus> getDatastatus(String authenticationToken, long selector_id) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException;

    /** The records of a datatype changed after since_changeset_id, oldest changeset first, whole changesets of about max_records records. */
    public List<Response> download(String authenticationToken, long selector_id, Datatype datatype, long since_changeset_id, int max_records) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException;

    /** Commits the record the request holds as a new version, in a new changeset. */
    public Response upload(String authenticationToken, Response request) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException;

    /** Counts the analytics events of a device. */
    public void submitAnalytics(String authenticationToken, List<AnalyticsSubmit> analytics) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException;
  }

  /**
   * Each method writes its call message on the output protocol, then blocks while reading the
   * reply from the input protocol.
   */
  public static class Client extends TServiceClient implements Iface {
    /**
     * Lets code that creates clients generically, such as a pool, build this Client from one
     * protocol or from a pair.
     */
    public static class Factory implements TServiceClientFactory<Client> {
      public Factory() {}
      public Client getClient(TProtocol prot) {
        return new Client(prot);
      }
      public Client getClient(TProtocol iprot, TProtocol oprot) {
        return new Client(iprot, oprot);
      }
    }

    /**
     * Uses the same protocol object for writing calls and for reading replies.
     */
    public Client(TProtocol prot) {
      super(prot, prot);
    }

    /**
     * iprot reads the replies and oprot writes the calls. They may wrap different transports.
     */
    public Client(TProtocol iprot, TProtocol oprot) {
      super(iprot, oprot);
    }

    public Set<Datastatus> getDatastatus(String authenticationToken, long selector_id) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      // Send and receive must pair up. recv reads the next reply on the input protocol, so a
      // second send before this recv would leave replies out of step with their calls.
      send_getDatastatus(authenticationToken, selector_id);
      return recv_getDatastatus();
    }

    public void send_getDatastatus(String authenticationToken, long selector_id) throws TException {
      // The setter marks selector_id as set, so 0 (the trail list) is sent as a real value and not
      // left out.
      getDatastatus_args args = new getDatastatus_args();
      args.setAuthenticationToken(authenticationToken);
      args.setSelector_id(selector_id);
      // Writes a call message named getDatastatus that carries these args. The name must equal the
      // key used in the processor map.
      sendBase("getDatastatus", args);
    }

    public Set<Datastatus> recv_getDatastatus() throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      getDatastatus_result result = new getDatastatus_result();
      // Reads the reply into result. If the server answered with an application exception message
      // instead, that exception is thrown from here.
      receiveBase(result, "getDatastatus");
      // A returned value wins: success is checked first, then the three declared exceptions in
      // field-id order.
      if (result.isSetSuccess()) {
        return result.success;
      }
      if (result.userException != null) {
        throw result.userException;
      }
      if (result.systemException != null) {
        throw result.systemException;
      }
      if (result.notFoundException != null) {
        throw result.notFoundException;
      }
      // Reached when neither a value nor an exception arrived. This also covers a handler that
      // returned null, because a null success counts as unset and is never written.
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDatastatus failed: unknown result");
    }

    public List<Response> download(String authenticationToken, long selector_id, Datatype datatype, long since_changeset_id, int max_records) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      send_download(authenticationToken, selector_id, datatype, since_changeset_id, max_records);
      return recv_download();
    }

    /**
     * Every argument goes through a setter that marks primitives as set. So since_changeset_id 0
     * and max_records 0 are sent as real values.
     */
    public void send_download(String authenticationToken, long selector_id, Datatype datatype, long since_changeset_id, int max_records) throws TException {
      download_args args = new download_args();
      args.setAuthenticationToken(authenticationToken);
      args.setSelector_id(selector_id);
      args.setDatatype(datatype);
      args.setSince_changeset_id(since_changeset_id);
      args.setMax_records(max_records);
      // Must match the "download" key in the processor map.
      sendBase("download", args);
    }

    public List<Response> recv_download() throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      download_result result = new download_result();
      receiveBase(result, "download");
      // The list keeps the order of the reply, because download_result reads it into an ArrayList
      // element by element.
      if (result.isSetSuccess()) {
        return result.success;
      }
      if (result.userException != null) {
        throw result.userException;
      }
      if (result.systemException != null) {
        throw result.systemException;
      }
      if (result.notFoundException != null) {
        throw result.notFoundException;
      }
      // As with getDatastatus, a null list from the handler reaches the client as this
      // MISSING_RESULT error.
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "download failed: unknown result");
    }

    public Response upload(String authenticationToken, Response request) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      send_upload(authenticationToken, request);
      return recv_upload();
    }

    public void send_upload(String authenticationToken, Response request) throws TException {
      upload_args args = new upload_args();
      args.setAuthenticationToken(authenticationToken);
      // The Response is not copied. It is serialized during sendBase, so changing it after
      // send_upload returns does not affect what was sent.
      args.setRequest(request);
      sendBase("upload", args);
    }

    public Response recv_upload() throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      upload_result result = new upload_result();
      receiveBase(result, "upload");
      // The Response returned is a new object read from the reply, not the one that was sent.
      if (result.isSetSuccess()) {
        return result.success;
      }
      if (result.userException != null) {
        throw result.userException;
      }
      if (result.systemException != null) {
        throw result.systemException;
      }
      if (result.notFoundException != null) {
        throw result.notFoundException;
      }
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "upload failed: unknown result");
    }

    public void submitAnalytics(String authenticationToken, List<AnalyticsSubmit> analytics) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      send_submitAnalytics(authenticationToken, analytics);
      // Nothing to return. recv_submitAnalytics only rethrows a declared exception when the reply
      // carries one.
      recv_submitAnalytics();
    }

    public void send_submitAnalytics(String authenticationToken, List<AnalyticsSubmit> analytics) throws TException {
      submitAnalytics_args args = new submitAnalytics_args();
      args.setAuthenticationToken(authenticationToken);
      args.setAnalytics(analytics);
      sendBase("submitAnalytics", args);
    }

    public void recv_submitAnalytics() throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      submitAnalytics_result result = new submitAnalytics_result();
      receiveBase(result, "submitAnalytics");
      // Exceptions are checked in field-id order, so if several were set the user exception would
      // win.
      if (result.userException != null) {
        throw result.userException;
      }
      if (result.systemException != null) {
        throw result.systemException;
      }
      if (result.notFoundException != null) {
        throw result.notFoundException;
      }
      // An empty reply struct means success for this void call, so there is no MISSING_RESULT case
      // here.
      return;
    }
  }

  /**
   * Wraps a handler I. TBaseProcessor reads the message name, finds its function in the map below,
   * and lets that function read args, call the handler and write the result.
   */
  public static class Processor<I extends Iface> extends TBaseProcessor<I> implements TProcessor {
    public Processor(I iface) {
      // Each Processor builds its own map from a fresh HashMap, filled with the four functions
      // below.
      super(iface, getProcessMap(new HashMap<String, ProcessFunction<I, ? extends TBase>>()));
    }

    /**
     * Keys are the wire method names. A name missing from this map is an unknown method to
     * TBaseProcessor.
     */
    private static <I extends Iface> Map<String, ProcessFunction<I, ? extends TBase>> getProcessMap(Map<String, ProcessFunction<I, ? extends TBase>> processMap) {
      processMap.put("getDatastatus", new getDatastatus());
      processMap.put("download", new download());
      processMap.put("upload", new upload());
      processMap.put("submitAnalytics", new submitAnalytics());
      return processMap;
    }

    /**
     * Server side of getDatastatus. The name passed to super is the method name it answers to.
     */
    public static class getDatastatus<I extends Iface> extends ProcessFunction<I, getDatastatus_args> {
      public getDatastatus() {
        super("getDatastatus");
      }

      /**
       * Creates a fresh, empty args struct for each call, and the incoming fields are read into
       * it.
       */
      public getDatastatus_args getEmptyArgsInstance() {
        return new getDatastatus_args();
      }

      /**
       * Not one-way, so a reply is written after the handler returns or throws a declared
       * exception.
       */
      protected boolean isOneway() {
        return false;
      }

      /**
       * Maps the handler's outcome onto the result struct: a return value goes into success, and a
       * declared HAMP exception into its own field. Any other exception propagates out of
       * getResult.
       */
      public getDatastatus_result getResult(I iface, getDatastatus_args args) throws TException {
        getDatastatus_result result = new getDatastatus_result();
        try {
          // Arguments missing from the call arrive as null for the token and as 0 for selector_id,
          // the default of a fresh args struct.
          result.success = iface.getDatastatus(args.authenticationToken, args.selector_id);
        } catch (HAMPUserException userException) {
          // Stored rather than rethrown, so it is serialized back and thrown again by
          // recv_getDatastatus on the client.
          result.userException = userException;
        } catch (HAMPSystemException systemException) {
          result.systemException = systemException;
        } catch (HAMPNotFoundException notFoundException) {
          result.notFoundException = notFoundException;
        }
        // At most one field is set: the value, or the one exception caught. None is set when the
        // handler returned null.
        return result;
      }
    }

    public static class download<I extends Iface> extends ProcessFunction<I, download_args> {
      public download() {
        // Must equal the name that Client.send_download gives to sendBase.
        super("download");
      }

      public download_args getEmptyArgsInstance() {
        return new download_args();
      }

      protected boolean isOneway() {
        return false;
      }

      /**
       * Follows the same pattern as getDatastatus: success holds the list, or one exception field
       * holds the declared error.
       */
      public download_result getResult(I iface, download_args args) throws TException {
        download_result result = new download_result();
        try {
          // Primitive arguments absent from the call arrive as 0, the default of a fresh args
          // struct. The handler gets only the values, not their presence bits.
          result.success = iface.download(args.authenticationToken, args.selector_id, args.datatype, args.since_changeset_id, args.max_records);
        } catch (HAMPUserException userException) {
          result.userException = userException;
        } catch (HAMPSystemException systemException) {
          result.systemException = systemException;
        } catch (HAMPNotFoundException notFoundException) {
          result.notFoundException = notFoundException;
        }
        return result;
      }
    }

    /**
     * Server side of upload. Its result carries a single Response on success.
     */
    public static class upload<I extends Iface> extends ProcessFunction<I, upload_args> {
      public upload() {
        super("upload");
      }

      public upload_args getEmptyArgsInstance() {
        return new upload_args();
      }

      protected boolean isOneway() {
        return false;
      }

      /**
       * A returned Response goes into success. A null return leaves every field unset, and the
       * client then reports a missing result.
       */
      public upload_result getResult(I iface, upload_args args) throws TException {
        upload_result result = new upload_result();
        try {
          // The request is the Response the reader built from the call. A call without a request
          // field passes null.
          result.success = iface.upload(args.authenticationToken, args.request);
        } catch (HAMPUserException userException) {
          result.userException = userException;
        } catch (HAMPSystemException systemException) {
          result.systemException = systemException;
        } catch (HAMPNotFoundException notFoundException) {
          result.notFoundException = notFoundException;
        }
        return result;
      }
    }

    /**
     * Server side of the void call submitAnalytics.
     */
    public static class submitAnalytics<I extends Iface> extends ProcessFunction<I, submitAnalytics_args> {
      public submitAnalytics() {
        super("submitAnalytics");
      }

      public submitAnalytics_args getEmptyArgsInstance() {
        return new submitAnalytics_args();
      }

      protected boolean isOneway() {
        return false;
      }

      /**
       * Unlike the other functions, this one never sets a success field, because the result struct
       * has none.
       */
      public submitAnalytics_result getResult(I iface, submitAnalytics_args args) throws TException {
        submitAnalytics_result result = new submitAnalytics_result();
        try {
          // On a normal return no field is set, so the reply is an empty struct, which
          // recv_submitAnalytics reads as success.
          iface.submitAnalytics(args.authenticationToken, args.analytics);
        } catch (HAMPUserException userException) {
          result.userException = userException;
        } catch (HAMPSystemException systemException) {
          result.systemException = systemException;
        } catch (HAMPNotFoundException notFoundException) {
          result.notFoundException = notFoundException;
        }
        // A returned struct with no exception field set is the only signal of success for this
        // call.
        return result;
      }
    }
  }

  /** The arguments of getDatastatus. */
  public static class getDatastatus_args implements TBase<getDatastatus_args, getDatastatus_args._Fields>, Serializable, Cloneable, Comparable<getDatastatus_args> {
    /**
     * Struct name that the standard scheme writes at the start of these args.
     */
    private static final TStruct STRUCT_DESC = new TStruct("getDatastatus_args");

    /**
     * Wire ids 1 and 2 with their types. The reader's switch accepts a field only when both id and
     * type match.
     */
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField SELECTOR_ID_FIELD_DESC = new TField("selector_id", TType.I64, (short)2);

    /**
     * Only a standard scheme exists here. read and write always use it, whatever scheme the
     * protocol reports.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new getDatastatus_argsStandardSchemeFactory();

    /**
     * Null means absent, and an absent token is not written.
     */
    public String authenticationToken;
    /**
     * A primitive cannot be null, so whether it is present is kept in bit 0 of __isset_bitfield.
     */
    public long selector_id;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      AUTHENTICATION_TOKEN((short)1, "authenticationToken"),
      SELECTOR_ID((short)2, "selector_id");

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
     * Position of selector_id's presence flag within __isset_bitfield.
     */
    private static final int __SELECTOR_ID_ISSET_ID = 0;
    /**
     * One byte of presence flags for primitive fields. Only bit 0 is used in this struct.
     */
    private byte __isset_bitfield = 0;
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      // DEFAULT requirement, so neither field is checked on read or on write.
      tmpMap.put(_Fields.AUTHENTICATION_TOKEN, new FieldMetaData("authenticationToken", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(_Fields.SELECTOR_ID, new FieldMetaData("selector_id", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(getDatastatus_args.class, metaDataMap);
    }

    public getDatastatus_args() {
    }

    public getDatastatus_args deepCopy() {
      getDatastatus_args copy = new getDatastatus_args();
      try {
        // Copies by writing this struct with a TSerializer (binary protocol) and reading the bytes
        // into copy. Unset fields are not written, so they stay unset in the copy.
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        // Wraps the checked TException in an unchecked one, since deepCopy declares no exceptions.
        throw new IllegalStateException(e);
      }
      return copy;
    }

    public void clear() {
      this.authenticationToken = null;
      // Clearing the bit is what unsets the field. Zeroing the value alone would leave it marked
      // set and still written.
      setSelector_idIsSet(false);
      this.selector_id = 0;
    }

    public String getAuthenticationToken() {
      return this.authenticationToken;
    }

    public getDatastatus_args setAuthenticationToken(String authenticationToken) {
      this.authenticationToken = authenticationToken;
      return this;
    }

    /** Returns true if field authenticationToken is set (has been assigned a value) and false otherwise */
    public boolean isSetAuthenticationToken() {
      return this.authenticationToken != null;
    }

    public long getSelector_id() {
      return this.selector_id;
    }

    public getDatastatus_args setSelector_id(long selector_id) {
      this.selector_id = selector_id;
      // Setting the value also sets its presence bit, so setSelector_id(0) counts as present and
      // is sent.
      setSelector_idIsSet(true);
      return this;
    }

    /** Returns true if field selector_id is set (has been assigned a value) and false otherwise */
    public boolean isSetSelector_id() {
      // Tests bit 0 only; the stored number is irrelevant. A value of 0 can be set, and a value of
      // 5 can be unset.
      return EncodingUtils.testBit(__isset_bitfield, __SELECTOR_ID_ISSET_ID);
    }

    public void setSelector_idIsSet(boolean value) {
      // setBit returns a new byte with only this bit changed, and that result must be stored back
      // into the field.
      __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SELECTOR_ID_ISSET_ID, value);
    }

    public _Fields fieldForId(int fieldId) {
      // Returns null for any id other than 1 or 2.
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    public boolean isSet(_Fields field) {
      switch (field) {
      case AUTHENTICATION_TOKEN: return isSetAuthenticationToken();
      case SELECTOR_ID: return isSetSelector_id();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case AUTHENTICATION_TOKEN: return this.authenticationToken;
      // Boxes the stored long whether or not it is marked set, so an unset selector_id yields its
      // stored number (0 on a fresh struct).
      case SELECTOR_ID: return this.selector_id;
      }
      throw new IllegalStateException();
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      case AUTHENTICATION_TOKEN: this.authenticationToken = (String) value; break;
      // Null clears only the presence bit and leaves the stored number as it was. Any other value
      // must be a Long, or the cast throws.
      case SELECTOR_ID: if (value == null) setSelector_idIsSet(false); else setSelector_id((Long) value); break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof getDatastatus_args && this.equals((getDatastatus_args) that);
    }

    public boolean equals(getDatastatus_args that) {
      if (that == null) return false;
      if (this == that) return true;
      if (this.isSetAuthenticationToken() != that.isSetAuthenticationToken() || this.isSetAuthenticationToken() && !this.authenticationToken.equals(that.authenticationToken)) return false;
      // The numbers are compared only when both sides are marked set. Two instances holding 3 and
      // 7 are equal once setSelector_idIsSet(false) has been called on both.
      if (this.isSetSelector_id() != that.isSetSelector_id() || this.isSetSelector_id() && this.selector_id != that.selector_id) return false;
      return true;
    }

    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetAuthenticationToken() ? 131071 : 524287);
      if (isSetAuthenticationToken()) hashCode = hashCode * 8191 + authenticationToken.hashCode();
      hashCode = hashCode * 8191 + (isSetSelector_id() ? 131071 : 524287);
      // TBaseHelper.hashCode folds the 64-bit value into an int, and only a set value contributes
      // it.
      if (isSetSelector_id()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(selector_id);
      return hashCode;
    }

    public int compareTo(getDatastatus_args other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetAuthenticationToken()).compareTo(other.isSetAuthenticationToken())) != 0) return lastComparison;
      if (isSetAuthenticationToken() && (lastComparison = TBaseHelper.compareTo(this.authenticationToken, other.authenticationToken)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSelector_id()).compareTo(other.isSetSelector_id())) != 0) return lastComparison;
      // Presence orders first (unset before set), then the numbers in ascending order.
      if (isSetSelector_id() && (lastComparison = TBaseHelper.compareTo(this.selector_id, other.selector_id)) != 0) return lastComparison;
      return 0;
    }

    public void read(TProtocol iprot) throws TException {
      // Both directions use the standard scheme, and no presence check runs before or after.
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("getDatastatus_args(");
      sb.append("authenticationToken:").append(this.authenticationToken);
      // Prints each field whether set or not. The token shows as null when absent, and selector_id
      // shows its stored number.
      sb.append(", selector_id:").append(this.selector_id);
      sb.append(")");
      return sb.toString();
    }

    private static class getDatastatus_argsStandardSchemeFactory implements SchemeFactory {
      public getDatastatus_argsStandardScheme getScheme() {
        return new getDatastatus_argsStandardScheme();
      }
    }

    private static class getDatastatus_argsStandardScheme extends StandardScheme<getDatastatus_args> {

      public void read(TProtocol iprot, getDatastatus_args struct) throws TException {
        iprot.readStructBegin();
        // Reads tagged fields until the stop marker. Fields may come in any order, and an id or
        // type that is not expected is skipped.
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 1: // AUTHENTICATION_TOKEN
              if (schemeField.type == TType.STRING) {
                struct.authenticationToken = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 2: // SELECTOR_ID
              if (schemeField.type == TType.I64) {
                struct.selector_id = iprot.readI64();
                // Marks the value present, as setSelector_id does, so equals and write treat it as
                // set.
                struct.setSelector_idIsSet(true);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            default:
              // Unknown ids, such as those from a peer with more fields, are skipped as whole
              // values.
              TProtocolUtil.skip(iprot, schemeField.type);
          }
          iprot.readFieldEnd();
        }
        // Nothing is checked after reading. A missing field simply stays unset.
        iprot.readStructEnd();
      }

      public void write(TProtocol oprot, getDatastatus_args struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Absent fields are left out, so a call without a token carries only selector_id.
        if (struct.isSetAuthenticationToken()) {
          oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
          oprot.writeString(struct.authenticationToken);
          oprot.writeFieldEnd();
        }
        if (struct.isSetSelector_id()) {
          oprot.writeFieldBegin(SELECTOR_ID_FIELD_DESC);
          oprot.writeI64(struct.selector_id);
          oprot.writeFieldEnd();
        }
        // The stop marker ends the field list, and the reader's loop breaks on it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }

  /** The result of getDatastatus: its value or the error it threw. */
  public static class getDatastatus_result implements TBase<getDatastatus_result, getDatastatus_result._Fields>, Serializable, Cloneable, Comparable<getDatastatus_result> {
    /**
     * Reply struct that holds the value under id 0 and the declared exceptions under ids 1 to 3.
     */
    private static final TStruct STRUCT_DESC = new TStruct("getDatastatus_result");

    /**
     * success is a set of structs under id 0, the field the client checks first.
     */
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.SET, (short)0);
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short)1);
    private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", TType.STRUCT, (short)2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short)3);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new getDatastatus_resultStandardSchemeFactory();

    /**
     * Null unless the handler returned a value. The processor fills at most one of these four
     * fields.
     */
    public Set<Datastatus> success;
    public HAMPUserException userException;
    public HAMPSystemException systemException;
    public HAMPNotFoundException notFoundException;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      /**
       * Id 0 is the return value. Ids 1, 2 and 3 follow the order in which the client rethrows.
       */
      SUCCESS((short)0, "success"),
      USER_EXCEPTION((short)1, "userException"),
      SYSTEM_EXCEPTION((short)2, "systemException"),
      NOT_FOUND_EXCEPTION((short)3, "notFoundException");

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

    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      // SetMetaData records that success is a set of Datastatus structs.
      tmpMap.put(_Fields.SUCCESS, new FieldMetaData("success", TFieldRequirementType.DEFAULT, new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Datastatus.class))));
      tmpMap.put(_Fields.USER_EXCEPTION, new FieldMetaData("userException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPUserException.class)));
      tmpMap.put(_Fields.SYSTEM_EXCEPTION, new FieldMetaData("systemException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPSystemException.class)));
      tmpMap.put(_Fields.NOT_FOUND_EXCEPTION, new FieldMetaData("notFoundException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPNotFoundException.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(getDatastatus_result.class, metaDataMap);
    }

    public getDatastatus_result() {
    }

    public getDatastatus_result deepCopy() {
      getDatastatus_result copy = new getDatastatus_result();
      try {
        // Round trip through the binary protocol, so the copy holds new Datastatus and exception
        // objects read from the bytes.
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    public void clear() {
      this.success = null;
      this.userException = null;
      this.systemException = null;
      this.notFoundException = null;
    }

    public Set<Datastatus> getSuccess() {
      return this.success;
    }

    public getDatastatus_result setSuccess(Set<Datastatus> success) {
      // Stores the caller's set itself, so later changes to that set show up in this result.
      this.success = success;
      return this;
    }

    /** Returns true if field success is set (has been assigned a value) and false otherwise */
    public boolean isSetSuccess() {
      return this.success != null;
    }

    public HAMPUserException getUserException() {
      return this.userException;
    }

    public getDatastatus_result setUserException(HAMPUserException userException) {
      this.userException = userException;
      return this;
    }

    /** Returns true if field userException is set (has been assigned a value) and false otherwise */
    public boolean isSetUserException() {
      return this.userException != null;
    }

    public HAMPSystemException getSystemException() {
      return this.systemException;
    }

    public getDatastatus_result setSystemException(HAMPSystemException systemException) {
      this.systemException = systemException;
      return this;
    }

    /** Returns true if field systemException is set (has been assigned a value) and false otherwise */
    public boolean isSetSystemException() {
      return this.systemException != null;
    }

    public HAMPNotFoundException getNotFoundException() {
      return this.notFoundException;
    }

    public getDatastatus_result setNotFoundException(HAMPNotFoundException notFoundException) {
      this.notFoundException = notFoundException;
      return this;
    }

    /** Returns true if field notFoundException is set (has been assigned a value) and false otherwise */
    public boolean isSetNotFoundException() {
      return this.notFoundException != null;
    }

    public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    /**
     * Each field is present when its reference is non-null.
     */
    public boolean isSet(_Fields field) {
      switch (field) {
      case SUCCESS: return isSetSuccess();
      case USER_EXCEPTION: return isSetUserException();
      case SYSTEM_EXCEPTION: return isSetSystemException();
      case NOT_FOUND_EXCEPTION: return isSetNotFoundException();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case SUCCESS: return this.success;
      case USER_EXCEPTION: return this.userException;
      case SYSTEM_EXCEPTION: return this.systemException;
      case NOT_FOUND_EXCEPTION: return this.notFoundException;
      }
      throw new IllegalStateException();
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      // The cast to Set<Datastatus> is not checked element by element. A set holding other objects
      // is accepted here and fails later, when an element is used as a Datastatus.
      case SUCCESS: this.success = (Set<Datastatus>) value; break;
      case USER_EXCEPTION: this.userException = (HAMPUserException) value; break;
      case SYSTEM_EXCEPTION: this.systemException = (HAMPSystemException) value; break;
      case NOT_FOUND_EXCEPTION: this.notFoundException = (HAMPNotFoundException) value; break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof getDatastatus_result && this.equals((getDatastatus_result) that);
    }

    public boolean equals(getDatastatus_result that) {
      if (that == null) return false;
      if (this == that) return true;
      // Sets compare with their own equals, so element order does not matter.
      if (this.isSetSuccess() != that.isSetSuccess() || this.isSetSuccess() && !this.success.equals(that.success)) return false;
      if (this.isSetUserException() != that.isSetUserException() || this.isSetUserException() && !this.userException.equals(that.userException)) return false;
      if (this.isSetSystemException() != that.isSetSystemException() || this.isSetSystemException() && !this.systemException.equals(that.systemException)) return false;
      if (this.isSetNotFoundException() != that.isSetNotFoundException() || this.isSetNotFoundException() && !this.notFoundException.equals(that.notFoundException)) return false;
      return true;
    }

    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetSuccess() ? 131071 : 524287);
      // Set.hashCode adds up element hashes, so it also does not depend on iteration order.
      if (isSetSuccess()) hashCode = hashCode * 8191 + success.hashCode();
      hashCode = hashCode * 8191 + (isSetUserException() ? 131071 : 524287);
      if (isSetUserException()) hashCode = hashCode * 8191 + userException.hashCode();
      hashCode = hashCode * 8191 + (isSetSystemException() ? 131071 : 524287);
      if (isSetSystemException()) hashCode = hashCode * 8191 + systemException.hashCode();
      hashCode = hashCode * 8191 + (isSetNotFoundException() ? 131071 : 524287);
      if (isSetNotFoundException()) hashCode = hashCode * 8191 + notFoundException.hashCode();
      return hashCode;
    }

    public int compareTo(getDatastatus_result other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSuccess()).compareTo(other.isSetSuccess())) != 0) return lastComparison;
      // Collections are compared through TBaseHelper.compareTo, and the first nonzero field result
      // decides.
      if (isSetSuccess() && (lastComparison = TBaseHelper.compareTo(this.success, other.success)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetUserException()).compareTo(other.isSetUserException())) != 0) return lastComparison;
      if (isSetUserException() && (lastComparison = TBaseHelper.compareTo(this.userException, other.userException)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSystemException()).compareTo(other.isSetSystemException())) != 0) return lastComparison;
      if (isSetSystemException() && (lastComparison = TBaseHelper.compareTo(this.systemException, other.systemException)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetNotFoundException()).compareTo(other.isSetNotFoundException())) != 0) return lastComparison;
      if (isSetNotFoundException() && (lastComparison = TBaseHelper.compareTo(this.notFoundException, other.notFoundException)) != 0) return lastComparison;
      return 0;
    }

    public void read(TProtocol iprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("getDatastatus_result(");
      // Prints all four fields, and absent ones show as null.
      sb.append("success:").append(this.success);
      sb.append(", userException:").append(this.userException);
      sb.append(", systemException:").append(this.systemException);
      sb.append(", notFoundException:").append(this.notFoundException);
      sb.append(")");
      return sb.toString();
    }

    private static class getDatastatus_resultStandardSchemeFactory implements SchemeFactory {
      public getDatastatus_resultStandardScheme getScheme() {
        return new getDatastatus_resultStandardScheme();
      }
    }

    private static class getDatastatus_resultStandardScheme extends StandardScheme<getDatastatus_result> {

      public void read(TProtocol iprot, getDatastatus_result struct) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 0: // SUCCESS
              // A field 0 of any type other than SET is skipped rather than read, leaving success
              // unset.
              if (schemeField.type == TType.SET) {
                {
                  TSet _coll = iprot.readSetBegin();
                  // Capacity is twice the declared count, so the HashSet stays under its load
                  // factor while filling. Elements the set counts as equal keep only one copy.
                  struct.success = new HashSet<Datastatus>(2*_coll.size);
                  for (int _i = 0; _i < _coll.size; ++_i) {
                    Datastatus _elem = new Datastatus();
                    // Each element is read as a whole struct by Datastatus's own read before it is
                    // added.
                    _elem.read(iprot);
                    struct.success.add(_elem);
                  }
                  // Must follow the loop so the protocol steps out of the set framing before the
                  // next field.
                  iprot.readSetEnd();
                }
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 1: // USER_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                // A new exception object is built and filled from the bytes, then kept as data.
                // The client decides whether to throw it.
                struct.userException = new HAMPUserException();
                struct.userException.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 2: // SYSTEM_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.systemException = new HAMPSystemException();
                struct.systemException.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 3: // NOT_FOUND_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.notFoundException = new HAMPNotFoundException();
                struct.notFoundException.read(iprot);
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
      }

      public void write(TProtocol oprot, getDatastatus_result struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Only present fields are written. Since the processor sets one field, a reply normally
        // holds a single field.
        if (struct.isSetSuccess()) {
          oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
          // The set header gives element type STRUCT and the count. Elements follow in the set's
          // iteration order.
          oprot.writeSetBegin(new TSet(TType.STRUCT, struct.success.size()));
          for (Datastatus _iter : struct.success) {
            _iter.write(oprot);
          }
          oprot.writeSetEnd();
          oprot.writeFieldEnd();
        }
        if (struct.isSetUserException()) {
          oprot.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
          struct.userException.write(oprot);
          oprot.writeFieldEnd();
        }
        if (struct.isSetSystemException()) {
          oprot.writeFieldBegin(SYSTEM_EXCEPTION_FIELD_DESC);
          struct.systemException.write(oprot);
          oprot.writeFieldEnd();
        }
        if (struct.isSetNotFoundException()) {
          oprot.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
          struct.notFoundException.write(oprot);
          oprot.writeFieldEnd();
        }
        // Closes the field list. A reader that sees no other field leaves all four unset.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }

  /** The arguments of download. */
  public static class download_args implements TBase<download_args, download_args._Fields>, Serializable, Cloneable, Comparable<download_args> {
    /**
     * Arguments of download on the wire: token, trail selector, datatype, starting changeset and
     * record limit, under ids 1 to 5.
     */
    private static final TStruct STRUCT_DESC = new TStruct("download_args");

    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField SELECTOR_ID_FIELD_DESC = new TField("selector_id", TType.I64, (short)2);
    /**
     * The datatype goes on the wire as a 32-bit integer, the value of Datatype.getValue.
     */
    private static final TField DATATYPE_FIELD_DESC = new TField("datatype", TType.I32, (short)3);
    private static final TField SINCE_CHANGESET_ID_FIELD_DESC = new TField("since_changeset_id", TType.I64, (short)4);
    /**
     * max_records is a 32-bit integer, while since_changeset_id and selector_id are 64-bit.
     */
    private static final TField MAX_RECORDS_FIELD_DESC = new TField("max_records", TType.I32, (short)5);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new download_argsStandardSchemeFactory();

    public String authenticationToken;
    /**
     * The three primitive fields keep their presence in __isset_bitfield. The token and datatype
     * use null for absence instead.
     */
    public long selector_id;
    public Datatype datatype;
    public long since_changeset_id;
    public int max_records;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      AUTHENTICATION_TOKEN((short)1, "authenticationToken"),
      SELECTOR_ID((short)2, "selector_id"),
      DATATYPE((short)3, "datatype"),
      SINCE_CHANGESET_ID((short)4, "since_changeset_id"),
      MAX_RECORDS((short)5, "max_records");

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
     * Bit positions are selector_id 0, since_changeset_id 1 and max_records 2. Example: with
     * selector_id and max_records set, the byte is binary 101, which is 5.
     */
    private static final int __SELECTOR_ID_ISSET_ID = 0;
    private static final int __SINCE_CHANGESET_ID_ISSET_ID = 1;
    private static final int __MAX_RECORDS_ISSET_ID = 2;
    private byte __isset_bitfield = 0;
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      tmpMap.put(_Fields.AUTHENTICATION_TOKEN, new FieldMetaData("authenticationToken", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(_Fields.SELECTOR_ID, new FieldMetaData("selector_id", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
      // EnumMetaData ties the integer on the wire to Datatype.
      tmpMap.put(_Fields.DATATYPE, new FieldMetaData("datatype", TFieldRequirementType.DEFAULT, new EnumMetaData(TType.ENUM, Datatype.class)));
      tmpMap.put(_Fields.SINCE_CHANGESET_ID, new FieldMetaData("since_changeset_id", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
      tmpMap.put(_Fields.MAX_RECORDS, new FieldMetaData("max_records", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(download_args.class, metaDataMap);
    }

    public download_args() {
    }

    public download_args deepCopy() {
      download_args copy = new download_args();
      try {
        // Binary round trip, so the copy's datatype is whatever findByValue returns for the
        // integer that was written.
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    public void clear() {
      // Clears both reference fields and all three presence bits, and zeroes the numbers as well.
      this.authenticationToken = null;
      setSelector_idIsSet(false);
      this.selector_id = 0;
      this.datatype = null;
      setSince_changeset_idIsSet(false);
      this.since_changeset_id = 0;
      setMax_recordsIsSet(false);
      this.max_records = 0;
    }

    public String getAuthenticationToken() {
      return this.authenticationToken;
    }

    public download_args setAuthenticationToken(String authenticationToken) {
      this.authenticationToken = authenticationToken;
      return this;
    }

    /** Returns true if field authenticationToken is set (has been assigned a value) and false otherwise */
    public boolean isSetAuthenticationToken() {
      return this.authenticationToken != null;
    }

    public long getSelector_id() {
      return this.selector_id;
    }

    public download_args setSelector_id(long selector_id) {
      this.selector_id = selector_id;
      setSelector_idIsSet(true);
      return this;
    }

    /** Returns true if field selector_id is set (has been assigned a value) and false otherwise */
    public boolean isSetSelector_id() {
      return EncodingUtils.testBit(__isset_bitfield, __SELECTOR_ID_ISSET_ID);
    }

    public void setSelector_idIsSet(boolean value) {
      __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SELECTOR_ID_ISSET_ID, value);
    }

    public Datatype getDatatype() {
      return this.datatype;
    }

    public download_args setDatatype(Datatype datatype) {
      // Datatype is present when its reference is non-null, so setting null unsets it.
      this.datatype = datatype;
      return this;
    }

    /** Returns true if field datatype is set (has been assigned a value) and false otherwise */
    public boolean isSetDatatype() {
      return this.datatype != null;
    }

    public long getSince_changeset_id() {
      return this.since_changeset_id;
    }

    public download_args setSince_changeset_id(long since_changeset_id) {
      this.since_changeset_id = since_changeset_id;
      // Marks bit 1, so since_changeset_id 0 counts as an explicit starting point and is sent.
      setSince_changeset_idIsSet(true);
      return this;
    }

    /** Returns true if field since_changeset_id is set (has been assigned a value) and false otherwise */
    public boolean isSetSince_changeset_id() {
      return EncodingUtils.testBit(__isset_bitfield, __SINCE_CHANGESET_ID_ISSET_ID);
    }

    public void setSince_changeset_idIsSet(boolean value) {
      __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SINCE_CHANGESET_ID_ISSET_ID, value);
    }

    public int getMax_records() {
      return this.max_records;
    }

    public download_args setMax_records(int max_records) {
      this.max_records = max_records;
      // Marks bit 2, so a limit of 0 is sent rather than left out.
      setMax_recordsIsSet(true);
      return this;
    }

    /** Returns true if field max_records is set (has been assigned a value) and false otherwise */
    public boolean isSetMax_records() {
      // Tests only bit 2. Bits 0 and 1 belong to the other primitive fields.
      return EncodingUtils.testBit(__isset_bitfield, __MAX_RECORDS_ISSET_ID);
    }

    public void setMax_recordsIsSet(boolean value) {
      // Changes only bit 2, and the other presence bits keep their values.
      __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MAX_RECORDS_ISSET_ID, value);
    }

    public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    public boolean isSet(_Fields field) {
      switch (field) {
      case AUTHENTICATION_TOKEN: return isSetAuthenticationToken();
      case SELECTOR_ID: return isSetSelector_id();
      case DATATYPE: return isSetDatatype();
      case SINCE_CHANGESET_ID: return isSetSince_changeset_id();
      case MAX_RECORDS: return isSetMax_records();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case AUTHENTICATION_TOKEN: return this.authenticationToken;
      case SELECTOR_ID: return this.selector_id;
      case DATATYPE: return this.datatype;
      case SINCE_CHANGESET_ID: return this.since_changeset_id;
      case MAX_RECORDS: return this.max_records;
      }
      throw new IllegalStateException();
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      case AUTHENTICATION_TOKEN: this.authenticationToken = (String) value; break;
      // For each primitive, null clears its presence bit. Any other value must be the boxed type:
      // Long for the two ids and Integer for max_records.
      case SELECTOR_ID: if (value == null) setSelector_idIsSet(false); else setSelector_id((Long) value); break;
      case DATATYPE: this.datatype = (Datatype) value; break;
      case SINCE_CHANGESET_ID: if (value == null) setSince_changeset_idIsSet(false); else setSince_changeset_id((Long) value); break;
      // The cast is to Integer, so passing a Long here throws ClassCastException even for a small
      // number.
      case MAX_RECORDS: if (value == null) setMax_recordsIsSet(false); else setMax_records((Integer) value); break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof download_args && this.equals((download_args) that);
    }

    public boolean equals(download_args that) {
      if (that == null) return false;
      if (this == that) return true;
      if (this.isSetAuthenticationToken() != that.isSetAuthenticationToken() || this.isSetAuthenticationToken() && !this.authenticationToken.equals(that.authenticationToken)) return false;
      // Each primitive compares by presence first, and by value only when both sides have it.
      if (this.isSetSelector_id() != that.isSetSelector_id() || this.isSetSelector_id() && this.selector_id != that.selector_id) return false;
      if (this.isSetDatatype() != that.isSetDatatype() || this.isSetDatatype() && !this.datatype.equals(that.datatype)) return false;
      if (this.isSetSince_changeset_id() != that.isSetSince_changeset_id() || this.isSetSince_changeset_id() && this.since_changeset_id != that.since_changeset_id) return false;
      if (this.isSetMax_records() != that.isSetMax_records() || this.isSetMax_records() && this.max_records != that.max_records) return false;
      return true;
    }

    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetAuthenticationToken() ? 131071 : 524287);
      if (isSetAuthenticationToken()) hashCode = hashCode * 8191 + authenticationToken.hashCode();
      hashCode = hashCode * 8191 + (isSetSelector_id() ? 131071 : 524287);
      if (isSetSelector_id()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(selector_id);
      hashCode = hashCode * 8191 + (isSetDatatype() ? 131071 : 524287);
      if (isSetDatatype()) hashCode = hashCode * 8191 + datatype.hashCode();
      hashCode = hashCode * 8191 + (isSetSince_changeset_id() ? 131071 : 524287);
      if (isSetSince_changeset_id()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(since_changeset_id);
      hashCode = hashCode * 8191 + (isSetMax_records() ? 131071 : 524287);
      // max_records adds its int value directly, while the two longs go through
      // TBaseHelper.hashCode.
      if (isSetMax_records()) hashCode = hashCode * 8191 + max_records;
      return hashCode;
    }

    public int compareTo(download_args other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetAuthenticationToken()).compareTo(other.isSetAuthenticationToken())) != 0) return lastComparison;
      if (isSetAuthenticationToken() && (lastComparison = TBaseHelper.compareTo(this.authenticationToken, other.authenticationToken)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSelector_id()).compareTo(other.isSetSelector_id())) != 0) return lastComparison;
      if (isSetSelector_id() && (lastComparison = TBaseHelper.compareTo(this.selector_id, other.selector_id)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetDatatype()).compareTo(other.isSetDatatype())) != 0) return lastComparison;
      if (isSetDatatype() && (lastComparison = TBaseHelper.compareTo(this.datatype, other.datatype)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSince_changeset_id()).compareTo(other.isSetSince_changeset_id())) != 0) return lastComparison;
      if (isSetSince_changeset_id() && (lastComparison = TBaseHelper.compareTo(this.since_changeset_id, other.since_changeset_id)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetMax_records()).compareTo(other.isSetMax_records())) != 0) return lastComparison;
      // The comparison runs in id order 1 to 5, and the last step is the record limit.
      if (isSetMax_records() && (lastComparison = TBaseHelper.compareTo(this.max_records, other.max_records)) != 0) return lastComparison;
      return 0;
    }

    public void read(TProtocol iprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("download_args(");
      sb.append("authenticationToken:").append(this.authenticationToken);
      sb.append(", selector_id:").append(this.selector_id);
      sb.append(", datatype:").append(this.datatype);
      sb.append(", since_changeset_id:").append(this.since_changeset_id);
      // All five fields are printed whether set or not. Absent primitives show their stored
      // numbers.
      sb.append(", max_records:").append(this.max_records);
      sb.append(")");
      return sb.toString();
    }

    private static class download_argsStandardSchemeFactory implements SchemeFactory {
      public download_argsStandardScheme getScheme() {
        return new download_argsStandardScheme();
      }
    }

    private static class download_argsStandardScheme extends StandardScheme<download_args> {

      public void read(TProtocol iprot, download_args struct) throws TException {
        iprot.readStructBegin();
        // Reads tagged fields in any order until the stop marker. A field with a known id but
        // another type is skipped, and that field stays unset.
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 1: // AUTHENTICATION_TOKEN
              if (schemeField.type == TType.STRING) {
                struct.authenticationToken = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 2: // SELECTOR_ID
              if (schemeField.type == TType.I64) {
                struct.selector_id = iprot.readI64();
                struct.setSelector_idIsSet(true);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 3: // DATATYPE
              if (schemeField.type == TType.I32) {
                // The integer is mapped back through Datatype.findByValue. If that yields null,
                // datatype stays unset.
                struct.datatype = Datatype.findByValue(iprot.readI32());
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 4: // SINCE_CHANGESET_ID
              if (schemeField.type == TType.I64) {
                struct.since_changeset_id = iprot.readI64();
                // Reading a value sets its presence bit, just as the setter does.
                struct.setSince_changeset_idIsSet(true);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 5: // MAX_RECORDS
              if (schemeField.type == TType.I32) {
                struct.max_records = iprot.readI32();
                struct.setMax_recordsIsSet(true);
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
      }

      public void write(TProtocol oprot, download_args struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Writes only present fields, in id order. An args struct built by send_download has all
        // five set unless the token or the datatype is null.
        if (struct.isSetAuthenticationToken()) {
          oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
          oprot.writeString(struct.authenticationToken);
          oprot.writeFieldEnd();
        }
        if (struct.isSetSelector_id()) {
          oprot.writeFieldBegin(SELECTOR_ID_FIELD_DESC);
          oprot.writeI64(struct.selector_id);
          oprot.writeFieldEnd();
        }
        if (struct.isSetDatatype()) {
          oprot.writeFieldBegin(DATATYPE_FIELD_DESC);
          // Sent as the integer getValue returns, which the reader turns back with findByValue.
          oprot.writeI32(struct.datatype.getValue());
          oprot.writeFieldEnd();
        }
        if (struct.isSetSince_changeset_id()) {
          oprot.writeFieldBegin(SINCE_CHANGESET_ID_FIELD_DESC);
          oprot.writeI64(struct.since_changeset_id);
          oprot.writeFieldEnd();
        }
        if (struct.isSetMax_records()) {
          oprot.writeFieldBegin(MAX_RECORDS_FIELD_DESC);
          oprot.writeI32(struct.max_records);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }

  /** The result of download: its value or the error it threw. */
  public static class download_result implements TBase<download_result, download_result._Fields>, Serializable, Cloneable, Comparable<download_result> {
    /**
     * Reply of download: the records under id 0, or one of the declared exceptions under ids 1 to
     * 3.
     */
    private static final TStruct STRUCT_DESC = new TStruct("download_result");

    /**
     * success is a LIST, so the order of the records is kept on the wire.
     */
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short)0);
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short)1);
    private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", TType.STRUCT, (short)2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short)3);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new download_resultStandardSchemeFactory();

    /**
     * Null when the handler threw or returned null.
     */
    public List<Response> success;
    public HAMPUserException userException;
    public HAMPSystemException systemException;
    public HAMPNotFoundException notFoundException;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      SUCCESS((short)0, "success"),
      USER_EXCEPTION((short)1, "userException"),
      SYSTEM_EXCEPTION((short)2, "systemException"),
      NOT_FOUND_EXCEPTION((short)3, "notFoundException");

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

    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      // ListMetaData records a list of Response structs.
      tmpMap.put(_Fields.SUCCESS, new FieldMetaData("success", TFieldRequirementType.DEFAULT, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, Response.class))));
      tmpMap.put(_Fields.USER_EXCEPTION, new FieldMetaData("userException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPUserException.class)));
      tmpMap.put(_Fields.SYSTEM_EXCEPTION, new FieldMetaData("systemException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPSystemException.class)));
      tmpMap.put(_Fields.NOT_FOUND_EXCEPTION, new FieldMetaData("notFoundException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPNotFoundException.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(download_result.class, metaDataMap);
    }

    public download_result() {
    }

    public download_result deepCopy() {
      download_result copy = new download_result();
      try {
        // Binary round trip, so each Response in the copy is a new object read back from the
        // bytes.
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    public void clear() {
      this.success = null;
      this.userException = null;
      this.systemException = null;
      this.notFoundException = null;
    }

    public List<Response> getSuccess() {
      return this.success;
    }

    public download_result setSuccess(List<Response> success) {
      // Stores the caller's list itself, without copying it.
      this.success = success;
      return this;
    }

    /** Returns true if field success is set (has been assigned a value) and false otherwise */
    public boolean isSetSuccess() {
      return this.success != null;
    }

    public HAMPUserException getUserException() {
      return this.userException;
    }

    public download_result setUserException(HAMPUserException userException) {
      this.userException = userException;
      return this;
    }

    /** Returns true if field userException is set (has been assigned a value) and false otherwise */
    public boolean isSetUserException() {
      return this.userException != null;
    }

    public HAMPSystemException getSystemException() {
      return this.systemException;
    }

    public download_result setSystemException(HAMPSystemException systemException) {
      this.systemException = systemException;
      return this;
    }

    /** Returns true if field systemException is set (has been assigned a value) and false otherwise */
    public boolean isSetSystemException() {
      return this.systemException != null;
    }

    public HAMPNotFoundException getNotFoundException() {
      return this.notFoundException;
    }

    public download_result setNotFoundException(HAMPNotFoundException notFoundException) {
      this.notFoundException = notFoundException;
      return this;
    }

    /** Returns true if field notFoundException is set (has been assigned a value) and false otherwise */
    public boolean isSetNotFoundException() {
      return this.notFoundException != null;
    }

    public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    public boolean isSet(_Fields field) {
      switch (field) {
      case SUCCESS: return isSetSuccess();
      case USER_EXCEPTION: return isSetUserException();
      case SYSTEM_EXCEPTION: return isSetSystemException();
      case NOT_FOUND_EXCEPTION: return isSetNotFoundException();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case SUCCESS: return this.success;
      case USER_EXCEPTION: return this.userException;
      case SYSTEM_EXCEPTION: return this.systemException;
      case NOT_FOUND_EXCEPTION: return this.notFoundException;
      }
      throw new IllegalStateException();
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      // Unchecked cast. Elements are not checked until they are used as Response.
      case SUCCESS: this.success = (List<Response>) value; break;
      case USER_EXCEPTION: this.userException = (HAMPUserException) value; break;
      case SYSTEM_EXCEPTION: this.systemException = (HAMPSystemException) value; break;
      case NOT_FOUND_EXCEPTION: this.notFoundException = (HAMPNotFoundException) value; break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof download_result && this.equals((download_result) that);
    }

    public boolean equals(download_result that) {
      if (that == null) return false;
      if (this == that) return true;
      // List equality goes element by element in order, so the same records in another order are
      // unequal.
      if (this.isSetSuccess() != that.isSetSuccess() || this.isSetSuccess() && !this.success.equals(that.success)) return false;
      if (this.isSetUserException() != that.isSetUserException() || this.isSetUserException() && !this.userException.equals(that.userException)) return false;
      if (this.isSetSystemException() != that.isSetSystemException() || this.isSetSystemException() && !this.systemException.equals(that.systemException)) return false;
      if (this.isSetNotFoundException() != that.isSetNotFoundException() || this.isSetNotFoundException() && !this.notFoundException.equals(that.notFoundException)) return false;
      return true;
    }

    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetSuccess() ? 131071 : 524287);
      if (isSetSuccess()) hashCode = hashCode * 8191 + success.hashCode();
      hashCode = hashCode * 8191 + (isSetUserException() ? 131071 : 524287);
      if (isSetUserException()) hashCode = hashCode * 8191 + userException.hashCode();
      hashCode = hashCode * 8191 + (isSetSystemException() ? 131071 : 524287);
      if (isSetSystemException()) hashCode = hashCode * 8191 + systemException.hashCode();
      hashCode = hashCode * 8191 + (isSetNotFoundException() ? 131071 : 524287);
      if (isSetNotFoundException()) hashCode = hashCode * 8191 + notFoundException.hashCode();
      return hashCode;
    }

    public int compareTo(download_result other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSuccess()).compareTo(other.isSetSuccess())) != 0) return lastComparison;
      // Collections compare through TBaseHelper.compareTo, after the presence check.
      if (isSetSuccess() && (lastComparison = TBaseHelper.compareTo(this.success, other.success)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetUserException()).compareTo(other.isSetUserException())) != 0) return lastComparison;
      if (isSetUserException() && (lastComparison = TBaseHelper.compareTo(this.userException, other.userException)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSystemException()).compareTo(other.isSetSystemException())) != 0) return lastComparison;
      if (isSetSystemException() && (lastComparison = TBaseHelper.compareTo(this.systemException, other.systemException)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetNotFoundException()).compareTo(other.isSetNotFoundException())) != 0) return lastComparison;
      if (isSetNotFoundException() && (lastComparison = TBaseHelper.compareTo(this.notFoundException, other.notFoundException)) != 0) return lastComparison;
      return 0;
    }

    public void read(TProtocol iprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("download_result(");
      sb.append("success:").append(this.success);
      sb.append(", userException:").append(this.userException);
      sb.append(", systemException:").append(this.systemException);
      sb.append(", notFoundException:").append(this.notFoundException);
      sb.append(")");
      return sb.toString();
    }

    private static class download_resultStandardSchemeFactory implements SchemeFactory {
      public download_resultStandardScheme getScheme() {
        return new download_resultStandardScheme();
      }
    }

    private static class download_resultStandardScheme extends StandardScheme<download_result> {

      public void read(TProtocol iprot, download_result struct) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 0: // SUCCESS
              // Field 0 must have type LIST. Anything else is skipped and success stays unset,
              // which recv_download reports as a missing result unless an exception is set.
              if (schemeField.type == TType.LIST) {
                {
                  TList _coll = iprot.readListBegin();
                  // Presized to the declared count. Elements are appended in wire order, so the
                  // order the server wrote is kept.
                  struct.success = new ArrayList<Response>(_coll.size);
                  for (int _i = 0; _i < _coll.size; ++_i) {
                    Response _elem = new Response();
                    // Each Response reads its own fields, including its nested ones, from the
                    // stream.
                    _elem.read(iprot);
                    struct.success.add(_elem);
                  }
                  iprot.readListEnd();
                }
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 1: // USER_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.userException = new HAMPUserException();
                struct.userException.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 2: // SYSTEM_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.systemException = new HAMPSystemException();
                struct.systemException.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 3: // NOT_FOUND_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.notFoundException = new HAMPNotFoundException();
                struct.notFoundException.read(iprot);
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
      }

      public void write(TProtocol oprot, download_result struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (struct.isSetSuccess()) {
          oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
          // The list header carries element type STRUCT and the count, and the reader uses that
          // count to know how many elements follow.
          oprot.writeListBegin(new TList(TType.STRUCT, struct.success.size()));
          for (Response _iter : struct.success) {
            _iter.write(oprot);
          }
          oprot.writeListEnd();
          oprot.writeFieldEnd();
        }
        if (struct.isSetUserException()) {
          oprot.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
          struct.userException.write(oprot);
          oprot.writeFieldEnd();
        }
        if (struct.isSetSystemException()) {
          oprot.writeFieldBegin(SYSTEM_EXCEPTION_FIELD_DESC);
          struct.systemException.write(oprot);
          oprot.writeFieldEnd();
        }
        if (struct.isSetNotFoundException()) {
          oprot.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
          struct.notFoundException.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }

  /** The arguments of upload. */
  public static class upload_args implements TBase<upload_args, upload_args._Fields>, Serializable, Cloneable, Comparable<upload_args> {
    /**
     * Arguments of upload: the token under id 1 and the record request as a nested Response struct
     * under id 2.
     */
    private static final TStruct STRUCT_DESC = new TStruct("upload_args");

    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
    /**
     * Nested struct, written and read by the Response's own write and read methods.
     */
    private static final TField REQUEST_FIELD_DESC = new TField("request", TType.STRUCT, (short)2);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new upload_argsStandardSchemeFactory();

    public String authenticationToken;
    /**
     * Null means absent. The field is then left out of the message, and the handler receives null.
     */
    public Response request;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      AUTHENTICATION_TOKEN((short)1, "authenticationToken"),
      REQUEST((short)2, "request");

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

    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      tmpMap.put(_Fields.AUTHENTICATION_TOKEN, new FieldMetaData("authenticationToken", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
      // StructMetaData names Response as the type of request.
      tmpMap.put(_Fields.REQUEST, new FieldMetaData("request", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, Response.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(upload_args.class, metaDataMap);
    }

    public upload_args() {
    }

    public upload_args deepCopy() {
      upload_args copy = new upload_args();
      try {
        // Binary round trip, so the copy holds a new Response object and changing the copy's
        // request leaves this one alone.
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    public void clear() {
      this.authenticationToken = null;
      this.request = null;
    }

    public String getAuthenticationToken() {
      return this.authenticationToken;
    }

    public upload_args setAuthenticationToken(String authenticationToken) {
      this.authenticationToken = authenticationToken;
      return this;
    }

    /** Returns true if field authenticationToken is set (has been assigned a value) and false otherwise */
    public boolean isSetAuthenticationToken() {
      return this.authenticationToken != null;
    }

    public Response getRequest() {
      return this.request;
    }

    public upload_args setRequest(Response request) {
      // Keeps the caller's Response object without making a copy.
      this.request = request;
      return this;
    }

    /** Returns true if field request is set (has been assigned a value) and false otherwise */
    public boolean isSetRequest() {
      return this.request != null;
    }

    public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    public boolean isSet(_Fields field) {
      switch (field) {
      case AUTHENTICATION_TOKEN: return isSetAuthenticationToken();
      case REQUEST: return isSetRequest();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case AUTHENTICATION_TOKEN: return this.authenticationToken;
      case REQUEST: return this.request;
      }
      throw new IllegalStateException();
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      case AUTHENTICATION_TOKEN: this.authenticationToken = (String) value; break;
      // Cast to Response, so other types throw ClassCastException.
      case REQUEST: this.request = (Response) value; break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof upload_args && this.equals((upload_args) that);
    }

    public boolean equals(upload_args that) {
      if (that == null) return false;
      if (this == that) return true;
      if (this.isSetAuthenticationToken() != that.isSetAuthenticationToken() || this.isSetAuthenticationToken() && !this.authenticationToken.equals(that.authenticationToken)) return false;
      // Requests are compared with Response.equals when both are present.
      if (this.isSetRequest() != that.isSetRequest() || this.isSetRequest() && !this.request.equals(that.request)) return false;
      return true;
    }

    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetAuthenticationToken() ? 131071 : 524287);
      if (isSetAuthenticationToken()) hashCode = hashCode * 8191 + authenticationToken.hashCode();
      hashCode = hashCode * 8191 + (isSetRequest() ? 131071 : 524287);
      if (isSetRequest()) hashCode = hashCode * 8191 + request.hashCode();
      return hashCode;
    }

    public int compareTo(upload_args other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetAuthenticationToken()).compareTo(other.isSetAuthenticationToken())) != 0) return lastComparison;
      if (isSetAuthenticationToken() && (lastComparison = TBaseHelper.compareTo(this.authenticationToken, other.authenticationToken)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetRequest()).compareTo(other.isSetRequest())) != 0) return lastComparison;
      // Requests compare through TBaseHelper.compareTo once both are present.
      if (isSetRequest() && (lastComparison = TBaseHelper.compareTo(this.request, other.request)) != 0) return lastComparison;
      return 0;
    }

    public void read(TProtocol iprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("upload_args(");
      sb.append("authenticationToken:").append(this.authenticationToken);
      // The request prints through Response's toString, or as null when absent.
      sb.append(", request:").append(this.request);
      sb.append(")");
      return sb.toString();
    }

    private static class upload_argsStandardSchemeFactory implements SchemeFactory {
      public upload_argsStandardScheme getScheme() {
        return new upload_argsStandardScheme();
      }
    }

    private static class upload_argsStandardScheme extends StandardScheme<upload_args> {

      public void read(TProtocol iprot, upload_args struct) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 1: // AUTHENTICATION_TOKEN
              if (schemeField.type == TType.STRING) {
                struct.authenticationToken = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 2: // REQUEST
              if (schemeField.type == TType.STRUCT) {
                // A new Response is built and filled from the nested struct. A request field of
                // another type is skipped instead.
                struct.request = new Response();
                struct.request.read(iprot);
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
      }

      public void write(TProtocol oprot, upload_args struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (struct.isSetAuthenticationToken()) {
          oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
          oprot.writeString(struct.authenticationToken);
          oprot.writeFieldEnd();
        }
        if (struct.isSetRequest()) {
          oprot.writeFieldBegin(REQUEST_FIELD_DESC);
          // The nested Response writes its own field list and stop marker inside this field.
          struct.request.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }

  /** The result of upload: its value or the error it threw. */
  public static class upload_result implements TBase<upload_result, upload_result._Fields>, Serializable, Cloneable, Comparable<upload_result> {
    /**
     * Reply of upload: the committed Response under id 0, or one declared exception under ids 1 to
     * 3.
     */
    private static final TStruct STRUCT_DESC = new TStruct("upload_result");

    /**
     * success is a single nested struct, unlike the collections in the other two results.
     */
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short)0);
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short)1);
    private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", TType.STRUCT, (short)2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short)3);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new upload_resultStandardSchemeFactory();

    /**
     * Null when the handler threw or returned null, and recv_upload then throws.
     */
    public Response success;
    public HAMPUserException userException;
    public HAMPSystemException systemException;
    public HAMPNotFoundException notFoundException;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      SUCCESS((short)0, "success"),
      USER_EXCEPTION((short)1, "userException"),
      SYSTEM_EXCEPTION((short)2, "systemException"),
      NOT_FOUND_EXCEPTION((short)3, "notFoundException");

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

    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      // StructMetaData names Response as the type of the returned value.
      tmpMap.put(_Fields.SUCCESS, new FieldMetaData("success", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, Response.class)));
      tmpMap.put(_Fields.USER_EXCEPTION, new FieldMetaData("userException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPUserException.class)));
      tmpMap.put(_Fields.SYSTEM_EXCEPTION, new FieldMetaData("systemException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPSystemException.class)));
      tmpMap.put(_Fields.NOT_FOUND_EXCEPTION, new FieldMetaData("notFoundException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPNotFoundException.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(upload_result.class, metaDataMap);
    }

    public upload_result() {
    }

    public upload_result deepCopy() {
      upload_result copy = new upload_result();
      try {
        // Binary round trip, so the returned Response and any exception are new objects in the
        // copy.
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    public void clear() {
      this.success = null;
      this.userException = null;
      this.systemException = null;
      this.notFoundException = null;
    }

    public Response getSuccess() {
      return this.success;
    }

    public upload_result setSuccess(Response success) {
      // Stores the given Response object itself.
      this.success = success;
      return this;
    }

    /** Returns true if field success is set (has been assigned a value) and false otherwise */
    public boolean isSetSuccess() {
      return this.success != null;
    }

    public HAMPUserException getUserException() {
      return this.userException;
    }

    public upload_result setUserException(HAMPUserException userException) {
      this.userException = userException;
      return this;
    }

    /** Returns true if field userException is set (has been assigned a value) and false otherwise */
    public boolean isSetUserException() {
      return this.userException != null;
    }

    public HAMPSystemException getSystemException() {
      return this.systemException;
    }

    public upload_result setSystemException(HAMPSystemException systemException) {
      this.systemException = systemException;
      return this;
    }

    /** Returns true if field systemException is set (has been assigned a value) and false otherwise */
    public boolean isSetSystemException() {
      return this.systemException != null;
    }

    public HAMPNotFoundException getNotFoundException() {
      return this.notFoundException;
    }

    public upload_result setNotFoundException(HAMPNotFoundException notFoundException) {
      this.notFoundException = notFoundException;
      return this;
    }

    /** Returns true if field notFoundException is set (has been assigned a value) and false otherwise */
    public boolean isSetNotFoundException() {
      return this.notFoundException != null;
    }

    public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    public boolean isSet(_Fields field) {
      switch (field) {
      case SUCCESS: return isSetSuccess();
      case USER_EXCEPTION: return isSetUserException();
      case SYSTEM_EXCEPTION: return isSetSystemException();
      case NOT_FOUND_EXCEPTION: return isSetNotFoundException();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case SUCCESS: return this.success;
      case USER_EXCEPTION: return this.userException;
      case SYSTEM_EXCEPTION: return this.systemException;
      case NOT_FOUND_EXCEPTION: return this.notFoundException;
      }
      throw new IllegalStateException();
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      case SUCCESS: this.success = (Response) value; break;
      case USER_EXCEPTION: this.userException = (HAMPUserException) value; break;
      case SYSTEM_EXCEPTION: this.systemException = (HAMPSystemException) value; break;
      case NOT_FOUND_EXCEPTION: this.notFoundException = (HAMPNotFoundException) value; break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof upload_result && this.equals((upload_result) that);
    }

    public boolean equals(upload_result that) {
      if (that == null) return false;
      if (this == that) return true;
      // Fields compare in id order, starting with the returned value.
      if (this.isSetSuccess() != that.isSetSuccess() || this.isSetSuccess() && !this.success.equals(that.success)) return false;
      if (this.isSetUserException() != that.isSetUserException() || this.isSetUserException() && !this.userException.equals(that.userException)) return false;
      if (this.isSetSystemException() != that.isSetSystemException() || this.isSetSystemException() && !this.systemException.equals(that.systemException)) return false;
      if (this.isSetNotFoundException() != that.isSetNotFoundException() || this.isSetNotFoundException() && !this.notFoundException.equals(that.notFoundException)) return false;
      return true;
    }

    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetSuccess() ? 131071 : 524287);
      if (isSetSuccess()) hashCode = hashCode * 8191 + success.hashCode();
      hashCode = hashCode * 8191 + (isSetUserException() ? 131071 : 524287);
      if (isSetUserException()) hashCode = hashCode * 8191 + userException.hashCode();
      hashCode = hashCode * 8191 + (isSetSystemException() ? 131071 : 524287);
      if (isSetSystemException()) hashCode = hashCode * 8191 + systemException.hashCode();
      hashCode = hashCode * 8191 + (isSetNotFoundException() ? 131071 : 524287);
      if (isSetNotFoundException()) hashCode = hashCode * 8191 + notFoundException.hashCode();
      return hashCode;
    }

    public int compareTo(upload_result other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSuccess()).compareTo(other.isSetSuccess())) != 0) return lastComparison;
      // A result with a value sorts after one without, since unset sorts first.
      if (isSetSuccess() && (lastComparison = TBaseHelper.compareTo(this.success, other.success)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetUserException()).compareTo(other.isSetUserException())) != 0) return lastComparison;
      if (isSetUserException() && (lastComparison = TBaseHelper.compareTo(this.userException, other.userException)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSystemException()).compareTo(other.isSetSystemException())) != 0) return lastComparison;
      if (isSetSystemException() && (lastComparison = TBaseHelper.compareTo(this.systemException, other.systemException)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetNotFoundException()).compareTo(other.isSetNotFoundException())) != 0) return lastComparison;
      if (isSetNotFoundException() && (lastComparison = TBaseHelper.compareTo(this.notFoundException, other.notFoundException)) != 0) return lastComparison;
      return 0;
    }

    public void read(TProtocol iprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("upload_result(");
      sb.append("success:").append(this.success);
      sb.append(", userException:").append(this.userException);
      sb.append(", systemException:").append(this.systemException);
      sb.append(", notFoundException:").append(this.notFoundException);
      sb.append(")");
      return sb.toString();
    }

    private static class upload_resultStandardSchemeFactory implements SchemeFactory {
      public upload_resultStandardScheme getScheme() {
        return new upload_resultStandardScheme();
      }
    }

    private static class upload_resultStandardScheme extends StandardScheme<upload_result> {

      public void read(TProtocol iprot, upload_result struct) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 0: // SUCCESS
              if (schemeField.type == TType.STRUCT) {
                // Builds a new Response and lets it read the nested struct. Other types under id 0
                // are skipped.
                struct.success = new Response();
                struct.success.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 1: // USER_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.userException = new HAMPUserException();
                struct.userException.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 2: // SYSTEM_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.systemException = new HAMPSystemException();
                struct.systemException.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 3: // NOT_FOUND_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.notFoundException = new HAMPNotFoundException();
                struct.notFoundException.read(iprot);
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
      }

      public void write(TProtocol oprot, upload_result struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Writes present fields only, in id order: the value first, then the exceptions.
        if (struct.isSetSuccess()) {
          oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
          struct.success.write(oprot);
          oprot.writeFieldEnd();
        }
        if (struct.isSetUserException()) {
          oprot.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
          struct.userException.write(oprot);
          oprot.writeFieldEnd();
        }
        if (struct.isSetSystemException()) {
          oprot.writeFieldBegin(SYSTEM_EXCEPTION_FIELD_DESC);
          struct.systemException.write(oprot);
          oprot.writeFieldEnd();
        }
        if (struct.isSetNotFoundException()) {
          oprot.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
          struct.notFoundException.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }

  /** The arguments of submitAnalytics. */
  public static class submitAnalytics_args implements TBase<submitAnalytics_args, submitAnalytics_args._Fields>, Serializable, Cloneable, Comparable<submitAnalytics_args> {
    /**
     * Arguments of submitAnalytics: the token under id 1 and a list of AnalyticsSubmit structs
     * under id 2.
     */
    private static final TStruct STRUCT_DESC = new TStruct("submitAnalytics_args");

    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
    /**
     * The analytics go on the wire as a LIST of structs, in list order.
     */
    private static final TField ANALYTICS_FIELD_DESC = new TField("analytics", TType.LIST, (short)2);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new submitAnalytics_argsStandardSchemeFactory();

    public String authenticationToken;
    /**
     * Null means absent and is not written. An empty list is written as a list header with count
     * 0.
     */
    public List<AnalyticsSubmit> analytics;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      AUTHENTICATION_TOKEN((short)1, "authenticationToken"),
      ANALYTICS((short)2, "analytics");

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

    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      tmpMap.put(_Fields.AUTHENTICATION_TOKEN, new FieldMetaData("authenticationToken", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
      // ListMetaData records a list of AnalyticsSubmit structs.
      tmpMap.put(_Fields.ANALYTICS, new FieldMetaData("analytics", TFieldRequirementType.DEFAULT, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, AnalyticsSubmit.class))));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(submitAnalytics_args.class, metaDataMap);
    }

    public submitAnalytics_args() {
    }

    public submitAnalytics_args deepCopy() {
      submitAnalytics_args copy = new submitAnalytics_args();
      try {
        // Binary round trip, so each AnalyticsSubmit in the copy is a new object.
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    public void clear() {
      this.authenticationToken = null;
      this.analytics = null;
    }

    public String getAuthenticationToken() {
      return this.authenticationToken;
    }

    public submitAnalytics_args setAuthenticationToken(String authenticationToken) {
      this.authenticationToken = authenticationToken;
      return this;
    }

    /** Returns true if field authenticationToken is set (has been assigned a value) and false otherwise */
    public boolean isSetAuthenticationToken() {
      return this.authenticationToken != null;
    }

    public List<AnalyticsSubmit> getAnalytics() {
      return this.analytics;
    }

    public submitAnalytics_args setAnalytics(List<AnalyticsSubmit> analytics) {
      // Stores the caller's list itself, without copying it.
      this.analytics = analytics;
      return this;
    }

    /** Returns true if field analytics is set (has been assigned a value) and false otherwise */
    public boolean isSetAnalytics() {
      return this.analytics != null;
    }

    public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    public boolean isSet(_Fields field) {
      switch (field) {
      case AUTHENTICATION_TOKEN: return isSetAuthenticationToken();
      case ANALYTICS: return isSetAnalytics();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case AUTHENTICATION_TOKEN: return this.authenticationToken;
      case ANALYTICS: return this.analytics;
      }
      throw new IllegalStateException();
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      case AUTHENTICATION_TOKEN: this.authenticationToken = (String) value; break;
      // Unchecked cast. The elements are only checked when they are used as AnalyticsSubmit.
      case ANALYTICS: this.analytics = (List<AnalyticsSubmit>) value; break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof submitAnalytics_args && this.equals((submitAnalytics_args) that);
    }

    public boolean equals(submitAnalytics_args that) {
      if (that == null) return false;
      if (this == that) return true;
      if (this.isSetAuthenticationToken() != that.isSetAuthenticationToken() || this.isSetAuthenticationToken() && !this.authenticationToken.equals(that.authenticationToken)) return false;
      // List equality depends on element order as well as on the elements.
      if (this.isSetAnalytics() != that.isSetAnalytics() || this.isSetAnalytics() && !this.analytics.equals(that.analytics)) return false;
      return true;
    }

    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetAuthenticationToken() ? 131071 : 524287);
      if (isSetAuthenticationToken()) hashCode = hashCode * 8191 + authenticationToken.hashCode();
      hashCode = hashCode * 8191 + (isSetAnalytics() ? 131071 : 524287);
      if (isSetAnalytics()) hashCode = hashCode * 8191 + analytics.hashCode();
      return hashCode;
    }

    public int compareTo(submitAnalytics_args other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetAuthenticationToken()).compareTo(other.isSetAuthenticationToken())) != 0) return lastComparison;
      if (isSetAuthenticationToken() && (lastComparison = TBaseHelper.compareTo(this.authenticationToken, other.authenticationToken)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetAnalytics()).compareTo(other.isSetAnalytics())) != 0) return lastComparison;
      // The lists compare through TBaseHelper.compareTo once both are present.
      if (isSetAnalytics() && (lastComparison = TBaseHelper.compareTo(this.analytics, other.analytics)) != 0) return lastComparison;
      return 0;
    }

    public void read(TProtocol iprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("submitAnalytics_args(");
      sb.append("authenticationToken:").append(this.authenticationToken);
      // The list prints through its own toString, or as null when absent.
      sb.append(", analytics:").append(this.analytics);
      sb.append(")");
      return sb.toString();
    }

    private static class submitAnalytics_argsStandardSchemeFactory implements SchemeFactory {
      public submitAnalytics_argsStandardScheme getScheme() {
        return new submitAnalytics_argsStandardScheme();
      }
    }

    private static class submitAnalytics_argsStandardScheme extends StandardScheme<submitAnalytics_args> {

      public void read(TProtocol iprot, submitAnalytics_args struct) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 1: // AUTHENTICATION_TOKEN
              if (schemeField.type == TType.STRING) {
                struct.authenticationToken = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 2: // ANALYTICS
              if (schemeField.type == TType.LIST) {
                {
                  TList _coll = iprot.readListBegin();
                  // Presized to the declared count and filled in wire order. A count of 0 yields
                  // an empty list, not null.
                  struct.analytics = new ArrayList<AnalyticsSubmit>(_coll.size);
                  for (int _i = 0; _i < _coll.size; ++_i) {
                    AnalyticsSubmit _elem = new AnalyticsSubmit();
                    // Each element reads its own struct from the stream.
                    _elem.read(iprot);
                    struct.analytics.add(_elem);
                  }
                  iprot.readListEnd();
                }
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
      }

      public void write(TProtocol oprot, submitAnalytics_args struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (struct.isSetAuthenticationToken()) {
          oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
          oprot.writeString(struct.authenticationToken);
          oprot.writeFieldEnd();
        }
        if (struct.isSetAnalytics()) {
          oprot.writeFieldBegin(ANALYTICS_FIELD_DESC);
          // Writes the header with the list's size, then each element in list order.
          oprot.writeListBegin(new TList(TType.STRUCT, struct.analytics.size()));
          for (AnalyticsSubmit _iter : struct.analytics) {
            _iter.write(oprot);
          }
          oprot.writeListEnd();
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }

  /** The result of submitAnalytics: its value or the error it threw. */
  public static class submitAnalytics_result implements TBase<submitAnalytics_result, submitAnalytics_result._Fields>, Serializable, Cloneable, Comparable<submitAnalytics_result> {
    /**
     * Reply of the void call submitAnalytics. It has no success field, only the three declared
     * exceptions.
     */
    private static final TStruct STRUCT_DESC = new TStruct("submitAnalytics_result");

    /**
     * There is no field 0, because the call returns nothing. Only exception ids 1 to 3 exist.
     */
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short)1);
    private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", TType.STRUCT, (short)2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short)3);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new submitAnalytics_resultStandardSchemeFactory();

    /**
     * All three are null after a normal return, and the reply is then an empty struct.
     */
    public HAMPUserException userException;
    public HAMPSystemException systemException;
    public HAMPNotFoundException notFoundException;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      /**
       * Ids 1 to 3 follow the order in which recv_submitAnalytics checks the exceptions.
       */
      USER_EXCEPTION((short)1, "userException"),
      SYSTEM_EXCEPTION((short)2, "systemException"),
      NOT_FOUND_EXCEPTION((short)3, "notFoundException");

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

    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      // Each exception field is described as a struct of its own class.
      tmpMap.put(_Fields.USER_EXCEPTION, new FieldMetaData("userException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPUserException.class)));
      tmpMap.put(_Fields.SYSTEM_EXCEPTION, new FieldMetaData("systemException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPSystemException.class)));
      tmpMap.put(_Fields.NOT_FOUND_EXCEPTION, new FieldMetaData("notFoundException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPNotFoundException.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(submitAnalytics_result.class, metaDataMap);
    }

    public submitAnalytics_result() {
    }

    public submitAnalytics_result deepCopy() {
      submitAnalytics_result copy = new submitAnalytics_result();
      try {
        // Binary round trip, so any exception object in the copy is a new one read back from the
        // bytes.
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    /**
     * After clear, the struct reads as a successful void result.
     */
    public void clear() {
      this.userException = null;
      this.systemException = null;
      this.notFoundException = null;
    }

    public HAMPUserException getUserException() {
      return this.userException;
    }

    public submitAnalytics_result setUserException(HAMPUserException userException) {
      this.userException = userException;
      return this;
    }

    /** Returns true if field userException is set (has been assigned a value) and false otherwise */
    public boolean isSetUserException() {
      return this.userException != null;
    }

    public HAMPSystemException getSystemException() {
      return this.systemException;
    }

    public submitAnalytics_result setSystemException(HAMPSystemException systemException) {
      this.systemException = systemException;
      return this;
    }

    /** Returns true if field systemException is set (has been assigned a value) and false otherwise */
    public boolean isSetSystemException() {
      return this.systemException != null;
    }

    public HAMPNotFoundException getNotFoundException() {
      return this.notFoundException;
    }

    public submitAnalytics_result setNotFoundException(HAMPNotFoundException notFoundException) {
      this.notFoundException = notFoundException;
      return this;
    }

    /** Returns true if field notFoundException is set (has been assigned a value) and false otherwise */
    public boolean isSetNotFoundException() {
      return this.notFoundException != null;
    }

    public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    /**
     * An exception field is present when it is non-null.
     */
    public boolean isSet(_Fields field) {
      switch (field) {
      case USER_EXCEPTION: return isSetUserException();
      case SYSTEM_EXCEPTION: return isSetSystemException();
      case NOT_FOUND_EXCEPTION: return isSetNotFoundException();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case USER_EXCEPTION: return this.userException;
      case SYSTEM_EXCEPTION: return this.systemException;
      case NOT_FOUND_EXCEPTION: return this.notFoundException;
      }
      throw new IllegalStateException();
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      case USER_EXCEPTION: this.userException = (HAMPUserException) value; break;
      case SYSTEM_EXCEPTION: this.systemException = (HAMPSystemException) value; break;
      case NOT_FOUND_EXCEPTION: this.notFoundException = (HAMPNotFoundException) value; break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof submitAnalytics_result && this.equals((submitAnalytics_result) that);
    }

    public boolean equals(submitAnalytics_result that) {
      if (that == null) return false;
      if (this == that) return true;
      // Two successful results, with no exception set in either, are equal.
      if (this.isSetUserException() != that.isSetUserException() || this.isSetUserException() && !this.userException.equals(that.userException)) return false;
      if (this.isSetSystemException() != that.isSetSystemException() || this.isSetSystemException() && !this.systemException.equals(that.systemException)) return false;
      if (this.isSetNotFoundException() != that.isSetNotFoundException() || this.isSetNotFoundException() && !this.notFoundException.equals(that.notFoundException)) return false;
      return true;
    }

    public int hashCode() {
      int hashCode = 1;
      // A result with no exception set hashes to the same fixed value every time, since only
      // presence constants are mixed in.
      hashCode = hashCode * 8191 + (isSetUserException() ? 131071 : 524287);
      if (isSetUserException()) hashCode = hashCode * 8191 + userException.hashCode();
      hashCode = hashCode * 8191 + (isSetSystemException() ? 131071 : 524287);
      if (isSetSystemException()) hashCode = hashCode * 8191 + systemException.hashCode();
      hashCode = hashCode * 8191 + (isSetNotFoundException() ? 131071 : 524287);
      if (isSetNotFoundException()) hashCode = hashCode * 8191 + notFoundException.hashCode();
      return hashCode;
    }

    public int compareTo(submitAnalytics_result other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      // Presence orders first, so a successful result sorts before one carrying an exception.
      if ((lastComparison = Boolean.valueOf(isSetUserException()).compareTo(other.isSetUserException())) != 0) return lastComparison;
      if (isSetUserException() && (lastComparison = TBaseHelper.compareTo(this.userException, other.userException)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSystemException()).compareTo(other.isSetSystemException())) != 0) return lastComparison;
      if (isSetSystemException() && (lastComparison = TBaseHelper.compareTo(this.systemException, other.systemException)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetNotFoundException()).compareTo(other.isSetNotFoundException())) != 0) return lastComparison;
      if (isSetNotFoundException() && (lastComparison = TBaseHelper.compareTo(this.notFoundException, other.notFoundException)) != 0) return lastComparison;
      return 0;
    }

    public void read(TProtocol iprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("submitAnalytics_result(");
      // Prints the three exceptions, with null for each absent one.
      sb.append("userException:").append(this.userException);
      sb.append(", systemException:").append(this.systemException);
      sb.append(", notFoundException:").append(this.notFoundException);
      sb.append(")");
      return sb.toString();
    }

    private static class submitAnalytics_resultStandardSchemeFactory implements SchemeFactory {
      public submitAnalytics_resultStandardScheme getScheme() {
        return new submitAnalytics_resultStandardScheme();
      }
    }

    private static class submitAnalytics_resultStandardScheme extends StandardScheme<submitAnalytics_result> {

      public void read(TProtocol iprot, submitAnalytics_result struct) throws TException {
        // Reads the exception fields in any order until the stop marker. An id 0 or any other
        // unknown id is skipped.
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 1: // USER_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                // A new exception object is filled from the bytes. The client later decides
                // whether to throw it.
                struct.userException = new HAMPUserException();
                struct.userException.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 2: // SYSTEM_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.systemException = new HAMPSystemException();
                struct.systemException.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 3: // NOT_FOUND_EXCEPTION
              if (schemeField.type == TType.STRUCT) {
                struct.notFoundException = new HAMPNotFoundException();
                struct.notFoundException.read(iprot);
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
      }

      public void write(TProtocol oprot, submitAnalytics_result struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Writes only the exceptions that are set. On success, only the stop marker goes out.
        if (struct.isSetUserException()) {
          oprot.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
          struct.userException.write(oprot);
          oprot.writeFieldEnd();
        }
        if (struct.isSetSystemException()) {
          oprot.writeFieldBegin(SYSTEM_EXCEPTION_FIELD_DESC);
          struct.systemException.write(oprot);
          oprot.writeFieldEnd();
        }
        if (struct.isSetNotFoundException()) {
          oprot.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
          struct.notFoundException.write(oprot);
          oprot.writeFieldEnd();
        }
        // Ends the field list. For a successful call it is the only marker written inside the
        // struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }
}
