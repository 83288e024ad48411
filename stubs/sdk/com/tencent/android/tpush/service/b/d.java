// Stand-in for the Tencent XG push SDK: the fields the given e.java reads.
package com.tencent.android.tpush.service.b;

class d {
	Object a_4;
	Object b;
}
