/*
 * Stand-in for the outside chat app SDK's request base (package com.tencent.mm.sdk.modelbase),
 * written from the app's callers: PayReq is the only request the app sends.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
