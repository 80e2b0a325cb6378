package app.install.core.model;

/**
 * An install server's answer.
 */
public class InstallResponse {
}
