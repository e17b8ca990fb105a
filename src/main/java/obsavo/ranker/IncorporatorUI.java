package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.RankingInfo;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * 保留来自 Obsavo 的对相同动物的现有排名。
 */
public class IncorporatorUI {
	/**
	 * 引入新的排名
	 * @param parent 父组件
	 * @param title 对话框的标题字符串
	 * @param cage 现有排名
	 * @param rInfo Babase中现有的排名
	 * @param shutup 启用否静默模式？ （true为静默模式）
	 */
	public static void incorporate(Component parent, String title,
			Cage cage, RankingInfo rInfo, boolean shutup) {
		Vector snames = rInfo.snames;
		Vector ranks = rInfo.ranks;

		// 创建我们老的（Cage）动物、排名数据结构的副本
		Vector cageNames = new Vector(cage.individuals.length);
		for (int i = 0; i < cage.individuals.length; ++i)
			cageNames.add(cage.individuals[i].sname);
		Vector cageRanks = new Vector(cage.ranks.size());
		for (int i = 0; i < cage.ranks.size(); ++i)
			cageRanks.add(Integer.valueOf(cage.ranks.get(i)));

		int[] newRanks = new int[cageNames.size()];
		for (int i = 0; i < newRanks.length; ++i)
			newRanks[i] = -1;

		// 开始合并；首先, 排列旧的有排名的动物在前面
		int nRanked = 0;
		for (int i = 0; i < ranks.size(); ++i) {
			// ranks holds indices into snames in Obsavo rank order. Animals not in the cage are
			// skipped, so nRanked counts only animals that are in both.
			int cageIndex = cageNames.indexOf(snames.get(((Integer)ranks.get(i)).intValue()));
			if (cageIndex != -1) {
				newRanks[cageIndex] = nRanked;
				++nRanked;
			}
		}

		// 然后, 排列主要箱子中没有估计排名的那些动物（理论上来说是新的）
		int nNew = 0;
		// cageRanks lists cage indices in the current rank order. Animals not placed yet go after
		// the Obsavo ones and keep their current relative order.
		for (int i = 0; i < cageRanks.size(); ++i) {
			int cageIndex = ((Integer)cageRanks.get(i)).intValue();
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
				String sname = (String) snames.get(((Integer)ranks.get(i)).intValue());
				if (cageNames.contains(sname))
					sname = "<b><i>"+sname+"</i></b>";
				msg.append(sname);
				msg.append(i==ranks.size()-1?"<br>":" ");
			}
			msg.append("Your ranking:<br>");
			for (int i = 0; i < cageRanks.size(); ++i) {
				int cageIndex = ((Integer)cageRanks.get(i)).intValue();
				String sname = (String) cageNames.get(cageIndex);
				if (newRanks[cageIndex] < nRanked)
					sname = "<b><i>"+sname+"</i></b>";
				msg.append(sname);
				msg.append(i==cageRanks.size()-1?"<br>":" ");
			}
			msg.append("Your ranking will be changed to:<br>");
			for (int i = 0; i < permute.length; ++i) {
				String sname = (String) cageNames.get(permute[i]);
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
