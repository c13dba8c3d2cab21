package engine;

/**
 * One in-app purchase offer: what it gives and what it costs.
 */
public class PricePoint {

    public String name;
    public int cashAmount;
    public int goldAmount;
    public int diamondsAmount;
    public String dollarPrice;
    public String euroPrice;

    public PricePoint() {
    }
}
