/*
 * Carries two remote calls over Apache Thrift, with both ends of the wire in one class. Client
 * writes a method's *_args struct in a message named after the method, then reads the matching
 * *_result struct and turns whichever field is set into a return value or a thrown exception.
 * Processor maps those same method names to handlers that decode the args, call an Iface
 * implementation and pack its return value or declared exception into the result. Every struct
 * reads and writes itself through a StandardScheme keyed on numbered field ids, where a null field
 * means unset and is left off the wire.
 */
package com.taldatra.hamp.authentication;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.taldatra.hamp.error.HAMPNotFoundException;
import com.taldatra.hamp.error.HAMPSystemException;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.AuthenticationResult;
import com.taldatra.hamp.type.User;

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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;

/**
 * HAMP's authentication service, in the form the Thrift 0.10 compiler generates for it.
 * createUser signs a user up or in with the id token of their Google sign-in and answers with
 * HAMP's own authentication token; submitNonLoggedInRegID hands in the push registration id of
 * a device nobody is signed in on.
 */
public class Authentication {

  /**
   * The contract both sides share: Client implements it by calling the server, and the object
   * handed to Processor implements it with the real work.
   */
  public interface Iface {

    /** Creates the user of the id token, or finds them, and signs them in. */
    public AuthenticationResult createUser(String token, User user) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException;

    /** Keeps the push registration id of a device with no user signed in. */
    public void submitNonLoggedInRegID(String regId) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException;
  }

  /**
   * Each call writes its request and then blocks until it has read the reply from the input
   * protocol, so calls made through one Client complete one at a time, in order.
   */
  public static class Client extends TServiceClient implements Iface {
    /**
     * Lets code that builds clients from protocols, such as a pool, create this Client without
     * naming its constructors.
     */
    public static class Factory implements TServiceClientFactory<Client> {
      public Factory() {}
      public Client getClient(TProtocol prot) {
        return new Client(prot);
      }
      /**
       * Takes separate input and output protocols, for when replies are read through a different
       * protocol object than requests are written to.
       */
      public Client getClient(TProtocol iprot, TProtocol oprot) {
        return new Client(iprot, oprot);
      }
    }

    public Client(TProtocol prot) {
      // Uses the one protocol for both directions.
      super(prot, prot);
    }

    public Client(TProtocol iprot, TProtocol oprot) {
      super(iprot, oprot);
    }

    /**
     * send_ and recv_ are public so they can be called apart, but each recv_ must pair with the
     * one send_ before it, since it reads the next reply on the input protocol.
     */
    public AuthenticationResult createUser(String token, User user) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      send_createUser(token, user);
      return recv_createUser();
    }

    public void send_createUser(String token, User user) throws TException {
      createUser_args args = new createUser_args();
      args.setToken(token);
      args.setUser(user);
      // The message name must equal the key that Processor's getProcessMap registers, or the
      // server has no handler for it.
      sendBase("createUser", args);
    }

