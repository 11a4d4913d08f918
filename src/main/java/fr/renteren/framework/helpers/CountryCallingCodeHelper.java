/*
 * Maps the SIM's country to its international calling code by scanning the R.array.CountryCodes
 * string array.
 */
package fr.renteren.framework.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

import fr.renteren.R;

public class CountryCallingCodeHelper {
    public static String getSIMCountryCode(Context context_) {
        final TelephonyManager tm = (TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toUpperCase();
    }

    public static String getCountryCallingCode(Context context_) {
        String result = "";
        String countrySimCode = getSIMCountryCode(context_);

        String[] isoList = context_.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < isoList.length; i++) {
            // Each entry is read as "callingCode,isoCode". The ISO part is trimmed and compared
            // with the upper-cased SIM country; the first match wins, and no match leaves the
            // result "".
            String[] aCountryArray = isoList[i].split(",");
            String aCountryCode = aCountryArray[1].trim();
            String aCountryCallingCode = aCountryArray[0];
            if (aCountryCode.equals(countrySimCode.trim())) {
                result = aCountryCallingCode;
                break;
            }
        }
        return result;
    }

}
