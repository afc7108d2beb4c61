package melmetor.danielmsouza.com.br.melmetor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated constants; change the manifest rather than this class.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "melmetor.appdev.com.br.melmetor.permission.C2D_MESSAGE";
    }
}
