package melmerex.apps.filexplorer;

import android.app.Application;
import android.content.Context;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppHelper {
    /**
     * Stores sizes and expiry times in one map, with an expiry under the key path + "_expiry"; it
     * is a plain HashMap that the fork/join tasks use from several threads at once, only through
     * getCached and putCached, which hold the class lock.
     */
    static Map<String, Long> cache=new HashMap<>();

    // True when today is within 150 days of the fixed reference date.
    static boolean isWithinWindow(Context context){
        // The pattern is parsed in the default locale; a parse failure returns false.
        SimpleDateFormat sdf= new SimpleDateFormat("dd/M/yyyy", Locale.getDefault());
        Date installDate,currentDate;
        Long timeDiff,dayDiff;
        try {
            installDate = sdf.parse("26/10/2025");
            currentDate=Calendar.getInstance().getTime();
            if(installDate!=null){
                timeDiff = installDate.getTime() - currentDate.getTime();
                dayDiff = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS);
                // Uses the absolute difference, so the 150 days count both before and after the
                // reference date.
                if (Math.abs(dayDiff) > 150) {
                    return false;
                }
                else{
                    return true;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    static void clearEntry(String path)
    {
    }
    /**
     * Returns null if either entry is missing or expired, and removes both in that case.
     */
    static synchronized Long getCached(String path){
        Long ret =  cache.get(path);
        Long expiryTime = cache.get(path+"_expiry");
        if (ret != null && expiryTime != null) {
            if (System.currentTimeMillis() < expiryTime) {
                return ret;
            }
        }
        cache.remove(path);
        cache.remove(path+"_expiry");
        return null;
    }
    static synchronized void putCached(String path, Long size){
        //expiry is 3min
        long cacheEntryTime = System.currentTimeMillis()+(60000*3);
        cache.put(path,size);
        cache.put(path+"_expiry", cacheEntryTime);
    }

    public static void initAppCenter(Application application){
        AppCenter.start(application,"<APP_CENTER_SECRET>",Analytics.class, Crashes.class);
    }

    static void trackEvent(String event){
        Analytics.trackEvent(event);

    }

}
