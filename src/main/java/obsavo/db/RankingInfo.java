/*
 * Extends a ranking identifier with its result: parallel vectors where snames lists the
 * individuals and, as built by Obsavo.getRankingInfo, ranks.get(i) is the index into snames of the
 * individual at 0-based rank i.
 */
package obsavo.db;

import java.util.Date;
import java.util.Vector;

public class RankingInfo
    extends RankingIdentifier
{
    public final Vector<String> snames;

    /* NOTE: we use 0-based index for ranks */
    public final Vector<Integer> ranks;

    public RankingInfo(Group group, RankType rankType,
                       Date startDate, Date endDate,
                       Vector<String> snames,
                       Vector<Integer> ranks)
    {
        super(group, rankType, startDate, endDate);
        // Both vectors are copied, so later changes to the caller's vectors do not reach this
        // object.
        this.snames = new Vector<String>(snames);
        this.ranks = new Vector<Integer>(ranks);
    }

    public RankingInfo(RankingIdentifier rankingId,
                       Vector<String> snames,
                       Vector<Integer> ranks)
    {
        // The identifier's dates are cloned again by the superclass constructor.
        super(rankingId.group, rankingId.rankType,
              rankingId.startDate, rankingId.endDate);
        this.snames = new Vector<String>(snames);
        this.ranks = new Vector<Integer>(ranks);
    }
}
