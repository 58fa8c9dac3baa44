package com.umeng.message.push;

public final class R {

    public static final class layout {
        public static final int upush_bar_image_notification = 2131296311;
        public static final int upush_notification_banner = 2131296313;

        private layout() {
        }
    }

    public static final class id {
        public static final int notification_bar_image = 2131165286;
        public static final int u_push_notification_banner_image = 2131165353;
        public static final int u_push_notification_content = 2131165354;
        public static final int u_push_notification_icon = 2131165355;
        public static final int u_push_notification_title = 2131165356;
        public static final int u_push_notification_top = 2131165357;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427368;

        private string() {
        }
    }

    private R() {
    }
}
