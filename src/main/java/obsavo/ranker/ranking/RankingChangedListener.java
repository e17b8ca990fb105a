/*
 * Receives the events that Ranking fires from swap, slide and permute.
 */
package obsavo.ranker.ranking;

public interface RankingChangedListener {

    public void rankingChanged(RankingChangeEvent event);
}
