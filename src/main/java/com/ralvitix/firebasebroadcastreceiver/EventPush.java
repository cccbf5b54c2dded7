/*
 * Holds the event payload that FirebaseBroadcastReceiver fills and turns into JSON with Gson. Each
 * public field name becomes a JSON key, and the nested deviceData and coordinate objects become
 * nested JSON objects.
 */
package com.ralvitix.firebasebroadcastreceiver;

public class EventPush {
    public String appEventTime;
    public String eventType = "DeviceReceive";
    /**
     * This is JSON text kept in a String, so Gson writes it as one escaped string value, not as a
     * nested object. It stays only when the intent carries no serverParams extra.
     */
    public String serverParams = "{\"itemIndex\":0,\"pushEventId\":\"Daily-Job-20200812\",\"serverPushTime\":\"2020-08-12T14:10:33Z\",\"taskName\":\"Daily" +
        "-Job\"}";
    public deviceDataJson deviceData = new deviceDataJson();

    public class deviceDataJson {
        public Boolean pushNotificationEnable = true;
        public deviceCoordinatesJson deviceCoordinates = new deviceCoordinatesJson();
        public gpsCoordinatesJson gpsCoordinates = new gpsCoordinatesJson();
        public class deviceCoordinatesJson {
            /**
             * The shown code never sets the coordinates, so they are always sent as 0.
             */
            public int latitude = 0;
            public int longitude = 0;
        }
        public class gpsCoordinatesJson {
            public int latitude = 0;
            public int longitude = 0;
        }
        public String appCountry;
        public String appIdentifier;
        public String appVersion;
        public String brand;
        public String deviceCountry;
        public String deviceId;
        public String deviceToken;
        public String deviceType;
        public String androidId;
        public String timezone;
        public String language;
        public String locale;
        public String model;
        /**
         * Nothing in the shown code sets groups or pushNotifications. They stay null, and Gson's
         * default settings leave null fields out of the JSON.
         */
        public String[] groups;
        public String pushType = "FCM";
        public String pushDeviceType;
        public String[] pushNotifications;
        public String uid;

    }

}
