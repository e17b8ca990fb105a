/*
 * Describes one change to a Ranking: the base class carries the ranking and the caller-given
 * source, and each nested subclass records the arguments of the matching Ranking mutator.
 */
package obsavo.ranker.ranking;

public abstract class RankingChangeEvent {

    public final Object source;
    /**
     * The ranking already holds the new order when listeners receive this event.
     */
    public final Ranking ranks;

    public RankingChangeEvent(Object source, Ranking ranks) {
        this.source = source;
        this.ranks = ranks;
    }

    public static class Swap extends RankingChangeEvent {

        public final int i;
        public final int j;
        
        public Swap(Object source, Ranking ranks, int i, int j) {
            super(source, ranks);
            this.i = i;
            this.j = j;
        }

        /**
         * Positions are shown 1-based, e.g. swapping 0 and 2 prints SWAP(1, 3).
         */
        public String toString() {
            return "SWAP(" + (i + 1) + ", " + (j + 1) + ")";
        }
    }

    public static class Slide extends RankingChangeEvent {

        public final int from;
        public final int to;

        public Slide(Object source, Ranking ranks, int from, int to) {
            super(source, ranks);
            this.from = from;
            this.to = to;
        }

        public String toString() {
            return "SLIDE(" + (from + 1) + "->" + (to + 1) + ")";
        }
    }

    public static class Permute extends RankingChangeEvent {

        /**
         * before is a copy of the old order; after is the very array passed to permute.
         */
        public final int[] before;
        public final int[] after;

        public Permute(Object source, Ranking ranks, int[] before, int[] after) {
            super(source, ranks);
            this.before = before;
            this.after = after;
        }

        /**
         * Adds one to every index, e.g. before [0, 1] and after [1, 0] print PERMUTE([1, 2] -> [2,
         * 1]).
         */
        public String toString() {
            String result = "PERMUTE([";
            for (int i = 0; i < before.length; ++i) {
                if (i > 0) {
                    result += ", ";
                }
                result += before[i] + 1;
            }
            result += "] -> [";
            for (int i = 0; i < after.length; ++i) {
                if (i > 0) {
                    result += ", ";
                }
                result += after[i] + 1;
            }
            return result + "])";
        }
    }
}
