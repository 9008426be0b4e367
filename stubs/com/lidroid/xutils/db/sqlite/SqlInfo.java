// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: an SQL text with its bound values.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
	private final String sql;
	private final Object[] bindArgs;

	/** Each "?" in sql takes the bindArgs value at its position; a null array means no values. */
	public SqlInfo(String sql, Object... bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getBindArgs() {
		return bindArgs;
	}
}
