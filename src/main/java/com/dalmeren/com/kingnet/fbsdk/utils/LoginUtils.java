/*
 * Runs the whole sign-in flow as one shared instance. It reads app settings from an XML asset and
 * shows a chain of dialogs: first login, saved-account picker, password login, registration, guest
 * binding and Facebook. Each form is posted to the server on a worker thread, and the reply is
 * handled on the main thread through a Handler. A successful reply goes to the registered login
 * callback, is copied into currUserName/currToken, and is merged into the "login"
 * SharedPreferences, where "account_user" and "account_token" hold comma-joined lists, newest
 * first, matched by position. initSDK must run before login, because most paths read mConfigBean;
 * desc dismisses the collected dialogs and drops the instance.
 */
package com.dalmeren.com.kingnet.fbsdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalmeren.R;
import com.dalmeren.com.facebook.HttpMethod;
import com.dalmeren.com.facebook.Request;
import com.dalmeren.com.facebook.Response;
import com.dalmeren.com.facebook.Session;
import com.dalmeren.com.facebook.SessionState;
import com.dalmeren.com.facebook.model.GraphObject;
import com.dalmeren.com.facebook.model.GraphUser;
import com.dalmeren.com.facebook.widget.LoginButton;
import com.dalmeren.com.facebook.widget.LoginButton.UserInfoChangedCallback;
import com.dalmeren.com.kingnet.fbsdk.PayPlatformActivity;
import com.dalmeren.com.kingnet.fbsdk.SDKProtocolActivity;
import com.dalmeren.com.kingnet.fbsdk.UserCenterActivity;
import com.dalmeren.com.kingnet.fbsdk.bean.AccountListAdapter;
import com.dalmeren.com.kingnet.fbsdk.bean.ConfigBean;
import com.dalmeren.com.kingnet.fbsdk.bean.GenBean;
import com.dalmeren.com.kingnet.fbsdk.bean.ResultBean;
import com.dalmeren.com.kingnet.fbsdk.bean.ResultInfo;
import com.dalmeren.com.kingnet.fbsdk.inters.LoginCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.inters.LogoutCallbackInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginUtils {

    /**
     * Created lazily by getInstance and set back to null by desc, so the first getInstance call
     * after desc builds a fresh instance with a fresh dialogList.
     */
    private static LoginUtils mLoginUtils;	//单例，防止处了登录页面外还要使用
    
    /**
     * Most dialogs and loading dialogs shown here are collected in this list so desc can dismiss
     * them at teardown; the list is created together with the singleton and nulled by desc.
     */
    private static List<Dialog> dialogList;
    
    /**
     * Flags filled from the customMade reply in initInfo; a value of 1 turns on the matching
     * feature in isCustomVisible and isUsrVisible, and clearCurrInfo resets both to 0.
     */
    public int is_custom;
    public int is_ucenter;
    
    /**
     * Account modes: TYPE_USER for an email account, TYPE_TOURIST for guest and Facebook entries.
     * regOrBindDialog also passes these values to loginMethod as msg.arg1, so they must stay
     * distinct from the 1, 0 and -1 codes that the login paths use.
     */
    private static final int TYPE_TOURIST = 1000;
    private static final int TYPE_USER = 2000;
    /**
     * Mode of the account shown in the saved-account dialog. initLoginType sets it from the newest
     * account, and initLogined sets it from the picked row. Because it is static, it survives
     * dialogs being rebuilt.
     */
    private static int manType = TYPE_TOURIST;
    /**
     * Decides whether regOrBindDialog registers a new account (TYPE_USER) or binds the device
     * guest account (TYPE_TOURIST); every assignment copies it from manType.
     */
    private static int regOrBindType = TYPE_TOURIST;
    /**
     * Settings read from assets/config/config.xml by initSDK; initPhoneEnv may later replace its
     * app_secret with a locale-specific one.
     */
    public ConfigBean mConfigBean;
    private AccountListAdapter accountListAdapter;
    private LoginCallbackInterface mLoginCallbackInterface;
    private Dialog httpLoadingDialog;
    /**
     * Account name last typed or picked; the reply handlers read it after the request returns to
     * find or add that account in preferences.
     */
    private String name;
    /**
     * Text of the account field at the moment Bind/Register was pressed; a bind reply renames this
     * entry in account_user.
     */
    private String bindname;
    /**
     * Email from the Facebook /me reply, or empty when the reply has none; it is sent with the
     * Facebook login.
     */
    private String email;
    /**
     * Row of the saved-account list last picked in initLogined, where 0 is the newest account. It
     * is static, so it is kept when the dialog is rebuilt; desc resets it to 0.
     */
    private static int savePosition = 0;
    /**
     * Facebook id from the server's current_fbid field, used as the saved account name for
     * Facebook logins.
     */
    private String facebook_id;
    /**
     * Must be set and in the OPENED state for doFbGet to do anything; doFbGet closes it and sets
     * it to null once its second Graph request returns.
     */
    public Session facebookSession;
    private LoginUtils() {}	//私有构造方法
    
    /**
     * Creates the singleton and its dialog list together, so a call after desc restores both.
     */
    public static LoginUtils getInstance(){
        if(mLoginUtils == null){
            mLoginUtils = new LoginUtils();
            dialogList = new ArrayList<Dialog>();
        }
         return mLoginUtils;
    }
    
    /**
     * Id and token of the last successful login, updated by each success handler through
     * saveCurrInfo; clearCurrInfo sets them to null rather than back to empty strings.
     */
    public String currUserName = "";
    public String currToken = "";
    public void saveCurrInfo(ResultInfo info){
    	currUserName = info.kingnetid;
    	currToken = info.token;
    }
    /**
     * Appends the message and a CRLF to facebook_log.txt at the external storage root, reopening
     * the file in append mode on each call; any failure is only printed.
     */
    public static void save2Log(String msg){
    	File file = new File(Environment.getExternalStorageDirectory() + File.separator + "facebook_log.txt");
    	
    	try{
    		FileOutputStream fos = new FileOutputStream(file, true);
    		fos.write((msg + "\r\n").getBytes());
    		fos.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private void clearCurrInfo(){
    	currUserName = null;
    	currToken = null;
    	is_ucenter = 0;
    	is_custom = 0;
    }
    
    /**初始化登录界面*/
    public void init(final Context context){     
        // First-login dialog, shown when no login has been recorded, with guest, password,
        // registration and Facebook options. Its handler serves guest replies (arg1 1) and
        // Facebook replies (arg1 -1 from doFbGet). The dialog stays open after a failure so the
        // user can retry, and it closes only after preferences are committed.
        final Dialog dialog = new Dialog(context,MResource.getIdByName(context, "style", "myDialog"));
        
        // Runs on the main thread with the worker's reply in msg.obj. An empty reply only closes
        // the loading dialog. A reply with ret 0 is parsed a second time as ResultBean to read the
        // id and token.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                httpLoadingDialog.dismiss(); 
                if(dialogList!=null)
                	dialogList.add(httpLoadingDialog);
                String result = (String) msg.obj;
                Log.e("init", result+"");
                if(!StringUtils.isEmpty(result)){
                    Gson mGson = new Gson();
                    GenBean mGenBean = mGson.fromJson(result, GenBean.class);
                    /**arg1==1为游客登录，否则为facebook登录*/
                    if(mLoginCallbackInterface!=null){
                        if(mGenBean.ret==0){
                           
                            ResultBean mResultBean = mGson.fromJson(result, ResultBean.class);
                            //设置回调接口 返回id和token
                            mLoginCallbackInterface.onLoginSuccess(mResultBean.msg.kingnetid, mResultBean.msg.token);
                            saveCurrInfo(mResultBean.msg);
                            //保存到sharedference	    
                            SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                            Editor editor = sp.edit();
                            // arg1 1 marks the guest button; any other value reaching this branch
                            // comes from doFbGet.
                            if(msg.arg1==1){
                                // Guest login counter: it rises to 4 and then stops, so from the
                                // fifth guest login on the stored 4 is greater than 3 and a
                                // welcome toast shows instead of counting.
                                int t_num = sp.getInt("t_login_count", 0);
                                if(t_num>3){
                                    DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_login_welcome_text"));
                                }else{
                                    editor.putInt("t_login_count", ++t_num);
                                }
                                
                                // A guest entry is stored as the localized guest label, a space
                                // and the returned id, prepended without a duplicate check. Its
                                // token is prepended to account_token in the same way so both
                                // lists stay aligned by index.
                                String account = sp.getString("account_user", "");
                                if(StringUtils.isEmpty(account)){
                                    editor.putString("account_user", StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_tourist_text")+" "+mResultBean.msg.kingnetid);
                                }else{
                                    editor.putString("account_user", StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_tourist_text")+" "+mResultBean.msg.kingnetid+","+sp.getString("account_user", ""));
                                }
                               
                                
                                String token = sp.getString("account_token", "");
                                if(StringUtils.isEmpty(token)){
                                    editor.putString("account_token", mResultBean.msg.token);
                                }else{
                                    editor.putString("account_token", mResultBean.msg.token+","+token);
                                }
                            }else{
                                
                                // For Facebook, the saved name is the server's current_fbid, not
                                // the id from the Graph replies.
                                facebook_id = mResultBean.msg.current_fbid;
                                Log.e("facebookid", "当前的facebookid是"+facebook_id);
                                if(!StringUtils.isEmpty(facebook_id))
                                {
                                    // A new Facebook id is prepended together with its token; a
                                    // known id keeps its position and only its stored token is
                                    // swapped.
                                    if(!isAccountExist(context, facebook_id)){
                                        String account = sp.getString("account_user", "");
                                        if(StringUtils.isEmpty(account)){
                                            editor.putString("account_user", facebook_id);
                                        }else{
                                            editor.putString("account_user", facebook_id+","+sp.getString("account_user", ""));
                                        }
                                        String token = sp.getString("account_token", "");
                                        if(StringUtils.isEmpty(token)){
                                            editor.putString("account_token", mResultBean.msg.token);
                                        }else{
                                            editor.putString("account_token", mResultBean.msg.token+","+sp.getString("account_token", ""));
                                        }
                                    }else{                                       
                                        String token = sp.getString("account_token", "");
                                        // Takes the old token at the same index as the account,
                                        // then String.replace swaps every occurrence of it in the
                                        // comma-joined string. The lookup reads committed
                                        // preferences, which this editor has not changed yet.
                                        String tstr = getUserTokenList(context).get(getSpeAccountIndex(context, facebook_id));
                                        token = token.replace(tstr, mResultBean.msg.token);
                                        editor.putString("account_token", token);
                                        
                                    }
                                }else{
                                    // With no Facebook id, the dialog closes and nothing is
                                    // stored, not even hasloginrecord, even though onLoginSuccess
                                    // has already been called.
                                    dialog.dismiss();
                                    return;
                                }
                            }
                           
                            // Marks that a login happened, so login() opens the saved-account
                            // dialog next time.
                            editor.putBoolean("hasloginrecord", true);
                            editor.commit();  
                            dialog.dismiss();
                        }
                        else{
                            mLoginCallbackInterface.onLoginFailure();
                        }
                    }
                }
            }
        };
        
        //setContentView
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "com_kingnet_fbsdk_login_init"), null);
        
        
        Button login_init_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "login_init_btn"));
        
        /** 登录 **/
        Button login_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "login_btn"));
        /** 注册 **/
        Button register_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "register_btn"));
        /** FB登录 **/
        LoginButton fackbook_login_btn = (LoginButton) view.findViewById(MResource.getIdByName(context, "id", "fackbook_login_btn"));
       
        // Asks Facebook only for the email read permission; doFbGet reads the email field from
        // /me.
        fackbook_login_btn.setReadPermissions(Arrays.asList("email"));
        
        login_init_btn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Guest login: the account is the device number with an @tourist suffix. It is
                // sent with type 1, so the handler takes its guest branch; loginMethod shows the
                // generic logging-in text because 1 matches neither TYPE constant.
                if(mConfigBean!=null){
                    String path = mConfigBean.url+"/m/mapp/login";
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("account", StringUtils.getDeviceNo(context)+"@tourist");
                    params.put("device", StringUtils.getDeviceNo(context));
                    params.put("secret", mConfigBean.app_secret);
                    loginMethod(context, path, params, handler, 1);
                }
            }
            
        });
        /** login action **/
        login_btn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Each switch closes the current dialog before opening the next one; the next
                // dialog's back button rebuilds an entry dialog.
                dialog.dismiss();
                loginDialog(context);
            } 
        });
        /** register action **/
        register_btn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                regDialog(context);
            } 
        });
        //fb登录按钮的回调方法
        fackbook_login_btn.setUserInfoChangedCallback(new UserInfoChangedCallback() {

            @Override
            public void onUserInfoFetched(GraphUser user) {
                // Fired by the Facebook button when user info arrives; doFbGet sends the resulting
                // login through this dialog's handler.
                doFbGet(context, dialog, handler);
            }
        });
        
        //显示对话框
        dialog.setContentView(view);
        // Not cancelable, so the user leaves only through one of the buttons; the dialog is
        // collected so desc can dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        dialogList.add(dialog);
        
    }
    
    /**
     * Turns a Graph ids_for_business reply into the account value sent to the server: each item of
     * data becomes an object with its id and its app's id. Example:
     * {"data":[{"id":"11","app":{"id":"22"}}]} gives [{"id":"11","appid":"22"}], and an empty data
     * array gives []. A null object or a missing array or field returns null, which makes doFbGet
     * skip the server call.
     */
    private String getStrngFromJson(JSONObject obj){
    	
    	if(obj!=null){
			try {
				JSONArray resuArray = new JSONArray();
				
				JSONArray array = obj.getJSONArray("data");
				for(int i = 0;i<array.length();i++)
				{
					JSONObject object = array.getJSONObject(i);
					
					JSONObject resuobj = new JSONObject();
					String id = object.getString("id");
					String appid = object.getJSONObject("app").getString("id");
					resuobj.put("id", id);
					resuobj.put("appid", appid);
					resuArray.put(resuobj);
				}
				
				return resuArray.toString();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	return null;
    }
    
    /**登录网络请求**/
    private void loginMethod(final Context context,final String path,final Map<String,String> params,final Handler handler){
        // Posts params to path on a worker thread and sends the reply string to handler as
        // msg.obj; msg.arg1 stays 0 because Message.obtain returns a cleared message. With no
        // network, only a toast is shown and the handler is never called.
        if(HttpUtils.isNetworkAvailable(context)){   
            // Clearing the field first means a new loading dialog with the logging-in text is
            // built on every call.
            httpLoadingDialog = null;
            if (httpLoadingDialog == null) {
                httpLoadingDialog = DialogUtils.getLoadingDialog(context, httpLoadingDialog, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_logining_text"));
            }
            httpLoadingDialog.show(); 
            new Thread(){
                public void run() {
                    //网络请求
                    String result = HttpUtils.doPost(path, params);
                   
                    //通知ui主线程
                    Message msg = Message.obtain(handler);
                    msg.obj = result;
                    msg.sendToTarget();
                };
            }.start();
        }else{
            DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_no_network_text"));
        }
    }
    
    /**
     * Same as the four-argument version, but it tags the reply with type in msg.arg1 and picks the
     * loading text from it. TYPE_USER shows the registering text, TYPE_TOURIST the binding text,
     * and any other code (1, 0 or -1) the logging-in text.
     */
    private void loginMethod(final Context context,final String path,final Map<String,String> params,final Handler handler,final int type){
        if(HttpUtils.isNetworkAvailable(context)){   
        	String tip = "";
        	if(type == TYPE_USER)
        		tip =  StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_reging_text");
        	else{
        		if(type == TYPE_TOURIST)	//绑定
        			tip = StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_binding_text");
        		else
        			tip = StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_logining_text");
        	}
        	// Unlike the other version, the previous loading dialog is not cleared first but is
        	// handed to DialogUtils.getLoadingDialog.
        	httpLoadingDialog = DialogUtils.getLoadingDialog(context, httpLoadingDialog, tip);        	
            httpLoadingDialog.show(); 

            new Thread(){
                public void run() {
                    //网络请求
                    String result = HttpUtils.doPost(path, params);
                   
                    //通知ui主线程
                    Message msg = Message.obtain(handler);
                    msg.obj = result;
                    msg.arg1 = type;
                    msg.sendToTarget();
                };
            }.start();
        }else{
            DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_no_network_text"));
        }
    }
    
    /**注册，绑定界面跳转**/
    private void regOrBindDialog(final Context context){
        //界面初始化
        final Dialog dialog = new Dialog(context,MResource.getIdByName(context, "style", "myDialog"));
        //setContentView
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "com_kingnet_fbsdk_login_reg"), null);
        //返回
        ImageView dialog_back_iv = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "dialog_back_iv"));
        //username
        final EditText reg_name_et = (EditText) view.findViewById(MResource.getIdByName(context, "id", "reg_name_et"));
        //password
        final EditText reg_pwd_et = (EditText) view.findViewById(MResource.getIdByName(context, "id", "reg_pwd_et"));
        //confirm password
        final EditText reg_pwd_again_ed = (EditText) view.findViewById(MResource.getIdByName(context, "id", "reg_pwd_again_ed"));
        //协议
        RelativeLayout reg_protocol_rlayout = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "reg_protocol_rlayout"));
        reg_protocol_rlayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context , SDKProtocolActivity.class);
				context.startActivity(intent);
			}
        	
        });
        //协议同意选择框
        final CheckBox reg_protocol_cb = (CheckBox) view.findViewById(MResource.getIdByName(context, "id", "reg_protocol_cb"));
        reg_protocol_cb.setBackgroundResource(R.drawable.protocol_agree_on);
        //注册事件id
        final Button reg_bind_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "reg_bind_btn"));
        //错误提示
        final TextView error_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "error_tv"));
        
        /**创建Handler接收线程消息**/
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                httpLoadingDialog.dismiss(); 
                //收集到登录dialog列表中，用于application退出时消除异常
                if(dialogList!=null)
                	dialogList.add(httpLoadingDialog);
                String result = (String) msg.obj;
                Log.e("regbind", "****="+result);
                if(!StringUtils.isEmpty(result)){
                	Gson mGson = new Gson();
                    GenBean mGenBean = mGson.fromJson(result, GenBean.class);
                    if(mLoginCallbackInterface!=null){
                        if(mGenBean.ret==0){
                        	
                        	if(regOrBindType == TYPE_TOURIST)
                        		DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_bind_success_text"));
                        	else
                        		DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_reg_success_text"));                     
                        	
                            ResultBean mResultBean = mGson.fromJson(result, ResultBean.class);
                            //设置回调接口 返回id和token
                            mLoginCallbackInterface.onLoginSuccess(mResultBean.msg.kingnetid, mResultBean.msg.token);
                            saveCurrInfo(mResultBean.msg);
                            //保存到sharedference	    
                            SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                            Editor editor = sp.edit();
                            String user = sp.getString("account_user", "");
                            if(regOrBindType == TYPE_TOURIST){
                                if(!StringUtils.isEmpty(user)){
                                    user = user.replace(bindname, name);	//用绑定的账户名替换原账户名
                                    editor.putString("account_user", user);
                                }
                                
                                String token = sp.getString("account_token", "");
                                if(StringUtils.isEmpty(token)){
                                    editor.putString("account_token", mResultBean.msg.token);
                                }else{ //替换                              
                                    // The index comes from committed preferences, which still hold
                                    // bindname because the editor is committed only below.
                                    String tstr = getUserTokenList(context).get(getSpeAccountIndex(context, bindname));
                                    token = token.replace(tstr, mResultBean.msg.token);
                                    editor.putString("account_token", token);    
                                }                             
                            }else{
                                if(StringUtils.isEmpty(user)){
                                    editor.putString("account_user", name);
                                }else{
                                    editor.putString("account_user", name+","+user);
                                }
                                
                                String token = sp.getString("account_token", "");
                                if(StringUtils.isEmpty(token)){
                                    editor.putString("account_token", mResultBean.msg.token);
                                }else{
                                    editor.putString("account_token", mResultBean.msg.token+","+token);
                                }
                            }
                            
                            editor.commit();
                            // Both lists are read back after the commit, for logging only.
                            String t = "保存后的用户名:"+getUserAccountList(context);
                            Log.e("tag", t);
                            List<String> savedTokens = getUserTokenList(context);
                            t = "绑定成功后的token数:"+(savedTokens==null ? 0 : savedTokens.size());
                            Log.e("tag", t);
                            dialog.dismiss();
                        }
                        else{
                        	// On failure, the server's msg is shown in the form, and the form
                        	// stays open for another try.
                        	if(regOrBindType == TYPE_TOURIST)
                        		DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_bind_failured_text"));
                        	else
                        		DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_reg_failed_text"));
                            mLoginCallbackInterface.onLoginFailure();
                            error_tv.setVisibility(View.VISIBLE);
                            error_tv.setText( (String)mGenBean.msg );
                        }
                    }
                }
            }
        };
        
        // The layout depends on the mode: only registration shows the agreement row and the
        // register look of the button.
        if(regOrBindType == TYPE_USER){
            reg_protocol_rlayout.setVisibility(View.VISIBLE);
            reg_bind_btn.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_reg_text"));
            reg_bind_btn.setBackgroundResource(MResource.getIdByName(context, "drawable", "com_kingnet_fbsdk_register_selector"));
        }else{
            reg_protocol_rlayout.setVisibility(View.GONE);
            reg_bind_btn.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_bind_text"));    
            reg_bind_btn.setBackgroundResource(MResource.getIdByName(context, "drawable", "com_kingnet_fbsdk_bind_selector"));
        }
        //返回 
        dialog_back_iv.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
            	// Back returns to the saved-account dialog, the only dialog that opens this one.
            	dialog.dismiss();
            	LoginUtils.this.initLogined(context);
            }
            
        });
        /** register action **/
        reg_bind_btn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                //再次判断协议
                if(!reg_protocol_cb.isChecked()){
                	
                	reg_protocol_cb.setBackgroundResource(R.drawable.protocol_agree_on);
                	DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "reg_protocol_argee_text"));
                	
                }else{	//用户同意协议
                	
                	reg_protocol_cb.setBackgroundResource(R.drawable.protocol_agree_off);
                    //获取内容
                    Map<String,String> params = new HashMap<String,String>();
                    name = reg_name_et.getText().toString().trim();
                    String pwd = reg_pwd_et.getText().toString().trim();
                    String confirm_pwd = reg_pwd_again_ed.getText().toString().trim()+"";
                    
                    params.put("account", name);
                    params.put("password", pwd);	
                    // Requires mConfigBean from initSDK, since app_secret is read here before the
                    // null check below.
                    params.put("secret", mConfigBean.app_secret);
                    params.put("device", StringUtils.getDeviceNo(context));
                    String path = "";
                    if(regOrBindType == TYPE_USER){	//注册网络请求参数
                        if(mConfigBean!=null){
                            path = mConfigBean.url+"/m/mapp/register";
                        }
                    }else{	//绑定账户需要提交的参数
                        // Binding also sends the device's guest account, the same device@tourist
                        // value that guest login uses.
                        params.put("bindaccount", StringUtils.getDeviceNo(context)+"@tourist");
                        if(mConfigBean!=null){
                            path = mConfigBean.url+"/m/mapp/bind";
                        }
                    }
                    
                    // Checks run in order: email format, non-empty password, matching
                    // confirmation. The first failure is shown in error_tv and nothing is sent.
                    if(!StringUtils.isEmail(name)){
                        error_tv.setVisibility(View.VISIBLE);
                        if(TYPE_USER == regOrBindType)
                            error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_email_reg_only_text"));
                        else
                            error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_email_bind_only_text"));
                    }else{
                        if(StringUtils.isEmpty(pwd)){
                            error_tv.setVisibility(View.VISIBLE);
                            error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_pwd_null_text"));
                        }else{
                            if(pwd.equals(confirm_pwd)){
                                error_tv.setVisibility(View.GONE);
                                error_tv.setText("");
                                // regOrBindType doubles as msg.arg1, which makes loginMethod show
                                // the registering or binding text.
                                loginMethod(context, path, params, handler, regOrBindType);
                            }else{
                                error_tv.setVisibility(View.VISIBLE);
                                error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_pwd_not_same_text"));
                            }
                        }
                    }
            	}
            } 
        });
        
        //显示对话框
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        dialogList.add(dialog); 
    }
    
    /**登录界面跳转**/
    private void loginDialog(final Context context){
        //界面初始化
        final Dialog dialog = new Dialog(context,MResource.getIdByName(context, "style", "myDialog"));
        //setContentView
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "com_kingnet_fbsdk_login_log"), null);
        //返回
        ImageView dialog_back_iv = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "dialog_back_iv"));
        //username
        final EditText login_name_et = (EditText) view.findViewById(MResource.getIdByName(context, "id", "login_name_et"));
        //password
        final EditText login_pwd_et = (EditText) view.findViewById(MResource.getIdByName(context, "id", "login_pwd_et"));
        //登录事件id
        Button login_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "login_btn"));
        //错误提示
        final TextView error_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "error_tv"));
        
        /**创建Handler接收线程消息**/
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                httpLoadingDialog.dismiss(); 
                //收集到登录dialog列表中，用于application退出时消除异常
                if(dialogList!=null)
                	dialogList.add(httpLoadingDialog);
                String result = (String) msg.obj;
                if(!StringUtils.isEmpty(result)){
                    Gson mGson = new Gson();
                    GenBean mGenBean = mGson.fromJson(result, GenBean.class);
                    if(mLoginCallbackInterface!=null){
                        if(mGenBean.ret==0){
                            ResultBean mResultBean = mGson.fromJson(result, ResultBean.class);
                            //设置回调接口 返回id和token
                            mLoginCallbackInterface.onLoginSuccess(mResultBean.msg.kingnetid, mResultBean.msg.token);
                            saveCurrInfo(mResultBean.msg);
                            //保存到sharedference	    
                            SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                            Editor editor = sp.edit();
                            editor.putBoolean("hasloginrecord", true);
                            
                            // Keeps one entry per name: a new name is prepended with its token,
                            // and a known name keeps its index while its token is replaced there.
                            if(!isAccountExist(context, name)){
                                String account = sp.getString("account_user", "");
                                if(StringUtils.isEmpty(account)){
                                    editor.putString("account_user", name);
                                }else{
                                    editor.putString("account_user", name+","+sp.getString("account_user", ""));
                                }
                                String token = sp.getString("account_token", "");
                                if(StringUtils.isEmpty(token)){
                                    editor.putString("account_token", mResultBean.msg.token);
                                }else{
                                    editor.putString("account_token", mResultBean.msg.token+","+sp.getString("account_token", ""));
                                }
                            }else{
                                String token = sp.getString("account_token", "");
                                String tstr = getUserTokenList(context).get(getSpeAccountIndex(context, name));
                                token = token.replace(tstr, mResultBean.msg.token);
                                editor.putString("account_token", token);
                                
                            }   
                            editor.commit();
                            dialog.dismiss();
                        }
                        else{
                            error_tv.setVisibility(View.VISIBLE);
                            error_tv.setText( (String)mGenBean.msg );
                            mLoginCallbackInterface.onLoginFailure();
                        }
                    }
                }
            }
        };
        //返回 
        dialog_back_iv.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(hasLoginedRecord(context)){
                    LoginUtils.this.initLogined(context);
                }else{
                    LoginUtils.this.init(context);
                }
            }
            
        });
        /** login action **/
        login_btn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Nothing happens without a loaded config. An empty name or password shows an
                // error; unlike registration, the name is not checked for email format here.
                if(mConfigBean!=null){
                    String path = mConfigBean.url+"/m/mapp/login";
                    
                    name = login_name_et.getText().toString().trim();
                    String pwd = login_pwd_et.getText().toString().trim();
                    
                    //判断内容
                    if(StringUtils.isEmpty(name)){
                        error_tv.setVisibility(View.VISIBLE);
                        error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_username_null_text"));
                    }else if(StringUtils.isEmpty(pwd)){
                        error_tv.setVisibility(View.VISIBLE);
                        error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_pwd_null_text"));
                    }else{
                        error_tv.setVisibility(View.GONE);
                        error_tv.setText("");
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("account", name);
                        params.put("device", StringUtils.getDeviceNo(context));
                        params.put("password", pwd);
                        params.put("secret", mConfigBean.app_secret);
                        loginMethod(context, path, params, handler);
                    }
                    
                }
            } 
        });
        //显示对话框
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        dialogList.add(dialog);
    }
    
    /**注册界面跳转**/
    private void regDialog(final Context context){
        //界面初始化
        final Dialog dialog = new Dialog(context,MResource.getIdByName(context, "style", "myDialog"));
        //setContentView
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "com_kingnet_fbsdk_login_reg"), null);
        //返回
        ImageView dialog_back_iv = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "dialog_back_iv"));
        //username
        final EditText reg_name_et = (EditText) view.findViewById(MResource.getIdByName(context, "id", "reg_name_et"));
        //password
        final EditText reg_pwd_et = (EditText) view.findViewById(MResource.getIdByName(context, "id", "reg_pwd_et"));
        //confirm password	
        final EditText reg_pwd_again_ed = (EditText) view.findViewById(MResource.getIdByName(context, "id", "reg_pwd_again_ed"));
        /** 注册 **/
        Button reg_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "reg_bind_btn"));
        //错误提示
        final TextView error_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "error_tv"));
        
        /**创建Handler接收线程消息**/
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                httpLoadingDialog.dismiss(); 
                //收集到登录dialog列表中，用于application退出时消除异常
                if(dialogList!=null)
                	dialogList.add(httpLoadingDialog);
                String result = (String) msg.obj;
                if(!StringUtils.isEmpty(result)){
                    Gson mGson = new Gson();
                    GenBean mGenBean = mGson.fromJson(result, GenBean.class);
                    if(mLoginCallbackInterface!=null){
                        if(mGenBean.ret==0){
                            ResultBean mResultBean = mGson.fromJson(result, ResultBean.class);
                            //设置回调接口 返回id和token
                            mLoginCallbackInterface.onLoginSuccess(mResultBean.msg.kingnetid, mResultBean.msg.token);
                            saveCurrInfo(mResultBean.msg);
                            //保存到sharedference	    
                            SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                            Editor editor = sp.edit();
                            editor.putBoolean("hasloginrecord", true);
                            
                            String accounts = sp.getString("account_user", "");
                            if(StringUtils.isEmpty(accounts)){
                                editor.putString("account_user", name);
                            }else{
                                editor.putString("account_user", name+","+sp.getString("account_user", ""));
                            }
                            String token = sp.getString("account_token", "");
                            if(StringUtils.isEmpty(token)){
                                editor.putString("account_token", mResultBean.msg.token);
                            }else{
                                editor.putString("account_token", mResultBean.msg.token+","+sp.getString("account_token", ""));
                            }
                            
                          
                            editor.commit();
                            dialog.dismiss();
                        }
                        else{
                            error_tv.setVisibility(View.VISIBLE);
                            error_tv.setText( (String)mGenBean.msg );
                            mLoginCallbackInterface.onLoginFailure();
                        }
                    }
                }
            }
        };
        
        //返回 
        dialog_back_iv.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoginUtils.this.init(context);
            }
            
        });
        /** register action **/
        reg_btn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                //获取内容
                name = reg_name_et.getText().toString().trim();
                String pwd = reg_pwd_et.getText().toString().trim();
                String confirm_pwd = reg_pwd_again_ed.getText().toString().trim()+"";
                
                //判断内容
                if(StringUtils.isEmpty(name)){
                    error_tv.setVisibility(View.VISIBLE);
                    error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_username_null_text"));
                }else if(!StringUtils.isEmail(name)){
                    error_tv.setVisibility(View.VISIBLE);
                    error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_email_reg_only_text"));
                }else{
                    if(StringUtils.isEmpty(pwd)){
                        error_tv.setVisibility(View.VISIBLE);
                        error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_pwd_null_text"));
                    }else{
                        if(pwd.equals(confirm_pwd)){
                            error_tv.setVisibility(View.GONE);
                            error_tv.setText("");
                            //请求注册网络
                            Map<String,String> params = new HashMap<String,String>();
                            params.put("account", name);
                            params.put("password", pwd);
                            params.put("device", StringUtils.getDeviceNo(context));
                            // app_secret is read before the mConfigBean check, so a loaded config
                            // is required here too.
                            params.put("secret", mConfigBean.app_secret);
                            if(mConfigBean!=null){
                                String path = mConfigBean.url+"/m/mapp/register";
                                loginMethod(context, path, params, handler);
                            }
                        }else{
                            error_tv.setVisibility(View.VISIBLE);
                            error_tv.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_pwd_not_same_text"));
                        }
                    }
                }
                
            } 
        });
        
        //显示对话框
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        dialogList.add(dialog);
    }
    
    
    /**初始化已登录界面*/
    public void initLogined(final Context context){     
    	// Builds the picker list from preferences and appends the localized other-account row as
    	// its last item; that row opens loginDialog. With no saved accounts, the adapter from an
    	// earlier call, if any, is kept.
    	List<String> accountlist = LoginUtils.this.getUserAccountList(context);
    	if(accountlist!=null){	//账户列表末尾加上其他账户选项
    		accountlist.add(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_other_text"));
    		accountListAdapter = new AccountListAdapter(context, accountlist);
    	}
        final Dialog dialog = new Dialog(context,MResource.getIdByName(context, "style", "myDialog"));
        // Handles three reply kinds by msg.arg1: -1 for Facebook (from doFbGet or a stored
        // Facebook row), 0 for guest, and 1 for an email login with a stored token. Unlike the
        // other handlers, it does not add its loading dialog to dialogList.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                httpLoadingDialog.dismiss();      
                String result = (String) msg.obj;
                Log.e("init", result+"");
                if(!StringUtils.isEmpty(result)){
                    Gson mGson = new Gson();
                    GenBean mGenBean = mGson.fromJson(result, GenBean.class);
                    if(mLoginCallbackInterface!=null){
                        if(mGenBean.ret==0){
                            ResultBean mResultBean = mGson.fromJson(result, ResultBean.class);
                            //设置回调接口 返回id和token
                            mLoginCallbackInterface.onLoginSuccess(mResultBean.msg.kingnetid, mResultBean.msg.token);
                            saveCurrInfo(mResultBean.msg);
                            //保存到sharedference	    
                            SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                            Editor editor = sp.edit();
                            
                            String tokens = sp.getString("account_token", "");
                            // The Facebook branch matches init's: a new id is prepended with its
                            // token, a known id has its token replaced, and an empty current_fbid
                            // closes the dialog without storing anything.
                            if(msg.arg1 == -1){
                            	facebook_id = mResultBean.msg.current_fbid;
                            	Log.e("facebookid", "当前的facebookid是"+facebook_id);
                            	if(!StringUtils.isEmpty(facebook_id))
                            	{
                            		if(!isAccountExist(context, facebook_id)){
                                        String account = sp.getString("account_user", "");
                                        if(StringUtils.isEmpty(account)){
                                            editor.putString("account_user", facebook_id);
                                        }else{
                                            editor.putString("account_user", facebook_id+","+sp.getString("account_user", ""));
                                        }
                                        if(StringUtils.isEmpty(tokens)){
                                            editor.putString("account_token", mResultBean.msg.token);
                                        }else{
                                            editor.putString("account_token", mResultBean.msg.token+","+tokens);
                                        }
                                    }else{                                       
                                        String tstr = getUserTokenList(context).get(getSpeAccountIndex(context, facebook_id));
                                        editor.putString("account_token", tokens.replace(tstr, mResultBean.msg.token));
                                        
                                    }
                            	}
                            	else
                            	{
                            		dialog.dismiss();
                                    return;
                            	}

                            }
                            else
                            {
	                            //游客登录计数
	                            if(msg.arg1 == 0){
	                                int t_num = sp.getInt("t_login_count", 0);
	                                if(t_num>3){
	                                    DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_login_welcome_text"));
	                                }else{
	                                    editor.putInt("t_login_count", ++t_num);
	                                }
	                            }
	                            
	                            // Guest and email logins only refresh the token of the chosen
	                            // entry, replacing the old token found at the index of name; no
	                            // entry is added.
	                            if(StringUtils.isEmpty(tokens)){
	                                editor.putString("account_token", mResultBean.msg.token);
	                            }else{	//替换存储token                              
	                                int index = getSpeAccountIndex(context, name);
	                                String tstr = getUserTokenList(context).get(index);
	                                String token = tokens.replace(tstr, mResultBean.msg.token);
	                                editor.putString("account_token", token);
	                            }
                            }
                            editor.commit();
                            dialog.dismiss();
                        }
                        else{
                            mLoginCallbackInterface.onLoginFailure();
                        }
                    }
                }
            }
        };
        
        //setContentView
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "com_kingnet_fbsdk_login_user_init"), null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "username_rlayout"));
        if(mConfigBean!=null){
            Log.e("AAAAAAAAAAAAA", "mConfigBean not null:" + mConfigBean.platform);
        }else{
            Log.e("AAAAAAAAAAAAA", "mConfigBean is null:");
        }
        final TextView login_name_et = (TextView) view.findViewById(MResource.getIdByName(context, "id", "login_username_et"));
        final ImageView arrowIV = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "select_icon_iv"));
        final ListView account_listview = (ListView) view.findViewById(MResource.getIdByName(context, "id", "account_listview"));
        
        
        /** 登录 **/
        Button login_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "login_btn"));
      
        // The name field and the Bind/Register button follow savePosition and manType. Row 0 shows
        // the newest account and other rows show the saved one. A guest or Facebook entry shows
        // the bare name and a Bind button; an email entry gets the localized user prefix and a
        // Register button.
        final Button reg_bind_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "reg_bind_btn"));
       
        //根据记录的position显示信息
        if(savePosition == 0)
        {
        	Log.e("saveposition", "saveposition的索引" + savePosition);
        	if(manType == TYPE_TOURIST)
        	{
        		if(StringUtils.isFBLogin(getNewlyUserAccount(context))){
        			
        		}
        		
        		System.out.println("111111111111111:"+TYPE_TOURIST);
        		
                login_name_et.setText(getNewlyUserAccount(context));
                
                reg_bind_btn.setBackgroundResource(MResource.getIdByName(context, "drawable", "com_kingnet_fbsdk_bind_selector"));
                reg_bind_btn.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_bind_account_text"));
        	}
        	else if(manType == TYPE_USER){
                
        		Log.e("init", "用戶模式");
                System.out.println("22222222222:"+TYPE_USER);
        		
                login_name_et.setText(StringUtils.getLocalizedString(context,"com_kingnet_fbsdk_user_text")+" "+getNewlyUserAccount(context));
                
                reg_bind_btn.setBackgroundResource(MResource.getIdByName(context, "drawable", "com_kingnet_fbsdk_register_selector"));
                reg_bind_btn.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_reg_text"));
        	}
        }
        else
        {
        	if(manType == TYPE_TOURIST)
        	{
        		if(StringUtils.isFBLogin(getNewlyUserAccount(context))){
        		
        		}
        		
        		System.out.println("333333333:"+TYPE_TOURIST);


                login_name_et.setText(getUserAccountList(context).get(savePosition));
                
                reg_bind_btn.setBackgroundResource(MResource.getIdByName(context, "drawable", "com_kingnet_fbsdk_bind_selector"));
                reg_bind_btn.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_bind_account_text"));
        	}
        	else if(manType == TYPE_USER){
        		
                
                System.out.println("444444444:"+TYPE_USER);
                
        		
                login_name_et.setText(StringUtils.getLocalizedString(context,"com_kingnet_fbsdk_user_text")+" "+getUserAccountList(context).get(savePosition));
                
                reg_bind_btn.setBackgroundResource(MResource.getIdByName(context, "drawable", "com_kingnet_fbsdk_register_selector"));
                reg_bind_btn.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_reg_text"));
        	}
        }
      
        //选择更多账户动作
        OnClickListener accountListToggleListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The adapter is set on each press so the list shows current data. The same
				// listener, attached to the row, the arrow and the name field, opens or closes the
				// list and flips the arrow icon.
				if(accountListAdapter!=null)
                	account_listview.setAdapter(accountListAdapter);
				
				if(account_listview.getVisibility()==View.GONE) {
					account_listview.setVisibility(View.VISIBLE);
					arrowIV.setBackgroundResource(MResource.getIdByName(context, "drawable", "com_kingnet_fbsdk_arrow_up"));
				}
				else {
					account_listview.setVisibility(View.GONE);
					arrowIV.setBackgroundResource(MResource.getIdByName(context, "drawable", "com_kingnet_fbsdk_arrow_down"));
				}
			}
        };
        
        relativeLayout.setOnClickListener(accountListToggleListener);
        arrowIV.setOnClickListener(accountListToggleListener);
        login_name_et.setOnClickListener(accountListToggleListener);
    
        /** 选择账户ListView点击事件 */
        account_listview.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The last row is the appended other-account item and opens the password login.
				// Any other row is remembered in savePosition and classified: an email becomes
				// TYPE_USER, and a Facebook id or a guest label becomes TYPE_TOURIST.
				// regOrBindType follows manType.
				if(accountListAdapter.getAccounts()!=null && accountListAdapter.getAccounts().size()>=0){
					
					if(position == accountListAdapter.getAccounts().size()-1){
						dialog.dismiss();
						loginDialog(context);
					}else{
						savePosition = position;
						String accountname = accountListAdapter.getAccounts().get(position);
						
						System.out.println("accountnameeeeeeeee:"+accountname);
						
						if(StringUtils.isEmail(accountname)){
							manType = TYPE_USER;
							regOrBindType = manType;
							login_name_et.setText(StringUtils.getLocalizedString(context,"com_kingnet_fbsdk_user_text")+" "+accountname);
							reg_bind_btn.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_reg_text"));
						}
						else if(StringUtils.isFBLogin(accountname))
						{
							manType = TYPE_TOURIST;
							regOrBindType = manType;
							login_name_et.setText(accountname);
							reg_bind_btn.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_bind_account_text"));
						}
						else{
							manType = TYPE_TOURIST;
							regOrBindType = manType;
							login_name_et.setText(accountname);
							reg_bind_btn.setText(StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_bind_account_text"));
						}
						account_listview.setVisibility(View.GONE);
					}
				}
			}	
		});
        
        //fb登录按钮
        LoginButton fackbook_login_btn = (LoginButton) view.findViewById(MResource.getIdByName(context, "id", "fackbook_login_btn"));
       
        fackbook_login_btn.setReadPermissions(Arrays.asList("email"));
        
        login_btn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
            	// The account sent is the row at savePosition, which defaults to the newest. It is
            	// also stored in name so the reply handler can find that entry's token.
            	String username = accountListAdapter.getAccounts().get(savePosition);
            	name = username;
            	Log.e("name", "选中提交的用户名"+name);
            	if(!StringUtils.isEmpty(username))
            	{
            		Map<String,String> params = new HashMap<String,String>();
                    // Three request shapes: an email logs in with its stored token instead of a
                    // password (arg1 1), a Facebook id is sent as id@facebook (arg1 -1), and
                    // anything else is the device guest account (arg1 0).
                    if(StringUtils.isEmail(username)){
                    	
                        if(mConfigBean!=null){
                            String path = mConfigBean.url+"/m/mapp/login";
                            
                            //非游客
                            params.put("account", username);
                            params.put("device", StringUtils.getDeviceNo(context));
                            // The token is taken at the account's index, which relies on the two
                            // preference lists staying aligned.
                            params.put("token", getUserTokenList(context).get(getSpeAccountIndex(context, username)));
                            params.put("secret", mConfigBean.app_secret); 
                            loginMethod(context, path, params, handler, 1);
                        }                 
                    }else if(StringUtils.isFBLogin(username)){
                    	
                    	if(mConfigBean!=null){
                            
                            facebook_id = username;
                            
                            String path = mConfigBean.url+"/m/mapp/login";
                            
                            params.put("account", username+"@facebook");
                            params.put("device", StringUtils.getDeviceNo(context));
                            params.put("secret", mConfigBean.app_secret); 
                            loginMethod(context, path, params, handler, -1);
                        }
                        
                    }
                    else{	//游客登录
                        if(mConfigBean!=null){
                        	
                            String path = mConfigBean.url+"/m/mapp/login";
                            params.put("account", StringUtils.getDeviceNo(context)+"@tourist");
                            params.put("device", StringUtils.getDeviceNo(context));
                            params.put("secret", mConfigBean.app_secret);
                            loginMethod(context, path, params, handler, 0);
                        }
                    }
            	}
            	
            } 
        });
        
        reg_bind_btn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
            	if(accountListAdapter!=null)
            		accountListAdapter.save();
            	
            	// bindname is the text shown in the field, which for an email entry includes the
            	// localized user prefix.
            	bindname = login_name_et.getText().toString().trim();
                dialog.dismiss();
                regOrBindDialog(context);	//初始化注册或绑定
            }
        });
        
        //fb登录按钮的回调方法
        fackbook_login_btn.setUserInfoChangedCallback(new UserInfoChangedCallback() {

            @Override
            public void onUserInfoFetched(GraphUser user) {
            	// Saves the adapter, then runs the Facebook login with this dialog's handler,
            	// whose -1 branch stores the Facebook id.
            	if(accountListAdapter!=null)
            		accountListAdapter.save();
            	
                Log.e("LoginUtils", "setUserInfoChangedCallback");
                doFbGet(context, dialog, handler);
               
            }
        });
        
        //显示对话框
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        dialogList.add(dialog);
        if(accountListAdapter!=null)
        	accountListAdapter.setDialog(dialog);
    }
    
    private void doFbGet(final Context context ,final Dialog dialog,final Handler handler)
    {
    	// Facebook login in three hops: Graph /me for the email, Graph /me/ids_for_business for
    	// the per-app ids, then a POST to the server's login path with is_fb_business=1. The reply
    	// reaches the given handler with arg1 -1. It proceeds only when facebookSession is set and
    	// OPENED; otherwise it only logs.
    	if(facebookSession!=null)
        {
        	Log.e("AAAAAAAAAAAAAAA", ""+facebookSession.getState());
        	if(facebookSession.getState() == SessionState.OPENED)
        	{
        		// The calling dialog is closed before the network check and before the Graph
        		// requests start.
        		dialog.dismiss();
	        	if(HttpUtils.isNetworkAvailable(context))
	            {   
	                httpLoadingDialog = null;
	                if (httpLoadingDialog == null) {
	                    httpLoadingDialog = DialogUtils.getLoadingDialog(context, httpLoadingDialog, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_logining_text"));
	                }
	                httpLoadingDialog.show(); 
	                
	                Request request = new Request(facebookSession, "/me", null, HttpMethod.GET, new Request.Callback() {
						
						@Override
						public void onCompleted(Response response) {
							
							Log.e("fb", "onCompleted****");
							GraphObject graphObject = response.getGraphObject();
							
							JSONObject jsonObject = graphObject == null ? new JSONObject() : graphObject.getInnerJSONObject();
							try {
								// A missing email, or a null Graph object (replaced by an empty
								// JSON object), leaves email empty, and the login continues
								// without it.
								email = jsonObject.getString("email");
							} catch (JSONException e) {
								e.printStackTrace();
								email = "";
							}
							Log.e("fb", "email is"+email);
							new Request(facebookSession, "/me/ids_for_business", null, HttpMethod.GET, new Request.Callback() {
					            @Override
					            public void onCompleted(Response response) {
					            	// The session is closed and its token cleared once the second
					            	// reply arrives, so each Facebook login needs a newly opened
					            	// session.
					            	facebookSession.closeAndClearTokenInformation();
			                    	facebookSession = null;
					            	GraphObject graphObject = response.getGraphObject();
									
									JSONObject jsonObject = graphObject == null ? new JSONObject() : graphObject.getInnerJSONObject();
									
									final String response_s = LoginUtils.this.getStrngFromJson(jsonObject);
									
									Log.e("response", response_s+"");
									
									// mConfigBean must still be loaded when this callback runs.
									final String path = mConfigBean.url+"/m/mapp/login";
					                final Map<String,String> params = new HashMap<String,String>();
					                
					                params.put("account",response_s);
					                params.put("secret", mConfigBean.app_secret); 
					                params.put("email", email);
					                params.put("is_fb_business", "1");
					                
					                Log.e("fb", "提交参数"+params.keySet());
					                
					                // If no ids could be read, the thread still sends a null
					                // result, so the handler only closes the loading dialog.
					                new Thread(){
					                    public void run() {
					                        //网络请求，没有读到facebook的id则不登录
					                        String result = response_s == null ? null : HttpUtils.doPost(path, params);
					                       
					                        //通知ui主线程
					                        Message msg = Message.obtain(handler);
					                        msg.obj = result;
					                        msg.arg1 = -1;
					                        msg.sendToTarget();
					                    };
					                }.start();
								}
					        }).executeAsync();
					        
						}
					});
	                request.executeAsync();
	                
	            }else{
	            	DialogUtils.showToast(context, StringUtils.getLocalizedString(context, "com_kingnet_fbsdk_no_network_text"));
	            }
        	}
        	else
        	{
        		Log.e("facebook", "facebookSession状态为"+facebookSession.getState());
        	}
        }
        else
        {
        	Log.e("facebook", "facebookSession為空");
        }
    }
    
    
    /**设置登录的监听接口*/
    public void setOnLoginListener(LoginCallbackInterface l){
        // Only one listener is kept. Each reply handler checks it, and when it is null, a
        // successful reply is neither reported nor stored.
        this.mLoginCallbackInterface = l;
    }
    
    /**设置退出时的回调接口，用于向游戏发送退出消息*/
    public void setOnLogoutListener(LogoutCallbackInterface l){
           // The listener is stored in static fields of the two activities, and desc does not
           // clear them.
           UserCenterActivity.mLogoutCallbackInterface = l;
           PayPlatformActivity.mLogoutCallbackInterface = l;
    }
    
    /**所有资源销毁**/
    public void desc(){
        // Dismisses each collected dialog that has a context, then drops the list, listener,
        // adapter, account state, config, session and the singleton itself. manType and
        // regOrBindType keep their values.
        for(Dialog d : dialogList){
            if(d!=null && d.getContext()!=null){
            	d.dismiss();
            }
        }
        dialogList.clear();
        dialogList = null;
        mLoginCallbackInterface=null;
        if(accountListAdapter!=null){
            accountListAdapter.desc();
            accountListAdapter=null;
        }
        name=null;
        bindname=null;
        savePosition = 0;
        facebook_id = null;
        clearCurrInfo();
        mLoginUtils=null;
        mConfigBean = null;
        facebookSession = null;
    }
    
    /**
     * 获取已登录的所有账户
     * @param context
     * @return
     */
    private List<String> getUserAccountList(Context context){
    	List<String> strings = null;
    	SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    	String accs = sp.getString("account_user", null);
    	if(StringUtils.isEmpty(accs))
    		return null;
    	Log.e("user", "getUserAccountList()="+accs);
    	String[] str = accs.split(",");
    	if(str==null || str.length<=0) return null;
    	strings = new ArrayList<String>();
    	for(int i=0;i<str.length;i++){
    		strings.add(str[i]);
    	}
    	return strings;
    }
    
    /**
     * 获取已登录的所有账户的token
     * @param context
     * @return
     */
    private List<String> getUserTokenList(Context context){
    	// Same split for account_token. The write paths add or replace entries in both lists at
    	// the same position, so index i is meant to hold the token of account i.
    	List<String> strings = null;
    	SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    	String tokens = sp.getString("account_token", null);
    	if(StringUtils.isEmpty(tokens))
    		return null;
    	Log.e("token", "getUserTokenList()");
    	String[] str = tokens.split(",");
    	if(str==null || str.length<=0) return null;
    	strings = new ArrayList<String>();
    	for(int i=0;i<str.length;i++){
    		strings.add(str[i]);
    	}
    	return strings;
    }
    
    /**
     * 是否已存在该账户
     * @param context
     * @param account
     * @return
     */
    private boolean isAccountExist(Context context,String account){
    	// Exact, case-sensitive match against the saved names; an empty list or an empty account
    	// gives false.
    	List<String> alist = getUserAccountList(context);
    	if(alist == null || alist.size() ==0) return false;
    	Log.e("isAccountExist", alist.toString());
    	for(int i=0;i<alist.size();i++){
    		String temp = alist.get(i);

    		Log.e("isaccountexit", "temp="+temp+",account="+account);
    		if(StringUtils.isEmpty(account))
    			return false;
    		if(temp.equals(account)){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Index of the first exact match, or -1 when the list is empty or the name is absent; callers
     * use it to pick the token at the same position.
     */
    private int getSpeAccountIndex(Context context,String account){
    	List<String> alist = getUserAccountList(context);
    	if(alist == null || alist.size() ==0) return -1;
    	int index = -1;
    	for(int i=0;i<alist.size();i++){
    		String temp = alist.get(i);
    		if(account.equals(temp)){
    			index = i;
    			break;
    		}
    	}
    	
    	return index;
    }
    
    private boolean hasLoginedRecord(Context context){
    	SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    	return sp.getBoolean("hasloginrecord", false);
    }
    
    /**初始化sdk*/
    public void initSDK(Context context){
    	
    	// Must run before login: it loads mConfigBean from the asset XML, where a parse failure is
    	// only printed, then sets the account mode from the newest saved account.
    	try{
    		mConfigBean = readConfigXML(context, "UTF-8");  
    	}catch(Exception e){
    		e.printStackTrace();
    		System.out.println("crash:" + e.getMessage());
    	}
    	Log.e("configbean", mConfigBean.toString());
    	//获取用户模式
    	this.initLoginType(context);
    	this.getUserTokenList(context);
    }
    
    /**
     * The newest saved account sets both modes: an email gives TYPE_USER, and anything else, or no
     * accounts, gives TYPE_TOURIST.
     */
    private void initLoginType(Context context){
    	List<String> accounlist = this.getUserAccountList(context);
    	
    	if(accounlist!=null){
    		String accountname = accounlist.get(0);
    		if(StringUtils.isEmail(accountname))
    			manType = TYPE_USER;
    		else
    			manType = TYPE_TOURIST;
    	}
    	else
    	{
    		manType = TYPE_TOURIST;
    	}
    	regOrBindType = manType;
    }
    
    /**
     * 获得存储的最新一条用户数据
     * @param context
     * @return
     */
    private String getNewlyUserAccount(Context context){
    	// First entry in the list, which is the newest, or null when no accounts are saved.
    	List<String> accounlist = this.getUserAccountList(context);
    	String accountname = null;
    	if(accounlist!=null){
    		System.out.println("accounlist.count:"+accounlist.size());
    		accountname = accounlist.get(0);
    	}
    	return accountname;
    }
    
    //外部调用的登录方法
    public void login(Context context){
    	
 	   // hasloginrecord picks the saved-account dialog over the first-login dialog. The two config
 	   // requests start after the dialog is shown and finish in the background; their results only
 	   // change fields used later.
 	   if(hasLoginedRecord(context)){
 		   initLogined(context);//已登录过，进入第二次以后的登录方法
 	   }else{
 		   init(context); //第一次登录方法
 	   }
 	   initInfo(context);
 	   initPhoneEnv(context);
    }
    
    /**
     * 初始化参数
     * @param context
     */
    private void initInfo(Context context){
    	// Asks the customMade endpoint for feature flags, using package_name and the secret as
    	// they are at call time. Nothing is sent when either is empty or there is no network, and
    	// a reply whose ret is not 0 leaves the flags unchanged.
    	final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if(!StringUtils.isEmpty(result)){
					try {
						JSONObject obj = new JSONObject(result);
						int status = obj.getInt("ret");
						if(status == 0){
							obj = obj.getJSONObject("msg");
							Log.e("is_user", obj.toString());
							is_custom = obj.getInt("is_custom");
							is_ucenter = obj.getInt("is_ucenter");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
    		
    	};
    	
    	final String path = mConfigBean.url+"/m/mapp/customMade";
    	final Map<String,String> params = new HashMap<String,String>();
    	
    	if(!StringUtils.isEmpty(mConfigBean.package_name) && !StringUtils.isEmpty(mConfigBean.app_secret)){
    		params.put("packagename", mConfigBean.package_name+"");
    	    params.put("secret", mConfigBean.app_secret+"");
    	    //网络请求
    	    if(HttpUtils.isNetworkAvailable(context)){
    	        new Thread(){	//开启子线程，防止阻塞主线程
    	        		@Override
    	        		public void run() {
    	        			//发送网络请求
    	        			String result = HttpUtils.doPost(path, params);
    	        			//获取发往主线程的消息
    	        			Message msg = Message.obtain(handler);
    	        			msg.obj = result;
    	        			if(msg!=null)
    	        				msg.sendToTarget();
    	        		};	
    	        }.start();
    	    }
    	}
    	
    }
    /**
     * 初始化环境变量
     * @param context
     */
    private void initPhoneEnv(Context context){
    	
        // Asks getEnv for a locale-specific secret and, on ret 0, overwrites
        // mConfigBean.app_secret with env_secret, so requests built after the reply use it.
        // Because login calls initInfo first, that request still carries the secret from
        // config.xml.
        final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if(!StringUtils.isEmpty(result)){
					try {
						JSONObject obj = new JSONObject(result);
						int status = obj.getInt("ret");
						if(status == 0){
							obj = obj.getJSONObject("msg");
							String app_secret = obj.getString("env_secret");
							if(mConfigBean!=null){
								mConfigBean.app_secret = app_secret;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
    		
    	};
    	
    	final String path = mConfigBean.url+"/m/mapp/getEnv";
    	final Map<String,String> params = new HashMap<String,String>();
    	
    	if(!StringUtils.isEmpty(mConfigBean.app_secret)){
    		// Uses the default locale's string, such as en_US; zh_CN is used only when that string
    		// is empty.
    		String env = "zh_CN";
    		if(!StringUtils.isEmpty(Locale.getDefault().toString())){
    			env = Locale.getDefault().toString();
    		}
    		params.put("env", env+"");
    	    params.put("secret", mConfigBean.app_secret+"");
    	    //网络请求
    	    if(HttpUtils.isNetworkAvailable(context)){
    	        new Thread(){	//开启子线程，防止阻塞主线程
    	        		@Override
    	        		public void run() {
    	        			//发送网络请求
    	        			String result = HttpUtils.doPost(path, params);
    	        			//获取发往主线程的消息
    	        			Message msg = Message.obtain(handler);
    	        			msg.obj = result;
    	        			if(msg!=null)
    	        				msg.sendToTarget();
    	        		};	
    	        }.start();
    	    }
    	}
    	
    }
    
    /**
     * True only after a customMade reply set is_ucenter to 1; it is 0 before that reply and after
     * desc.
     */
    public boolean isUsrVisible(){
    
    	return (is_ucenter==1);
    }
    
    public boolean isCustomVisible(){
		
    	return (is_custom == 1);
    }

    /**
     * Does nothing unless the customMade reply enabled the user centre.
     */
    public void jump2UsrCenter(Context context){
		if(isUsrVisible()){
			Intent intent = new Intent(context, UserCenterActivity.class);
			context.startActivity(intent);
		}
	}
	/**
	 * Pull-parses assets/config/config.xml into a ConfigBean created at the start-document event.
	 * Each known tag's text is copied into the matching field, and unknown tags and end tags are
	 * skipped, so element nesting does not matter. The asset is closed only when parsing ends
	 * without an exception.
	 */
	private ConfigBean readConfigXML(Context context,String encode) throws Exception{
		
		ConfigBean mConfigBean = null;
		InputStream inStream = context.getResources().getAssets().open("config/config.xml"); 
		
		if(inStream==null) return null;
		
		XmlPullParserFactory pullParserFactory=XmlPullParserFactory.newInstance(); /**创建一个XmlPullParserFactory*/
		XmlPullParser pullParser = pullParserFactory.newPullParser();	/**通过Factory拿到PullParser实例*/
		pullParser.setInput(inStream, encode);	/**设置输入流 并指明编码方式*/
		int eventType = pullParser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT){
			String nodeName = pullParser.getName(); /**得到当前节点的名字*/
			switch (eventType) {
			/**文档开始事件,可以进行数据初始化处理*/
			case XmlPullParser.START_DOCUMENT:
				mConfigBean = new ConfigBean();
			break;
			/**开始元素事件*/
			case XmlPullParser.START_TAG:
				if("app_secret".equals(nodeName))
					mConfigBean.app_secret = pullParser.nextText();
				else if("google_id".equals(nodeName))
					mConfigBean.google_id = pullParser.nextText();
				else if("product_icon_path".equals(nodeName))
					mConfigBean.product_icon_path = pullParser.nextText();
				else if("platform".equals(nodeName))
					mConfigBean.platform = pullParser.nextText();
				else if("url".equals(nodeName))
					mConfigBean.url = pullParser.nextText();	
				else if("isdebug".equals(nodeName))
					mConfigBean.isdebug = Boolean.parseBoolean(pullParser.nextText());
				else if("package_name".equals(nodeName))
					mConfigBean.package_name = pullParser.nextText();	
				else if("attempt_num".equals(nodeName)){
					// attempt_num is capped at 5 and falls back to 3 when the text is not an
					// integer: "9" gives 5, "2" stays 2, and "x" gives 3.
					try{
						mConfigBean.attempt_num = Integer.parseInt(pullParser.nextText());
						if(mConfigBean.attempt_num > 5)
							mConfigBean.attempt_num = 5;
					}catch(Exception e){
						mConfigBean.attempt_num = 3;
					}
				}
					
			break;
			/**结束元素事件*/
			case XmlPullParser.END_TAG:

			break;
			default:
			break;
			}
		// nextText leaves the parser on the element's end tag, so next() moves on from there;
		// without this step the loop would never advance.
		eventType = pullParser.next(); /**一定要更新事件类型*/
		}
		inStream.close();
		return mConfigBean;
		
    }
	
	/**
	 * Starts the given activity class from startcontext, without involving any of the login
	 * dialogs.
	 */
	public void jump2Login(Context startcontext,Class<?> loginContext){
		Intent intent = new Intent(startcontext, loginContext);
		startcontext.startActivity(intent);
	}
	
}
