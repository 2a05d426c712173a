/*
 * Checks the two group lists that FilterManager keeps after saveSelectedGroups.
 * getSelectedGroupsIds holds the ticked groups, and getFilteredGroups holds the ids the lists
 * filter on.
 */
package com.tellelin.android.filters;

import com.tellelin.android.VmsTestBase;
import com.tellelin.android.data.OrganizationDTO;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the filter keeps for "some groups" and for "all groups" (nothing ticked). */
public class FilterManagerTest extends VmsTestBase {

    private static OrganizationDTO group(long id) {
        OrganizationDTO group = new OrganizationDTO();
        group.setOrganizationId(id);
        return group;
    }

    @Test
    public void someGroupsAreTickedOnReopeningWhileAllGroupsFilterOnEveryGroupAndTickNone() {
        FilterManager filterManager = FilterManager.getInstance(context);
        List<OrganizationDTO> all = Arrays.asList(group(1), group(11), group(12));

        // One of three groups ticked: both lists hold only 11.
        filterManager.saveSelectedGroups(Collections.singletonList(group(11)), all);
        assertEquals(Arrays.asList(11L), filterManager.getSelectedGroupsIds());
        assertEquals(Arrays.asList(11L), filterManager.getFilteredGroups());

        // null means nothing is ticked. No id stays ticked, while the filter covers all three
        // groups; the sets make the comparison ignore order.
        filterManager.saveSelectedGroups(null, all);
        assertTrue(filterManager.getSelectedGroupsIds().isEmpty());
        assertEquals(new TreeSet<>(Arrays.asList(1L, 11L, 12L)), new TreeSet<>(filterManager.getFilteredGroups()));
    }
}
