// Stand-in for the SDK's bid token (type only: nothing here fetches one).
package com.moloco.sdk.internal.bidtoken;

public final class BidToken {
}