    public AuthenticationResult recv_createUser() throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      createUser_result result = new createUser_result();
      // If the server answered with an exception message instead of a reply, receiveBase throws it
      // as a TApplicationException and the checks below never run.
      receiveBase(result, "createUser");
      // Success is tested first, then the declared exceptions in field-id order; a reply built by
      // Processor has at most one of them set.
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
      // Reached when nothing is set, for example when the server's createUser returned null:
      // getResult stores the null, write omits unset fields, and the reply arrives empty.
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "createUser failed: unknown result");
    }

    /**
     * Pairs send and receive like createUser; returning normally is the only sign of success.
     */
    public void submitNonLoggedInRegID(String regId) throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      send_submitNonLoggedInRegID(regId);
      recv_submitNonLoggedInRegID();
    }

    public void send_submitNonLoggedInRegID(String regId) throws TException {
      submitNonLoggedInRegID_args args = new submitNonLoggedInRegID_args();
      args.setRegId(regId);
      sendBase("submitNonLoggedInRegID", args);
    }

    /**
     * With no return value, an empty result means success; only a set exception field changes the
     * outcome.
     */
    public void recv_submitNonLoggedInRegID() throws HAMPUserException, HAMPSystemException, HAMPNotFoundException, TException {
      submitNonLoggedInRegID_result result = new submitNonLoggedInRegID_result();
      receiveBase(result, "submitNonLoggedInRegID");
      if (result.userException != null) {
        throw result.userException;
      }
      if (result.systemException != null) {
        throw result.systemException;
      }
      if (result.notFoundException != null) {
        throw result.notFoundException;
      }
      return;
    }
  }

  /**
   * TBaseProcessor reads each incoming message header, looks up the handler by method name in the
   * map built here, and writes that handler's result back as the reply.
   */
  public static class Processor<I extends Iface> extends TBaseProcessor<I> implements TProcessor {
    public Processor(I iface) {
      super(iface, getProcessMap(new HashMap<String, ProcessFunction<I, ? extends TBase>>()));
    }

    /**
     * Fills and returns the map it is given, so the constructor can build it inside the super
     * call; each key must match a name Client sends.
     */
    private static <I extends Iface> Map<String, ProcessFunction<I, ? extends TBase>> getProcessMap(Map<String, ProcessFunction<I, ? extends TBase>> processMap) {
      processMap.put("createUser", new createUser());
      processMap.put("submitNonLoggedInRegID", new submitNonLoggedInRegID());
      return processMap;
    }

    /**
     * Handles one createUser message: the processor takes empty args from getEmptyArgsInstance,
     * reads them off the wire, then calls getResult.
     */
    public static class createUser<I extends Iface> extends ProcessFunction<I, createUser_args> {
      public createUser() {
        super("createUser");
      }

      public createUser_args getEmptyArgsInstance() {
        return new createUser_args();
      }

      /**
       * false means a reply is written back, which recv_createUser waits for.
       */
      protected boolean isOneway() {
        return false;
      }

      /**
       * Only the three declared exceptions become result fields; any other exception leaves this
       * method to ProcessFunction.
       */
      public createUser_result getResult(I iface, createUser_args args) throws TException {
        createUser_result result = new createUser_result();
        try {
          // Whatever the implementation returns is stored as is; null leaves success unset and the
          // client then sees MISSING_RESULT.
          result.success = iface.createUser(args.token, args.user);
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
     * Same flow as createUser, for a call with no return value.
     */
    public static class submitNonLoggedInRegID<I extends Iface> extends ProcessFunction<I, submitNonLoggedInRegID_args> {
      public submitNonLoggedInRegID() {
        super("submitNonLoggedInRegID");
      }

      public submitNonLoggedInRegID_args getEmptyArgsInstance() {
        return new submitNonLoggedInRegID_args();
      }

      protected boolean isOneway() {
        return false;
      }

      /**
       * On success all three fields stay null, and that empty struct is the reply the client reads
       * as success.
       */
      public submitNonLoggedInRegID_result getResult(I iface, submitNonLoggedInRegID_args args) throws TException {
        submitNonLoggedInRegID_result result = new submitNonLoggedInRegID_result();
        try {
          iface.submitNonLoggedInRegID(args.regId);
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
  }

  /** The arguments of createUser. */
  public static class createUser_args implements TBase<createUser_args, createUser_args._Fields>, Serializable, Cloneable, Comparable<createUser_args> {
    /**
     * Name passed to writeStructBegin; the reader matches on field ids, not on this name.
     */
    private static final TStruct STRUCT_DESC = new TStruct("createUser_args");

    /**
     * Ids 1 and 2 with their types form the wire contract: the reader picks a field by id and
     * skips it if the type differs, so changing either breaks peers built against the old layout.
     */
    private static final TField TOKEN_FIELD_DESC = new TField("token", TType.STRING, (short)1);
    private static final TField USER_FIELD_DESC = new TField("user", TType.STRUCT, (short)2);

    /**
     * Each read or write asks the factory for a fresh scheme object, so no scheme state is kept
     * between calls.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new createUser_argsStandardSchemeFactory();

    /**
     * A null value is how a field is unset; there are no separate isset flags.
     */
    public String token;
    public User user;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      /**
       * These ids repeat those in the TField descriptors above and must stay equal to them.
       */
      TOKEN((short)1, "token"),
      USER((short)2, "user");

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
     * Registered with FieldMetaData under this class so generic code can look up each field's
     * type; DEFAULT marks a field as neither required nor optional.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      tmpMap.put(_Fields.TOKEN, new FieldMetaData("token", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(_Fields.USER, new FieldMetaData("user", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, User.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(createUser_args.class, metaDataMap);
    }

    public createUser_args() {
    }

    /**
     * Copies by writing this struct with TSerializer and reading the bytes into a new object, so
     * the nested User is rebuilt rather than shared; an encoding failure becomes
     * IllegalStateException.
     */
    public createUser_args deepCopy() {
      createUser_args copy = new createUser_args();
      try {
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    /**
     * Returns both fields to the unset state.
     */
    public void clear() {
      this.token = null;
      this.user = null;
    }

    public String getToken() {
      return this.token;
    }

    public createUser_args setToken(String token) {
      this.token = token;
      return this;
    }

    /** Returns true if field token is set (has been assigned a value) and false otherwise */
    public boolean isSetToken() {
      return this.token != null;
    }

    public User getUser() {
      return this.user;
    }

    public createUser_args setUser(User user) {
      this.user = user;
      return this;
    }

    /** Returns true if field user is set (has been assigned a value) and false otherwise */
    public boolean isSetUser() {
      return this.user != null;
    }

    /**
     * Scans the enum linearly; an id with no field gives null, e.g. 1 gives TOKEN and 3 gives
     * null.
     */
    public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    /**
     * The throw after the switch is reached only by a constant with no case, and both constants
     * here have one.
     */
    public boolean isSet(_Fields field) {
      switch (field) {
      case TOKEN: return isSetToken();
      case USER: return isSetUser();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case TOKEN: return this.token;
      case USER: return this.user;
      }
      throw new IllegalStateException();
    }

    /**
     * A value of the wrong type fails the cast with ClassCastException; passing null unsets the
     * field.
     */
    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      case TOKEN: this.token = (String) value; break;
      case USER: this.user = (User) value; break;
      }
    }

    public boolean equals(Object that) {
      // Any other type, and null, gives false before the typed overload runs.
      return that instanceof createUser_args && this.equals((createUser_args) that);
    }

    public boolean equals(createUser_args that) {
      if (that == null) return false;
      if (this == that) return true;
      // A field matches when both sides leave it unset, or both set it to equal values; a set
      // token never equals an unset one.
      if (this.isSetToken() != that.isSetToken() || this.isSetToken() && !this.token.equals(that.token)) return false;
      if (this.isSetUser() != that.isSetUser() || this.isSetUser() && !this.user.equals(that.user)) return false;
      return true;
    }

    /**
     * Mixes a set or unset marker in ahead of each value, so equal structs hash alike; with both
     * fields unset the int arithmetic wraps to 67084289.
     */
    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetToken() ? 131071 : 524287);
      if (isSetToken()) hashCode = hashCode * 8191 + token.hashCode();
      hashCode = hashCode * 8191 + (isSetUser() ? 131071 : 524287);
      if (isSetUser()) hashCode = hashCode * 8191 + user.hashCode();
      return hashCode;
    }

    /**
     * Sorts first by class name when the classes differ, then field by field in id order: an unset
     * field sorts before a set one, and two set values compare through TBaseHelper.
     */
    public int compareTo(createUser_args other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetToken()).compareTo(other.isSetToken())) != 0) return lastComparison;
      if (isSetToken() && (lastComparison = TBaseHelper.compareTo(this.token, other.token)) != 0) return lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetUser()).compareTo(other.isSetUser())) != 0) return lastComparison;
      if (isSetUser() && (lastComparison = TBaseHelper.compareTo(this.user, other.user)) != 0) return lastComparison;
      return 0;
    }

    /**
     * Fields absent from the input keep whatever value they had, since read does not clear the
     * struct first.
     */
    public void read(TProtocol iprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    /**
     * Unset fields print as null.
     */
    public String toString() {
      StringBuilder sb = new StringBuilder("createUser_args(");
      sb.append("token:").append(this.token);
      sb.append(", user:").append(this.user);
      sb.append(")");
      return sb.toString();
    }

    private static class createUser_argsStandardSchemeFactory implements SchemeFactory {
      public createUser_argsStandardScheme getScheme() {
        return new createUser_argsStandardScheme();
      }
    }

    private static class createUser_argsStandardScheme extends StandardScheme<createUser_args> {

      /**
       * Fields may arrive in any order; the loop dispatches on each field's id until the STOP
       * marker.
       */
      public void read(TProtocol iprot, createUser_args struct) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 1: // TOKEN
              // A field with the right id but the wrong type is skipped, leaving token as it was.
              if (schemeField.type == TType.STRING) {
                struct.token = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            case 2: // USER
              if (schemeField.type == TType.STRUCT) {
                // A new User is made before reading, so an earlier value is replaced, not merged
                // into.
                struct.user = new User();
                struct.user.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, schemeField.type);
              }
              break;
            // Unknown ids are skipped whole, so a peer that sends extra fields can still be read.
            default:
              TProtocolUtil.skip(iprot, schemeField.type);
          }
          iprot.readFieldEnd();
        }
        // Nothing checks that a field arrived: a message without token leaves it null, and that
        // null reaches the server's createUser.
        iprot.readStructEnd();
      }

      public void write(TProtocol oprot, createUser_args struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Unset fields are omitted, so null travels as absence rather than as a value.
        if (struct.isSetToken()) {
          oprot.writeFieldBegin(TOKEN_FIELD_DESC);
          oprot.writeString(struct.token);
          oprot.writeFieldEnd();
        }
        if (struct.isSetUser()) {
          oprot.writeFieldBegin(USER_FIELD_DESC);
          struct.user.write(oprot);
          oprot.writeFieldEnd();
        }
        // The STOP marker is what ends the loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }

  /** The result of createUser: its value or the error it threw. */
  public static class createUser_result implements TBase<createUser_result, createUser_result._Fields>, Serializable, Cloneable, Comparable<createUser_result> {
    private static final TStruct STRUCT_DESC = new TStruct("createUser_result");

    /**
     * Id 0 holds the return value; ids 1 to 3 hold the declared exceptions in the order of the
     * throws clause, and recv_createUser tests them in that order.
     */
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short)0);
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short)1);
    private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", TType.STRUCT, (short)2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short)3);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new createUser_resultStandardSchemeFactory();

    /**
     * A reply from Processor sets at most one of these four; a struct filled through the setters
     * may hold more, and then the client returns success and ignores the rest.
     */
    public AuthenticationResult success;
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
      // The exceptions are registered as structs because each is read and written like any other
      // struct.
      tmpMap.put(_Fields.SUCCESS, new FieldMetaData("success", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, AuthenticationResult.class)));
      tmpMap.put(_Fields.USER_EXCEPTION, new FieldMetaData("userException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPUserException.class)));
      tmpMap.put(_Fields.SYSTEM_EXCEPTION, new FieldMetaData("systemException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPSystemException.class)));
      tmpMap.put(_Fields.NOT_FOUND_EXCEPTION, new FieldMetaData("notFoundException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPNotFoundException.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(createUser_result.class, metaDataMap);
    }

    public createUser_result() {
    }

    /**
     * The same serialize-and-read copy, which also rebuilds any exception object rather than
     * sharing it.
     */
    public createUser_result deepCopy() {
      createUser_result copy = new createUser_result();
      try {
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    /**
     * A cleared result, once written and read, has nothing set, so the client would report
     * MISSING_RESULT.
     */
    public void clear() {
      this.success = null;
      this.userException = null;
      this.systemException = null;
      this.notFoundException = null;
    }

    public AuthenticationResult getSuccess() {
      return this.success;
    }

    public createUser_result setSuccess(AuthenticationResult success) {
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

    public createUser_result setUserException(HAMPUserException userException) {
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

    public createUser_result setSystemException(HAMPSystemException systemException) {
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

    public createUser_result setNotFoundException(HAMPNotFoundException notFoundException) {
      this.notFoundException = notFoundException;
      return this;
    }

    /** Returns true if field notFoundException is set (has been assigned a value) and false otherwise */
    public boolean isSetNotFoundException() {
      return this.notFoundException != null;
    }

    /**
     * Ids 0 through 3 map to fields; e.g. 0 gives SUCCESS and -1 gives null.
     */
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

    /**
     * Casts to the declared type of each slot, so an exception of the wrong class fails with
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      case SUCCESS: this.success = (AuthenticationResult) value; break;
      case USER_EXCEPTION: this.userException = (HAMPUserException) value; break;
      case SYSTEM_EXCEPTION: this.systemException = (HAMPSystemException) value; break;
      case NOT_FOUND_EXCEPTION: this.notFoundException = (HAMPNotFoundException) value; break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof createUser_result && this.equals((createUser_result) that);
    }

    public boolean equals(createUser_result that) {
      if (that == null) return false;
      if (this == that) return true;
      // Each slot is compared as in the args struct: unset equals only unset.
      if (this.isSetSuccess() != that.isSetSuccess() || this.isSetSuccess() && !this.success.equals(that.success)) return false;
      if (this.isSetUserException() != that.isSetUserException() || this.isSetUserException() && !this.userException.equals(that.userException)) return false;
      if (this.isSetSystemException() != that.isSetSystemException() || this.isSetSystemException() && !this.systemException.equals(that.systemException)) return false;
      if (this.isSetNotFoundException() != that.isSetNotFoundException() || this.isSetNotFoundException() && !this.notFoundException.equals(that.notFoundException)) return false;
      return true;
    }

    /**
     * Same scheme as the args hash, with one marker step and one optional value step per slot, in
     * id order.
     */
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

    /**
     * The success slot decides first, so a result with success set sorts after one without,
     * whatever its exceptions.
     */
    public int compareTo(createUser_result other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetSuccess()).compareTo(other.isSetSuccess())) != 0) return lastComparison;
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
      StringBuilder sb = new StringBuilder("createUser_result(");
      sb.append("success:").append(this.success);
      sb.append(", userException:").append(this.userException);
      sb.append(", systemException:").append(this.systemException);
      sb.append(", notFoundException:").append(this.notFoundException);
      sb.append(")");
      return sb.toString();
    }

    private static class createUser_resultStandardSchemeFactory implements SchemeFactory {
      public createUser_resultStandardScheme getScheme() {
        return new createUser_resultStandardScheme();
      }
    }

    private static class createUser_resultStandardScheme extends StandardScheme<createUser_result> {

      /**
       * An exception struct read here is the very object recv_createUser throws.
       */
      public void read(TProtocol iprot, createUser_result struct) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 0: // SUCCESS
              if (schemeField.type == TType.STRUCT) {
                // A fresh AuthenticationResult is filled from the nested struct on the wire.
                struct.success = new AuthenticationResult();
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
            // An exception sent under an id this class does not know is skipped, so the result
            // stays empty and the client reports MISSING_RESULT.
            default:
              TProtocolUtil.skip(iprot, schemeField.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * Writes set slots in id order; for a result built by Processor that is one field or none
       * before STOP.
       */
      public void write(TProtocol oprot, createUser_result struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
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

  /** The arguments of submitNonLoggedInRegID. */
  public static class submitNonLoggedInRegID_args implements TBase<submitNonLoggedInRegID_args, submitNonLoggedInRegID_args._Fields>, Serializable, Cloneable, Comparable<submitNonLoggedInRegID_args> {
    private static final TStruct STRUCT_DESC = new TStruct("submitNonLoggedInRegID_args");

    /**
     * The single field: a string under id 1.
     */
    private static final TField REG_ID_FIELD_DESC = new TField("regId", TType.STRING, (short)1);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new submitNonLoggedInRegID_argsStandardSchemeFactory();

    public String regId;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
      REG_ID((short)1, "regId");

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
      tmpMap.put(_Fields.REG_ID, new FieldMetaData("regId", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(submitNonLoggedInRegID_args.class, metaDataMap);
    }

    public submitNonLoggedInRegID_args() {
    }

    /**
     * Serialize-and-read copy; the String comes back as an equal value in a new object.
     */
    public submitNonLoggedInRegID_args deepCopy() {
      submitNonLoggedInRegID_args copy = new submitNonLoggedInRegID_args();
      try {
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    public void clear() {
      this.regId = null;
    }

    public String getRegId() {
      return this.regId;
    }

    public submitNonLoggedInRegID_args setRegId(String regId) {
      this.regId = regId;
      return this;
    }

    /** Returns true if field regId is set (has been assigned a value) and false otherwise */
    public boolean isSetRegId() {
      return this.regId != null;
    }

    /**
     * Only id 1 matches; e.g. 2 gives null.
     */
    public _Fields fieldForId(int fieldId) {
      for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
      return null;
    }

    public boolean isSet(_Fields field) {
      switch (field) {
      case REG_ID: return isSetRegId();
      }
      throw new IllegalStateException();
    }

    public Object getFieldValue(_Fields field) {
      switch (field) {
      case REG_ID: return this.regId;
      }
      throw new IllegalStateException();
    }

    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
      switch (field) {
      case REG_ID: this.regId = (String) value; break;
      }
    }

    public boolean equals(Object that) {
      return that instanceof submitNonLoggedInRegID_args && this.equals((submitNonLoggedInRegID_args) that);
    }

    public boolean equals(submitNonLoggedInRegID_args that) {
      if (that == null) return false;
      if (this == that) return true;
      // Equal when both leave regId unset, or both set it to equal strings.
      if (this.isSetRegId() != that.isSetRegId() || this.isSetRegId() && !this.regId.equals(that.regId)) return false;
      return true;
    }

    /**
     * An unset regId hashes to 1 * 8191 + 524287 = 532478; a set one starts from 139262 instead,
     * then multiplies by 8191 and adds the string's hash.
     */
    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetRegId() ? 131071 : 524287);
      if (isSetRegId()) hashCode = hashCode * 8191 + regId.hashCode();
      return hashCode;
    }

    /**
     * Unset sorts before set; two set ids compare as strings through TBaseHelper.
     */
    public int compareTo(submitNonLoggedInRegID_args other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
      if ((lastComparison = Boolean.valueOf(isSetRegId()).compareTo(other.isSetRegId())) != 0) return lastComparison;
      if (isSetRegId() && (lastComparison = TBaseHelper.compareTo(this.regId, other.regId)) != 0) return lastComparison;
      return 0;
    }

    public void read(TProtocol iprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
      STANDARD_SCHEME_FACTORY.getScheme().write(oprot, this);
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("submitNonLoggedInRegID_args(");
      sb.append("regId:").append(this.regId);
      sb.append(")");
      return sb.toString();
    }

    private static class submitNonLoggedInRegID_argsStandardSchemeFactory implements SchemeFactory {
      public submitNonLoggedInRegID_argsStandardScheme getScheme() {
        return new submitNonLoggedInRegID_argsStandardScheme();
      }
    }

    private static class submitNonLoggedInRegID_argsStandardScheme extends StandardScheme<submitNonLoggedInRegID_args> {

      /**
       * Reads regId only when it comes as a string under id 1, and skips everything else.
       */
      public void read(TProtocol iprot, submitNonLoggedInRegID_args struct) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
            case 1: // REG_ID
              if (schemeField.type == TType.STRING) {
                struct.regId = iprot.readString();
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

      /**
       * With regId unset only the STOP marker is written, and the server's implementation then
       * receives null.
       */
      public void write(TProtocol oprot, submitNonLoggedInRegID_args struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (struct.isSetRegId()) {
          oprot.writeFieldBegin(REG_ID_FIELD_DESC);
          oprot.writeString(struct.regId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }
  }

  /** The result of submitNonLoggedInRegID: its value or the error it threw. */
  public static class submitNonLoggedInRegID_result implements TBase<submitNonLoggedInRegID_result, submitNonLoggedInRegID_result._Fields>, Serializable, Cloneable, Comparable<submitNonLoggedInRegID_result> {
    private static final TStruct STRUCT_DESC = new TStruct("submitNonLoggedInRegID_result");

    /**
     * No id 0: the call returns nothing, so these three exception slots are the whole reply.
     */
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short)1);
    private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", TType.STRUCT, (short)2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short)3);

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new submitNonLoggedInRegID_resultStandardSchemeFactory();

    /**
     * All null means success; Processor sets at most one.
     */
    public HAMPUserException userException;
    public HAMPSystemException systemException;
    public HAMPNotFoundException notFoundException;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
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
      tmpMap.put(_Fields.USER_EXCEPTION, new FieldMetaData("userException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPUserException.class)));
      tmpMap.put(_Fields.SYSTEM_EXCEPTION, new FieldMetaData("systemException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPSystemException.class)));
      tmpMap.put(_Fields.NOT_FOUND_EXCEPTION, new FieldMetaData("notFoundException", TFieldRequirementType.DEFAULT, new StructMetaData(TType.STRUCT, HAMPNotFoundException.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(submitNonLoggedInRegID_result.class, metaDataMap);
    }

    public submitNonLoggedInRegID_result() {
    }

    /**
     * Same copy by serialization as the other structs.
     */
    public submitNonLoggedInRegID_result deepCopy() {
      submitNonLoggedInRegID_result copy = new submitNonLoggedInRegID_result();
      try {
        new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
      } catch (TException e) {
        throw new IllegalStateException(e);
      }
      return copy;
    }

    public void clear() {
      this.userException = null;
      this.systemException = null;
      this.notFoundException = null;
    }

    public HAMPUserException getUserException() {
      return this.userException;
    }

    public submitNonLoggedInRegID_result setUserException(HAMPUserException userException) {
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

    public submitNonLoggedInRegID_result setSystemException(HAMPSystemException systemException) {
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

    public submitNonLoggedInRegID_result setNotFoundException(HAMPNotFoundException notFoundException) {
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
      return that instanceof submitNonLoggedInRegID_result && this.equals((submitNonLoggedInRegID_result) that);
    }

    /**
     * Slot-wise equality as in the other structs; two success replies, both empty, are equal.
     */
    public boolean equals(submitNonLoggedInRegID_result that) {
      if (that == null) return false;
      if (this == that) return true;
      if (this.isSetUserException() != that.isSetUserException() || this.isSetUserException() && !this.userException.equals(that.userException)) return false;
      if (this.isSetSystemException() != that.isSetSystemException() || this.isSetSystemException() && !this.systemException.equals(that.systemException)) return false;
      if (this.isSetNotFoundException() != that.isSetNotFoundException() || this.isSetNotFoundException() && !this.notFoundException.equals(that.notFoundException)) return false;
      return true;
    }

    /**
     * With all three slots unset, as in every success reply, the int arithmetic wraps to
     * -267878402.
     */
    public int hashCode() {
      int hashCode = 1;
      hashCode = hashCode * 8191 + (isSetUserException() ? 131071 : 524287);
      if (isSetUserException()) hashCode = hashCode * 8191 + userException.hashCode();
      hashCode = hashCode * 8191 + (isSetSystemException() ? 131071 : 524287);
      if (isSetSystemException()) hashCode = hashCode * 8191 + systemException.hashCode();
      hashCode = hashCode * 8191 + (isSetNotFoundException() ? 131071 : 524287);
      if (isSetNotFoundException()) hashCode = hashCode * 8191 + notFoundException.hashCode();
      return hashCode;
    }

    /**
     * A result with userException set sorts after one without, before the other slots are looked
     * at.
     */
    public int compareTo(submitNonLoggedInRegID_result other) {
      if (!getClass().equals(other.getClass())) {
        return getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison;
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
      StringBuilder sb = new StringBuilder("submitNonLoggedInRegID_result(");
      sb.append("userException:").append(this.userException);
      sb.append(", systemException:").append(this.systemException);
      sb.append(", notFoundException:").append(this.notFoundException);
      sb.append(")");
      return sb.toString();
    }

    private static class submitNonLoggedInRegID_resultStandardSchemeFactory implements SchemeFactory {
      public submitNonLoggedInRegID_resultStandardScheme getScheme() {
        return new submitNonLoggedInRegID_resultStandardScheme();
      }
    }

    private static class submitNonLoggedInRegID_resultStandardScheme extends StandardScheme<submitNonLoggedInRegID_result> {

      /**
       * An empty reply, just STOP, leaves all slots null, which recv_submitNonLoggedInRegID takes
       * as success.
       */
      public void read(TProtocol iprot, submitNonLoggedInRegID_result struct) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == TType.STOP) break;
          switch (schemeField.id) {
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
            // Unknown ids are skipped; an exception under an id other than 1 to 3 leaves all slots
            // null and the client returns normally.
            default:
              TProtocolUtil.skip(iprot, schemeField.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }

      /**
       * A success reply writes nothing but STOP; otherwise the one set exception comes before it.
       */
      public void write(TProtocol oprot, submitNonLoggedInRegID_result struct) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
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
}
