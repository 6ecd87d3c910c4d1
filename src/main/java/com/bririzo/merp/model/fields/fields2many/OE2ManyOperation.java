/*
 * Base type for x2many commands, each converting itself to an Odoo-format array.
 */
package com.bririzo.merp.model.fields.fields2many;

import java.io.Serializable;

public abstract class OE2ManyOperation implements Serializable {

    abstract public Object convertToOdooFormat();

}
