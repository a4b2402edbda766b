/*
 * Turns a server reply into a status code and, depending on the request kind the caller names in
 * busi, copies parts of the reply into preferences, the shared PublicData fields or the reminder
 * database. The caller passes the transport status and the raw body to commonParse. A nonzero
 * status passes straight through, and a zero one is checked, parsed and mapped to a result.
 * resultCode and message stay on the instance for the caller to read after the call, so an
 * instance only ever holds the last reply's values. masked keeps passwords out of the logs, and
 * parseFloat keeps odd numbers from throwing.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.HTagUtils;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.model.RemindNotesData;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class HttpResDataService {
    public final String TAG = getClass().getName();

    private Context context;
    
    /**
     * Holds the "result" string of the last parsed reply. It keeps its earlier value when a body
     * fails the format check below.
     */
    public String resultCode = "";		//解析结果：0-正确，其他-错误
    public String message = "";	//错误信息

    /**
     * Leaves context null. Every branch below that writes preferences or opens DBService passes
     * that context on.
     */
    public HttpResDataService() {
    }
    
    public HttpResDataService(Context context) {
    	this.context = context;
    }
    
    /**
     * Returns respondStatus unchanged when it is nonzero. Otherwise it returns 2 when the body
     * lacks any of the three keys, 3 on a JSONException, 0 on success (90000 plus the new id for
     * busi "9"), and on failure 1 or one of 7782, 7795, 7784, 7789 or -999.
     */
    public int commonParse(int respondStatus, String respondBody, String busi) {
    	int state = -1;
    	
		try{
			Logger.d(TAG,">>>>>respondStatus:"+respondStatus);	
			Logger.d(TAG,">>>>>respondBody:"+masked(respondBody));	
			if(respondStatus==0){
				// This is a plain substring test done before parsing. A body containing the three
				// quoted keys anywhere, even nested, goes on to the parser.
				if(respondBody.indexOf("\"result\"")== -1 || respondBody.indexOf("\"message\"")== -1 || respondBody.indexOf("\"data\"")== -1){
					respondStatus = 2;		//响应格式错误
					Logger.e(TAG, "Error Respond State is "  + respondStatus);
				}else{
					JSONObject jsonObj = new JSONObject(respondBody);
					
					// getString throws JSONException when either key is absent, so such a reply
					// ends as 3.
					resultCode = jsonObj.getString("result");	
					message = jsonObj.getString("message");
					
					Logger.i(TAG,">>>>>resultCode:"+resultCode);
					Logger.i(TAG,">>>>>message:"+message);
					Logger.i(TAG,">>>>>busi:"+busi);
					
					if("0".equals(resultCode)){	//成功
						if("1".equals(busi)){
							state = 0;
							String data = jsonObj.getString("data");
							Logger.i(TAG,">>data:"+data);
							JSONObject json=new JSONObject(data);
							String id = json.getString("id");
							String userId = json.getString("userId");

							// The registration reply also resets the known firmware version to 0.0
							// until busi "20" stores a new one.
							ConfigHelper.setCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", userId);
							ConfigHelper.setSharePref(context, "setting", "CURRENT_REGID_ITEM", id);	
							
							ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MAJOR_ITEM", 0);
							ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MINOR_ITEM", 0);
							
						} else if("2".equals(busi)){							//登陆
							state = 0;

							String data = jsonObj.getString("data");
							Logger.i(TAG,">>data:"+masked(data));
							JSONObject json=new JSONObject(data);

							String id = json.getString("id");
							String userId = json.getString("userId");
							String password = json.getString("password");
							String nickName = json.getString("nickName");
							String mail = json.getString("mail");
							String userName = json.getString("userName");
							String birthDate = json.getString("birthDate");
							String gender = json.getString("gender");
							// The results are discarded, but getString throws when a key is
							// missing. So a login reply lacking isBind, watchId or heightUnit ends
							// as 3 before anything is saved.
							json.getString("isBind");
							json.getString("watchId");
							String height = json.getString("height");
							String weight = json.getString("weight");
							String imgUrl = json.getString("imgUrl");
							json.getString("heightUnit");
                            // getInt throws unless countryId is a number or a numeric string.
                            int    countryCode = json.getInt("countryId");
							HTagUtils.D("登录成功，数据--> " + masked(json.toString()));

                            // The default "0" also applies when heightUnit is JSON null, so such a
                            // reply takes the conversion path below.
                            String heightUnit = "0";
                            Logger.i("", "");
                            if(!json.isNull("heightUnit")) {
                                if("0".equals(json.getString("heightUnit"))){
                                    heightUnit = "0";
    								PublicData.heightVal_unit = 0;
                                    Logger.i("", "UNIT_KEY=0");

                                    ConfigHelper.setSharePref(context, "setting", "UNIT_KEY", "0");

                                } else {
                                    heightUnit = "1";
    								PublicData.heightVal_unit = 1;
                                    Logger.i("", "UNIT_KEY=1");

                                    ConfigHelper.setSharePref(context, "setting", "UNIT_KEY", "1");
                                }
                            }

							// weightUnit only sets PublicData and the log line. It does not steer
							// the conversion below, which tests heightUnit alone.
							String weightUnit = "0";
							if(!json.isNull("weightUnit")) {
								if("0".equals(json.getString("weightUnit"))){
									weightUnit = "0";
									PublicData.weightVal_unit = 0;
								} else {
									weightUnit = "1";
									PublicData.weightVal_unit = 1;
								}
							}

							Logger.d(TAG,"id:"+id);	
							Logger.d(TAG,"userId:"+userId);
							Logger.d(TAG,"mail:"+mail);	
							Logger.d(TAG,"nickName:"+nickName);	
							Logger.d(TAG,"userName:"+userName);	
							Logger.d(TAG,"gender:"+gender);
							
							Logger.d(TAG,"height:"+Math.round(parseFloat(height)));
							Logger.d(TAG,"weight:"+Math.round(parseFloat(weight)));
							Logger.d(TAG,"birthDate:"+birthDate);
							Logger.d(TAG,"heightUnit[0-cm,1-ft.in]:"+heightUnit);	
							Logger.d(TAG,"weightUnit[0-kg,1-lbs]:"+weightUnit);

                            Logger.d(TAG, "countrycode:" + countryCode + "  imgURL :" + imgUrl);
							
							// A gender of "0" gives true; any other value, including an empty one,
							// gives false.
							boolean sex = false;
							if("0".equals(gender)){
								sex = true;
							}else {
								sex = false;
							}
		
							String currentBindId = (String)ConfigHelper.getCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
							
							ConfigHelper.setCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", userId);
							ConfigHelper.setSharePref(context, "setting", "CURRENT_REGID_ITEM", id);	
							ConfigHelper.setSharePref(context, "setting", "CURRENT_EMAIL_ITEM", mail);
							ConfigHelper.setSharePref(context, "setting", "CURRENT_EMAIL_ITEM1", mail);
							ConfigHelper.setSharePref(context, "setting", "CURRENT_NAME_ITEM", userName);
							ConfigHelper.setSharePref(context, "setting", "current_password_item_key", password);

							ConfigHelper.setSharePref(context, "setting", "SEX_ITEM", sex);

							ConfigHelper.setSharePref(context, "setting", "YEAR_ITEM", CommonUtil.getIntYear(birthDate));
							ConfigHelper.setSharePref(context, "setting", "MONTH_ITEM", CommonUtil.getIntMonth(birthDate));
							ConfigHelper.setSharePref(context, "setting", "DAY_ITEM", CommonUtil.getIntDay(birthDate));

                            // The server's raw height and weight go under the _my keys before the
                            // conversion below rewrites the local strings.
                            ConfigHelper.setSharePref(context, "setting", "info_height_my", height);
                            ConfigHelper.setSharePref(context, "setting", "info_weight_my", weight);

                            // For example, height "175" gives (int)(175 * 0.3937008) = 68, which
                            // is 5 feet 8 and is stored as "68".
                            if (heightUnit.equals("0") ) {
                                int heightValue = (int) parseFloat(height);
                                heightValue = (int)(heightValue * 0.3937008d);
                                int feet   = heightValue / 12;
                                int inches = heightValue % 12;
                                // This clamps only the feet and keeps the inches. For example, 250
                                // gives 98 = 8 feet 2, stored as 7*12+2 = 86, and 80 gives 31 = 2
                                // feet 7, stored as 43.
                                if (feet > 7) {
                                    feet = 7;
                                } else if (feet < 3) {
                                    feet = 3;
                                }
                                heightValue = feet*12+inches;
                                height = "" + heightValue;

                                double weightValue = parseFloat(weight);
                                weightValue *= 2.2046226d;
                                // Locale.ENGLISH keeps the decimal point a '.' whatever the device
                                // locale. For example, 70 gives 154.32358, stored as "154.3".
                                weight = String.format(Locale.ENGLISH, "%.1f", weightValue);
                            }

                            // These hold the converted values when heightUnit is "0", and the raw
                            // server strings otherwise.
                            ConfigHelper.setSharePref(context, "setting", "info_height", height);
                            ConfigHelper.setSharePref(context, "setting", "info_weight", weight);
                            ConfigHelper.setSharePref(context, "setting", "country_code_key", countryCode);

                            Logger.d(TAG, "Imgurl :" + imgUrl);
                            ConfigHelper.setSharePref(context, "setting", "img_face_key", imgUrl);

                            PublicData.SAVE_IMG_PATH = imgUrl;
                            Logger.d(TAG, "Imgurl... :" + imgUrl);


							ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MAJOR_ITEM", 0);
							ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MINOR_ITEM", 0);
							
							String currentBindMac = (String) ConfigHelper.getSharePref(context, "setting", PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING);
							Logger.d(TAG,">>>>>userName:"+userName);						
							Logger.d(TAG,">>>>>intyear:"+CommonUtil.getIntYear(birthDate));		
							Logger.d(TAG,">>>>>intmonty:"+CommonUtil.getIntMonth(birthDate));			
							Logger.d(TAG,">>>>>intday:"+CommonUtil.getIntDay(birthDate));
							Logger.d(TAG,">>>>>intheight:"+ Math.round(parseFloat(height)));
							Logger.d(TAG,">>>>>intweight:"+Math.round(parseFloat(weight)));
						} else if("3".equals(busi)){
						    state = 0;
					    } else if("4".equals(busi)){  					//绑定邮箱
					    	state = 0;
					    } else if("5".equals(busi)){
					    	state = 0;
				        } else if("6".equals(busi)){    			    //获取目标
				        	state = 0;

				        	JSONArray jarry = jsonObj.getJSONArray("data");	 
				        	
				        	// The goals are read only when there are exactly five entries. Any
				        	// other count leaves every goal as it was.
				        	if(jarry!=null && jarry.length()==5){
				        		
					        	Logger.i(TAG,">>data:"+jarry.length());

							    for(int i=0;i<5;i++){
							    	JSONObject json=jarry.getJSONObject(i);

									if("sleep_target".equals(json.getString("property"))){
										PublicData.cloud_goal_sleep = json.getInt("value");
									} else if("steps_target".equals(json.getString("property"))){
										PublicData.cloud_goal_step = json.getInt("value");
									} else if("distance_target".equals(json.getString("property"))){
										PublicData.cloud_goal_dis = json.getInt("value");
									} else if("active_target".equals(json.getString("property"))){
										PublicData.cloud_goal_activity = json.getInt("value");
									} else if("calories_target".equals(json.getString("property"))){
										PublicData.cloud_goal_cal = json.getInt("value");
									}

						        	// These writes sit inside the loop, so all five keys are
						        	// rewritten after each entry. An entry with an unknown
						        	// property just rewrites the current values.
						        	ConfigHelper.setSharePref(context, "setting", "total_target_steps_key", PublicData.cloud_goal_step);
									ConfigHelper.setSharePref(context, "setting", "total_target_distance_key", PublicData.cloud_goal_dis);
									ConfigHelper.setSharePref(context, "setting", "total_target_calories_key", PublicData.cloud_goal_cal);
									ConfigHelper.setSharePref(context, "setting", "total_target_sleep_key", PublicData.cloud_goal_sleep);
									ConfigHelper.setSharePref(context, "setting", "total_target_active_minutes_key", PublicData.cloud_goal_activity);
					    	    }
				        	}
					        	
						} else if("7".equals(busi)){
							state = 0;
						} else if("8".equals(busi)){ 					//获取登陆token
							state = 0;
							String token = jsonObj.getString("data");
							// An empty token is not saved, so the previously stored token remains.
							if(token!=null && !token.equals("")){
								ConfigHelper.setSharePref(context, "setting", "access_token_key", token);
								Logger.d(TAG, "token is saved");
							}
						} else if("9".equals(busi)){ 					//创建提醒事项
							String data = jsonObj.getString("data");
							JSONObject json = new JSONObject(data);
							String id = json.getString("id");
							Logger.d(TAG, "add reminds id is" +id);
							// For example, id "12" returns 90012. This is the only success that
							// does not end as 0.
							state = 90000+Integer.parseInt(id);			//返回成功的给个TAG
							
						} else if("10".equals(busi)){ 					//获取提醒list
							state = 0;
							
							// Each entry is saved through DBService. An empty array saves nothing.
							DBService dbService = new DBService(context);
							JSONArray jarry = jsonObj.getJSONArray("data");	 
			        	    if(jarry!=null && jarry.length()>0){
			        	    	   for(int i=0;i<jarry.length();i++){
			        	    		   JSONObject json = jarry.getJSONObject(i);
			        	    		   String id= json.getString("id");
			        	    		   String repeat = json.getString("repeat");
			        	    		   String time = json.getString("time");
			        	    		   String type = json.getString("type");
			        	    		   String text = json.getString("text");
			        	    		   String status = json.getString("status");
			        	    		   
			        	    		   String [] timeParts = time.split(":");
			        		        	int intHour,intMinute;
			        		        	// The time must split into exactly two parts. For example,
			        		        	// "7:30" gives 7 and 30, and anything else falls back to
			        		        	// 12:00.
			        		        	if(timeParts!=null&& timeParts.length==2){
			        	        		   intHour = Integer.parseInt(timeParts[0]);
			        	        		   intMinute = Integer.parseInt(timeParts[1]);
			        		        	}else{
			        		        		intHour = 12;
			        		        		intMinute = 00;
			        		        	}
			        	    		   Logger.d(TAG, "reminds :id:"+id+" repeat:"+repeat+" time:"+time+" type :"+type+" text:"+text+"status"+status);
			        	    		   // repeat is stored reversed, so "1100000" becomes
			        	    		   // "0000011". A status of "1" gives 1 and anything else
			        	    		   // gives 0.
			        	    		   RemindNotesData mRemindNotesData=new RemindNotesData(Integer.parseInt(id),ConverCloudReminerToLocal(type) ,text , intHour,intMinute,new StringBuffer(repeat).reverse().toString(),status.equals("1")?1:0);
			        	    		   
			        	    		   dbService.saveRemindNotesData(mRemindNotesData);
			        	    	   }
			        	       }
			        	    
						} else if("20".equals(busi)){ 					//获取服务器最新固件版本
						    state = 0;
							String data = jsonObj.getString("data");
							JSONObject json = new JSONObject(data);
							String Fireware_version = json.getString("firmwareVersion");
							// For example, "2.15.1" splits into "2", "15" and "1", and stores
							// major 2 and minor 15. A part that is not a number stores 0 and 0.
							if(Fireware_version!=null && Fireware_version.length()>1){
								Logger.d(TAG, "get fireware ver is " +Fireware_version);
								String [] verlist = Fireware_version.split("\\.");
								if(verlist!=null && verlist.length>1){
									int MainVersion,MinorVersion;
									try {
										MainVersion = Integer.parseInt(verlist[0].trim());
										MinorVersion = Integer.parseInt(verlist[1].trim());
									} catch (Exception e) {
										MainVersion =0;
										MinorVersion=0;
									}
									ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MAJOR_ITEM", MainVersion);
									ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MINOR_ITEM", MinorVersion);
								}
							}
							
						}else if("21".equals(busi)){ 					//获取版本更新状态
							String data = jsonObj.getString("data");
							JSONObject json = new JSONObject(data);
							String version = json.getString("version");
							String updateurl = json.getString("updateurl");
							ConfigHelper.setSharePref(context, "setting", "SERVER_VERSION", version);
							ConfigHelper.setSharePref(context, "setting", "SERVER_UPDATEURL", updateurl);
						}
						// Every success except busi "9" ends as 0, including busi values that have
						// no branch above.
						if(!"9".equals(busi))
							state = 0;
						
					} else{							//失败
						// Failures default to 1. Only the listed resultCode and busi pairs, or
						// -999 alone, replace it.
						state = 1;
						if("7782".equals(resultCode) && ("4".equals(busi))){   //邮箱已经被绑定了
							String data = jsonObj.getString("data");
							JSONObject json=new JSONObject(data);
						    String bind_email =  json.getString("mail");
							state = 7782;
							ConfigHelper.setSharePref(context, "setting", "OTHER_BINDEMAIL_ITEM", bind_email);
						}else if("7795".equals(resultCode) && ("4".equals(busi))){
							state = 7795;
						}else if("7784".equals(resultCode) && ("5".equals(busi))){
							state = 7784;
						}else if("7789".equals(resultCode) && ("18".equals(busi))){
							state = 7789;
						} else if ("-999".equals(resultCode)) {
							state = -999;
						}
					}
					// state replaces the returned status only on this parsed path.
					respondStatus = state;
				}
			}
		}catch (JSONException e){
			Logger.i(TAG, "---------jasonException----");
			respondStatus = 3;		//JSON解析失败
		}
    	return respondStatus;
    }

    /** The text as logged: the value of its "password" field masked. */
    private static String masked(String text) {
        // Replaces the quoted value after "password" with ***, skipping escaped characters. For
        // example, {"password":"a\"b"} becomes {"password":"***"}. String.valueOf turns a null
        // body into "null", so logging it does not throw.
        return String.valueOf(text).replaceAll("(\"password\"\\s*:\\s*\")(?:\\\\.|[^\"\\\\])*\"", "$1***\"");
    }

    /** A height or weight of the login reply; 0 where the account has none or it is no number. */
    private static float parseFloat(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    
    /**
     * The test is reversed: CloudType must be a suffix of the fixed code, so full codes and their
     * shorter tails both match and the first branch wins. For example, "1" skips "00000010" and
     * matches "00000011", giving 2. Anything unmatched gives 6.
     */
    private int ConverCloudReminerToLocal(String CloudType){
    	int reminerType = 6;
    	 if("00000010".endsWith(CloudType)){
   	         reminerType = 1;
   	     }else if("00000011".endsWith(CloudType)){
   		   reminerType = 2;
   	     }else if("00000000".endsWith(CloudType)){
   		   reminerType = 3;
   	     }else if("00000001".endsWith(CloudType)){
   		   reminerType = 4;
   	     }else if("00000101".endsWith(CloudType)){
   		   reminerType = 5;
   	     }else if("00000110".endsWith(CloudType)){
   		   reminerType = 6;
   	     }
    	return reminerType;	
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
