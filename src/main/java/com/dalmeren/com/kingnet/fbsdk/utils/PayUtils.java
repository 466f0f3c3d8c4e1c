/*
 * Starts a payment and tracks the dialogs it opens, as a lazily created singleton. initPayArgs
 * stores the static PayArgs that the rest reads. doPay then opens SDKPayActivity directly when
 * LoginUtils.is_custom is not 1. Otherwise it shows a channel picker whose list comes from a
 * background HTTP post delivered to a Handler. Picking a channel opens SDKPayActivity with its
 * packages, or PayWebActivity with its pay URL. desc() dismisses every tracked dialog, drops the
 * args and resets the singleton, so the next getInstance builds a fresh instance and list.
 */
package com.dalmeren.com.kingnet.fbsdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalmeren.com.kingnet.fbsdk.PayWebActivity;
import com.dalmeren.com.kingnet.fbsdk.SDKPayActivity;
import com.dalmeren.com.kingnet.fbsdk.bean.GenBean;
import com.dalmeren.com.kingnet.fbsdk.bean.PayArgs;
import com.dalmeren.com.kingnet.fbsdk.bean.PayChannelAdapter;
import com.dalmeren.com.kingnet.fbsdk.bean.PayChannelBean;
import com.dalmeren.com.kingnet.fbsdk.bean.PayChannelInfo;
import com.dalmeren.com.kingnet.fbsdk.inters.PayCallbackInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayUtils {
    /**
     * Static, so it is shared by every instance and survives until desc() or another initPayArgs.
     */
    private static PayArgs args;

    public PayArgs getArgs() {
        return args;
    }

    private static PayUtils mPayUtils;

    private PayUtils() {
    }
    private Dialog dialog;
    /**
     * Shared between loginMethod, which creates and shows it, and the Handler, which dismisses
     * whatever dialog this field holds when the reply arrives.
     */
    private Dialog httpLoadingDialog;

    /**
     * The dialog list is created only together with a new instance, so after desc() nulls both,
     * this call recreates them.
     */
    public static PayUtils getInstance() {
        if (mPayUtils == null) {
            mPayUtils = new PayUtils();
            dialoglist = new ArrayList<>();
        }
        return mPayUtils;
    }

    private void showPayChannelDialog(final Context context) {
        dialog = new Dialog(context, ResourceUtil.getStyleId(context,"httpLoadingDialog"));//定义一个dialog
        final View view = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context,"com_kingnet_fbsdk_pay_channel"), null);

        TextView user_name_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"user_name_tv"));
        final ListView paychannel_listview = (ListView) view.findViewById(ResourceUtil.getId(context,"paychannel_listview"));

        Log.e("curr", "当前用户id=" + LoginUtils.getInstance().currUserName);
        // initPayArgs must run before this, or getArgs() returns null and these calls fail.
        Log.e("curr", "当前的支付参数" + getInstance().getArgs().toString());

        // Label text is the localized user-ID caption, a colon, args.uid, a CRLF, then the
        // localized info text.
        user_name_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_your_user_id_text") + ":" + getInstance().getArgs().uid+"\r\n" + StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_your_user_info_text"));

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                httpLoadingDialog.dismiss();
                // The dialog is kept in the list so that desc() dismisses it too; after desc() there
                // is no list.
                if (dialoglist != null)
                    dialoglist.add(httpLoadingDialog);
                String result = (String) msg.obj;
                Log.e("init", result + "");
                if (!StringUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    // The reply is parsed twice: first as GenBean only to read ret, then as
                    // PayChannelBean for the channel list.
                    GenBean genBean = gson.fromJson(result, GenBean.class);
                    // An empty reply or a nonzero ret leaves the list without an adapter, while
                    // the picker dialog stays open.
                    if (genBean.ret == 0) {
                        PayChannelBean payChannelBean = gson.fromJson(result,
                                new TypeToken<PayChannelBean>(){}.getType());
                        final List<PayChannelInfo> list = payChannelBean.msg;
                        PayChannelAdapter adapter = new PayChannelAdapter(context, list);
                        paychannel_listview.setAdapter(adapter);
                        view.setVisibility(View.VISIBLE);
                        paychannel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialog.dismiss();
                                PayChannelInfo payChannelInfo = list.get(position);

                                // A channel with a nonempty package list gets the native purchase
                                // screen with the whole channel as the "taocan" extra; otherwise
                                // it gets the web page at payurl.
                                if(payChannelInfo.taocan != null && payChannelInfo.taocan.size() != 0) {
                                    Intent intent = new Intent(context,SDKPayActivity.class);
                                    intent.putExtra("taocan",payChannelInfo);
                                    context.startActivity(intent);
                                }
                                else {
                                    Intent intent = new Intent(context,PayWebActivity.class);
                                    intent.putExtra("payurl",payChannelInfo.payurl);
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        };

        // Without a config bean no request is sent, and the picker still appears with an empty
        // list.
        if(LoginUtils.getInstance().mConfigBean!=null) {

            // The token and package type travel in the query string, e.g.
            // <url>/m/mapp/payChannel?token=<token>&taocan_type=<type>, so no post body is passed
            // below.
            String path = LoginUtils.getInstance().mConfigBean.url + "/m/mapp/payChannel?token=" + LoginUtils.getInstance().currToken + "&taocan_type=" + getInstance().getArgs().taocan_type;

            Log.e("curr", "获取支付渠道的地址" + LoginUtils.getInstance().mConfigBean.url + "/m/mapp/payChannel");
            loginMethod(context, path, null, handler, 0, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_logining_text"));
        }

        dialog.setContentView(view);
        dialog.setCancelable(true); // 用户可以点返回键取消

        dialog.show();
        // Tracked so desc() can dismiss it later.
        dialoglist.add(dialog);
    }

    public void doPay(final Context context) {
        // true-官方
        // false-自定义
        if (isOffical()) {
            Intent intent = new Intent(context,SDKPayActivity.class);
            context.startActivity(intent);
        } else {
            showPayChannelDialog(context);

        }
    }

    public void initPayArgs(Context context, PayArgs payArgs) {
        args = payArgs;
        if (args != null) {
            // The device number is stamped into the args here; a null payArgs just clears the
            // stored args.
            args.setImei(StringUtils.getDeviceNo(context));
        }
    }

    /**
     * 判断sdk是官方还是自定义
     */
    private boolean isOffical() {
        //(1:自定义)
        //true-官方
        //false-自定义
        return LoginUtils.getInstance().is_custom != 1 ? true : false;
    }

    /**
     * Dialogs opened by this class, to be dismissed by desc(); null from desc() until the next
     * getInstance.
     */
    private static List<Dialog> dialoglist ;

    private void loginMethod(final Context context, final String path, final Map<String, String> args, final Handler handler, final int type, String loadingText) {
        if (HttpUtils.isNetworkAvailable(context)) {
            // Clearing the field first means a new loading dialog is built for every request.
            httpLoadingDialog = null;
            if (httpLoadingDialog == null) {
                httpLoadingDialog = DialogUtils.getLoadingDialog(
                        context, httpLoadingDialog, loadingText);
            }
            httpLoadingDialog.show();

            new Thread() {
                @Override
                public void run() {
                    // Runs off the calling thread; the Handler receives the result on the thread
                    // that created it, where the UI is touched. type becomes arg1, which the
                    // Handler ignores.
                    String result = HttpUtils.doPost(path, args);
                    Message message = Message.obtain(handler);
                    message.obj = result;
                    message.arg1 = type;
                    message.sendToTarget();
                }
            }.start();
        } else {
            // Offline, no loading dialog or thread starts and the Handler never receives a
            // message.
            DialogUtils.showToast(context, "请先连接网络");
        }
    }

    /**
     * After this, getInstance must be called before desc() runs again, since the list stays null
     * until then.
     */
    public void desc(){
        args = null;
        for (Dialog dialog:dialoglist){
            if (dialog!=null)
                dialog.dismiss();
        }
        dialoglist.clear();
        dialoglist=null;
        mPayUtils=null;
    }

    /**
     * 设置支付接口回调监听器
     */
    public void setOnPayListener(PayCallbackInterface payCallbackInterface) {
        // Both activities read the listener from static fields, so set it before doPay for either
        // payment path to report results.
        SDKPayActivity.mPayCallbackInterface = payCallbackInterface;
        PayWebActivity.mPayCallbackInterface = payCallbackInterface;

    }
}
