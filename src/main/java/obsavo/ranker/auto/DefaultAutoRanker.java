/*
 * Orders a cage's rank entries with a comparator that first groups individuals by their
 * classification on the ranking's start date, then breaks ties inside a group by birth date or
 * sname. Entries are boxed so Arrays.sort can use the comparator, then unboxed into the returned
 * int array. A negative comparison puts the first individual earlier.
 */
package obsavo.ranker.auto;

import obsavo.db.Individual;
import obsavo.ranker.Cage;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;

public class DefaultAutoRanker {

    /**
     * Lower numbers sort earlier, so adult males lead and UNKNOWN comes last.
     */
    private static final EnumMap<Individual.IndividualClassification, Integer> INDIVIDUAL_CLASSIFICATION_ORDER = new EnumMap<Individual.IndividualClassification, Integer>(Individual.IndividualClassification.class);
    
    static {
        INDIVIDUAL_CLASSIFICATION_ORDER.put(Individual.IndividualClassification.ADULT_MALE,    0);
        INDIVIDUAL_CLASSIFICATION_ORDER.put(Individual.IndividualClassification.SUBADULT_MALE, 1);
        INDIVIDUAL_CLASSIFICATION_ORDER.put(Individual.IndividualClassification.ADULT_FEMALE,  2);        
        INDIVIDUAL_CLASSIFICATION_ORDER.put(Individual.IndividualClassification.JUV_MALE,      3);        
        INDIVIDUAL_CLASSIFICATION_ORDER.put(Individual.IndividualClassification.JUV_FEMALE,    4);
        INDIVIDUAL_CLASSIFICATION_ORDER.put(Individual.IndividualClassification.UNKNOWN,       5);        
    }
    
    public static int[] rank(final Cage cage) {
        Integer[] ranks = new Integer[cage.ranks.size()];
        for (int i = 0; i < cage.ranks.size(); ++i) ranks[i] = cage.ranks.get(i);
        
        Arrays.sort(ranks, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                Individual indA = cage.individuals[a];
                Individual indB = cage.individuals[b];
                
                // The same object short-circuits to equal before any classification is computed.
                if (indA == indB) return 0;
                
                // Each individual is classified as of the ranking's start date, so a given pair
                // compares the same way throughout one sort.
                Date date = cage.rankingId.startDate;
                
                Individual.IndividualClassification classA = indA.getClassification(date);
                Individual.IndividualClassification classB = indB.getClassification(date);
                
                if (classA == classB) {
                    // Returning 1 when A was born before B puts the older male A after B, the
                    // reverse of the oldest-first order used for other classes.
                    if (classA == Individual.IndividualClassification.ADULT_MALE) {
                        // Younger males rank above older ones.
                        if (indA.birth.before(indB.birth)) return 1;
                        if (indA.birth.after(indB.birth)) return -1;
                        // Fall back on name.
                        return indA.sname.compareTo(indB.sname);
                    } else if (classA == Individual.IndividualClassification.ADULT_FEMALE) {
                        // Females ranked alphabetically.
                        return indA.sname.compareTo(indB.sname);
                    } else {
                        // Others rank by age, oldest first.
                        if (indA.birth.before(indB.birth)) return -1;
                        // Here an earlier birth gives -1, so older individuals come first; equal
                        // birth dates fall through to sname.
                        if (indA.birth.after(indB.birth)) return 1;
                        // Fall back on name.
                        return indA.sname.compareTo(indB.sname);
                    }
                } else {
                    // Different classes compare by their order value, e.g. ADULT_MALE (0) against
                    // ADULT_FEMALE (2) gives a negative result, so the male sorts first.
                    return INDIVIDUAL_CLASSIFICATION_ORDER.get(classA).compareTo(INDIVIDUAL_CLASSIFICATION_ORDER.get(classB));
                }
            }
        });
        
        int[] result = new int[ranks.length];
        for (int i = 0; i < ranks.length; ++i) result[i] = ranks[i];
        return result;
    }
}
