/*
 * Stores a StockPickingType as a cached_picking_type row. The constructor takes the type's id and
 * field map; convertToPickingType later wraps the stored map in a new ErpRecord to rebuild the
 * type. The id is the primary key, so the table holds at most one row per id.
 */
package com.bririzo.merp.orm.entity.cache;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;

import java.util.HashMap;

/**
 * One cached StockPickingType row: its ERP id and its whole field map, stored serialized.
 */
@DatabaseTable(tableName = "cached_picking_type")
public class CachedPickingType {

	public static final String FIELD_ID = "Id";
	public static final String FIELD_DATA = "data";

	/**
	 * intValue narrows the ERP id to an int, the column's type.
	 */
	@DatabaseField(columnName = FIELD_ID, id = true)
	private int mId;

	/**
	 * Written with Java serialization, so every value in the map must be Serializable for the row
	 * to save.
	 */
	@DatabaseField(columnName = FIELD_DATA, dataType = DataType.SERIALIZABLE)
	private HashMap<String, Object> mData;

	/**
	 * Needed by ORMLite, which fills the fields after constructing the row.
	 */
	public CachedPickingType() {
	}

	public CachedPickingType(StockPickingType pickingType) {
		mId = pickingType.getId().intValue();
		mData = pickingType.toMap();
	}

	public StockPickingType convertToPickingType() {
		return new StockPickingType(new ErpRecord(mData));
	}
}
