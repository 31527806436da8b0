// Stand-in for the MSA OAID SDK's listener type (vendor AAR, no registry serves it): the callback of
// MdidSdkHelper.InitSdk.
package com.bun.miitmdid.core;

/**
 * Told whether the device supports the OAID and, if so, given the supplier of the ids.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
