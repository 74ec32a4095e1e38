package com.dorbelia.tma.goodsfd.btbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorbelia.tma.goodsfd.service.BtLinkService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial-port (SPP) link to a Bluetooth printer. Reports to the handler with BtLinkService's message codes.
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    // 串口服务 UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(BtLinkService.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        cancelThreads();
        setState(STATE_CONNECTING);
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        mConnectThread = null;

        Message msg = mHandler.obtainMessage(BtLinkService.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BtPosPrinterActivity.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private volatile BluetoothSocket mmSocket;

        public ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        public void run() {
            setName("ConnectThread");
            if (mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mmSocket.connect();
                connected(mmSocket, mmDevice);
            } catch (IOException e) {
                Log.e(TAG, "unable to connect", e);
                cancel();
                synchronized (BluetoothService.this) {
                    if (mConnectThread != this) return;
                    mConnectThread = null;
                    mHandler.obtainMessage(BtLinkService.MESSAGE_UNABLE_CONNECT).sendToTarget();
                    setState(STATE_NONE);
                }
            }
        }

        public void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) throws IOException {
            mmSocket = socket;
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        }

        public void run() {
            setName("ConnectedThread");
            byte[] buffer = new byte[256];
            try {
                while (mmInStream.read(buffer) != -1) {
                    // 打印机回传的状态字节不处理
                }
            } catch (IOException e) {
                Log.d(TAG, "read ended", e);
            }
            synchronized (BluetoothService.this) {
                if (mConnectedThread != this || mState != STATE_CONNECTED) return;
                mConnectedThread = null;
                mHandler.obtainMessage(BtLinkService.MESSAGE_CONNECTION_LOST).sendToTarget();
                setState(STATE_NONE);
            }
        }

        public void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
                Message msg = mHandler.obtainMessage(BtLinkService.MESSAGE_TOAST);
                Bundle bundle = new Bundle();
                bundle.putString(BtLinkService.TOAST, "打印数据发送失败");
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connected socket failed", e);
            }
            interrupt();
        }
    }
}
