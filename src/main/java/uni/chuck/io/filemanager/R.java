package uni.chuck.io.filemanager;

public final class R {
    private R() {}

    public static final class layout {
        public static final int view_activity = 2131361896;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131623963;

        private string() {}
    }

    public static final class style {
        public static final int ActivityTranslucent = 2131689474;
        public static final int DialogTransparent = 2131689645;

        private style() {}
    }

    public static final class xml {
        public static final int util_code_provider_paths = 2131820546;

        private xml() {}
    }
}
