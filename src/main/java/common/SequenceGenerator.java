package common;

import engine.SSActivity;

import java.util.ArrayList;

/**
 * A repeating sequence of items in which each item appears as often as its weight, spread evenly
 * (weights a=2, b=1 give a, b, a). The position in the sequence is kept in the game state under
 * "sequence_" + name, so successive calls, also across restarts, walk through it. The sequence
 * starts over when the weights have changed or the items or weights differ from the stored ones.
 */
public class SequenceGenerator {

    private final String name;
    private final ArrayList<String> sequence = new ArrayList<String>();
    private boolean restart;

    public SequenceGenerator(String name, ArrayList<String> items, ArrayList<Integer> weights, boolean weightsHaveChanged) {
        this.name = name;
        build(items, weights);
        String signature = F.toString(sequence, ",");
        restart = weightsHaveChanged || !signature.equals(SSActivity.dcm.getGameStateProperty(key("signature"), ""));
        if (restart) {
            SSActivity.dcm.setGameStateProperty(key("signature"), signature);
        }
    }

    /**
     * Smooth weighted round robin: each step every item gains its weight, the item with the most
     * credit is picked and pays back the total weight.
     */
    private void build(ArrayList<String> items, ArrayList<Integer> weights) {
        int count = Math.min(items.size(), weights.size());
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += Math.max(0, weights.get(i));
        }
        int[] credit = new int[count];
        for (int step = 0; step < total; step++) {
            int best = -1;
            for (int i = 0; i < count; i++) {
                int weight = Math.max(0, weights.get(i));
                if (weight > 0) {
                    credit[i] += weight;
                    if (best < 0 || credit[i] > credit[best]) {
                        best = i;
                    }
                }
            }
            credit[best] -= total;
            sequence.add(items.get(best));
        }
    }

    private String key(String part) {
        return "sequence_" + name + "_" + part;
    }

    /**
     * The item at the stored position, which then moves one on. Null when no item has a weight.
     */
    public String getItem() {
        if (sequence.isEmpty()) {
            return null;
        }
        int position = restart ? 0 : F.toInt(SSActivity.dcm.getGameStateProperty(key("position"), "0"), 0);
        if (position < 0 || position >= sequence.size()) {
            position = 0;
        }
        restart = false;
        String item = sequence.get(position);
        SSActivity.dcm.setGameStateProperty(key("position"), (position + 1) % sequence.size());
        return item;
    }
}
