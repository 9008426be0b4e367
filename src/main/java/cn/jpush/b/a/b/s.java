/*
 * Builds a p with codes 2 and 1, the given rid and key, and a message carrying field a only when a
 * is non-null.
 */
package cn.jpush.b.a.b;

import cn.jpush.a.a.bn;
import cn.jpush.a.a.bo_2;

public class s extends q {

		@com.google.gson.jpush.annotations.a
		String a;
		
		@Override
		final p a (long rid, String key) {
			bo_2 msg =  bn.f();
			if (a != null) {
				msg.a(com.google.protobuf.jpush.c.a(a));
			}
			return new p(2, 1, rid, key, msg.a());
		}
}
