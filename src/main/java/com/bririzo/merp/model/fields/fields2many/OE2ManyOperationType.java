/*
 * Six x2many command kinds, matching by name the six operation classes.
 */
package com.bririzo.merp.model.fields.fields2many;

public enum  OE2ManyOperationType {
    CREATE,
    UPDATE,
    CUT_LINK,
    DELETE_RECORD,
    CREATE_LINK,
    REPLACE_LINK;
}
