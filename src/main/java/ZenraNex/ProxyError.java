package ZenraNex;

/**
 * The proxy's last error, in the order of the codes GetLastError returns (0 NoError to 15
 * Encryption). Any other code reads as Unknown.
 */
public enum ProxyError {
    NoError,
    Timeout,
    Flood,
    ServerError,
    ServerErrorFull,
    ServerErrorPort,
    ServerErrorVersion,
    ServerLicense,
    AuthorizationFailed,
    EndOfFile,
    AlreadyConnected,
    Resolving,
    Cache,
    Network,
    NotFound,
    Encryption,
    Unknown
}
