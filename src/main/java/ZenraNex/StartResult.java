/*
 * Outcomes of starting the proxy, with GeneralError for unrecognised codes.
 */
package ZenraNex;

public enum StartResult {
    StartOk,
    AlreadyStarted,
    InitFailed,
    ResourceLoadFailed,
    HttpServerFailed,
    GeneralError
}
