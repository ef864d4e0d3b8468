package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA SDK's IIdentifierListener (com.bun.miitmdid), which no registry serves: the ids' answer. */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
