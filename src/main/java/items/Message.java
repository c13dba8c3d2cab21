/*
 * Plain holder for one friend message; get() copies its arguments into a new instance and unboxes
 * id, so a null id throws.
 */
package items;

/**
 * A message received from a friend.
 */
public class Message {
    public long id;
    public String friend_id;
    public String friend_name;
    public String message;
    public boolean unread;

    public static Message get(Long id, String friendId, String friendName, String message, boolean unread) {
        Message result = new Message();
        result.id = id;
        result.friend_id = friendId;
        result.friend_name = friendName;
        result.message = message;
        result.unread = unread;
        return result;
    }
}
