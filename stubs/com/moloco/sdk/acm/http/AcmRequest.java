// Stand-in for the metrics library's HTTP request (type only: nothing here builds one).
package com.moloco.sdk.acm.http;

public final class AcmRequest {
}
