package pl.renvivo.extended_library;

public final class R {
    public static final class string {
        public static final int app_name=0x7f060032;
        public static final int cache_folder_base=0x7f060061;
    }
    public static final class drawable {
        public static final int big_no_pic=0x7f020068;
        public static final int ic_action_search=0x7f0200e5;
        public static final int ic_launcher=0x7f0200e6;
    }
    public static final class styleable {
    	/** Attributes that can be used with a FontTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #FontTextView_font pl.renvivo.extended_library:font}</code></td><td>Typeface id</td></tr>
           </table>
           @see #FontTextView_font
         */
        public static final int[] FontTextView={
        										pl.renvivo.extended_library.R.attr.font
        										};
        public static final int FontTextView_font=0;
    }
  public static final class attr {

         /** Typeface id */
        public static final int font=0x7f01005a;
    }
    public static final class style {
        /** Base application theme. */

    	public static final int AppBaseTheme=0x7f0a0041;

        /** Application theme. */
        public static final int AppTheme=0x7f0a0042;

    }

}
