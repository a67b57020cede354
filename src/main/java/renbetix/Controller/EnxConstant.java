package renbetix.Controller;

/**
 * Constants shared by the library.
 */
public class EnxConstant {
    /**
     * Tag of the library's log lines.
     */
    public static final String LogId = "EnxRtc";
}
