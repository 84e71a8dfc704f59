// Stand-in for the ads SDK's reward item (shrunk name): its type and amount.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public class cw {
    private final String type;
    private final int amount;

    public cw(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String a() throws RemoteException {
        return type;
    }

    public int c() throws RemoteException {
        return amount;
    }
}
