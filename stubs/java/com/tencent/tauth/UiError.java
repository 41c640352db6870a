/* Stand-in for the QQ SDK's UiError (no registry serves it): the error a QQ request reports; no request here fails with one, they end cancelled. */
package com.tencent.tauth;

public class UiError {
}
