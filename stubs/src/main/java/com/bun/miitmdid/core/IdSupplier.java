// Stand-in for the MSA OAID SDK's supplier type (vendor AAR, no registry serves it): only getOAID.
package com.bun.miitmdid.core;

/**
 * Supplies the device's OAID.
 */
public interface IdSupplier {
    String getOAID();
}
