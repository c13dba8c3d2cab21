package common;

/**
 * Expiry moment kept as a yyyyMMddHHmmss stamp (the form of F.getYYYYMMDDHHSS()).
 */
public class Alert {

    private long expirationTimeStamp;

    public Alert(long expirationTimeStamp) {
        this.expirationTimeStamp = expirationTimeStamp;
    }

    public Alert(Long expirationTimeStamp) {
        this(expirationTimeStamp.longValue());
    }

    /**
     * A new alert that expires the given number of seconds from now.
     */
    public static Alert setRelativeExpirationSeconds(long seconds) {
        return new Alert(F.getYYYYMMDDHHSS((int) seconds));
    }

    public long getExpirationTimeStamp() {
        return expirationTimeStamp;
    }

    /**
     * Seconds until expiry, 0 once expired.
     */
    public int getTimeLeftSeconds() {
        long left = F.getSecondsDiff(F.getYYYYMMDDHHSS(), expirationTimeStamp);
        return left > 0 ? (int) left : 0;
    }

    public boolean isExpired() {
        return F.getSecondsDiff(F.getYYYYMMDDHHSS(), expirationTimeStamp) <= 0;
    }

    /**
     * Moves the expiry the given number of seconds earlier.
     */
    public void speedUpSeconds(long seconds) {
        expirationTimeStamp = F.addSeconds(expirationTimeStamp, -seconds);
    }
}
