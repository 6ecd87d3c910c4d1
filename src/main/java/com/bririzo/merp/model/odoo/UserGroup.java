/*
 * Typed view of a res.groups record whose user list lives in a field that depends on the server
 * version. getFields() and getUsers() both ask ErpService whether the server is SaaS 18.2 or
 * later. They choose all_user_ids if so and users otherwise, so a record fetched with getFields()
 * carries the field getUsers() reads.
 */
package com.bririzo.merp.model.odoo;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class UserGroup extends ErpRecord {

    public static final String MODEL = "res.groups";
    public static final String[] FIELDS = new String[]{"id", "name", "display_name", "users"};
    public static final String[] FIELDS_V18_2 = new String[]{"id", "name", "display_name", "all_user_ids"};

    public static final String FIELD_USERS = "users";
    public static final String FIELD_ALL_USER_IDS = "all_user_ids";

    public UserGroup(ErpRecord groupData) {
        super(groupData);
    }

    public List<ErpId> getUsers() {
        List<ErpId> users;
        // The check runs on every call rather than being cached in the record.
        if (ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            users = getToManyData(FIELD_ALL_USER_IDS);
        } else {
            users = getToManyData(FIELD_USERS);
        }

        return users;
    }

    public static ValueHelper.ErpRecordConverter<UserGroup> converter() {
        return new ValueHelper.ErpRecordConverter<UserGroup>() {
            @Override
            public UserGroup convert(ErpRecord value) {
                return new UserGroup(value);
            }
        };
    }

    public static String[] getFields() {
        if (ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            return FIELDS_V18_2;
        } else {
            return FIELDS;
        }
    }
}
