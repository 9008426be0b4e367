// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: a SELECT on one bean's table.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String columns = "*";
	private final StringBuilder orderBy = new StringBuilder();
	private int limit = -1;
	private int offset;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		where = where == null ? WhereBuilder.b(column, op, value) : where.and(column, op, value);
		return this;
	}

	public Selector or(String column, String op, Object value) {
		where = where == null ? WhereBuilder.b(column, op, value) : where.or(column, op, value);
		return this;
	}

	public Selector select(String... columnNames) {
		columns = '"' + android.text.TextUtils.join("\",\"", columnNames) + '"';
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy.append(orderBy.length() == 0 ? " ORDER BY \"" : ",\"").append(column).append(desc ? "\" DESC" : "\" ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public SqlInfo toSqlInfo() {
		String sql = "SELECT " + columns + " FROM \"" + DbUtils.getTableName(entityType) + '"'
				+ (where == null ? "" : " WHERE " + where) + orderBy + " LIMIT " + limit + " OFFSET " + offset;
		return new SqlInfo(sql, where == null ? new Object[0] : where.getBindArgs().toArray());
	}
}
