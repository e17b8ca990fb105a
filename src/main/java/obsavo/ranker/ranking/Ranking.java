/*
 * Holds an order of indices, position by position, which callers change by swapping two positions,
 * sliding one entry to a new position, or replacing the whole order. Each mutator that changes
 * anything notifies every registered listener with an event carrying the change and the caller's
 * source.
 */
package obsavo.ranker.ranking;

import java.util.ArrayList;

public class Ranking {
    
    protected int[] _ranks;
    
    protected ArrayList<RankingChangedListener> _changedListeners;
    
    /**
     * Starts with the identity order, e.g. size 3 gives [0, 1, 2].
     */
    public Ranking(int size) {
        _ranks = new int[size];
        for (int i = 0; i < size; ++i) {
            _ranks[i] = i;
        }
        
        _changedListeners = new ArrayList<RankingChangedListener>();
    }
    
    public Ranking(int[] ranks) {
        this(ranks.length);
        
        boolean[] seen = new boolean[ranks.length];
        for (int i = 0; i < seen.length; ++i) {
            seen[i] = false;
        }
        
        for (int i = 0; i < ranks.length; ++i) {
            _ranks[i] = ranks[i];
            // Duplicates are caught only when assertions are enabled; a value outside 0..length-1
            // throws ArrayIndexOutOfBoundsException at the seen lookup either way.
            assert !seen[_ranks[i]];
            seen[_ranks[i]] = true;
        }        
    }
    
    public void addChangedListener(RankingChangedListener listener) {
        _changedListeners.add(listener);
    }
    
    public void removeChangedListener(RankingChangedListener listener) {
        _changedListeners.remove(listener);
    }
    
    public int size() {
        return _ranks.length;
    }
    
    public int get(int index) {
        return _ranks[index];
    }
    
    public int[] get() {
        // A copy, so changes must go through the notifying mutators.
        return _ranks.clone();
    }

    public void swap(int i, int j, Object source) {
        if (i == j) {
            return;
        }
        
        int temp = _ranks[i];
        _ranks[i] = _ranks[j];
        _ranks[j] = temp;
        
        // Listeners are copied first, so one that adds or removes listeners while notified does
        // not disturb this loop.
        RankingChangedListener[] listeners = _changedListeners.toArray(new RankingChangedListener[_changedListeners.size()]);
        for (RankingChangedListener listener : listeners) {
            listener.rankingChanged(new RankingChangeEvent.Swap(source, this, i, j));
        }
    }
    
    public void slide(int from, int to, Object source) {
        if (from == to) {
            return;
        }
        
        int temp = _ranks[from];
        
        if (from > to) {
            // Shifts the entries between the two positions by one to make room, e.g. [a, b, c, d]
            // with slide(3, 1) gives [a, d, b, c], and slide(0, 2) gives [b, c, a, d].
            for (int i = from; i > to; --i) {
                _ranks[i] = _ranks[i-1];
            }
        } else {
            for (int i = from; i < to; ++i) {
                _ranks[i] = _ranks[i+1];
            }
        }
        
        _ranks[to] = temp;
        
        RankingChangedListener[] listeners = _changedListeners.toArray(new RankingChangedListener[_changedListeners.size()]);
        for (RankingChangedListener listener : listeners) {
            listener.rankingChanged(new RankingChangeEvent.Slide(source, this, from, to));
        }
    }
    
    public void permute(int[] permutation, Object source) {
        // The old order is cloned before overwriting so the event can report both; permutation
        // needs at least size() entries, and only the first size() are read.
        int[] before = _ranks.clone();
        
        for (int i = 0; i < _ranks.length; ++i) {
            _ranks[i] = permutation[i];
        }
        
        RankingChangedListener[] listeners = _changedListeners.toArray(new RankingChangedListener[_changedListeners.size()]);
        for (RankingChangedListener listener : listeners) {
            listener.rankingChanged(new RankingChangeEvent.Permute(source, this, before, permutation));
        }
    }
}
