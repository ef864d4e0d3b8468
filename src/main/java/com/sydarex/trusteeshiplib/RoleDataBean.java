package com.sydarex.trusteeshiplib;

/**
 * A game role of an account; no field of it is read yet.
 */
public class RoleDataBean {
}
