/*
 * Pairs a rank type code with an optional description and renders it for display, SQL text and
 * XML. findRankType locates a rank type in an array by its code alone.
 */
package obsavo.db;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RankType {
  public final String type;
  public final String description;

  public RankType(String type, String description) {
    this.type = type;
    this.description = description;
  }

  /**
   * Returns the type alone when the description is null, otherwise "type (description)".
   */
  public String toString() {
    return type + (description == null ? "" : " (" + description + ")");
  }

  public String toSQLLiteral()
  {
    return "'" + type + "'";
  }

  public Element toXML(Document doc) {
    Element elem = doc.createElement("rankType");
    elem.setAttribute("type", type);
    elem.setAttribute("description", description);
    return elem;
  }

  static public RankType fromXML(Element elem) {
    assert (elem.getNodeName().equals("rankType"));
    return new RankType(elem.getAttribute("type"), elem.getAttribute("description"));
  }

  /**
   * Matches on type only, so an entry with a different description still matches; returns -1 when
   * absent.
   */
  static public int findRankType(RankType[] rt, RankType find) {
    for (int i = 0; i < rt.length; i++)
      if (rt[i].type.equals(find.type))
        return i;
    return -1;
  }
}
