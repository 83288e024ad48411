/*
 * Runnable that, when run, calls a.access$1200 with its parent's fields b and a_4 and a null third
 * argument.
 */
package com.tencent.android.tpush.service.b;

class e implements Runnable {
  final d a_4;

  e(d parent) {
    this.a_4 = parent;
  }

  @Override
  public void run() {
    a.access$1200(this.a_4.b, this.a_4.a_4, null);
  }
}
