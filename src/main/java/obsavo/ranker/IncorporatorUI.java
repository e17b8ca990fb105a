package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.RankingInfo;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Incorporates an existing ranking of the same animals from Obsavo.
 */
public class IncorporatorUI {
	/**
	 * Incorporates the ranking into the cage.
	 * @param parent the parent component
	 * @param title the title string of the dialog
	 * @param cage the current ranking
	 * @param rInfo the existing ranking in Obsavo
	 * @param shutup silent mode? (true for silent mode)
	 */
	public static void incorporate(Component parent, String title,
			Cage cage, RankingInfo rInfo, boolean shutup) {
		Vector<String> snames = rInfo.snames;
		Vector<Integer> ranks = rInfo.ranks;

		// Make copies of our old (cage) animal and rank data structures
		Vector<String> cageNames = new Vector<String>(cage.individuals.length);
		for (int i = 0; i < cage.individuals.length; ++i)
			cageNames.add(cage.individuals[i].sname);
		Vector<Integer> cageRanks = new Vector<Integer>(cage.ranks.size());
		for (int i = 0; i < cage.ranks.size(); ++i)
			cageRanks.add(Integer.valueOf(cage.ranks.get(i)));

		int[] newRanks = new int[cageNames.size()];
		for (int i = 0; i < newRanks.length; ++i)
			newRanks[i] = -1;

		// Start merging; first, put the old ranked animals in front
		int nRanked = 0;
		for (int i = 0; i < ranks.size(); ++i) {
			// ranks holds indices into snames in Obsavo rank order. Animals not in the cage are
			// skipped, so nRanked counts only animals that are in both.
			int cageIndex = cageNames.indexOf(snames.get(ranks.get(i)));
			if (cageIndex != -1) {
				newRanks[cageIndex] = nRanked;
				++nRanked;
			}
		}

		// Then place the animals in the main cage that had no existing rank (in theory, new ones)
		int nNew = 0;
		// cageRanks lists cage indices in the current rank order. Animals not placed yet go after
		// the Obsavo ones and keep their current relative order.
		for (int i = 0; i < cageRanks.size(); ++i) {
			int cageIndex = cageRanks.get(i);
			if (newRanks[cageIndex] == -1) {
				newRanks[cageIndex] = nRanked+nNew;
				++nNew;
			}
		}

		// This assumes cage.ranks lists every individual exactly once.
		assert nRanked+nNew == cageNames.size();

		// permute maps each new position to a cage index and is the inverse of newRanks. For
		// example, newRanks {2,0,1} gives permute {1,2,0}.
		int[] permute = new int[cageRanks.size()];
		for (int i = 0; i < newRanks.length; ++i)
			permute[newRanks[i]] = i;

		// The dialog is skipped only in silent mode when no new animals were added.
		if (nNew != 0 || !shutup) {
			StringBuffer msg = new StringBuffer();
			String[] options = {"Yes", "No"};
			msg.append("<html>");
			msg.append("Ranking for "+rInfo.rankType.type+":"+
					rInfo.group.name+" on "+
					Obsavo.dateToString(rInfo.startDate)+
					" from Obsavo:<br>");
			for (int i = 0; i < ranks.size(); ++i) {
				String sname = snames.get(ranks.get(i));
				if (cageNames.contains(sname))
					sname = "<b><i>"+sname+"</i></b>";
				msg.append(sname);
				msg.append(i==ranks.size()-1?"<br>":" ");
			}
			msg.append("Your ranking:<br>");
			for (int i = 0; i < cageRanks.size(); ++i) {
				int cageIndex = cageRanks.get(i);
				String sname = cageNames.get(cageIndex);
				if (newRanks[cageIndex] < nRanked)
					sname = "<b><i>"+sname+"</i></b>";
				msg.append(sname);
				msg.append(i==cageRanks.size()-1?"<br>":" ");
			}
			msg.append("Your ranking will be changed to:<br>");
			for (int i = 0; i < permute.length; ++i) {
				String sname = cageNames.get(permute[i]);
				if (i < nRanked)
					sname = "<b><i>"+sname+"</i></b>";
				msg.append(sname);
				msg.append(i==permute.length-1?"<br>":" ");
			}
			msg.append("Do you wish to proceed?");
			msg.append("</html>");

			if (JOptionPane.showOptionDialog(parent, msg.toString(), title,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					null, options, options[0]) != JOptionPane.YES_OPTION) {
				return;
			}
		}

		cage.ranks.permute(permute, null);
	}
}
