/*
 * Holds a group's numeric id and optional name, and turns it into display text, an SQL literal
 * (the plain id) or a group XML element that fromXML reads back.
 */
package obsavo.db;

import java.math.BigDecimal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Group {
    public final BigDecimal gid;
    public final String name;

    public Group(BigDecimal gid, String name) {
        this.gid = gid;
        this.name = name;
    }

    public String toString() {
        // With gid 1 and name North this gives "1 (North)"; a null name gives just "1".
        return gid.toPlainString() + (name == null ? "" : " (" + name + ")");
    }

    public String toSQLLiteral()
    {
        // toPlainString keeps large or scaled ids out of exponent notation such as 1E+3, so the
        // literal stays a plain number.
        return gid.toPlainString();
    }

    public Element toXML(Document doc) {
        Element elem = doc.createElement("group");
        elem.setAttribute("gid", gid.toPlainString());
        elem.setAttribute("name", name);
        return elem;
    }

    static public Group fromXML(Element elem) {
        assert (elem.getNodeName().equals("group"));
        return new Group(new BigDecimal(elem.getAttribute("gid")), elem.getAttribute("name"));
    }

    /**
     * Matches by numeric value through compareTo, so gids 1 and 1.00 match where equals would not;
     * returns the first matching index, or -1.
     */
    static public int findGroup(Group[] groups, Group find) {
        for (int i = 0; i < groups.length; i++)
            if (groups[i].gid.compareTo(find.gid) == 0)
                return i;
        return -1;
    }
}
