/*
 * Stand-in for the binder interface of the built-in receipt printer's service, a device that can't
 * be had here: only the members that PrinterService calls, and a Stub that serves in-process.
 */
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

    void printerInit(ICallback callback) throws RemoteException;

    void enterPrinterBuffer(boolean clean) throws RemoteException;

    void exitPrinterBuffer(boolean commit) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void setFontSize(float fontSize, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void lineWrap(int lines, ICallback callback) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void printColumnsString(String[] texts, int[] widths, int[] aligns, ICallback callback)
            throws RemoteException;

    String getPrinterModal() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, it has no onTransact, so binder calls from other processes go
     * unanswered.
     */
    abstract class Stub extends Binder implements IWoyouService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface of a binder served in this process; null for any other. */
        public static IWoyouService asInterface(IBinder binder) {
            // AIDL-generated code wraps such a binder in a proxy instead of giving null.
            return binder == null ? null : (IWoyouService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
