// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: a WHERE clause whose values are bound.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	/** column op ?, e.g. b("courseId", "=", id); a null value with = or != becomes IS [NOT] NULL. */
	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().add("", column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return add(" AND ", column, op, value);
	}

	public WhereBuilder or(String column, String op, Object value) {
		return add(" OR ", column, op, value);
	}

	private WhereBuilder add(String join, String column, String op, Object value) {
		sql.append(sql.length() > 0 ? join : "").append('"').append(column).append('"');
		boolean eq = "=".equals(op) || "==".equals(op);
		if (value == null && (eq || "!=".equals(op) || "<>".equals(op))) {
			sql.append(eq ? " IS NULL" : " IS NOT NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(value);
		}
		return this;
	}

	public List<Object> getBindArgs() {
		return args;
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
