// Stand-in for the SDK's init response (type only: nothing here reads it).
package com.moloco.sdk;

public final class InitResponse {
}
