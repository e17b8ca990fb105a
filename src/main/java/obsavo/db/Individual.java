/*
 * Holds one individual's biographical fields, read either from a database row by
 * Obsavo.getIndividuals or from an XML element by fromXML, and stores them in public final fields.
 * getClassification turns sex plus the matured and ranked dates into an age and sex class for a
 * given day. toXML writes the fields back as attributes of the same shape that fromXML reads.
 * findIndividualBySname maps an sname to its position in an array, and Obsavo uses that position
 * as the row and column of its interaction matrix.
 */
package obsavo.db;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Individual {
    /**
     * getClassification picks exactly one of these: females are split only by the matured date,
     * males first by ranked and then by matured, and UNKNOWN covers a null sex or any character
     * other than 'F' or 'M'.
     */
    public static enum IndividualClassification
    {
        ADULT_FEMALE,
        JUV_FEMALE,
        ADULT_MALE,
        SUBADULT_MALE,
        JUV_MALE,
        UNKNOWN
    };

    /**
     * sname identifies the individual in lookups, in XML and in the ranks table; the constructor
     * asserts that sname, bioId, name and birth are non-null.
     */
    public final String sname;
    public final Integer bioId;
    public final String name;
    public final String pid;
    public final Date birth;
    public final Integer bStatus;
    /**
     * Only 'F' and 'M' are recognised by getClassification; any other value classifies as UNKNOWN.
     */
    public final Character sex;
    public final BigDecimal matGrp;
    public final Date statDate;
    public final Integer status;
    public final Integer dCause;
    public final Integer dCauseStatus;
    /**
     * When loaded by getIndividuals, matured and ranked are the earliest dates found for this
     * sname, or null when there is none.
     */
    public final Date matured;
    public final Date ranked;

    /**
     * Linear scan that returns the index of the first element whose sname equals the argument, or
     * -1 when none does; a null sname argument throws NullPointerException.
     */
    static public int findIndividualBySname(String sname, Individual[] indAry)
    {
        for (int i = 0; i < indAry.length; i++)
            if (sname.equals(indAry[i].sname))
                return i;

        return -1;
    }

    public Individual(String sname, Integer bioId, String name, String pid,
                      Date birth, Integer bStatus, Character sex,
                      BigDecimal matGrp, Date statDate, Integer status,
                      Integer dCause, Integer dCauseStatus, Date matured, Date ranked) {
        // The assertion runs only with assertions enabled; otherwise null values pass, and toXML
        // later dereferences bioId and formats birth.
        assert (sname != null && bioId != null && name != null && birth != null);
        this.sname = sname;
        this.bioId = bioId;
        this.name = name;
        this.pid = pid;
        this.birth = birth;
        this.bStatus = bStatus;
        this.sex = sex;
        this.matGrp = matGrp;
        this.statDate = statDate;
        this.status = status;
        this.dCause = dCause;
        this.dCauseStatus = dCauseStatus;
        this.matured = matured;
        this.ranked = ranked;
    }

    /**
     * Copies references only, so the Date and BigDecimal objects are shared with the original; a
     * Date mutated through either object shows in both.
     */
    public Individual(Individual original) {
        this.sname = original.sname;
        this.bioId = original.bioId;
        this.name = original.name;
        this.pid = original.pid;
        this.birth = original.birth;
        this.bStatus = original.bStatus;
        this.sex = original.sex;
        this.matGrp = original.matGrp;
        this.statDate = original.statDate;
        this.status = original.status;
        this.dCause = original.dCause;
        this.dCauseStatus = original.dCauseStatus;
        this.matured = original.matured;
        this.ranked = original.ranked;
    }

    /**
     * Date bounds are inclusive because of !before. Example: a male with matured 2005-03-01 and
     * ranked 2007-06-01 is SUBADULT_MALE on 2006-01-01 and ADULT_MALE on 2007-06-01 itself; a male
     * with only a ranked date is ADULT_MALE from that day on. A null onDate throws once a non-null
     * date is compared.
     */
    public IndividualClassification getClassification(Date onDate) {
        if (this.sex != null && this.sex.charValue() == 'F') {
            /* female */
            if (this.matured != null && !onDate.before(this.matured))
                return IndividualClassification.ADULT_FEMALE;
            else
                return IndividualClassification.JUV_FEMALE;
        } else if (this.sex != null && this.sex.charValue() == 'M') {
            /* male */
            if (this.ranked != null && !onDate.before(this.ranked))
                return IndividualClassification.ADULT_MALE;
            else if (this.matured != null && !onDate.before(this.matured))
                return IndividualClassification.SUBADULT_MALE;
            else
                return IndividualClassification.JUV_MALE;
        } else {
            return IndividualClassification.UNKNOWN;
        }
    }

    /**
     * The four required attributes are written unconditionally, while optional ones are written
     * only when non-null, so fromXML can use hasAttribute to restore null. Dates are written as
     * yyyy-MM-dd, so the time of day is lost.
     */
    public Element toXML(Document doc) {
        Element element = doc.createElement("individual");
        element.setAttribute("sname", this.sname);
        element.setAttribute("bioId", this.bioId.toString());
        element.setAttribute("name", this.name);
        if (this.pid != null)
            element.setAttribute("pid", this.pid);
        element.setAttribute("birth", Obsavo.dateToXMLString(this.birth));
        if (this.bStatus != null)
            element.setAttribute("bStatus", this.bStatus.toString());
        if (this.sex != null)
            element.setAttribute("sex", this.sex.toString());
        if (this.matGrp != null)
            element.setAttribute("matGrp", this.matGrp.toString());
        if (this.statDate != null)
            element.setAttribute("statDate", Obsavo.dateToXMLString(this.statDate));
        if (this.status != null)
            element.setAttribute("status", this.status.toString());
        if (this.dCause != null)
            element.setAttribute("dCause", this.dCause.toString());
        if (this.dCauseStatus != null)
            element.setAttribute("dCauseStatus", this.dCauseStatus.toString());
        if (this.matured != null)
            element.setAttribute("matured", Obsavo.dateToXMLString(this.matured));
        if (this.ranked != null)
            element.setAttribute("ranked", Obsavo.dateToXMLString(this.ranked));

        return element;
    }

    /**
     * Absent optional attributes become null. A non-numeric bioId, bStatus, status, dCause,
     * dCauseStatus or matGrp throws the unchecked NumberFormatException, not LoadFromXMLException;
     * a malformed date throws LoadFromXMLException. Only the first character of sex is kept.
     */
    static public Individual fromXML(Element individualNode)
        throws Obsavo.LoadFromXMLException {
        assert (individualNode.getNodeName().equals("individual"));

        return new Individual(individualNode.getAttribute("sname"),
                              new Integer(individualNode.getAttribute("bioId")),
                              individualNode.getAttribute("name"),
                              (individualNode.hasAttribute("pid") ? individualNode.getAttribute("pid") : null),
                              Obsavo.xmlStringToDate(individualNode.getAttribute("birth")),
                              (individualNode.hasAttribute("bStatus") ? new Integer(individualNode.getAttribute("bStatus")) : null),
                              (individualNode.hasAttribute("sex") ? new Character(individualNode.getAttribute("sex").charAt(0)) : null),
                              (individualNode.hasAttribute("matGrp") ? new BigDecimal(individualNode.getAttribute("matGrp")) : null),
                              (individualNode.hasAttribute("statDate") ? Obsavo.xmlStringToDate(individualNode.getAttribute("statDate")) : null),
                              (individualNode.hasAttribute("status") ? new Integer(individualNode.getAttribute("status")) : null),
                              (individualNode.hasAttribute("dCause") ? new Integer(individualNode.getAttribute("dCause")) : null),
                              (individualNode.hasAttribute("dCauseStatus") ? new Integer(individualNode.getAttribute("dCauseStatus")) : null),
                              (individualNode.hasAttribute("matured") ? Obsavo.xmlStringToDate(individualNode.getAttribute("matured")) : null),
                              (individualNode.hasAttribute("ranked") ? Obsavo.xmlStringToDate(individualNode.getAttribute("ranked")) : null));
    }
}
