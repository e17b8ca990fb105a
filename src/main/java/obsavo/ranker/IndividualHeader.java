/*
 * Presents an Individual, copied through its constructor, as a Header: getText gives the short
 * name and getToolTipText an HTML summary of the record.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.Individual;

public class IndividualHeader extends Individual implements Header {

	public IndividualHeader(Individual ind) {
		super(ind);
	}

	/**
	 * Short name, name, bioId and birth date always appear; each other field adds a line break and
	 * its value only when it is not null.
	 */
	public String getToolTipText() {
		StringBuffer buf = new StringBuffer();
		buf.append("<html>");
		buf.append("<b>"+sname+"</b> ("+name+")");
		buf.append("<br>bioId: "+bioId);
		if (pid != null) buf.append("<br>pid: "+pid);
		buf.append("<br>birth: "+Obsavo.dateToString(birth));
		if (bStatus != null) buf.append("<br>bStatus: "+bStatus);
		if (sex != null) buf.append("<br>sex: "+sex);
		if (matGrp != null) buf.append("<br>matGrp: "+matGrp);
		if (statDate != null) buf.append("<br>statDate: "+
				Obsavo.dateToString(statDate));
		if (status != null) buf.append("<br>status: "+status);
		if (dCause != null) buf.append("<br>dCause: "+dCause);
		if (dCauseStatus != null) buf.append("<br>dCauseStatus: "+dCauseStatus);
		if (matured != null) buf.append("<br>matured: "+
				Obsavo.dateToString(matured));
		if (ranked != null) buf.append("<br>ranked: "+
				Obsavo.dateToString(ranked));
		buf.append("</html>");
		return buf.toString();
	}

	public String getText() { return sname; }
}
