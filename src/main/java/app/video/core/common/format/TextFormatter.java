/*
 * Formats a view count as grouped digits inside the R.string.views text, and a UTC publish time as
 * a span relative to now.
 */
package app.video.core.common.format;

import android.content.Context;
import android.text.format.DateUtils;

import com.lorvilio.dianaplay.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TextFormatter {

    /** The count with its digits grouped, as in "1,234,567 views". */
    public static String formatViewCount(Context context, long viewCount) {
        // NumberFormat follows the default locale, so 1234567 shows as 1,234,567 in English and
        // with other separators elsewhere.
        return context.getString(R.string.views, NumberFormat.getIntegerInstance().format(viewCount));
    }

    /**
     * How long ago an ISO-8601 UTC time was, as in "3 days ago", in weeks past the first week. An
     * empty or unreadable time gives "".
     */
    public static String formatPublishedDate(Context context, String publishedAt) {
        // The pattern stops at seconds and parse(String) reads only the text it needs, so a
        // trailing part such as ".000Z" is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long time = format.parse(publishedAt).getTime();
            long now = System.currentTimeMillis();
            // Times under a week old keep minute resolution, so they read in minutes, hours or
            // days; older ones use week resolution, so ten days comes out as one week.
            long resolution = now - time < DateUtils.WEEK_IN_MILLIS ? DateUtils.MINUTE_IN_MILLIS
                    : DateUtils.WEEK_IN_MILLIS;
            return DateUtils.getRelativeTimeSpanString(time, now, resolution).toString();
        } catch (ParseException e) {
            return "";
        }
    }
}
