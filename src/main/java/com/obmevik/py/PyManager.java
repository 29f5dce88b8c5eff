/*
 * Prints a receipt on a Bluetooth printer. startPy stores the receipt fields and checks that
 * Bluetooth is on. It then either reuses the saved printer address or shows a device list filled
 * from bonded devices and a discovery scan. selectDevice saves the chosen address and starts a
 * background thread that connects, draws the receipt row by row and prints. Scan hits and results
 * return as Message codes to mHandler, which updates the list, reopens device selection after a
 * failed connect, and reports success or failure to the PrintEscInterface set in getInstance.
 */
package com.obmevik.py;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meltadex.SalesForcesPhone.R;
import com.obmevik.sogalmeasure.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import zpSDK.zpSDK.zpBluetoothPrinter;

public class PyManager {


    final String DEVICE_NAME = "";
    /**
     * Address of the chosen printer, kept in memory and in shared preferences under MAC_ADDRESS;
     * it is static, so it outlives a single print.
     */
    static String selectedMacAddress = null;
    private static PyManager pyManager = null;
    /**
     * activity and printEscInterface are replaced on every two-argument getInstance call, so the
     * one PyManager works with whichever caller asked last.
     */
    private static Activity activity;
    private static PrintEscInterface printEscInterface;
    private static int id = 0;
    /**
     * Replaced for each receipt in sendReceiptWithResponse; addText and the other drawing helpers
     * use whichever printer object is current.
     */
    private static zpBluetoothPrinter mZpSDK;
    /**
     * Decoded with flags 0 and written to the printer as raw bytes right after page setup, before
     * any text is drawn.
     */
    public static String imgBase64 = "H4sIAF0EAAAEAO3XQYvjNhQA4CcE6zkM1h634MZ/occsTeNDL/0ZgV56TE/NgLEd5jC39g8spT+jhYV6CHQuZdJ/sJ7uYY/xMId6WFXa9yTZlpPMbFhKu5R4GCdxrA/p6Ul+iZ9+Bf/UER+to3W0/h2rOFofv8VKPM2ivXc8+RCr7qwKr2iN5zF+WAP7IItrrfFtDRBojecJXt4AL7as+eEW66wRfjW0BL3Wj1ix1hKQaZzVoFVQC7Ft4Z0FsG8esRKtlbGAr7CHnCwzErLWnoUUYX9AbD9WrbKS8wcs2Vo4h9yzqP84+LKGeIkjMZbR41WTtvHiLl7OeumsHNtxLVuLIqDwrIAs5VnJeW+xgRX86GKPt1XY9GvfGgMjpZjGNnqtlQ361UycJUYDS951lmJq/EkdYm+aLNlvCZpHSNPWEs7CIVSBgM6qU1DR5/oaM7m1bOyTi3qQEzCpnTXChAio/bb152SRRc89q53HPHjImuCQA3BW6FnrFzI7nUchxSubDiwahrEiXkaetWAVjbHZY2XT8H3WRWvlK0VLqLbWGy2rU896RdbMWZlviVq5MX56VUSQS5q5pQZewcJaG60q8Cz9Qk2DylppRvcoaynP2oCxGtD4J0qYQkAph9YM59izMmuxVz+jlXSWXndWpMMIEupXjd2IaTcI+G80MyZfBv3C0Forp2Wxx0pjFy+yoly/KYLgAluHQ0tNcs8qdG9dddZJOj3pLaAtNQjOreXHS6ZoFdaSosBEba1VZ8EkBc/KyRK0rrYsv19KLBVZOFAM8nmXEzBqfMvs0TEm2WlIG3+zN14qXsrOSjwrvi0p9pVn0ZejkAA5nEdn6YcscVMdZqkuJ3TMfKuPlyh3rXoBlJV8HXl5r2zek/WrtWzee1Zc1DZemmln/TRHS+Aq+CHaXY9kafZ3lxM57yyzYKy1bC2Yf7bHcvsEWYrpfVbS7Tm0tlsLr2xZZv8aH2qZPcfkl7EoXp5l9lVnvXVPLpurnnVX4hafDqwET9uWVlyNn52Q9ctbCf2heZ8Tz3+PgMn2+Zjgs3u/ZZ5DWBmgde9byrPOrjEvOov2U9967VvYCUVWI/m9VPnOGOFsjb152Vlt7KfW+tJZFCApqAc7lre2b68K0OM2XrYqQSsz1qSvJyjJqS4zY/SspLfY7VUJcmCFZOXGktt1jrUUv1etBf0Y+c2qgtli1/p+27L1l7G0sSjJcKq8vL+8xOZz3xqR9d01td6tC8m607xRetcSrMSkq8launmMyHqtHrPOG5U7K191OTFiZQqsqm2NKWgX+YKWwg0Fx7cCt2zI2lyglSzJutS9FbFygrWOb52hxcoc00TY2oL+E1uFVmT9tcHnRZ7Y8FVUSlrrKSufYQvf+hYtjm/JStpcbWy++hnvH30tFwxK7RldLUBgNQAJOKs+1HrPQX3D7FrZXwCPWAccZJnYP9Srj/132tE6Wv+xdcBxtP4f1jvuXAM/yKMTCg==";


