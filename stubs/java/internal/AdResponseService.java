// Stand-in for the ads SDK's remote ad service: the response info of a served ad.
package internal;

import android.os.RemoteException;

public interface AdResponseService {
    ResponseInfoPayload getResponseInfo() throws RemoteException;
}
