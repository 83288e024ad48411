// Stand-in for the Tencent XG push SDK: the fields the given c.java reads.
package com.tencent.android.tpush.service.b;

class b {
	Object b;
	Object c;
	Object d;
}