    /**
     * Parameters are copied into fields because the print thread started by selectDevice reads
     * them later. If no address is in memory or in preferences, the device list is shown and a
     * scan starts; otherwise printing goes straight to the saved address.
     */
    public void startPy(String shopPhone, String shopAddress, String shopName, String customerName, String customerPhone, String dealNum, String money, String payType, String receiptNumber, String payTime, String desc, int resId, String receiveUnit,String qrVal,String qrRemark1,String qrRemark2) {
        this.mShopPhone = shopPhone;
        this.mShopAddress = shopAddress;
        this.mShopName = shopName;
        this.mCustomerName = customerName;
        this.mCustomerPhone = customerPhone;
        this.mDealNum = dealNum;
        this.mMoney = money;
        this.mPayType = payType;
        this.mReceiptNumber = receiptNumber;
        this.mPayTime = payTime;
        this.mDesc = desc;
        this.mResId = resId;
        this.mReceiveUnit = receiveUnit;
        this.mQrVal = qrVal;
        this.mQrRemark1 = qrRemark1;
        this.mQrRemark2 = qrRemark2;
        if (initBluetooth()) {
            // Both checks use StringUtil.isNull, so an address stored as "0", "null" or blank
            // counts as missing; the assignment inside the second check loads the saved address
            // into the static field.
            if (StringUtil.isNull(selectedMacAddress) &&
                    StringUtil.isNull(selectedMacAddress = (String) SharedPreferencesUtils.getParam(activity, MAC_ADDRESS, ""))){
                showListDia();
                scanBluetooth();
            }else{
                selectDevice(null, selectedMacAddress);
            }
        } else {
            // Reached when there is no adapter or Bluetooth is off; in the second case the system
            // request to enable Bluetooth is already open.
            printFalseAndRelease("蓝牙初始化失败");
        }
    }

    private ArrayAdapter<String> mAdapter;
    private BluetoothAdapter mBluetoothAdapter;

    static final String MAC_ADDRESS = "macAddress";

    /**
     * Line width in text units, with 1 per single-byte char and 2 per multibyte char, as counted
     * by getTxtPrintSize.
     */
    int LINE_MAX_LEN = 48;

