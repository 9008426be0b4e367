// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: one result row, column name -> value.
package com.lidroid.xutils.db.table;

import java.util.Date;
import java.util.Map;

public class DbModel {
	private final Map<String, Object> dataMap;

	public DbModel(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}

	/** A column absent from the row or NULL reads as null, 0 or false. */
	public String getString(String column) {
		Object v = dataMap.get(column);
		return v == null ? null : String.valueOf(v);
	}

	private double number(String column) {
		Object v = dataMap.get(column);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return v == null ? 0 : Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getInt(String column) {
		Object v = dataMap.get(column);
		return v instanceof Long ? ((Long) v).intValue() : (int) number(column);
	}

	public long getLong(String column) {
		Object v = dataMap.get(column);
		return v instanceof Long ? (Long) v : (long) number(column);
	}

	public float getFloat(String column) {
		return (float) number(column);
	}

	public boolean getBoolean(String column) {
		return "true".equalsIgnoreCase(getString(column)) || number(column) != 0;
	}

	public Date getDate(String column) {
		return dataMap.get(column) == null ? null : new Date(getLong(column));
	}
}
