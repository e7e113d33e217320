package util.iap;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the account owns, each verified against the app's public key.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    /**
     * A list of the caller's own, which it may change.
     */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
