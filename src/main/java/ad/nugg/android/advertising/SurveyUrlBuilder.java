/*
 * Builds request URLs from string resources, the advertising id and an optional targeting value.
 * buildSurveyUrl forms the nuggn, nuggsid and optional nuggtg parameters. buildUrl then prefixes
 * them with domain, endpoint and "?", and appends "&tok=" with the advertising id. The context is
 * held weakly: once it is collected, the getters return null and buildUrl returns null.
 */
package ad.nugg.android.advertising;

import ad.nugg.android.AppResources;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.lang.ref.WeakReference;

public class SurveyUrlBuilder{

    public WeakReference<Context> contextRef;
    public String targetingParam;

    public SurveyUrlBuilder(Context context, String targetingParam){
        contextRef = new WeakReference<Context>(context);
        this.targetingParam = targetingParam;
    }

    public String getAppId(){
        Context context = contextRef.get();
        return context!=null?context.getResources().getString(AppResources.Strings.nugg_app_id):null;
    }

    public String getDomain(){
        Context context = contextRef.get();
        return context!=null?context.getResources().getString(AppResources.Strings.nugg_domain):null;
    }

    public String getNetworkId(){
        Context context = contextRef.get();
        return context!=null?context.getResources().getString(AppResources.Strings.nugg_networkid):null;
    }

    public String buildUrl(String endpoint, String params) throws AdvertisingIdHelper.LimitAdTrackingException, GooglePlayServicesNotAvailableException{
        Context context = contextRef.get();
        if(context == null) return null;

        // The id is fetched first, so a limit-ad-tracking or Play services exception aborts before
        // any URL is assembled.
        String tok = AdvertisingIdHelper.getAdvertisingId(context);
        // With domain "d", endpoint "s", params "nuggn=1&nuggsid=2" and id "abc", the result is
        // "d/s?nuggn=1&nuggsid=2&tok=abc".
        String built = getDomain()+"/"+endpoint+"?";
        built+=params;
        built+="&tok="+tok;
        return built;
    }

    public String buildSurveyUrl(String endpoint) throws AdvertisingIdHelper.LimitAdTrackingException, GooglePlayServicesNotAvailableException{
        String params = "nuggn="+getNetworkId();
        params+="&nuggsid="+getAppId();
        // A null or empty targeting value leaves out nuggtg entirely. Values are appended as
        // given, with no encoding.
        if(!TextUtils.isEmpty(targetingParam)) {
            params+="&nuggtg="+ targetingParam;
        }
        Log.d("nugg.ad", "params are " + params);
        return buildUrl(endpoint, params);
    }
}
