/*
 * Runnable that, when run, passes its parent's fields d, b and c to a.access$1100.
 */
package com.tencent.android.tpush.service.b;

class c implements Runnable {
  final b a_4;

  c(b parent) {
    this.a_4 = parent;
  }

  @Override
  public void run() {
    a.access$1100(this.a_4.d, this.a_4.b, this.a_4.c);
  }
}
