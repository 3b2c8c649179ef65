/*
 * Wraps a bound Android printer service in one shared instance. binding stores a context, then
 * starts and binds the service; the connection object sets the service reference when the bind
 * completes, clears it on disconnect and retries the bind 2000 ms later. Most print methods read
 * the current reference once, forward the call, print the stack trace of a RemoteException, and
 * show a toast if nothing is bound. Binding completes asynchronously, so calls made right after
 * binding only toast until isConnected turns true.
 */
package com.fenletor.sunmiprinter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Base64
import android.widget.Toast

import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

/**
 * The private constructor and the lazy shared instance give one object per process, so the context
 * and service reference are shared by all callers.
 */
class PrinterService private constructor() {
    /**
     * Set only by binding; while null, connectPrinterService returns without doing anything.
     */
    private var _context: Context? = null
    /**
     * Non-null only from onServiceConnected until onServiceDisconnected, which is what isConnected
     * reports.
     */
    private var _woyouService: IWoyouService? = null

    private val SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5"
    private val SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService"
    val isConnected: Boolean get() = _woyouService != null
    /**
     * Yields null instead of calling the service while no service is bound.
     */
    val printerModel: String? get() = _woyouService?.printerModal

    companion object {
        /**
         * Built on first access; Kotlin's default lazy mode synchronizes that first creation.
         */
        val shared: PrinterService by lazy { PrinterService() }
    }

    /**
     * Must run before any print call; calling it again replaces the stored context and binds once
     * more.
     */
    fun binding(context: Context) {
        this._context = context
        connectPrinterService()
    }

    fun connectPrinterService() {
        val context = this._context ?: return
        val intent = Intent().apply {
            setPackage(SERVICE_PACKAGE)
            setAction(SERVICE_ACTION)
        }
        // The service is started as well as bound; the bind result arrives later through
        // _connService, not through this call.
        context.startService(intent)
        context.bindService(intent, _connService, Context.BIND_AUTO_CREATE)
    }

    fun initPrinter() {
        // Copied to a local because Kotlin cannot smart-cast a mutable property, and so a
        // disconnect cannot null it between the check and the call.
        val service = _woyouService
        if (service != null) {
            try {
                service.printerInit(null)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(_context, "Printer Service Error", Toast.LENGTH_SHORT).show()
        }
    }

    fun enterPrinterBuffer() {
        val service = _woyouService
        if (service != null) {
            try {
                service.enterPrinterBuffer(true)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(_context, "Printer Service Error", Toast.LENGTH_SHORT).show()
        }
    }

    fun printHeader(bitmap: Bitmap) {
        val service = _woyouService
        if (service != null) {
            service.setAlignment(1, null)
            // Alignment value 1 is set before the bitmap and one line is fed after it.
            service.printBitmap(bitmap, null)
            service.lineWrap(1, null)
        } else {
            Toast.makeText(_context, "Printer Service Error", Toast.LENGTH_SHORT).show()
        }
    }

    fun sendRawData(data: ByteArray) {
        val service = _woyouService
        if (service != null) {
            try {
                service.sendRAWData(data, null)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(_context, "Printer Service Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The three arrays are matched by index, so three strings need three widths and three aligns.
     */
    fun printColumnsString(strings: Array<String>, widths: IntArray, aligns: IntArray) {
        val service = _woyouService
        if (service != null) {
            try {
                // This is the only call that passes printerCallback, so only column printing
                // reports through onPrintResult.
                service.printColumnsString(strings, widths, aligns, printerCallback)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(_context, "Printer Service Error", Toast.LENGTH_SHORT).show()
        }
    }

    fun exitPrinterBuffer() {
        val service = _woyouService
        if (service != null) {
            try {
                service.exitPrinterBuffer(true)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(_context, "Printer Service Error", Toast.LENGTH_SHORT).show()
        }
    }

    fun setAlignment(alignment: Int) {
        val service = _woyouService
        if (service != null) {
            try {
                service.setAlignment(alignment, null)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(_context, "Printer Service Error", Toast.LENGTH_SHORT).show()
        }
    }

    fun lineWrap(numberOfLine: Int) {
        val service = _woyouService
        if (service != null) {
            try {
                service.lineWrap(numberOfLine, null)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(_context, "Printer Service Error", Toast.LENGTH_SHORT).show()
        }
    }

    fun setFont(fontSize: Float) {
        val service = _woyouService
        if (service != null) {
            try {
                service.setFontSize(fontSize, null)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(_context, "Printer Service Error", Toast.LENGTH_SHORT).show()
        }
    }

    fun newBitmap(encodedData: String): Bitmap {
        // Base64.decode throws IllegalArgumentException on malformed input, and this method does
        // not catch it.
        val decodedData = Base64.decode(encodedData, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedData, 0, decodedData.size)
    }

    private val _connService = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            Toast.makeText(_context, "Printer Service Disconnected", Toast.LENGTH_SHORT).show()
            // Cleared before the retry so that isConnected reads false and print calls toast
            // during the two-second wait.
            _woyouService = null
            // Wait briefly, without blocking the main thread, then bind to the printer service again
            Handler(Looper.getMainLooper()).postDelayed({ connectPrinterService() }, 2000)
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // asInterface turns the raw binder into a typed interface for the service calls above.
            _woyouService = IWoyouService.Stub.asInterface(service)
            Toast.makeText(_context, "Printer Service Connected", Toast.LENGTH_SHORT).show()
        }
    }

    private val printerCallback = object : ICallback.Stub() {
        override fun onRunResult(isSuccess: Boolean) { }
        override fun onReturnString(result: String?) { }
        override fun onPrintResult(code: Int, msg: String?) {
            // Code 0 is treated as success and any other code as failure; the message is ignored.
            if (code != 0) {
                println("Failure")
            } else {
                println("Successful")
            }
        }

        override fun onRaiseException(code: Int, msg: String?) { }
    }
}
