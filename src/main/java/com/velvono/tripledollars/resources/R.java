package com.velvono.tripledollars.resources;

/**
 * 存放资源ID
 */

public final class R {
    private R() {}

    public static final class string {

        private string() {
        }

        public static final int facebook_app_id = 2131361879;

        public static final int fb_login_protocol_scheme = 2131361883;
    }


    public static final class drawable {

        private drawable() {
        }

        public static final int notify_icon_small = 2131099803;

    }
}
