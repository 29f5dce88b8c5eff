/*
 * Declares one custom permission name as a nested string constant.
 */
package com.meltadex.SalesForcesPhone;

public final class Manifest {
  public static final class permission {
    public static final String bankapp="com.icbc.smartpos.bankapp";
  }
}
