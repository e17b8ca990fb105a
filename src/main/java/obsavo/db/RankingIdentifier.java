/*
 * Names one ranking: a group, a rank type and an inclusive date range. Obsavo fills the rank
 * type's stored query from it and keys saved rankings by its start date. The dates are cloned on
 * construction, so later changes to the caller's Date objects do not change the identifier. toXML
 * writes the dates as attributes and the rank type and group as child elements, which fromXML
 * reads back.
 */
package obsavo.db;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RankingIdentifier {
    public final Group group;
    public final RankType rankType;
    public final Date startDate;
    public final Date endDate;

    public RankingIdentifier(Group group,
                             RankType rankType, Date startDate, Date endDate) {
        this.group = group;
        this.rankType = rankType;
        // Cloning also means a null date throws NullPointerException here.
        this.startDate = (Date)startDate.clone();
        this.endDate = (Date)endDate.clone();
    }

    /**
     * Spans from onDate to the last day of its month: 2008-03-01 gives 2008-03-01~2008-03-31. A
     * mid-month onDate keeps its day, and such a range fails the whole-month checks in Obsavo.
     */
    public RankingIdentifier(Group group,
                             RankType rankType, Date onDate) {
        this.group = group;
        this.rankType = rankType;
        this.startDate = (Date)onDate.clone();
        this.endDate = Obsavo.endOfMonth(onDate);
    }

    public String toString()
    {
        // Formats as group name, type and range, e.g. "name type 2008-03-01~2008-03-31".
        return group.name + " " + rankType.type + " " +
            Obsavo.dateToString(startDate) + "~" + Obsavo.dateToString(endDate);
    }

    public Element toXML(Document doc)
    {
        Element elem = doc.createElement("rankingId");
        elem.setAttribute("startDate", Obsavo.dateToXMLString(startDate));
        elem.setAttribute("endDate", Obsavo.dateToXMLString(endDate));
        elem.appendChild(rankType.toXML(doc));
        elem.appendChild(group.toXML(doc));
        return elem;
    }

    static public RankingIdentifier fromXML(Element elem)
        throws Obsavo.LoadFromXMLException
    {
        assert (elem.getNodeName().equals("rankingId"));

        Date startDate = Obsavo.xmlStringToDate(elem.getAttribute("startDate"));
        Date endDate = Obsavo.xmlStringToDate(elem.getAttribute("endDate"));
        RankType rankType = null;
        Group group = null;
        // Non-element children such as whitespace text are skipped. A repeated child overwrites
        // the earlier one, and a missing child leaves that field null.
        Node node = elem.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element)node;
                if (el.getNodeName().equals("rankType"))
                    rankType = RankType.fromXML(el);
                else if (el.getNodeName().equals("group"))
                    group = Group.fromXML(el);
                else
                    assert (false);
            }
            node = node.getNextSibling();
        }

        return new RankingIdentifier(group, rankType, startDate, endDate);
    }
}
