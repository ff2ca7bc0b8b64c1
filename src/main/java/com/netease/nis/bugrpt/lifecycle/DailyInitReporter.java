/*
 * Sends an initialization report when run as a Runnable. The post body is a query string with two
 * fields: a head built by RequestBuilder from the app id, and data holding a JSON object of app
 * and device details, encrypted by Encoder when encrypt is set. The body is posted to
 * ServerConfig.initUrl. When enabled is true, a yyyy-MM-dd date stored under "date" in the
 * "InitTag" preferences limits posting to once a day, and that date is written only after a
 * successful post. Every exception is swallowed, and a failure while building the data leaves it
 * as an empty string without stopping the post.
 */
package com.netease.nis.bugrpt.lifecycle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.util.AppInfo;
import com.netease.nis.bugrpt.util.DeviceInfo;
import com.netease.nis.bugrpt.util.Encoder;
import com.netease.nis.bugrpt.util.RequestBuilder;
import com.netease.nis.bugrpt.util.ServerConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class DailyInitReporter  implements Runnable{

	private Context context = null;
	// 默认是false
	private boolean enabled = false;

	
	private JSONObject data = new JSONObject();
	
    /**
     * Static and true, so the data field is encrypted and RequestBuilder.buildHead is told so.
     */
    private static boolean encrypt = true;

	public DailyInitReporter(Context c, JSONObject obj) {
		context = c;
		data = obj;
	}
	
	@Override
	public void run() {
		
		try {
            
			boolean status = true;
            // 每日上报
            if (enabled && isReportedToday()) {
                
            } else {
            	status = RequestBuilder.post(buildPostBody(), ServerConfig.initUrl, true);
            	// 标记为今天已经上报了
            	if(enabled && status) {
            		SharedPreferences settings = context.getSharedPreferences("InitTag", 0);
            		SharedPreferences.Editor editor = settings.edit();
		            Calendar calendar = Calendar.getInstance();
		            // Same pattern and locale as isReportedToday, so the stored string compares
		            // equal on the same day.
		            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		            String today = sdf.format(calendar.getTime());
		            
		            editor.putString("date", today);
		            editor.commit();
            	}
            }
        
		} catch (Exception e) {
		}
	}

    /**
     *
     * 判断今日是否已经上传
     *
     */
    private boolean isReportedToday() {
        boolean hasReported = false;
        try {
            SharedPreferences settings = context.getSharedPreferences("InitTag", 0);
            // A missing key gives "", which never equals a formatted date, so the first run counts
            // as not reported.
            String lastDate = settings.getString("date", "");

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String today = sdf.format(calendar.getTime());

            // Both strings use the device's default time zone, so a new day begins at local
            // midnight.
            if (lastDate.equals(today)) {// 今日已经发送过了
                hasReported = true;
            }
        } catch (Exception e) {
        }

        return hasReported;
    }

    /**
    *
    * 标记为今日已经上报
    */
    @SuppressWarnings("unused")
	private void markReportedToday() {
       try {
           SharedPreferences settings = context.getSharedPreferences("InitTag", 0);
           SharedPreferences.Editor editor = settings.edit();
           Calendar calendar = Calendar.getInstance();
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
           String today = sdf.format(calendar.getTime());

           editor.putString("date", today);
           editor.commit();
       } catch (Exception e) {
       }
   }

    /**建立信息JSON对象*/
	private String buildInfoJson() {
        String result = "";
        JSONObject info = new JSONObject();
        try {
            new AppInfo();
            String appVersion = AppInfo.getAppVersion(context);
            String appName = AppInfo.getAppName(context);
            String packageName = context.getPackageName();

            DeviceInfo device = new DeviceInfo();
            String devID = device.getImei(context);
            String os = device.getOsVersion();
            // Masked screen size at LARGE or above (large or xlarge) gives "Tablet"; small and
            // normal give "phone".
            String deviceType = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "phone";
            String model = device.getModel();
            String company = DeviceInfo.getManufacturer();
            String carrier = DeviceInfo.getCarrier(context);
            String mac = device.getMacAddress(context);
            String network = DeviceInfo.getNetworkType(context);
            String daid = device.getDaid(context);
            String android_id = device.getAndroidId(context);

            // Fallback chain: a non-empty IMEI is used; otherwise the Android ID; then the
            // hardware id; then the MAC address; finally the installation id. Each later source is
            // tried only when the one before it is empty or unusable.
            String open_uuid = device.getImei(context);
            if(open_uuid != null && !open_uuid.toLowerCase().equals("") ){
            	
            }else {
            	open_uuid = device.getAndroidId(context);
                // The Android ID is rejected when it is null, empty, or equal to the fixed literal
                // in this check.
                if( open_uuid == null || open_uuid.toLowerCase().equals("9774d56d682e549c") || open_uuid.toLowerCase().equals("")){
                	open_uuid = DeviceInfo.getHardwareId();
                    if(open_uuid.equals("")){
                    	open_uuid = device.getMacAddress(context);
                        if( open_uuid ==null || open_uuid.equals("") ){
                        	open_uuid = DeviceInfo.getInstallationId(context);
                         }
                    }
                }
            }


            info.put("appname", appName);
            info.put("appver", appVersion);
            info.put("packagename", packageName);
            info.put("imei", devID);
            info.put("mac", mac);
            info.put("daid", daid);
            info.put("android_id", android_id);
            info.put("open_uuid", open_uuid);
            
            info.put("os", "Android");
            info.put("osversion", os);
            info.put("device", deviceType);
            info.put("model", model);
            info.put("company", company);
            info.put("carrier", carrier);
            info.put("network", network);

            if(encrypt) {
            	result = Encoder.encrypt(info.toString());
            }else {
            	result = info.toString();
            }//end of if        
        } catch (Exception e) {
        }
        return result;
    }

    /**构建上送内容*/
    private String buildPostBody() {
        String result = "";
        try {
            
            Map<String, String> maps = new HashMap<String, String>();
            String appid = CrashHandler.getInstance().getAppID();
            String headStr = RequestBuilder.buildHead(appid, encrypt);
            String dataStr = this.buildInfoJson();
            maps.put("head", headStr);
            
            maps.put("data", dataStr);
            // HashMap gives no fixed order, so head and data may appear in either order in the
            // UTF-8 encoded query.
            result = RequestBuilder.buildQuery(maps, "UTF-8");

        } catch (Exception e) {
        }

        return result;
    }

}
