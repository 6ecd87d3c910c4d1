package com.bririzo.merp.billing.remote.model;

import java.io.Serializable;

/**
 * A token assignment of one product, cached per SKU by MerpAppBillingPreference. No caller reads
 * its fields.
 */
public class Assignment implements Serializable {
}
