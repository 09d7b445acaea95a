package pl.tallatix.ads_library;

public final class R {
    public static final class string{
    	public static int ads_library_app_name=2130837504;
    	public static int ads_library_server_url=2130837505;
    }
    public static final class attr {
    }
}
