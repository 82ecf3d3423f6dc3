// Stand-in for the push service client's report manager, whose library and server can't be had
// here. It sends nothing: it keeps each report it is given, so that they can be seen.
package com.tencent.android.tpush.service.c;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a {
    public final List<Object> reports = new ArrayList<>();

    static void access$2400(a owner, Context context, Object argument) {
        owner.reports.add(argument);
    }

    static void access$2500(a owner, Context context, long argument) {
        owner.reports.add(argument);
    }
}
