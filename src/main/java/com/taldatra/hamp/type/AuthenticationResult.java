/*
 * Holds an authentication result of five optional fields (id, current time, token, expiration and
 * a nested Response) and moves it to and from Thrift protocols. read and write pick a scheme per
 * protocol. The standard scheme writes tagged fields and skips unknown ones on read. The tuple
 * scheme writes a five-bit presence mask followed only by the present values. Presence of the
 * three long fields lives in a bit mask, while token and response count as present when non-null;
 * equals, hashCode, compareTo, toString and both schemes all go by these presence checks rather
 * than by raw values.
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

public class AuthenticationResult implements Serializable, Cloneable, Comparable, TBase {
	private static final TStruct STRUCT_DESC = new TStruct("AuthenticationResult");
	/**
	 * Type codes follow Thrift's TType: 10 is i64, 11 string and 12 struct. The short is the wire
	 * field id that the standard scheme matches in read.
	 */
	private static final TField ID_FIELD_DESC = new TField("id", (byte) 10, (short) 1);
	private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", (byte) 10, (short) 2);
	private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 3);
	private static final TField EXPIRATION_FIELD_DESC = new TField("expiration", (byte) 10, (short) 4);
	private static final TField RESPONSE_FIELD_DESC = new TField("response", (byte) 12, (short) 5);
	/**
	 * Both factories are shared, and scheme() chooses between them per protocol.
	 */
	private static final SchemeFactory STANDARD_SCHEME_FACTORY = new AuthenticationResultStandardSchemeFactory((byte) 0);
	private static final SchemeFactory TUPLE_SCHEME_FACTORY = new AuthenticationResultTupleSchemeFactory((byte) 0);
	/**
	 * Per-field metadata, made unmodifiable and registered with Thrift's global registry in the
	 * static block below.
	 */
	public static final Map<_Fields, FieldMetaData> metaDataMap;
	/**
	 * id and currentTime are private, so they change only through setFieldValue, clear or the
	 * schemes, each of which keeps bits 0 and 1 in step with the values.
	 */
	private long id;
	private long currentTime;
	/**
	 * Public fields can be assigned directly. For token and response, presence is just non-null.
	 * For expiration, a direct assignment leaves bit 2 clear, so isSetExpiration stays false and
	 * neither scheme writes the value until setExpirationIsSet is called.
	 */
	public String authenticationToken;
	public long expiration;
	public Response response;
	// Bit 0: id, bit 1: currentTime, bit 2: expiration
	private byte __isset_bitfield;
	/**
	 * Lists every field as optional; it is filled in the second static block.
	 */
	private static final _Fields[] optionals;

	static {
		Map tmpMap = new EnumMap(_Fields.class);
		// Requirement 2 marks each field optional, consistent with validate checking nothing; the
		// trailing strings are typedef names kept only as metadata.
		tmpMap.put(_Fields.ID, new FieldMetaData("id", (byte) 2, new FieldValueMetaData((byte) 10, "ID")));
		tmpMap.put(_Fields.CURRENT_TIME, new FieldMetaData("currentTime", (byte) 2, new FieldValueMetaData((byte) 10, "Timestamp")));
		tmpMap.put(_Fields.AUTHENTICATION_TOKEN, new FieldMetaData("authenticationToken", (byte) 2, new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.EXPIRATION, new FieldMetaData("expiration", (byte) 2, new FieldValueMetaData((byte) 10, "Timestamp")));
		tmpMap.put(_Fields.RESPONSE, new FieldMetaData("response", (byte) 2, new FieldValueMetaData((byte) 12, "Response")));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(AuthenticationResult.class, metaDataMap);
	}

	public AuthenticationResult() {
		// Starts with every presence bit clear, so a new instance writes nothing but the struct
		// framing.
		this.__isset_bitfield = 0;
	}

	/**
	 * Scans the five constants linearly and returns null for an id outside 1..5. Callers must
	 * check for null before passing the result to isSet or getFieldValue, whose switch would throw
	 * NullPointerException on null.
	 */
	public _Fields fieldForId(int fieldId) {
		for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
		return null;
	}

	public boolean isSet(TFieldIdEnum field) {
		switch ((_Fields) field) {
		case ID: return isSetId();
		case CURRENT_TIME: return isSetCurrentTime();
		case AUTHENTICATION_TOKEN: return isSetAuthenticationToken();
		case EXPIRATION: return isSetExpiration();
		case RESPONSE: return isSetResponse();
		}
		throw new IllegalStateException();
	}

	public Object getFieldValue(TFieldIdEnum field) {
		switch ((_Fields) field) {
		// Longs come back boxed, so an unset id reads as 0 rather than null; use isSet to tell the
		// two apart.
		case ID: return this.id;
		case CURRENT_TIME: return this.currentTime;
		case AUTHENTICATION_TOKEN: return this.authenticationToken;
		case EXPIRATION: return this.expiration;
		case RESPONSE: return this.response;
		}
		throw new IllegalStateException();
	}

	public void setFieldValue(TFieldIdEnum field, Object value) {
		switch ((_Fields) field) {
		// Null resets the value to 0 and drops the presence bit, and a non-null value must be a
		// Long or the cast throws ClassCastException. Example: setFieldValue(ID, 5L) stores 5 and
		// sets bit 0, so isSetId becomes true.
		case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
		case CURRENT_TIME: this.currentTime = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
		// Token and response need no bit: storing null is enough to make them unset.
		case AUTHENTICATION_TOKEN: this.authenticationToken = (String) value; break;
		case EXPIRATION: this.expiration = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
		case RESPONSE: this.response = (Response) value; break;
		}
	}

	/**
	 * Copies by serializing to bytes with TSerializer's default protocol and reading them back
	 * into a new instance, and a TException is rethrown unchecked. Because read builds a fresh
	 * Response, the copy shares no nested object with this one.
	 */
	public AuthenticationResult deepCopy() {
		AuthenticationResult copy = new AuthenticationResult();
		try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
		return copy;
	}

	/**
	 * Returns the object to the same state as a new instance, with all five fields unset.
	 */
	public void clear() {
		this.__isset_bitfield = 0;
		this.id = 0;
		this.currentTime = 0;
		this.authenticationToken = null;
		this.expiration = 0;
		this.response = null;
	}

	/**
	 * Has no checks, so any combination of unset fields reads and writes without error; both
	 * standard scheme paths call it.
	 */
	public static void validate() throws TException {
	}

	/**
	 * Compares field by field in id order. For each field, an unset one sorts before a set one
	 * (false before true), values are compared only when both are set, and the first difference
	 * decides. Example: an instance with id 3 against one with id 7 returns negative before any
	 * later field is looked at. A non-AuthenticationResult argument throws ClassCastException at
	 * the cast.
	 */
	public int compareTo(Object o) {
		AuthenticationResult other = (AuthenticationResult) o;
		int result;
		if (!this.getClass().equals(other.getClass())) {
			result = this.getClass().getName().compareTo(other.getClass().getName());
		} else {
			result = Boolean.valueOf(this.isSetId()).compareTo(Boolean.valueOf(other.isSetId()));
			if (result == 0) {
				if (this.isSetId()) {
					result = TBaseHelper.compareTo(this.id, other.id);
					if (result != 0) {
						return result;
					}
				}

				result = Boolean.valueOf(this.isSetCurrentTime()).compareTo(Boolean.valueOf(other.isSetCurrentTime()));
				if (result == 0) {
					if (this.isSetCurrentTime()) {
						result = TBaseHelper.compareTo(this.currentTime, other.currentTime);
						if (result != 0) {
							return result;
						}
					}

					result = Boolean.valueOf(this.isSetAuthenticationToken()).compareTo(Boolean.valueOf(other.isSetAuthenticationToken()));
					if (result == 0) {
						if (this.isSetAuthenticationToken()) {
							result = TBaseHelper.compareTo(this.authenticationToken, other.authenticationToken);
							if (result != 0) {
								return result;
							}
						}

						result = Boolean.valueOf(this.isSetExpiration()).compareTo(Boolean.valueOf(other.isSetExpiration()));
						if (result == 0) {
							if (this.isSetExpiration()) {
								result = TBaseHelper.compareTo(this.expiration, other.expiration);
								if (result != 0) {
									return result;
								}
							}

							result = Boolean.valueOf(this.isSetResponse()).compareTo(Boolean.valueOf(other.isSetResponse()));
							if (result == 0) {
								if (this.isSetResponse()) {
									result = TBaseHelper.compareTo(this.response, other.response);
									if (result != 0) {
										return result;
									}
								}

								// All five fields matched.
								result = 0;
							}
						}
					}
				}
			}
		}

		return result;
	}

	public final boolean isSetId() {
		return EncodingUtils.testBit(this.__isset_bitfield, 0);
	}

	/**
	 * Marks id present without touching its value; the schemes call this right after storing a
	 * value they read.
	 */
	public final void setIdIsSet() {
		this.__isset_bitfield = (byte) EncodingUtils.setBit(this.__isset_bitfield, 0, true);
	}

	public final boolean isSetCurrentTime() {
		return EncodingUtils.testBit(this.__isset_bitfield, 1);
	}

	public final void setCurrentTimeIsSet() {
		this.__isset_bitfield = (byte) EncodingUtils.setBit(this.__isset_bitfield, 1, true);
	}

	public final boolean isSetAuthenticationToken() {
		return this.authenticationToken != null;
	}

	public final boolean isSetExpiration() {
		return EncodingUtils.testBit(this.__isset_bitfield, 2);
	}

	public final void setExpirationIsSet() {
		this.__isset_bitfield = (byte) EncodingUtils.setBit(this.__isset_bitfield, 2, true);
	}

	public final boolean isSetResponse() {
		return this.response != null;
	}

	/**
	 * Delegates to the typed overload; null and other types give false.
	 */
	public boolean equals(Object that) {
		boolean result = false;
		if (that != null && that instanceof AuthenticationResult) {
			result = this.equals((AuthenticationResult) that);
		}

		return result;
	}

	/**
	 * A field matches when it is unset on both sides, or set on both with equal values; a field
	 * set on one side only makes the objects unequal. Unset values are never compared, so two
	 * instances whose expiration was assigned directly but never marked set are still equal.
	 */
	public final boolean equals(AuthenticationResult that) {
		if (that == null) {
			return false;
		} else if (this == that) {
			return true;
		} else {
			boolean thisPresent = this.isSetId();
			boolean thatPresent = that.isSetId();
			if (thisPresent || thatPresent) {
				if (!thisPresent || !thatPresent) {
					return false;
				}

				if (this.id != that.id) {
					return false;
				}
			}

			thisPresent = this.isSetCurrentTime();
			thatPresent = that.isSetCurrentTime();
			if (thisPresent || thatPresent) {
				if (!thisPresent || !thatPresent) {
					return false;
				}

				if (this.currentTime != that.currentTime) {
					return false;
				}
			}

			thisPresent = this.isSetAuthenticationToken();
			thatPresent = that.isSetAuthenticationToken();
			if (thisPresent || thatPresent) {
				if (!thisPresent || !thatPresent) {
					return false;
				}

				if (!this.authenticationToken.equals(that.authenticationToken)) {
					return false;
				}
			}

			thisPresent = this.isSetExpiration();
			thatPresent = that.isSetExpiration();
			if (thisPresent || thatPresent) {
				if (!thisPresent || !thatPresent) {
					return false;
				}

				if (this.expiration != that.expiration) {
					return false;
				}
			}

			thisPresent = this.isSetResponse();
			thatPresent = that.isSetResponse();
			if (thisPresent || thatPresent) {
				if (!thisPresent || !thatPresent) {
					return false;
				}

				if (!this.response.equals(that.response)) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Mixes in a presence marker for every field (131071 when set, 524287 when unset) and adds the
	 * value only when the field is set, multiplying by 8191 at each step; int overflow wraps.
	 * Example: with id unset the first step gives 524287 + 8191 = 532478. With id set it gives
	 * 131071 + 8191 = 139262, then 139262 * 8191 plus the id's hash. Objects equal under equals
	 * therefore hash alike.
	 */
	public int hashCode() {
		int presence = this.isSetId() ? 131071 : 524287;
		int hashCode = presence + 8191;
		if (this.isSetId()) {
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.id);
		}

		presence = this.isSetCurrentTime() ? 131071 : 524287;
		hashCode = hashCode * 8191 + presence;
		if (this.isSetCurrentTime()) {
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.currentTime);
		}

		presence = this.isSetAuthenticationToken() ? 131071 : 524287;
		hashCode = hashCode * 8191 + presence;
		if (this.isSetAuthenticationToken()) {
			hashCode = hashCode * 8191 + this.authenticationToken.hashCode();
		}

		presence = this.isSetExpiration() ? 131071 : 524287;
		hashCode = hashCode * 8191 + presence;
		if (this.isSetExpiration()) {
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.expiration);
		}

		presence = this.isSetResponse() ? 131071 : 524287;
		hashCode = hashCode * 8191 + presence;
		if (this.isSetResponse()) {
			hashCode = hashCode * 8191 + this.response.hashCode();
		}

		return hashCode;
	}

	/**
	 * Reading into a used instance overwrites only the fields present in the input, so call clear
	 * first if old values must not survive.
	 */
	public final void read(TProtocol iprot) throws TException {
		scheme(iprot).read(iprot, this);
	}

	public final void write(TProtocol oprot) throws TException {
		scheme(oprot).write(oprot, this);
	}

	/**
	 * Lists only the set fields, in id order, joined by ", "; an instance with nothing set prints
	 * AuthenticationResult().
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("AuthenticationResult(");
		boolean first = true;
		if (this.isSetId()) {
			sb.append("id:");
			sb.append(this.id);
			first = false;
		}

		if (this.isSetCurrentTime()) {
			if (!first) {
				sb.append(", ");
			}

			sb.append("currentTime:");
			sb.append(this.currentTime);
			first = false;
		}

		if (this.isSetAuthenticationToken()) {
			if (!first) {
				sb.append(", ");
			}

			sb.append("authenticationToken:");
			if (this.authenticationToken == null) {
				sb.append("null");
			} else {
				sb.append(this.authenticationToken);
			}

			first = false;
		}

		if (this.isSetExpiration()) {
			if (!first) {
				sb.append(", ");
			}

			sb.append("expiration:");
			sb.append(this.expiration);
			first = false;
		}

		if (this.isSetResponse()) {
			if (!first) {
				sb.append(", ");
			}

			sb.append("response:");
			if (this.response == null) {
				sb.append("null");
			} else {
				sb.append(this.response);
			}
		}

		sb.append(")");
		return sb.toString();
	}

	/**
	 * A protocol whose getScheme reports StandardScheme gets the tagged field format. Any other
	 * protocol gets the tuple scheme, which then casts it to TTupleProtocol and fails with
	 * ClassCastException if it is not one.
	 */
	private static <S extends IScheme> S scheme(TProtocol proto) {
		return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
	}

	static {
		optionals = new AuthenticationResult._Fields[]{AuthenticationResult._Fields.ID, AuthenticationResult._Fields.CURRENT_TIME, AuthenticationResult._Fields.AUTHENTICATION_TOKEN, AuthenticationResult._Fields.EXPIRATION, AuthenticationResult._Fields.RESPONSE};
	}

	/**
	 * Pairs each wire id with its field name; fieldForId searches these ids, and byName indexes
	 * the names.
	 */
	public static enum _Fields implements TFieldIdEnum {
		ID((short) 1, "id"),
		CURRENT_TIME((short) 2, "currentTime"),
		AUTHENTICATION_TOKEN((short) 3, "authenticationToken"),
		EXPIRATION((short) 4, "expiration"),
		RESPONSE((short) 5, "response");
		private static final Map<String, _Fields> byName = new HashMap<>();
		private final short _thriftId;
		private final String _fieldName;
		public short getThriftFieldId() { return _thriftId; }
		public String getFieldName() { return _fieldName; }

		private _Fields(short thriftId, String fieldName) {
			this._thriftId = thriftId;
			this._fieldName = fieldName;
		}

		static {
			// Filled once at class load from every constant, keyed by field name.
			for (AuthenticationResult._Fields field : EnumSet.allOf(AuthenticationResult._Fields.class)) {
				byName.put(field._fieldName, field);
			}
		}
	}

	/**
	 * Compact format with no field headers: both sides must agree on the field list, because
	 * values are read back purely by position behind the presence mask.
	 */
	private static final class AuthenticationResultTupleScheme extends TupleScheme {
		private AuthenticationResultTupleScheme() {
		}

		public final void write(TProtocol protocol, TBase base) throws TException {
			AuthenticationResult result = (AuthenticationResult) base;
			TTupleProtocol tupleProtocol = (TTupleProtocol) protocol;
			// Mask bits follow field order 0..4, unlike __isset_bitfield, where expiration is bit
			// 2. Example: with only id and token set, bits 0 and 2 are written, followed by one
			// i64 and one string.
			BitSet set = new BitSet();
			if (result.isSetId()) {
				set.set(0);
			}

			if (result.isSetCurrentTime()) {
				set.set(1);
			}

			if (result.isSetAuthenticationToken()) {
				set.set(2);
			}

			if (result.isSetExpiration()) {
				set.set(3);
			}

			if (result.isSetResponse()) {
				set.set(4);
			}

			tupleProtocol.writeBitSet(set, 5);
			// Values must follow in the same order as the mask bits, because read consumes them in
			// that order.
			if (result.isSetId()) {
				tupleProtocol.writeI64(result.id);
			}

			if (result.isSetCurrentTime()) {
				tupleProtocol.writeI64(result.currentTime);
			}

			if (result.isSetAuthenticationToken()) {
				tupleProtocol.writeString(result.authenticationToken);
			}

			if (result.isSetExpiration()) {
				tupleProtocol.writeI64(result.expiration);
			}

			if (result.isSetResponse()) {
				result.response.write(tupleProtocol);
			}

		}

		public final void read(TProtocol protocol, TBase base) throws TException {
			AuthenticationResult result = (AuthenticationResult) base;
			TTupleProtocol tupleProtocol = (TTupleProtocol) protocol;
			// Reads the five-bit mask written above; a field whose bit is clear stays untouched.
			BitSet set = tupleProtocol.readBitSet(5);
			if (set.get(0)) {
				result.id = tupleProtocol.readI64();
				result.setIdIsSet();
			}

			if (set.get(1)) {
				result.currentTime = tupleProtocol.readI64();
				result.setCurrentTimeIsSet();
			}

			if (set.get(2)) {
				result.authenticationToken = tupleProtocol.readString();
			}

			if (set.get(3)) {
				result.expiration = tupleProtocol.readI64();
				result.setExpirationIsSet();
			}

			if (set.get(4)) {
				// Creates a fresh Response on each read instead of reusing a previous value.
				result.response = new Response();
				result.response.read(tupleProtocol);
			}

		}

		AuthenticationResultTupleScheme(byte b) {
			this();
		}
	}

	private static final class AuthenticationResultTupleSchemeFactory implements SchemeFactory {
		private AuthenticationResultTupleSchemeFactory() {
		}

		/**
		 * Returns a new scheme on each call; the schemes keep no state between calls.
		 */
		public final IScheme getScheme() {
			return new AuthenticationResult.AuthenticationResultTupleScheme((byte) 0);
		}

		AuthenticationResultTupleSchemeFactory(byte b) {
			this();
		}
	}

	private static final class AuthenticationResultStandardScheme extends StandardScheme {
		private AuthenticationResultStandardScheme() {
		}

		/**
		 * Reads tagged fields until the stop marker, whose type is 0. A known id with an
		 * unexpected type, or any unknown id, is skipped rather than failing. A field may
		 * therefore be absent or repeated, and the last occurrence wins.
		 */
		public final void read(TProtocol protocol, TBase base) throws TException {
			AuthenticationResult result = (AuthenticationResult) base;
			protocol.readStructBegin();

			while (true) {
				TField field = protocol.readFieldBegin();
				if (field.type == 0) {
					protocol.readStructEnd();
					AuthenticationResult.validate();
					return;
				}

				switch (field.id) {
					case 1:
						if (field.type == 10) {
							result.id = protocol.readI64();
							result.setIdIsSet();
						} else {
							TProtocolUtil.skip(protocol, field.type);
						}
						break;
					case 2:
						if (field.type == 10) {
							result.currentTime = protocol.readI64();
							result.setCurrentTimeIsSet();
						} else {
							TProtocolUtil.skip(protocol, field.type);
						}
						break;
					case 3:
						if (field.type == 11) {
							result.authenticationToken = protocol.readString();
						} else {
							TProtocolUtil.skip(protocol, field.type);
						}
						break;
					case 4:
						if (field.type == 10) {
							result.expiration = protocol.readI64();
							result.setExpirationIsSet();
						} else {
							TProtocolUtil.skip(protocol, field.type);
						}
						break;
					case 5:
						if (field.type == 12) {
							result.response = new Response();
							result.response.read(protocol);
						} else {
							TProtocolUtil.skip(protocol, field.type);
						}
						break;
					default:
						TProtocolUtil.skip(protocol, field.type);
				}
				protocol.readFieldEnd();
			}
		}

		/**
		 * Writes each set field framed by its descriptor, then the stop marker that ends the
		 * reader's loop.
		 */
		public final void write(TProtocol protocol, TBase base) throws TException {
			AuthenticationResult result = (AuthenticationResult) base;
			AuthenticationResult.validate();
			TStruct struct = AuthenticationResult.STRUCT_DESC;
			protocol.writeStructBegin(struct);
			if (result.isSetId()) {
				protocol.writeFieldBegin(AuthenticationResult.ID_FIELD_DESC);
				protocol.writeI64(result.id);
				protocol.writeFieldEnd();
			}

			if (result.isSetCurrentTime()) {
				protocol.writeFieldBegin(AuthenticationResult.CURRENT_TIME_FIELD_DESC);
				protocol.writeI64(result.currentTime);
				protocol.writeFieldEnd();
			}

			if (result.authenticationToken != null && result.isSetAuthenticationToken()) {
				protocol.writeFieldBegin(AuthenticationResult.AUTHENTICATION_TOKEN_FIELD_DESC);
				protocol.writeString(result.authenticationToken);
				protocol.writeFieldEnd();
			}

			if (result.isSetExpiration()) {
				protocol.writeFieldBegin(AuthenticationResult.EXPIRATION_FIELD_DESC);
				protocol.writeI64(result.expiration);
				protocol.writeFieldEnd();
			}

			if (result.response != null && result.isSetResponse()) {
				protocol.writeFieldBegin(AuthenticationResult.RESPONSE_FIELD_DESC);
				result.response.write(protocol);
				protocol.writeFieldEnd();
			}

			protocol.writeFieldStop();
			protocol.writeStructEnd();
		}

		AuthenticationResultStandardScheme(byte b) {
			this();
		}
	}

	private static final class AuthenticationResultStandardSchemeFactory implements SchemeFactory {
		private AuthenticationResultStandardSchemeFactory() {
		}

		public final IScheme getScheme() {
			return new AuthenticationResult.AuthenticationResultStandardScheme((byte) 0);
		}

		AuthenticationResultStandardSchemeFactory(byte b) {
			this();
		}
	}
}
