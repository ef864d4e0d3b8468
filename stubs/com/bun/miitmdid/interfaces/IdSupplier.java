package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA SDK's IdSupplier (com.bun.miitmdid), which no registry serves: the device's ids. */
public interface IdSupplier {

    String getOAID();
}
