package app.video.core.common.format;

import android.content.Context;
import android.text.format.DateUtils;

import com.lorvilio.dianaplay.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TextFormatter {

    /** The count with its digits grouped, as in "1,234,567 views". */
    public static String formatViewCount(Context context, long viewCount) {
        return context.getString(R.string.views, NumberFormat.getIntegerInstance().format(viewCount));
    }

    /**
     * How long ago an ISO-8601 UTC time was, as in "3 days ago". An empty or unreadable time
     * gives "".
     */
    public static String formatPublishedDate(Context context, String publishedAt) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(publishedAt);
            return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return "";
        }
    }
}
