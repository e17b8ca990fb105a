/*
 * Sorts a cage's rank entries by the sname of the individual each one indexes, boxing them since
 * Arrays.sort accepts a comparator only on object arrays.
 */
package obsavo.ranker.auto;

import obsavo.ranker.Cage;

import java.util.Arrays;
import java.util.Comparator;

public class AlphabeticalAutoRanker {

    public static int[] rank(final Cage cage) {
        Integer[] ranks = new Integer[cage.ranks.size()];
        for (int i = 0; i < cage.ranks.size(); ++i) ranks[i] = cage.ranks.get(i);
        
        Arrays.sort(ranks, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                // Equal snames keep their input order, because object sorting is stable.
                return cage.individuals[a].sname.compareTo(cage.individuals[b].sname);
            }
        });
        
        int[] result = new int[ranks.length];
        for (int i = 0; i < ranks.length; ++i) result[i] = ranks[i];
        return result;
    }
}
