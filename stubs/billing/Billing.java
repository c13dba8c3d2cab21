// Stand-in for the app store's in-app billing: there is no store here, so no purchase is ever paid.
package billing;

public class Billing {

    /**
     * Asks the store to sell the price point with this sku; the stand-in always answers unpaid.
     */
    public static boolean purchase(String sku) {
        return false;
    }
}
