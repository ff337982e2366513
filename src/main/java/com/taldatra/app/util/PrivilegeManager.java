package com.taldatra.app.util;

import com.taldatra.hamp.type.PrivilegeType;

import java.util.Set;

/**
 * Answers whether the signed-in user holds a privilege on the selected trail, from the privilege
 * map the server sent at sign-in (SP me_privilege_type_map, selector id to privilege set).
 */
public final class PrivilegeManager {

    private static final PrivilegeManager sInstance = new PrivilegeManager();

    private PrivilegeManager() {
    }

    public static PrivilegeManager getInstance() {
        return sInstance;
    }

    public boolean havePrivilege(final PrivilegeType privilegeType) {
        final Set<PrivilegeType> privileges = SP.getDef().getPrivilegeTypeMap().get(SP.getDef().getLong("SELECTED_TRAIL", 3L));
        return privilegeType != null && privileges != null && privileges.contains(privilegeType);
    }
}