    /**
     * The two lists run in parallel: the device at index i has the label at index i, formatted as
     * name, newline, address.
     */
    List<BluetoothDevice> mBluetoothDevices = new ArrayList<>();
    List<String> mBluetoothDevicesNames = new ArrayList<>();
    /**
     * Bound to the Looper of the thread that first calls getInstance, so list updates and
     * callbacks run there. Codes: 2 command error, 3 device found, 4 connect failed, 5 printed, 6
     * print failure, 7 setup failure.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs for every message, so a found device also hides the printing dialog.
            DialogUtil.dismissLoadingDia();
            switch (msg.what) {
                // 扫描到蓝牙设备
                case 3:
                    // Scan results that arrive before showListDia has built the adapter are
                    // dropped.
                    if (mAdapter == null) {
                        break;
                    }
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    mBluetoothDevices.add(device);
                    mBluetoothDevicesNames.add(device.getName() + "\n" + device.getAddress());
                    mAdapter.notifyDataSetChanged();
                    break;

                // 打印机指令错误，无法打印
                case 2:
                    printFalseAndRelease("打印机指令错误，请重试");
                    break;

                // 连接打印机失败
                case 4:
                    DialogUtil.dismissLoadingDia();
                    printFalse("连接设备失败！");
                    // After a failed connect the user picks again: the list is rebuilt and a new
                    // scan starts. If Bluetooth was switched off meanwhile, initBluetooth asks to
                    // enable it instead.
                    if (initBluetooth()) {
                        showListDia();
                        scanBluetooth();
                    }
                    break;

                // 打印完成
                case 5:
                    // Both callback methods run on the handler's thread, whichever thread sent the
                    // message.
                    if (printEscInterface != null) {
                        printEscInterface.printSuc();
                    }
                    break;

                // 打印失败，可重试
                case 6:
                    if (printEscInterface != null) {
                        printEscInterface.printFalse((String) msg.obj);
                    }
                    Utils.println((String) msg.obj);
                    break;


                // 打印失败，释放打印机
                case 7:
                    if (printEscInterface != null) {
                        printEscInterface.printFalse((String) msg.obj);
                    }
                    Utils.println((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Can be called from any thread; mHandler moves the result onto its own thread.
     */
    void printSuc() {
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Code 6 carries the text in obj; it is sent after a failed connect or a failed print.
     */
    void printFalse(String msg) {
        Message message = new Message();
        message.what = 6;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Carries the text like printFalse but uses code 7; it is sent for failures before any
     * connection is tried.
     */
    void printFalseAndRelease(String msg) {
        Message message = new Message();
        message.what = 7;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Lazily created singleton; the Activity and callback are overwritten on every call, even when
     * the instance already exists.
     */
    public static PyManager getInstance(Activity mActivity, PrintEscInterface mPrintAdapter) {
        activity = mActivity;
        printEscInterface = mPrintAdapter;
        if (null == pyManager) {
            pyManager = new PyManager();
        }
        return pyManager;
    }

    /**
     * Keeps the current callback and swaps only the Activity.
     */
    public static PyManager getInstance(Activity mActivity) {
        return getInstance(mActivity, printEscInterface);
    }

    public interface PrintEscInterface {
        void printSuc();

        void printFalse(String msg);
    }

    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Request code passed to startActivityForResult when asking the user to enable Bluetooth.
     */
    public static final int REQUEST_ENABLE_BT = 2;

    private PyManager() {
    }

    private void showListDia() {
        // The picker lists bonded devices first, then devices that handler case 3 appends as
        // discovery finds them.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.page_bluetooth_devices_dia, null);
        ListView list = dialogView.findViewById(R.id.list);
        alertDialog = new AlertDialog.Builder(activity).setView(dialogView).
                setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops scan broadcasts and empties both lists, so the next
                        // showListDia starts again from bonded devices.
                        if (mFindBlueToothReceiver != null) {
                            activity.unregisterReceiver(mFindBlueToothReceiver);
                        }
                        mBluetoothDevices.clear();
                        mBluetoothDevicesNames.clear();
                    }
                }).create();
        // 已配对设备
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // The null check guards against getBondedDevices returning null.
        if (pairedDevices != null && !pairedDevices.isEmpty()) {
            for (BluetoothDevice btd : pairedDevices) {
                mBluetoothDevicesNames.add(btd.getName() + "\n" + btd.getAddress());
                mBluetoothDevices.add(btd);
            }
        }
        // The adapter is backed by mBluetoothDevicesNames itself, so appending a label and calling
        // notifyDataSetChanged shows it in the list.
        mAdapter = new ArrayAdapter<>(activity, R.layout.item_device, mBluetoothDevicesNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                alertDialog.cancel();
                alertDialog = null;

                // Positions below the bonded count pass only the address; later positions also
                // pass the discovered device. In both cases the address is the last 17 characters
                // of the label, the length of a colon-separated MAC string.
                if (mBluetoothAdapter.getBondedDevices().size() > pos) {
                    selectDevice(null, mBluetoothDevicesNames.get(pos).substring(mBluetoothDevicesNames.get(pos).length() - 17));
                } else {
                    selectDevice(mBluetoothDevices.get(pos), mBluetoothDevicesNames.get(pos).substring(mBluetoothDevicesNames.get(pos).length() - 17));
                }
            }
        });
        alertDialog.show();
    }

    AlertDialog alertDialog;


    /**
     * Shows the loading dialog, then prints on a new thread. It writes the address to preferences
     * only when it differs from the current one, so the next startPy reuses it.
     */
    private void selectDevice(BluetoothDevice device, String macAddress) {
        try {
            DialogUtil.showLoadingDia(activity);
            if (!macAddress.equals(selectedMacAddress)) {
                SharedPreferencesUtils.setParam(activity, MAC_ADDRESS, macAddress);
                selectedMacAddress = macAddress;
            }
            // Connecting and printing block, so they run off the main thread; their results come
            // back through mHandler.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Reads the field values set by the latest startPy. Exceptions that escape
                        // sendReceiptWithResponse are only logged here, so no result message
                        // reaches mHandler for them.
                        sendReceiptWithResponse(mShopPhone, mShopAddress, mShopName, mCustomerName, mCustomerPhone, mDealNum, mMoney, mPayType, mReceiptNumber, mPayTime, mDesc, mResId,mReceiveUnit,mQrVal,mQrRemark1,mQrRemark2);// 发送打印数据
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String mShopPhone;
    private String mShopAddress;
    private String mShopName;
    private String mCustomerName;
    private String mCustomerPhone;
    private String mDealNum;
    private String mMoney;
    private String mPayType;
    private String mReceiptNumber;
    private String mPayTime;
    private String mDesc;
    private String mQrVal;
    private String mQrRemark1;
    private String mQrRemark2;
    private String mReceiveUnit;
    private int mResId;

    // 注册搜索蓝牙
    private final BroadcastReceiver
            mFindBlueToothReceiver = new BroadcastReceiver() {

        // Found devices that are not bonded go to mHandler as message 3, because bonded ones are
        // already listed from getBondedDevices; the end of discovery is only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    Message message = new Message();
                    message.obj = device;
                    message.what = 3;
                    Utils.println(device.getName() + "  " + device.getAddress());
                    mHandler.sendMessage(message);
                }
                // 扫描结束的广播
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Utils.println("扫描完成");
            }
        }
    };

    /**
     * Registers the scan receiver for both broadcasts each time it is called, then returns true
     * only when an adapter exists and is enabled. If Bluetooth is off, it asks the user to turn it
     * on with REQUEST_ENABLE_BT and returns false. Without an adapter, it sends message 7 and
     * returns false.
     */
    private boolean initBluetooth() {
        IntentFilter intent = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);
        activity.registerReceiver(mFindBlueToothReceiver, intent);

        IntentFilter intent2 = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(mFindBlueToothReceiver, intent2);

        boolean b = false;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            printFalseAndRelease("该设备不支持蓝牙");
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                b = true;
            }
        }
        return b;
    }

    void scanBluetooth() {
        // A running discovery is cancelled first so the scan restarts.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }


    /**
     * Current row number; each row is 35 units high, so row 4 is drawn at y = 140.
     */
    int verticalSpace = 0;

    /**
     * Draws at a given x on the current row without advancing, so repeated calls place columns
     * side by side until addTextNextLine moves down.
     */
    void addText(String txt, int textX) {
        mZpSDK.drawText(textX, verticalSpace * 35, txt, 2, 0, 0, false, false);
    }

    /**
     * Draws at x 0 and advances, splitting text wider than LINE_MAX_LEN across two rows. Example:
     * 30 multibyte chars measure 60; the first 24 fit within 48 on one row and the other 6 go on
     * the next, so verticalSpace rises by 2.
     */
    void addText(String txt) {
        if (this.getTxtPrintSize(txt) > LINE_MAX_LEN) {
            StringBuilder[] lines = explanLines(txt, LINE_MAX_LEN);
            mZpSDK.drawText(0, verticalSpace * 35, lines[0].toString(), 2, 0, 0, false, false);
            verticalSpace++;
            if (lines[1].length() > 0) {
                mZpSDK.drawText(0, verticalSpace * 35, lines[1].toString(), 2, 0, 0, false, false);
            }
        } else {
            mZpSDK.drawText(0, verticalSpace * 35, txt, 2, 0, 0, false, false);
        }
        verticalSpace++;
    }

    /**
     * y coordinate of the current row, used to place the QR code.
     */
    int getSpace() {
        return 35 * verticalSpace;
    }

    void addTextNextLine() {
        verticalSpace++;
    }

    /**
     * Opens a fresh connection for each receipt and resets the row counter, so each printout
     * starts at the top of the page. A failed connect sends message 4, which reopens device
     * selection. After a connect, printSuc is sent only if drawing and printing did not throw;
     * otherwise printFalse is sent.
     */
    void sendReceiptWithResponse(String mShopPhone, String mShopAddress, String mShopName, String mCustomerName, String mCustomerPhone, String mDealNum, String mMoney, String mPayType, String mReceiptNumber, String mPayTime, String mDesc, int resId,String mReceiveUnit,String qrVal,String qrRemark1,String qrRemark2) {
        // A new printer object is made for each receipt, and the row counter restarts at 0.
        mZpSDK = new zpBluetoothPrinter(activity);
        verticalSpace = 0;
        if (!mZpSDK.connect(selectedMacAddress)) {// 连接打印机
            mHandler.sendEmptyMessage(4);
        } else {
            try {
                // 纸张预设宽高
                mZpSDK.pageSetup(580, 1130);
                // 打印图片
                mZpSDK.Write(Base64.decode(imgBase64, 0));
                // 添加文本打印
                addText("\n");
                // Spacing comes from verticalSpace rather than from the newline characters: each
                // of these calls takes one row.
                addText("商店电话：" + mShopPhone + "\n");
                addText("商店地址：" + mShopAddress + "\n");
                addText("商店名称：" + mShopName + "\n");
                addText("________________________________________________");
                addText("\n");
                String nameDesc = "顾客姓名";
                // Headers sit at x 0 and 220 on one row, then addTextNextLine moves down to the
                // row of values under them.
                addText(nameDesc,0);
                String phoneDesc = "电话号码";
                addText(phoneDesc,220);
                addTextNextLine();
                addText(mCustomerName,0);
                addText(mCustomerPhone,220);
                addTextNextLine();
                addText("\n");
                String  descDesc = "单号";
                // This table has three columns, at x 0, 200 and 400.
                addText(descDesc,0);
                String productDesc = "商品";
                addText(productDesc,200);
                String desDesc = "付款金额";
                addText(desDesc,400);
                addTextNextLine();
                addText(mDealNum,0);
                addText(mReceiveUnit,200);
                String mon = "￥"+mMoney;
                addText(mon,400);
                addTextNextLine();
                addText("\n");
                addText("付款方式：" + mPayType + "\n");
                addText("收款编号：" + mReceiptNumber + "\n");
                addText("付款时间：" + mPayTime + "\n");
                addText("打印时间：" + DateUtils.currDateFormat() + "\n");
                addText("备注：" + mDesc + "\n");
                addText("________________________________________________");
                addText("**谢谢惠顾**",220);
                addTextNextLine();
                addTextNextLine();
                // Roughly centres the QR code by moving it left half a unit per character above
                // 20: a 40-character value gives 205 - 10 = 195, while a 10-character value gives
                // 210.
                int start_x = 205 - (int)((qrVal.length() - 20) * 0.5);
                mZpSDK.drawQrCode(start_x, getSpace(), qrVal, 0, 3, 10);// 打印二维码
                // Seven empty rows (7 × 35 = 245 units) leave room for the QR code before the
                // remarks.
                addTextNextLine();
                addTextNextLine();
                addTextNextLine();
                addTextNextLine();
                addTextNextLine();
                addTextNextLine();
                addTextNextLine();
                // Rough centring: x drops 10 units per character, so a 6-character remark starts
                // at 220.
                addText(qrRemark1,280-qrRemark1.length()*10);
                addTextNextLine();
                addText(qrRemark2,280-qrRemark2.length()*10);
                addText("\n");
                addText("\n");
                // 设置完需要打印，才能得到需要的效果
                mZpSDK.print(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                mZpSDK.disconnect();
                printFalse("打印失败，请重试");
                return;
            }
            // Reached only when the whole try block succeeded; the catch above disconnects and
            // returns with its own failure message.
            mZpSDK.disconnect();
            printSuc();
        }
    }


    /**
     * The first line takes characters while the running width stays within lineMaxBytes; the
     * second line takes the rest. The running count only grows, so once one character overflows,
     * every later one goes to the second line. Widths follow the rule in getTxtPrintSize.
     */
    private StringBuilder[] explanLines(String shopAddress, int lineMaxBytes) {
        int bytesLength = 0;
        StringBuilder lineOne = new StringBuilder();
        StringBuilder lineTwo = new StringBuilder();
        char[] chars = shopAddress.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            String str = "" + chars[i];
            int charSize;
            if (str.getBytes().length == 1) {
                charSize = 1;
            } else {
                charSize = 2;
            }
            if ((charSize + bytesLength) > lineMaxBytes) {
                lineTwo.append(chars[i]);
            } else {
                lineOne.append(chars[i]);
            }
            bytesLength += charSize;
        }
        return new StringBuilder[]{lineOne, lineTwo};
    }

    /**
     * A char counts 1 when its default-charset encoding is one byte and 2 otherwise, so "A商"
     * measures 3.
     */
    int getTxtPrintSize(String txt) {
        char[] chars = txt.toCharArray();
        int bytesLength = 0;
        for (int i = 0; i < chars.length; i++) {
            String str = "" + chars[i];
            int charSize;
            if (str.getBytes().length == 1) {
                charSize = 1;
            } else {
                charSize = 2;
            }
            bytesLength += charSize;
        }
        return bytesLength;
    }

}
