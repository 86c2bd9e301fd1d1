package app.device;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

// one more vendor's id service; which vendor is not known (its names are hidden strings), so the intent names none
final class RemoteServiceConnector extends ServiceConnector<RemoteStringService> {
    RemoteServiceConnector() {
        super("");
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent();
    }

    @Override
    public ServiceInvoker.ServiceCallback<RemoteStringService, String> createConnector() {
        return new ServiceInvoker.ServiceCallback<RemoteStringService, String>() {
            @Override
            public String execute(RemoteStringService service) throws RemoteException {
                return service.getVersion();
            }

            @Override
            public RemoteStringService convert(IBinder binder) {
                return RemoteStringService.StringServiceStub.asInterface(binder);
            }
        };
    }
}
