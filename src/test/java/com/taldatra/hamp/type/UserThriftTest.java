/*
 * Builds one User with every field filled, down to nested resources, location history, votes,
 * privilege and leaderboard maps and badges. It is serialized and read back with both Thrift's
 * binary and tuple protocols. Each copy must match the original by toString and by equals.
 */
package com.taldatra.hamp.type;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.protocol.TTupleProtocol;
import org.junit.Test;

/** A User with every field present goes over the wire and comes back equal, in both schemes. */
public class UserThriftTest {

    @Test
    public void userWithAllFieldsReadsBackEqualThroughStandardAndTupleSchemes() throws Exception {
        final byte[] photo = {1, 2, 3, 4};
        final Resource resource = new Resource().setId(5).setVersion(1).setMime("image/jpeg").setWidth_px(640)
                .setFull(new Data().setBody(photo).setBodyHash(new byte[16]).setSize(photo.length));
        resource.addToTags(new Tag().setK("caption").setV("summit"));
        final UserLocationHistory history = new UserLocationHistory();
        history.addToCrumbs(new Crumb().setId(9).setLate6(45000000).setLone6(-70000000).setSpeed(1.5));
        history.selector_ids = new HashSet<Long>(Collections.singleton(3L));

        final User user = new User().setId(7).setVersion(2).setChangeset_id(11);
        // Object fields count as set in Thrift when non-null, so assigning them directly needs no
        // extra flag, unlike the primitive fields below.
        user.displayname = "Hiker";
        user.gender = "f";
        user.addToTags(new Tag().setK("trailname").setV("Ridge").setDeleted(0));
        user.resources = new HashSet<Resource>(Collections.singleton(resource));
        user.user_location_history_set = new HashSet<UserLocationHistory>(Collections.singleton(history));
        user.addToVotes(new Vote().setTarget_id(5).setTarget_version(1).setValue(4));
        user.privilege_map = new HashMap<Long, java.util.Set<PrivilegeType>>();
        user.privilege_map.put(3L, new HashSet<PrivilegeType>(Collections.singleton(PrivilegeType.NEW_POINT)));
        user.badges = new HashSet<BadgeType>(Collections.singleton(BadgeType.PUNDIT));
        user.reputation = 42;
        // Assigning a primitive field directly bypasses the generated setter, so its isSet flag
        // must be raised by hand; otherwise Thrift treats reputation as unset.
        user.setReputationIsSet();
        user.deleted = 0;
        user.setDeletedIsSet();
        user.setFieldValue(User._Fields.LEADER_BOARD_POINTS, new HashMap<Long, Integer>(Collections.singletonMap(3L, 120)));

        // Each protocol reads into a fresh User. The tuple protocol writes a bitset of which
        // optional fields are set, so the set flags matter there too.
        for (TProtocolFactory protocol : new TProtocolFactory[] {new TBinaryProtocol.Factory(), new TTupleProtocol.Factory()}) {
            final User back = new User();
            new TDeserializer(protocol).deserialize(back, new TSerializer(protocol).serialize(user));
            // The protocol's class name is the failure message. Comparing toString before equals
            // shows which field differs.
            assertEquals(protocol.getClass().getName(), user.toString(), back.toString());
            assertEquals(user, back);
        }
    }
}
