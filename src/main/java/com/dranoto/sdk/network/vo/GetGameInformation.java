/*
 * GET request to the base path itself that reads game setup values: an SDK public key, two
 * notices, terms and privacy texts, NaverAuthValueObject values, pgmp settings, a log flag and
 * onestore_appID. It sends no @Param fields and keeps the defaults, so there is no token check and
 * the language query is appended.
 */
package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Key;

public class GetGameInformation extends PSRequest<GetGameInformation> {

    private Data data;

    @Override
    protected String getMethod() {
        // Overrides the POST default from Request.
        return GET;
    }

    @Override
    public String getPath() {
        // With an empty path the URL ends at the package name and is followed directly by the
        // query, e.g. ".../api/11/pkg?language=en".
        return "";
    }

    public Data getData() {
        return data;
    }

    /**
     * Reply payload; like the other Data classes, it and its nested types extend
     * InvalidValueCheckClass.
     */
    public static final class Data extends InvalidValueCheckClass {

        private String sdk_publickey;
        private NoticeObject global_notice;
        private NoticeObject game_notice;
        private String terms_of_service;
        private String privacy_policy;
        private NaverAuthValueObject naver;
        private String pgmp;
        private String pgmp_baseurl;
        private int sdk_log_flag;

        @Key("onestore.appID")
        private String onestore_appID;
        private String gamecenter;


        public String getSdkPublicKey() {
            return sdk_publickey;
        }

        public NoticeObject getGlobalNotice() {
            return global_notice;
        }

        public NoticeObject getGameNotice() {
            return game_notice;
        }

        public String getTermsOfService() {
            return terms_of_service;
        }

        public String getPrivacyPolicy() {
            return privacy_policy;
        }

        public NaverAuthValueObject getNaver() {
            return naver;
        }

        public String getPgmp() {
            return pgmp;
        }

        public String getPgmpBaseUrl() {
            return pgmp_baseurl;
        }

        public int getSdkLogFlag() {
            return sdk_log_flag;
        }

        public String getOneStoreAppId() {
            return onestore_appID;
        }

        /**
         * Holds a client id, secret and name plus a numeric cafe id; each is readable through a
         * getter only.
         */
        public static final class NaverAuthValueObject extends InvalidValueCheckClass {
            private String client_id;
            private String client_secret;
            private String client_name;
            private int    cafe_id;

            public String getClientId() {
                return client_id;
            }

            public String getClientSecret() {
                return client_secret;
            }

            public String getClientName() {
                return client_name;
            }

            public int getCafeId() {
                return cafe_id;
            }
        }

        /**
         * One notice's title, desc, format and type; the same type is used for both global_notice
         * and game_notice.
         */
        public static final class NoticeObject extends InvalidValueCheckClass {
            private String title;
            private String desc;
            private String format;
            private String type;

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getFormat() {
                return format;
            }

            public String getType() {
                return type;
            }
        }
    }
}
