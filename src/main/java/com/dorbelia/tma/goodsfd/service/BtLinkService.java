/*
 * Keeps a Bluetooth link to a receipt printer open in the background and prints delivery orders
 * over it. The first start command carries the printer address, opens the connection through
 * BluetoothService and starts a timer. Each later start command carries a Delivery, which is
 * printed as a stream of printer command bytes. Connection events come back as messages to
 * mHandler, which prints a test slip once the link is connected and then notifies the bound client
 * through Callback. A separate timer countdown eventually shows a disconnect notice and stops the
 * service.
 */
package com.dorbelia.tma.goodsfd.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.dorbelia.tma.goodsfd.R;
import com.dorbelia.tma.goodsfd.btbluetooth.BluetoothService;
import com.dorbelia.tma.goodsfd.sdk.Command;
import com.dorbelia.tma.goodsfd.sdk.PrintPicture;
import com.dorbelia.tma.goodsfd.sdk.PrinterCommand;
import com.dorbelia.tma.util.DateTimeUtil;
import com.dorbelia.tma.view.Delivery;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BtLinkService extends Service {
	private static final String TAG = "BtLinkService";
    private static final boolean DEBUG = true;
    /**
     * Charset name handed to PrinterCommand.POS_Print_Text for all printed text.
     */
    private static final String CHINESE = "GBK";
    /**
     * Values of Message.what handled by mHandler, which is passed to BluetoothService in
     * connectPrinter.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    public static final String TOAST = "toast";
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Printer Bluetooth address taken from the first start intent; connectPrinter only connects
     * when it is a valid address.
     */
    String data;
    /**
     * Set by bound clients through Binder.setData.
     */
    String flag;

    Timer timer = new Timer();
    /**
     * Counts timer ticks down: with the schedule in onStartCommand (first run after 1 s, then
     * every 30 minutes) it goes from 1801 to -1 on the 1802nd run, about 900.5 hours after the
     * first start, when handler stops the service.
     */
    private int recLen = 1801;

    /**
     * Lets a bound client learn that the printer answered; Print_Test reports "1" after the test
     * slip has been handed to mService.
     */
    public interface Callback{  
        public void onDataChange(String data);  
    }

    private Delivery od;  // delivery order to print

    private Callback callback;  

    public void setCallback(Callback callback) {  
        this.callback = callback;  
    }  

    public Callback getCallback() {  
        return callback;  
    } 

    /**
     * Returned from onBind so a client in the same process can reach this instance directly, for
     * example to register a Callback.
     */
    public class Binder extends android.os.Binder {  
        public void setData(String flag){  
            BtLinkService.this.flag = flag;  
        }  
        public BtLinkService getMyService(){  
            return BtLinkService.this;  
        }  
    }  

    @Nullable //本地服务
    @Override
    public IBinder onBind(Intent intent) {
    	Log.d(TAG, "服务器已绑定");
		// A new Binder is made for each bind, but all of them refer to the same service instance.
		return new Binder();
    }
    
    @Override
    public void onCreate() {
    	Log.e(TAG, "Service onCreate()");
    	// connectPrinter needs the default adapter to turn the address into a device; the adapter
    	// is null on hardware without Bluetooth.
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Cancelling the timer stops further countdown ticks, and stopping mService closes the
    	// printer link.
    	timer.cancel();
    	if(mService!=null){
    		mService.stop();
    	}
    }
    
    @Override
	public boolean stopService(Intent name) {
		return super.stopService(name);		
	}

    @SuppressWarnings("static-access")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// mService is null only before the first start, so the first intent must carry the address
    	// and every later one the order to print.
    	if(mService==null){
        	data = intent.getStringExtra("data"); //蓝牙地址
        	connectPrinter();
            // First run after one second, then every 30 minutes.
            timer.schedule(task, 1000, 1000 * 60 *30);
    	}else{
    		// Later starts print at once without checking that the link is up, because
    		// SendDataByte forwards bytes whatever the connection state.
    		od = (Delivery) intent.getSerializableExtra("od");
    		setPrint();
    	}
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // the process is killed.
        return super.START_NOT_STICKY;
    }
       
	// The Handler that gets information back from the BluetoothService
    @SuppressLint({ "HandlerLeak", "HandlerLeak" })
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the event; for state changes arg1 carries the new BluetoothService
            // state, and only STATE_CONNECTED triggers an action.
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                if (DEBUG)
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                switch (msg.arg1) {
                case BluetoothService.STATE_CONNECTED:
                	Print_Test();//after bluetooth connected then send a test info.
                	break;
                }
                break;
            case MESSAGE_WRITE:
                break;
            case MESSAGE_READ:
                break;
            case MESSAGE_DEVICE_NAME:
                Toast.makeText(getApplicationContext(), "连接到打印机",Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_TOAST:
                // The toast text comes from the message's Bundle under the TOAST key.
                Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_CONNECTION_LOST:
                Toast.makeText(getApplicationContext(), "Device connection was lost",Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_UNABLE_CONNECT:
                Toast.makeText(getApplicationContext(), "Unable to connect device",Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    /**
     * Created once in connectPrinter and kept for the life of the service; a non-null value marks
     * that the connection step has already run.
     */
    private BluetoothService mService = null;
	

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only decrements the counter and hands off to
            // handler, which runs on the main thread where the service was created and can show a
            // Toast.
            recLen--;
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Fires once recLen has gone below zero; cancelling the timer first prevents
                // further ticks while the stop request is processed.
                if (recLen < 0) {
                    timer.cancel();
                    mBluetoothAdapter = null;
                    Toast.makeText(getApplicationContext(), R.string.disconnect, Toast.LENGTH_LONG).show();  
                    Intent intent = new Intent(getApplicationContext(),BtLinkService.class);
    	            // Asks the system to stop this service, which leads to onDestroy once no
    	            // client is bound.
    	            stopService(intent);  
                }
                break;
            default:
            }
        }
    };
    
    private void connectPrinter() {
        mService = new BluetoothService(this, mHandler);
        // A null or invalid address skips the connect, leaving mService created but unconnected,
        // so mHandler never sees STATE_CONNECTED.
        if(BluetoothAdapter.checkBluetoothAddress(data)){
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(data);
            mService.connect(device);
        }
    }

    private void Print_Test() {
        String msg = "恭喜您!\n\n";
        // Both text lines use the GBK charset with different numeric flags, and the slip ends with
        // a cut and a printer re-initialisation.
        SendDataByte(PrinterCommand.POS_Print_Text(msg, CHINESE, 0, 1, 1, 0));
        msg = "成功连接到便携式热敏打印机!\n\n\n\n\n";
        SendDataByte(PrinterCommand.POS_Print_Text(msg, CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        // The callback is optional and is notified only after all test bytes have been passed to
        // mService.
        if(callback != null){
        	callback.onDataChange("1");
        }
    }
    
    /**
     * Passes bytes straight to mService.write with no state check, unlike SendDataString.
     */
    private void SendDataByte(byte[] data) {
        mService.write(data);
    }
    
    public void setPrint(){
    	String msg2 = "";
    	
    	// The trailing space and six newlines become part of msg2, which is printed right-aligned
    	// as the last text of the receipt.
    	SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
    	String cur = df.format(new Date(System.currentTimeMillis()));
    	
    	msg2+=cur+"\n\n\n\n\n\n";

		// Command.ESC_Align, GS_ExclamationMark and FS_ExclamationMark are shared arrays whose
		// third byte is overwritten just before each send, so every section sets them again
		// instead of relying on an earlier step, and the last value stays in the array for any
		// later caller. Any exception in this block, such as a null order field dereferenced by
		// toString, skips the remaining commands, while bytes already sent stay printed.
		try {
/** 第一步：打印logo **/			
	        Print_BMP(); // Print Picture
/** 第二步：打印传值 数据矩阵 **/
			byte[] sendata = PrinterCommand.getBarCommand(" ", 0, 3, 6);
			Command.ESC_Align[2] = 0x01; //居中
			SendDataByte(Command.ESC_Align);
			// Sends the bar command built from a single space, centred by the alignment sent just
			// before it.
			SendDataByte(sendata);

/** 第四步：打印 标题 **/
			Command.ESC_Align[2] = 0x01;  //居中
			SendDataByte(Command.ESC_Align);

			Command.GS_ExclamationMark[2] = 0x11; //加粗
			SendDataByte(Command.GS_ExclamationMark);

			SendDataByte(PrinterCommand.POS_Print_Text("电子派车单\n", CHINESE, 0, 1, 1, 0));
/** 第五步：打印 分隔符======= **/			
			Command.ESC_Align[2] = 0x00;  //左对齐
			SendDataByte(Command.ESC_Align);

			Command.GS_ExclamationMark[2] = 0x00;  //正常大小
			SendDataByte(Command.GS_ExclamationMark);

			/* Cancel bold */
			Command.FS_ExclamationMark[2] = 80;
			SendDataByte(Command.FS_ExclamationMark);
			
			// A blank string of twenty spaces is used here as the separator for this step.
			byte[] sendata2 = PrinterCommand.getBarCommand("                    ", 0, 3, 6);
			Command.ESC_Align[2] = 0x01; //居中
			SendDataByte(Command.ESC_Align);
			SendDataByte(sendata2);


/** 第六步：打印 单号 **/			
			Command.ESC_Align[2] = 0x01;  //居中
			SendDataByte(Command.ESC_Align);

			Command.GS_ExclamationMark[2] = 0x11; //加粗
			SendDataByte(Command.GS_ExclamationMark);
			/* Cancel bold */
			Command.FS_ExclamationMark[2] = 80;
			SendDataByte(Command.FS_ExclamationMark);
			// getDeliveryId().toString() throws when the id is null, which ends the whole receipt
			// in the catch below.
			SendDataByte(PrinterCommand.POS_Print_Text("调度单号No:"+od.getDeliveryId().toString()+"\n", CHINESE, 0, 0, 0, 0));
/** 第七步：打印 详细信息 **/			
			Command.ESC_Align[2] = 0x00;  //左对齐
			SendDataByte(Command.ESC_Align);

			Command.GS_ExclamationMark[2] = 0x00;  //正常大小
			SendDataByte(Command.GS_ExclamationMark);

			/* Cancel bold */
			Command.FS_ExclamationMark[2] = 80;
			SendDataByte(Command.FS_ExclamationMark);
			
			// Each field prints its label and then its value on the same line, with leading spaces
			// as indentation; only the value ends with a newline.
			SendDataByte(PrinterCommand.POS_Print_Text("货主名称:", CHINESE, 0, 0, 0, 0));
			SendDataByte(PrinterCommand.POS_Print_Text("           "+od.getSender()+"\n", CHINESE, 0, 0, 0, 0));
			
			SendDataByte(PrinterCommand.POS_Print_Text("物品名称:", CHINESE, 0, 0, 0, 0));
			SendDataByte(PrinterCommand.POS_Print_Text("           "+od.getGoodTypeName()+"("+od.getProdDesc()+")\n", CHINESE, 0, 0, 0, 0));
			
			// Null and empty pickup names both print the label followed by a blank line;
			// "".equals(null) is false, so the null case is caught by the second test.
			if("".equals(od.getPickUpGoodsName())||od.getPickUpGoodsName()==null){
				SendDataByte(PrinterCommand.POS_Print_Text("提货名称:", CHINESE, 0, 0, 0, 0));
				SendDataByte(PrinterCommand.POS_Print_Text("            "+"\n", CHINESE, 0, 0, 0, 0));
			}else{
				SendDataByte(PrinterCommand.POS_Print_Text("提货名称:", CHINESE, 0, 0, 0, 0));
				SendDataByte(PrinterCommand.POS_Print_Text("           "+od.getPickUpGoodsName()+"\n", CHINESE, 0, 0, 0, 0));
			}
			
			SendDataByte(PrinterCommand.POS_Print_Text("提货地址:", CHINESE, 0, 0, 0, 0));
			SendDataByte(PrinterCommand.POS_Print_Text("           "+od.getStartPlate()+"\n", CHINESE, 0, 0, 0, 0));
			
			SendDataByte(PrinterCommand.POS_Print_Text("收货地点:", CHINESE, 0, 0, 0, 0));
			SendDataByte(PrinterCommand.POS_Print_Text("           "+od.getEndPlate()+"\n", CHINESE, 0, 0, 0, 0));
			
			SendDataByte(PrinterCommand.POS_Print_Text("驾驶员信息:", CHINESE, 0, 0, 0, 0));
			SendDataByte(PrinterCommand.POS_Print_Text("         "+od.getDriverName().toString()+"  "+od.getDriverPhoneNo().toString()+"\n", CHINESE, 0, 0, 0, 0));
			
			SendDataByte(PrinterCommand.POS_Print_Text("车牌:", CHINESE, 0, 0, 0, 0));
			SendDataByte(PrinterCommand.POS_Print_Text("               "+od.getVehicleNum().toString()+"\n", CHINESE, 0, 0, 0, 0));
			
			SendDataByte(PrinterCommand.POS_Print_Text("抢单时间:", CHINESE, 0, 0, 0, 0));
			// DateTimeUtil formats the grab time to the minute.
			SendDataByte(PrinterCommand.POS_Print_Text("           "+DateTimeUtil.formatMinute(od.getGrabSingleCate())+"\n", CHINESE, 0, 0, 0, 0));

			SendDataByte(PrinterCommand.POS_Print_Text("================================================\n", CHINESE, 0, 0, 0, 0));

			
			
/** 第八步：打印 公司名称和时间 **/
			Command.ESC_Align[2] = 0x01;  //居中
			SendDataByte(Command.ESC_Align);

			Command.GS_ExclamationMark[2] = 0x11;  //加粗
			SendDataByte(Command.GS_ExclamationMark);

			Command.FS_ExclamationMark[2] = 80;
			SendDataByte(Command.FS_ExclamationMark);

			// This empty line is printed with the centred heading settings before the company line
			// switches back to normal size.
			SendDataByte(PrinterCommand.POS_Print_Text("\n", CHINESE, 0, 0, 0, 0));

			Command.ESC_Align[2] = 0x01;  //居中
			SendDataByte(Command.ESC_Align);

			Command.GS_ExclamationMark[2] = 0x00;  //正常大小
			SendDataByte(Command.GS_ExclamationMark);

			Command.FS_ExclamationMark[2] = 80;
			SendDataByte(Command.FS_ExclamationMark);
			SendDataByte(PrinterCommand.POS_Print_Text("(示例运输集团)\n", CHINESE, 0, 0, 0, 0));

			Command.ESC_Align[2] = 0x02;  //右对齐
			SendDataByte(Command.ESC_Align);

			// Delete bold
			Command.FS_ExclamationMark[2] = 80;
			SendDataByte(Command.FS_ExclamationMark);
			// Timestamp taken at the start of setPrint; SendDataString shows a toast and skips it
			// if the link is not connected.
			SendDataString(msg2);

			// Print empty lines
			SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(2));
			SendDataByte(Command.GS_V_m_n);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/*** Bitmap data ****/
    private void Print_BMP() {
        // Null when the asset is missing or cannot be decoded, in which case neither the logo nor
        // its cut is sent.
        Bitmap logoBitmap = getImageFromAssetsFile("logotwo.png");// Load picture from assets
        if (null != logoBitmap) {
            // The image bytes are framed by an init and a line feed before and a feed, a cut and
            // an init after, so the logo forms its own section ahead of the order text.
            byte[] st = PrintPicture.POS_PrintBMP(logoBitmap, 384, 0);
            SendDataByte(Command.ESC_Init);
            SendDataByte(Command.LF);
            SendDataByte(st);
            SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(30));
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
        }
    }

    // Send a string encoded as GBK
    private void SendDataString(String data) {
        // Unlike SendDataByte this checks the link first; an empty string sends nothing.
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        if (data.length() > 0) {
            try {
                // GBK matches the CHINESE charset used by the text commands.
                mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			// If the asset cannot be opened, the exception is logged and null is returned;
			// Print_BMP checks for null.
			e.printStackTrace();
		}
		return image;

	}

}
