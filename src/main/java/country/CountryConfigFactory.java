/*
 * Builds a CountryConfig carrying the given country code.
 */
package country;

import android.content.Context;

public class CountryConfigFactory {
    public static CountryConfig create(Context context, String countryCode) {
        return new CountryConfig(countryCode);
    }
}
