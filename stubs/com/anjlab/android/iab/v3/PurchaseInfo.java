// Stand-in for the billing library's purchase details: the billing stand-in makes no purchase, so
// it carries none.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}
