/*
 * Keeps an undo/redo history of ranking changes in two lists, shown side by side under Undo and
 * Redo buttons. Each change the Ranking reports through rankingChanged is appended to the undo
 * list, and the redo list is emptied. undo pops the newest undo entry, applies its inverse to the
 * Ranking and pushes it onto the front of the redo list. redo pops that front entry, reapplies it
 * and appends it to the undo list. Both pass this panel to the Ranking calls, and rankingChanged
 * ignores events whose source is this panel.
 */
package obsavo.ranker;

import obsavo.ranker.ranking.Ranking;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the history of reordering operations.
 */
public class HistoryPanel extends JPanel
                          implements RankingChangedListener, ActionListener
{
    private static final long serialVersionUID = 1997859215699352960L;

    private final Ranking _ranks;
    /**
     * Undo entries run oldest to newest, so index size-1 is the next to undo; redo entries run the
     * other way, so index 0 is the next to redo.
     */
    private final DefaultListModel<RankingChangeEvent> _undoListModel, _redoListModel;
    private final JList<RankingChangeEvent> _undoJList, _redoJList;
    /**
     * Destination for status messages such as "Nothing to undo!"; it is System.out until setOut
     * replaces it.
     */
    private PrintStream _out;

    public HistoryPanel(Ranking ranks)
    {
        _ranks = ranks;
        _undoListModel = new DefaultListModel<RankingChangeEvent>();
        _redoListModel = new DefaultListModel<RankingChangeEvent>();
        _undoJList = new JList<RankingChangeEvent>(_undoListModel);
        _redoJList = new JList<RankingChangeEvent>(_redoListModel);
        _out = System.out;

        _ranks.addChangedListener(this);

        // 5-pixel gaps frame two equal-width filling columns; the first row takes the buttons'
        // preferred height and the second row gets the remaining height for the lists.
        double g = 5.0;
        double size[][] =
            {{g, TableLayout.FILL, g, TableLayout.FILL, g},
             {g, TableLayout.PREFERRED, g, TableLayout.FILL, g}};

        setLayout(new TableLayout(size[0], size[1]));

        JButton undoButton = new JButton("Undo");
        undoButton.setActionCommand("Undo");
        undoButton.addActionListener(this);
        // Column 1, row 1, aligned right and centred vertically, so Undo sits next to Redo, which
        // is aligned left in column 3.
        add(undoButton, "1 1 r c");

        JButton redoButton = new JButton("Redo");
        redoButton.setActionCommand("Redo");
        redoButton.addActionListener(this);
        add(redoButton, "3 1 l c");

        _undoJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(_undoJList,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS),
            "1 3 f f");

        _redoJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(_redoJList,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS),
            "3 3 f f");
    }


    public void setOut(PrintStream out)
    {
        _out = out;
    }

    void redo()
    {
        if (_redoListModel.size() == 0) {
            _out.println("Nothing to redo!");
            return;
        }
        // The front entry is the most recently undone one, so redos replay in the reverse order of
        // the undos.
        RankingChangeEvent e = _redoListModel.remove(0);
        if (e instanceof RankingChangeEvent.Slide) {
            RankingChangeEvent.Slide f = (RankingChangeEvent.Slide) e;
            _ranks.slide(f.from, f.to, this);
        } else if (e instanceof RankingChangeEvent.Swap) {
            RankingChangeEvent.Swap f = (RankingChangeEvent.Swap) e;
            _ranks.swap(f.i, f.j, this);
        } else if (e instanceof RankingChangeEvent.Permute) {
            RankingChangeEvent.Permute f = (RankingChangeEvent.Permute) e;
            _ranks.permute(f.after, this);
        }
        _undoListModel.addElement(e);
        _undoJList.ensureIndexIsVisible(_undoListModel.size()-1);
    }

    void undo()
    {
        if (_undoListModel.size() == 0) {
            _out.println("Nothing to undo!");
            return;
        }
        RankingChangeEvent e =
            _undoListModel.remove(_undoListModel.size()-1);
        if (e instanceof RankingChangeEvent.Slide) {
            RankingChangeEvent.Slide f = (RankingChangeEvent.Slide) e;
            // A slide is inverted by sliding back from its destination to its origin, a swap by
            // the same swap, and a permutation by restoring the order it held before.
            _ranks.slide(f.to, f.from, this);
        } else if (e instanceof RankingChangeEvent.Swap) {
            RankingChangeEvent.Swap f = (RankingChangeEvent.Swap) e;
            _ranks.swap(f.j, f.i, this);
        } else if (e instanceof RankingChangeEvent.Permute) {
            RankingChangeEvent.Permute f = (RankingChangeEvent.Permute) e;
            _ranks.permute(f.before, this);
        }
        // Inserting at the front keeps the next entry to redo at index 0.
        _redoListModel.add(0, e);
        _redoJList.ensureIndexIsVisible(0);
    }

    public void rankingChanged(RankingChangeEvent e)
    {
        if (e.source == this) return;
        _undoListModel.addElement(e);
        _undoJList.ensureIndexIsVisible(_undoListModel.size()-1);
        // A fresh change starts a new branch, so operations still waiting to be redone are
        // dropped.
        if (_redoListModel.size() != 0) {
            _redoListModel.clear();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("Undo")) {
            int i = _undoJList.getSelectedIndex();
            if (i == -1) {
                // Do a single undo if there is no selection.
                undo();
            } else if (i == _undoListModel.size()-1) {
                // If only the most recent entry is selected, deselect it.
                _undoJList.clearSelection();
                undo();
            } else {
                // With a selection at index i, every entry after it is undone and the selected one
                // stays applied: with 5 entries and i = 2, 5-2-1 = 2 operations are undone, at
                // indices 4 and 3.
                _out.print("Undoing "+(_undoListModel.size()-i-1)+
                           " operation(s)... ");
                for (int j = _undoListModel.size()-1; j > i; --j) {
                    undo();
                }
                _out.println("Done!");
            }
        } else if (e.getActionCommand().equals("Redo")) {
            int i = _redoJList.getSelectedIndex();
            if (i == -1) {
                // Do a single redo if there is no selection.
                redo();
            } else if (i == 0) {
                // If only the most recent entry is selected, deselect it.
                _redoJList.clearSelection();
                redo();
            } else {
                // Redoing i entries leaves the selected one at the front of the redo list, still
                // undone; with i = 3 the entries at indices 0, 1 and 2 are replayed.
                _out.print("Redoing "+i+" operation(s)... ");
                for (int j = 0; j < i; ++j) {
                    redo();
                }
                _out.println("Done!");
            }
        }
    }
}
