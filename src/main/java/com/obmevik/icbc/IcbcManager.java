/*
 * Runs payment, void, refund and reprint transactions on a bank terminal by binding to a remote
 * AIDL transaction service, then reports the results back to the host app. A single instance, held
 * in a static field and created by getInstence, binds the service when it is constructed. Each
 * entry method such as icbcPay sets the request fields and transType, then startRemoteTrans builds
 * a control Bundle and a transaction Bundle and hands them to trans, which retries every 300 ms
 * until the service is connected. The service answers through the TransHandler from
 * getTransHandler, whose onFinish copies the three result Bundles on the UI thread and flattens
 * them with initResult into lists. It then sends them as JSON through EventManager and unbinds,
 * which discards the singleton so the next call builds and binds a fresh instance.
 */
package com.obmevik.icbc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.icbc.smartpos.transservice.aidl.ITransService;
import com.icbc.smartpos.transservice.aidl.TransHandler;
import com.peldelia.emp.client.core.component.EventManager;
import com.obmevik.extension.ExtensionBridge;
import com.obmevik.sogalmeasure.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IcbcManager {
    /**
     * Static, so the binder set in onServiceConnected is seen through the singleton; trans treats
     * null as "not connected yet", and unbindDeviceService sets it back to null.
     */
    static ITransService itransService;
    /**
     * Created lazily by getTransHandler and reused for every startTrans call this instance makes.
     */
    TransHandler transHandler;
    /**
     * Created in getInstence on the calling thread, so that thread needs a Looper; trans posts its
     * delayed retries to it.
     */
    static Handler handler=null;
    /**
     * Cleared by unbindDeviceService, after which getInstence constructs and binds a new instance.
     */
    private static IcbcManager mIcbcManager = null;
    /**
     * Holds one of the TRANSTYPE_ values, set by each entry method before startRemoteTrans; it is
     * the first argument of startTrans and decides TRANS_LIST and PRINT_IN_BANKPAY in
     * initTransData.
     */
    String transType  ;
    /**
     * 终端自定义应用名称
     */
    String app_name ;

    /**
     * 交易流水号
     */
    long trans_sequence ;

    /**
     * 交易金额
     */
    long amount ;

    /**
     * 组合交易时，原交易流水号TRANS_SEQUENCE
     */
    long old_trans_sequence;

    /**
     * 组合交易时，原授权码
     */
    String old_auth_id;

    /**
     * 组合交易时，原交易终端编号
     */
    String old_term_no ;

    /**
     * 组合交易时，原交易参考号
     */
    String old_ref_no;

    /**
     * 组合交易时，原交易日期
     */
    String old_trans_date;

    /**
     * 组合交易时，原二维码订单流水号
     */
    String old_qrcode_order;


    /**
     * Text form of the amount, parsed into amount by initTransData; when it is null or not a
     * number, AMOUNT is left out of the request.
     */
    String amount_s;

    /**
     * Parsed into old_trans_sequence by initTransData; among the entry methods, only
     * icbcPrintAgain sets it.
     */
    String old_trans_sequence_s;
    /**
     * 是否需要确认
     */
    boolean need_confirm;


    /**
     * 是否由工行终端打印小票，作为PRINT_IN_BANKPAY上送。
     * 如果为true，則终端用工行的打印功能。
     * 如果為false，則需要业务方自己的打印功能。
     */
    boolean need_print;

    /**
     * 追加打印内容
     */
    String ADDITIONAL_PRINT;
    String ADDITIONAL_INFO;

    /**
     * 组合交易
     */
    ArrayList<String> TRANS_LIST;

    /**
     * Supplies the app name, AIDL version, sequence counter and additional-print settings used to
     * build each request.
     */
    SetUtil setUtil ;

    /**
     * Used for binding (through its application context), toasts, runOnUiThread and the
     * EventManager callbacks.
     */
    Activity mContext;

    /**
     * These string values go unchanged to startTrans as the transaction type.
     */
    static final String TRANSTYPE_PREAUTH = "PREAUTH";
    static final String TRANSTYPE_PREAUTHEND = "PREAUTHEND";
    static final String TRANSTYPE_QRREFUND = "QRREFUND";
    static final String TRANSTYPE_ADDPREAUTH = "ADDPREAUTH";
    static final String TRANSTYPE_PREAUTHVOID = "PREAUTHVOID";
    static final String TRANSTYPE_INTEGRAL_QUERY = "INTEGRAL_QUERY";
    static final String TRANSTYPE_INTEGRAL_REFUND = "INTEGRAL_REFUND";
    static final String TRANSTYPE_QUERY_TRANS_REC = "QUERY_TRANS_REC";
    static final String TRANSTYPE_REFUND = "REFUND";
    static final String TRANSTYPE_INQUERY = "INQUERY";
    static final String TRANSTYPE_REPRINT = "REPRINT";
    static final String TRANSTYPE_POS_VOID = "POS_VOID";
    static final String TRANSTYPE_TERMINAL_INFO = "TERMINAL_INFO";
    static final String TRANSTYPE_MULTI_PURCHASE = "MULTI_PURCHASE";

    static final String TRANSGROUP_PREAUTH = "PREAUTH";//预授权类
    static final String TRANSGROUP_PURCHASE = "PURCHASE";//消费类
    static final String TRANSGROUP_REFUND = "REFUND";//退款类
    static final String TRANSGROUP_INQUERY = "INQUERY";//查询类

    /**
     * Binding starts here but completes asynchronously, so itransService can still be null right
     * after construction; trans covers that gap by retrying.
     */
    private IcbcManager(Activity context){
        mContext = context;
        need_print = true;
        setUtil = SetUtil.getInstance(context);
        bindDeviceService();
    }


    private static final String TAG = "TransActivity";
    /**交易结果汇总*/
    Bundle mbundle = new Bundle();

    /**基本结果*/
    private Bundle baseResult ;
    /**Trans交易结果*/
    private Bundle transResult ;
    /**附加信息*/
    private Bundle extraInfo;

    //base文件结果
    private List<TransResult> baseResultsList = new ArrayList<>() ;
    //Trans结果
    private List<TransResult> transResultsList = new ArrayList<>() ;
    //附加信息
    private List<TransResult> extraInfoList = new ArrayList<>() ;

    //是否有Trans交易结果
    private boolean hasTransResult =false;
    //是否有附加信息
    private boolean hasExtraInfo     =false;

    public void bindDeviceService(){
        Intent intent = new Intent();
        intent.setAction("com.icbc.smartpos.transservice.TransService");
        intent.setPackage("com.icbc.smartpos.bankpay");
        mContext.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Set right after the request, without checking bindService's return value or waiting for
        // onServiceConnected.
        isBind=true;
    }

    /**
     * Guards unbindService, so a second unbindDeviceService call leaves the binding alone.
     */
    static boolean isBind = false;
    /**
     * Also drops the singleton and the static service reference, so the next getInstence call
     * creates an instance that binds again; onFinish calls this after each finished transaction.
     */
    public void unbindDeviceService(){
        if(isBind){
            mContext.getApplicationContext().unbindService(connection);
            isBind=false;
        }
        mIcbcManager = null;
        itransService = null;
    }
    /**
     * Links the asynchronous bind to trans: onServiceConnected fills itransService, which ends
     * trans's retry loop.
     */
    ServiceConnection connection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            // Only shows a toast; itransService keeps its previous value here.
            Toast.makeText(mContext, "服务中断", Toast.LENGTH_SHORT).show();
        }
        public void onServiceConnected(ComponentName name, IBinder service) {
            itransService = ITransService.Stub.asInterface(service);
        }
    };


    /**
     * While an instance exists, the Activity passed on later calls is ignored, and the first
     * caller's thread owns the static handler.
     */
    public static IcbcManager getInstence(Activity context){
        if (mIcbcManager==null){
            mIcbcManager = new IcbcManager(context);
            handler = new Handler();
        }
        return mIcbcManager;
    }

    //支付/查询
    public void icbcPay(long amount) {
        // Example: icbcPay(1234) stores "1234" here, and initTransData then sends AMOUNT 1234 with
        // TRANS_LIST holding PURCHASE.
        this.amount_s=amount+"";
        transType=TRANSTYPE_MULTI_PURCHASE;
        startRemoteTrans();
    }

    //当日退货
    public void icbcReturnGoodsToday(String old_ref_no){
        // Only OLD_REF_NO is set for a same-day void; other request fields keep whatever earlier
        // calls on this same instance stored.
        this.old_ref_no=old_ref_no;
        transType=TRANSTYPE_POS_VOID;
        startRemoteTrans();
    }

    /*非当日退*/
    public void icbcReturnGoodsBeforeToday(String amount,String oldRefNo,String oldTermNo,String oldTransDate){
        // The amount arrives as text and must parse as a long for AMOUNT to be sent.
        transType=TRANSTYPE_REFUND;
        this.amount_s=amount;
        this.old_ref_no=oldRefNo;
        this.old_term_no=oldTermNo;
        this.old_trans_date=oldTransDate;
        startRemoteTrans();
    }

    /*补打印*/
    public void icbcPrintAgain(String transSequence) {
        // PRINT_IN_BANKPAY is not sent for a reprint, and the sequence text must parse as a long
        // for OLD_TRANS_SEQUENCE to be sent.
        transType=TRANSTYPE_REPRINT;
        this.old_trans_sequence_s=transSequence;
        startRemoteTrans();
    }


    private void startRemoteTrans(){
        // The stored counter is bumped before each request is built, so every attempt uses up a
        // number, even one that fails afterwards.
        SetUtil setUtil = SetUtil.getInstance(mContext);
        setUtil.setTransSequence(setUtil.getTransSequence()+1);
        // 发起消息和结果接收
        try {
            // ctrlData identifies the calling app and the AIDL version, apart from transData's
            // per-transaction fields.
            Bundle ctrlData = new Bundle();
            /*以KV形式存储
               key=APP_NAME
            */
            ctrlData.putString("APP_NAME", setUtil.getAppName());
            /*以KV形式存储
               key=AIDL_VER
            */
            ctrlData.putString("AIDL_VER", setUtil.getAidl_ver());

            Bundle transData = initTransData();
            Log.e("Base",app_name+";"+transType+";"+trans_sequence+";"+amount+";"+old_trans_date+";"+need_print);
            // If the service is not connected yet, trans only schedules a retry, so "send_over"
            // below does not mean the request reached the service.
            trans(ctrlData, transData);
            Log.d("base","send_over");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    TransHandler getTransHandler(){
        if (transHandler==null){
            transHandler = new TransHandler.Stub() {
                @Override
                public void onFinish(final Bundle _baseResult, final Bundle _transResult, final Bundle _extraInfo) throws RemoteException {
                    // onFinish is a binder call that arrives off the UI thread, so the result
                    // handling, toasts and callbacks are moved onto the Activity's UI thread.
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // New Bundles replace the ones from any earlier result before the
                            // incoming data is copied in.
                            baseResult = new Bundle();
                            transResult = new Bundle();
                            extraInfo = new Bundle();
                            baseResult.putAll(_baseResult);
                            mbundle.putBundle("baseResult",baseResult);
                            try {
                                // A null _transResult makes putAll throw; the catch records
                                // hasTransResult as false and leaves transResult an empty Bundle,
                                // and the same applies to extraInfo below.
                                transResult.putAll(_transResult);
                                mbundle.putBundle("transResult",transResult);
                                hasTransResult=true;
                            }catch (Exception e){
                                e.printStackTrace();
                                hasTransResult=false;
                            }
                            try {
                                extraInfo.putAll(_extraInfo);
                                mbundle.putBundle("extraInfo",extraInfo);
                                hasExtraInfo=true;
                            }catch (Exception e){
                                e.printStackTrace();
                                hasExtraInfo=false;
                            }
                            mbundle.putBoolean("hasTransResult",hasTransResult);
                            mbundle.putBoolean("hasExtraInfo",hasExtraInfo);

                            try {
                                // initResult appends to the three lists that getResultJson reads;
                                // its exceptions are logged so the callback below still runs.
                                initResult();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The host always receives a one-element JSON array, even when every
                            // list is empty.
                            JSONObject resultJson=getResultJson();
                            JSONArray array=new JSONArray();
                            array.put(resultJson);
                            EventManager.callBack(mContext, ExtensionBridge.doPaySuccReceiveMethod,array.toString());
                            // Unbinding here discards this instance; the next transaction starts
                            // from getInstence with a new binding.
                            unbindDeviceService();
                        }

                        // Merges the base, trans and extra lists in that order into one object
                        // keyed by the descriptions from initResult, so a later entry with the
                        // same description replaces an earlier one; an entry whose put throws
                        // JSONException is skipped.
                        private JSONObject getResultJson(){
                            JSONObject obj = new JSONObject();
                            for (TransResult result:baseResultsList){
                                try {
                                    obj.put(result.getKey(), result.getVaule());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            for (TransResult result:transResultsList){
                                try {
                                    obj.put(result.getKey(), result.getVaule());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            for (TransResult result:extraInfoList){
                                try {
                                    obj.put(result.getKey(), result.getVaule());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return obj;
                        }
                    });
                }
            };
        }
        return transHandler;
    }


    /**
     * 与终端机器通讯，启动交易逻辑
     * @param ctrlData  控制流程用的参数
     * @param transData 单条交易的KV交易信息
     * @throws RemoteException Exception
     */
    private void trans(final Bundle ctrlData, final Bundle transData) throws RemoteException{
        // Binding is asynchronous, so the first request after getInstence usually arrives here; it
        // is retried every 300 ms with the same Bundles, with no limit. Example: if the connection
        // lands at 700 ms, attempts run at 0, 300 and 600 ms and the request is sent at 900 ms.
        if (itransService==null){//服务尚未连接，稍后重试
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtil.log("尝试交易");
                        trans(ctrlData, transData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        }else {
            // The result comes back later through onFinish of the handler from getTransHandler.
            itransService.startTrans(transType, ctrlData, transData, getTransHandler());
        }
    }

    private Bundle initTransData() {
        Bundle transData = new Bundle();
        // 设置交易金额。AMOUNT
        try {
            // Long.parseLong throws on null, empty or non-numeric text and the catch leaves AMOUNT
            // out; for example, a same-day void on a fresh instance sends no AMOUNT.
            amount = Long.parseLong(amount_s);
            Log.d("base",amount_s);
            transData.putLong("AMOUNT", amount);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // A null or empty string throws in parseLong, so OLD_TRANS_SEQUENCE is skipped through
            // the catch before the isEmpty check is reached.
            old_trans_sequence = Long.parseLong(old_trans_sequence_s);
            Log.d("base",old_trans_sequence_s);
            // 设置原交易流水号。OLD_TRANS_SEQUENCE
            if (!old_trans_sequence_s.isEmpty()) {
                transData.putLong("OLD_TRANS_SEQUENCE", old_trans_sequence);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Rebuilt on every request with the single entry PURCHASE, so it is never empty; it is
        // sent only for MULTI_PURCHASE.
        TRANS_LIST = new ArrayList<>();
        TRANS_LIST.add("PURCHASE");
        // 设置组合交易列表。TRANS_LIST
        if(!TRANS_LIST.isEmpty()) {
            // The reference comparison matches because the entry methods assign transType from
            // these same constant fields.
            if (transType==TRANSTYPE_MULTI_PURCHASE) {
                transData.putStringArrayList("TRANS_LIST", TRANS_LIST);
            }
        }

        // Query, reprint and terminal-info types send no PRINT_IN_BANKPAY; every other type,
        // including MULTI_PURCHASE, POS_VOID and REFUND, sends need_print, which the constructor
        // sets to true.
        switch (transType){
            case TRANSTYPE_INQUERY:
            case TRANSTYPE_INTEGRAL_QUERY:
            case TRANSTYPE_QUERY_TRANS_REC:
            case TRANSTYPE_REPRINT:
            case TRANSTYPE_TERMINAL_INFO:
                break;
            default:
                /*
                 * 是否需要打印小票。PRINT_IN_BANKPAY
                 * true：终端用工行的打印功能。
                 * false：业务方自己的打印功能。
                 */
                transData.putBoolean("PRINT_IN_BANKPAY", need_print);
                Log.d(transType,"add PRINT_IN_BANKPAY boolen");
                break;
        }

        // 组合交易时，原授权码。OLD_AUTH_ID。
        if (old_auth_id != null && !old_auth_id.isEmpty())
            transData.putString("OLD_AUTH_ID", old_auth_id);

        // 组合交易时，原交易终端编号。OLD_TERM_NO。
        if (old_term_no != null && !old_term_no.isEmpty())
            transData.putString("OLD_TERM_NO", old_term_no);

        // 组合交易时，原交易参考号。OLD_REF_NO。
        if (old_ref_no != null && !old_ref_no.isEmpty())
            transData.putString("OLD_REF_NO", old_ref_no);

        // 组合交易时，原交易日期。OLD_TRANS_DATE。
        if (old_trans_date != null && !old_trans_date.isEmpty())
            transData.putString("OLD_TRANS_DATE", old_trans_date);

        // 组合交易时，原二维码订单流水号OLD_QRCODE_ORDER。
        if (old_qrcode_order != null && !old_qrcode_order.isEmpty())
            transData.putString("OLD_QRCODE_ORDER", old_qrcode_order);

        // 是否需要追加打印
        if(setUtil.getNeed_additional_print()) {
            // Built only when SetUtil enables additional printing: JsonUtil builds three strings
            // from SetUtil's text, barcode and QR code settings, and they are added in that order.
            ArrayList<String> printList = new ArrayList<>();
            JsonUtil jsonUtil = new JsonUtil();
            String text_print = jsonUtil.assemble_text_print(0, 1, setUtil.getText_print());
            printList.add(text_print);
            String barcode_s = jsonUtil.assemble_barcode_print(0, 2, 50, setUtil.getBarcode_print());
            printList.add(barcode_s);
            String qrcode_s = jsonUtil.assemble_qrcode_print(0, 100, setUtil.getQrcode_print());
            printList.add(qrcode_s);
            transData.putStringArrayList("ADDITIONAL_PRINT", printList);
        }
        return transData;
    }


    private void initResult() throws Exception{
        // Maps result keys to display descriptions. These descriptions, not the raw keys, become
        // the TransResult keys and so the JSON keys, and a key missing from the map gets a null
        // description.
        HashMap<String,String> resultDesMap = new HashMap<>();
        resultDesMap.put("RESULT","交易结果(RESULT)");
        resultDesMap.put("DESCRIPTION","结果描述(DESCRIPTION)");
        resultDesMap.put("TRANS_TIME","交易时间(TRANS_TIME)");
        resultDesMap.put("CUST_NAME","商户名称");
        resultDesMap.put("CUST_NO","商户号");
        resultDesMap.put("TERM_NO","终端号");
        resultDesMap.put("TRANS_SEQUENCE","交易顺序号(TRANS_SEQUENCE)");
        resultDesMap.put("empty","无此项信息");
        resultDesMap.put("PAY_TYPE","(原交易)付款方式");
        resultDesMap.put("AMOUNT","交易金额(AMOUNT)");
        resultDesMap.put("RET_AMT","清算金额(RET_AMT)");
        resultDesMap.put("FEE_AMT","小费金额(FEE_AMT)");
        resultDesMap.put("PRINT_DATA","打印数据(PRINT_DATA)");
        resultDesMap.put("REF_NO","交易参考号(REF_NO)");
        resultDesMap.put("QRCODE_ORDER","二维码订单号(QRCODE_ORDER)");
        resultDesMap.put("AUTH_ID","授权码(AUTH_ID)");
        resultDesMap.put("OLD_TRANS_TYPE","原交易类型(OLD_TRANS_TYPE)");
        resultDesMap.put("OLD_TRANS_DATA","原交易输入信息(OLD_TRANS_DATA)");
        resultDesMap.put("OLD_BASE_RESULT","原交易基本结果信息(OLD_BASE_RESULT)");
        resultDesMap.put("OLD_TRANS_RESULT","原交易结果(OLD_TRANS_RESULT)");
        resultDesMap.put("OLD_EXTRA_INFO","原交易额外信息(OLD_EXTRA_INFO)");

        resultDesMap.put("empty","无此项信息");

        resultDesMap.put("INPUT_MODE","卡输入方式(INPUT_NAME)");
        resultDesMap.put("PAN","交易卡号(PAN)");
        resultDesMap.put("EXP_DATE","卡片有效期(EXP_DATE)");
        resultDesMap.put("SHILDED_PAN","屏蔽后卡号(SHILDED_PAN)");
        resultDesMap.put("CARD_NAME","卡信息(CARD_NAME)");
        resultDesMap.put("CARD_ISSUER","发卡行名称(CARD_ISSUER)");
        resultDesMap.put("CARD_ORG","卡组织名(CARD_ORG)");



        Log.d(TAG, "=================");
        // Once onFinish has run, baseResult is never null, because onFinish always assigns a new
        // Bundle before calling initResult.
        if(baseResult!=null) {
            for (String keyname:baseResult.keySet()){
                String keyDes = resultDesMap.get(keyname);
                if(keyname.equals("RESULT")){
                    String result;
                    // RESULT is read as a long and cast to int: 0 gives 成功 and any other value 失败;
                    // for example, 3 gives 失败.
                    switch ((int)baseResult.getLong(keyname)){
                        case 0:
                            result = "成功";
                            break;
                        default:
                            result = "失败";
                            break;
                    }
                    baseResultsList.add(new TransResult(keyDes,result));
                }else if(keyname.equals("TRANS_SEQUENCE")) {
                    // TRANS_SEQUENCE is stored as a long, so it is converted to text rather than
                    // read with getString.
                    baseResultsList.add(new TransResult(keyDes,String.valueOf(baseResult.getLong(keyname))));
                }else {
                    try {
                        Log.d("keyname:", keyname);
                        baseResultsList.add(new TransResult(keyDes,baseResult.getString(keyname)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Collects the nested OLD_* Bundles of a combined transaction, with flags recording which
        // parts were present; this Bundle is only filled inside this method.
        Bundle old_trans_info_bundle = new Bundle();
        Boolean hasOldInfo = false;
        Boolean old_hasTransResult =false;
        Boolean old_hasExtraInfo     =false;
        if(transResult!=null){
            for (String keyname:transResult.keySet()){
                String keyDes = resultDesMap.get(keyname);
                if (transResult.containsKey(keyname)){
                    if(keyname.equals("PRINT_DATA")){
                        // PRINT_DATA is read as an int and stored as text.
                        transResultsList.add(new TransResult(keyDes, String.valueOf(transResult.getInt(keyname))));
                        continue;
                    }
                    // The amount fields are longs; for example, AMOUNT 1234 is stored as "1234".
                    if(keyname.equals("AMOUNT") || keyname.equals("RET_AMT") || keyname.equals("FEE_AMT")){
                        transResultsList.add(new TransResult(keyDes, String.valueOf(transResult.getLong(keyname))));
                        continue;
                    }
                    if(keyname.equals("OLD_TRANS_DATA") || keyname.equals("OLD_BASE_RESULT") || keyname.equals("OLD_TRANS_RESULT") || keyname.equals("OLD_EXTRA_INFO")){
                        Log.e(keyname, "has info===========");
                        // Nested Bundles are kept whole and not flattened, so their contents never
                        // reach transResultsList or the JSON.
                        old_trans_info_bundle.putBundle(keyname,transResult.getBundle(keyname));
                        hasOldInfo=true;
                        switch (keyname){
                            case "OLD_TRANS_RESULT":
                                old_hasTransResult=true;
                                Log.d("", "has old_trans_info");
                                break;
                            case "OLD_EXTRA_INFO":
                                old_hasExtraInfo=true;
                                Log.d("", "has old_extra_info");
                                break;
                            case "OLD_TRANS_DATA":
                            case "OLD_BASE_DATA":
                                break;
                        }
                        continue;
                    }

                    try {
                        transResultsList.add(new TransResult(keyDes, transResult.getString(keyname)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if (hasTransResult){
            // Reached only when transResult is null: if hasTransResult is true, a placeholder
            // asking to contact the bank is added, otherwise the "empty" placeholder; extraInfo
            // below follows the same pattern.
            transResultsList.add(new TransResult("有字段但无信息", "请联系银行"));
        }else{
            transResultsList.add(new TransResult("empty", "无此项信息"));
        }

        if(extraInfo!=null){
            for (String keyname:extraInfo.keySet()){
                String keyDes = resultDesMap.get(keyname);
                if(extraInfo.containsKey(keyname)) {
                    if(keyname.equals("INPUT_MODE")){
                        // INPUT_MODE is stored as a long; other extra-info keys are read as
                        // strings.
                        extraInfoList.add(new TransResult(keyDes, String.valueOf(extraInfo.getLong(keyname))));
                        continue;
                    }

                    try {
                        extraInfoList.add(new TransResult(keyDes, extraInfo.getString(keyname)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(hasExtraInfo){
            extraInfoList.add(new TransResult("有字段但无信息", "请联系银行"));
        }else {
            extraInfoList.add(new TransResult("empty", "无此项信息"));
        }


    // hasOldInfo can be true only if transResult was non-null, since only the transResult loop
    // sets it, so reading OLD_TRANS_TYPE here does not meet a null Bundle.
    if (hasOldInfo) {
        Log.d(TAG, "has old trans info");
        old_trans_info_bundle.putString("OLD_TRANS_TYPE",transResult.getString("OLD_TRANS_TYPE"));
        old_trans_info_bundle.putBoolean("old_hasTransResult", old_hasTransResult);
        old_trans_info_bundle.putBoolean("old_hasExtraInfo", old_hasExtraInfo);
    } else {
        Log.e(TAG, "dont has old trans info");
    }
        Log.d(TAG, "=================");
        Log.d(TAG, "result has been init and show");

    }


   /**
    * Reruns initResult and reports through EventManager with a payload of code "success" and the
    * amount. Because initResult only appends to the lists and never clears them, a run after
    * onFinish adds a second copy of every entry.
    */
   class TransOverReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
           try {
               initResult();
           }catch (Exception e){
               e.printStackTrace();
           }
           JSONObject result = new JSONObject();
           try {
               result.put("code", "success");
               // This is the amount parsed by the last initTransData, not a value taken from the
               // terminal's result.
               result.put("amount", amount);
           } catch (JSONException e) {
               e.printStackTrace();
           }
           // The event name depends on the base entry count. Example: RESULT, DESCRIPTION and
           // TRANS_TIME give three entries, so "succ" is sent; two or fewer send "no data".
           if (baseResultsList!=null && baseResultsList.size()>2){
               EventManager.callBack(mContext,"succ",EventManager.getArgs(result));
           }else  {
               EventManager.callBack(mContext,"no data",EventManager.getArgs(result));
           }
       }
   }

}
