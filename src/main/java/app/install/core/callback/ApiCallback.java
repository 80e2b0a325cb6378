package app.install.core.callback;

/**
 * The caller that a request's callback is built for; XSignInstall hands itself in.
 */
public interface ApiCallback {
}
