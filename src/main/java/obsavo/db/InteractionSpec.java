/*
 * Names an interaction class and a date range, and turns it into display text and into and out of
 * an interactionSpec XML element, using the date formats that Obsavo supplies.
 */
package obsavo.db;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InteractionSpec {
    public final String interactionClass;
    public final Date startDate;
    public final Date endDate;

    public InteractionSpec(String interactionClass, Date startDate, Date endDate) {
        this.interactionClass = interactionClass;
        // Date is mutable, so the clones keep later changes to the caller's objects out of the
        // spec; a null date throws NullPointerException here.
        this.startDate = (Date)startDate.clone();
        this.endDate = (Date)endDate.clone();
    }

    public String toString()
    {
        // For example "agonism 2024-01-01~2024-01-31".
        return interactionClass + " " +
            Obsavo.dateToString(startDate) + "~" + Obsavo.dateToString(endDate);
    }

    public Element toXML(Document doc)
    {
        Element elem = doc.createElement("interactionSpec");
        elem.setAttribute("interactionClass", interactionClass);
        elem.setAttribute("startDate", Obsavo.dateToXMLString(startDate));
        elem.setAttribute("endDate", Obsavo.dateToXMLString(endDate));
        return elem;
    }

    static public InteractionSpec fromXML(Element elem)
        throws Obsavo.LoadFromXMLException
    {
        assert (elem.getNodeName().equals("interactionSpec"));
        // A date that xmlStringToDate cannot read raises LoadFromXMLException, which goes on to
        // the caller before any spec is built.
        return new InteractionSpec(elem.getAttribute("interactionClass"),
                                   Obsavo.xmlStringToDate(elem.getAttribute("startDate")),
                                   Obsavo.xmlStringToDate(elem.getAttribute("endDate")));
    }
}
