// Stub server (stubs/server): stands in for the app's counter service, which cannot be had here.
// Named counters (Post_{id}, PostReactions_{id}, MatchVbetsDistribution_{id}, User_{id}) that the
// counter endpoints raise and the counter-slave "get" reads back.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

class Counters {

    private final Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();

    synchronized void seed(String key, String field, int value) {
        counts.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(field, value);
    }

    synchronized int increment(String key, String field) {
        return counts.computeIfAbsent(key, k -> new LinkedHashMap<>()).merge(field, 1, Integer::sum);
    }

    /** A copy of one counter's fields; empty when nothing was counted under the key. */
    synchronized Map<String, Integer> get(String key) {
        return new LinkedHashMap<>(counts.getOrDefault(key, Map.of()));
    }
}
