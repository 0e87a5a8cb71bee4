// Stand-in for the billing library: no billing service is reached. It answers unpaid, owning no
// product; only a test's own call to the handler makes a purchase.
package com.anjlab.android.iab.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {
    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        handler.onBillingInitialized();
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>();
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
