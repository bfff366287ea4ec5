/*
 * Exception handler that reports every throwable to Logger with its context and always claims it
 * as handled.
 */
package ccue;

public class LoggingExceptionHandler extends ExceptionHandlerBase {
    public LoggingExceptionHandler(HandlerContext handlerContext, boolean decodeOnly) {
        super(handlerContext, true, decodeOnly);
    }

    @Override
    public boolean handleException(Throwable th) {
        Logger.report(getContext(), th);
        return true;
    }
}
