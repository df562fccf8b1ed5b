// Stand-in for the OneSignal push SDK's result of a tapped notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;

    public static class OSNotification {
        public OSNotificationPayload payload;
    }

    public static class OSNotificationPayload {
        public JSONObject additionalData;
    }
}
