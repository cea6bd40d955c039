// Stand-in for the platform's KDBizException: a business error.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String msg) {
        super(msg);
    }
}
