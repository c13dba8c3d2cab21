package items;

/**
 * An inventory item: a row of the items tables with its id (null until saved), key and
 * parameters kept as one string.
 */
public class Item {
    private Integer id;
    private String key;
    private String parameters;

    public static Item get(Integer id, String key, String parameters) {
        Item result = new Item();
        result.id = id;
        result.key = key;
        result.parameters = parameters;
        return result;
    }

    public Integer getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getParametersAsString() {
        return parameters;
    }
}
