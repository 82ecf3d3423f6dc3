/*
 * Carries an owner, a context and a type so that one of two calls on the owner can run later on
 * whichever thread executes this Runnable.
 */
package com.tencent.android.tpush.service.c;

import android.content.Context;

// Runs a report of the given type on the owning manager
class g implements Runnable {

    final a owner;

    Context context;

    int type;

    public g(a owner, Context context, int type) {
        this.owner = owner;
        this.context = context;
        this.type = type;
    }

    @Override
    public void run() {
        // Type 1 passes a null argument and type 2 passes -1L. Any other value only logs under the
        // "SrvMessageManager" tag.
        switch (type) {
            case 1:
                a.access$2400(owner, context, null);
                break;
            case 2:
                a.access$2500(owner, context, -1L);
                break;
            default :
                com.tencent.android.tpush.a.a.h("SrvMessageManager", "unknown report type");
                break;
        }
    }

}
