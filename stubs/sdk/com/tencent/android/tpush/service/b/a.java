// Stand-in for the Tencent XG push SDK: the two static members the given c.java and e.java call.
package com.tencent.android.tpush.service.b;

class a {

	static void access$1100(Object x, Object y, Object z) {
	}

	static void access$1200(Object x, Object y, Object z) {
	}
}
