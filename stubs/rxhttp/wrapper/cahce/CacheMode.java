// Stand-in for RxHttp 2.x (rxhttp.wrapper.cahce.CacheMode): only the constant this app uses.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    REQUEST_NETWORK_FAILED_READ_CACHE
}
