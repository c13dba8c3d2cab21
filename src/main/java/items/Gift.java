package items;

/**
 * A gift received from a friend. The gift string is a type letter (C cash, G gold, D diamonds)
 * followed by an amount, or "ship" for a cruise ship.
 */
public class Gift {
    public long id;
    public String friend_id;
    public String friend_name;
    public String gift;

    public static Gift get(Long id, String friendId, String friendName, String gift) {
        Gift result = new Gift();
        result.id = id;
        result.friend_id = friendId;
        result.friend_name = friendName;
        result.gift = gift;
        return result;
    }
}
