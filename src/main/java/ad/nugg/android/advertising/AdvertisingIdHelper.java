/*
 * Returns the Google advertising id or throws. Play services must report status 0, which means
 * success. A null context, an IOException or a repairable Play services error leaves info null,
 * which falls through to GooglePlayServicesNotAvailableException carrying the status, possibly 0.
 * Limit ad tracking becomes LimitAdTrackingException, which AdLoader reports as disabled interest.
 */
package ad.nugg.android.advertising;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

	public class AdvertisingIdHelper {
		public static String getAdvertisingId(Context context) throws AdvertisingIdHelper.LimitAdTrackingException,GooglePlayServicesNotAvailableException {

			int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			if (status==0) {

				AdvertisingIdClient.Info info = null;
				if (context != null) {
					try {
						// getAdvertisingIdInfo blocks, so this method must not be called on the
						// main thread.
						info = AdvertisingIdClient.getAdvertisingIdInfo(context);
						Log.d("Nugg.ad", "Got ID Client");
					} catch (IOException ioException) {
						ioException.printStackTrace();
						Log.d("Nugg.ad", "IOException with Advertising ID");
					} catch (GooglePlayServicesRepairableException repairableException) {
						repairableException.printStackTrace();
						Log.d("Nugg.ad", "Play not available");
					}
				}
				if (info != null) {
					if (info.isLimitAdTrackingEnabled()) {
						throw new LimitAdTrackingException();
					}

					return info.getId();
				}
			}
			throw new GooglePlayServicesNotAvailableException(status);

		}
		public static class LimitAdTrackingException extends Exception{
			public LimitAdTrackingException(){

			}
		}
	}
