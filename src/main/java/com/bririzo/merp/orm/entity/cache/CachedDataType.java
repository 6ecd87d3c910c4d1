/*
 * Kinds of cached payload, stored as each cached JSON row's data type.
 */
package com.bririzo.merp.orm.entity.cache;

public enum CachedDataType {
	DATASET, MODEL_FIELDS, MODULES;
}
