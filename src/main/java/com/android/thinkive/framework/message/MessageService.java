/*
 * Delivers an AppMessage to modules from ModuleManager and returns one JSON reply string. A named
 * target reaches each module registered under that name. An empty target is broadcast to every
 * module except the sender. An empty reply becomes MessageManager's -1 return, and an error_no of
 * "1" is rewritten to "0" before the reply goes back.
 */
package com.android.thinkive.framework.message;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleEntry;
import com.android.thinkive.framework.module.ModuleManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {
	
	private Context mContext;
	/**
	 * Created on first use; the Context from that first getInstance call is kept and later ones
	 * are ignored.
	 */
	private static MessageService sInstance= null;
	
	private MessageService(Context context){
		this.mContext=context;
	}
	
	public static MessageService getInstance(Context context){
		if(sInstance==null){
			sInstance=new MessageService(context);
		}
		return sInstance;
	}
	
	protected String handlerMessage(AppMessage appMessage){
		
		String targetModuleName=appMessage.getTargetModule();
		String sourceModuleName=appMessage.getSourceModule();
		
		String result=null;
		if(TextUtils.isEmpty(targetModuleName)){
			result=broadcastMessage(appMessage, sourceModuleName);
		}else{
			ArrayList<IModule> moduleList=ModuleManager.getInstance().getModule(targetModuleName);
			if(moduleList!=null&&moduleList.size()>0){
				for(IModule module:moduleList){
					// Each module under the name is called, but only the last reply survives.
					result=module.onMessageReceive(appMessage);
				}
			}
		}
		
		if(TextUtils.isEmpty(result)){
			result=MessageManager.getInstance(this.mContext).buildMessageReturn(-1,null,null);
		}
		
		// A reply that is not valid JSON is logged and returned as it is.
		try {
			JSONObject json=new JSONObject(result);
			String code=json.optString("error_no");
			if("1".equals(code)){
				json.put("error_no", "0");
			}
			result=json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private String broadcastMessage(AppMessage appMessage,String sourceModuleName){
		//保存返回结果
		String result="";
		//获取所有模块
		ArrayList<ModuleEntry> moduleList=ModuleManager.getInstance().getAllModule();
		for(int i=0;i<moduleList.size();i++){
			ModuleEntry moduleEntry=moduleList.get(i);
			IModule module=moduleEntry.getModule();
			//如果是主动发出消息的模块则跳过 
			if(moduleEntry.getName().equals(sourceModuleName)){
				continue;
			}
			
			String res=module.onMessageReceive(appMessage);
			if(TextUtils.isEmpty(res)){
				continue;
			}
			
			try {
				JSONObject res_json=new JSONObject(res);
				String code=res_json.optString("error_no");
				// The first "1" reply wins and ends the loop. A "0" reply is kept but scanning
				// goes on, so the last "0" wins. Other codes and non-JSON replies are skipped,
				// leaving "" if none match.
				if("1".equals(code)){
					result=res;
				}else if("0".equals(code)){
					result=res;
					continue;
				}else{
					continue;
				}
				break;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
