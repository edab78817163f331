/*
 * Groups Comparator implementations for CFolder as static nested classes.
 */
package comparator;

import java.util.Comparator;

import folders.CFolder;

public class MyComparator {

    /**
     * Orders folders by name, ignoring case.
     */
    public static class AlphabeticalSort implements Comparator<CFolder> {

        @Override
        public int compare(CFolder lhs, CFolder rhs) {
            // compareToIgnoreCase puts "beach" before "Cats"; a null name on the left throws.
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
}
