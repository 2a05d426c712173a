/*
 * Flattens an organization tree into a depth-first list and tags each node with its depth for
 * indented display.
 */
package com.tellelin.android.filters;

import com.tellelin.android.data.OrganizationDTO;

import java.util.ArrayList;
import java.util.List;

public class CustomerHelper {
    private static final String LOG_TAG = CustomerHelper.class.getSimpleName() ;

    public static  List<OrganizationDTO> treeView(OrganizationDTO rootNode){
        List<OrganizationDTO> nodeList = new ArrayList<>();
        // The root gets level 0 but is never added, so the list holds only its descendants;
        // rootNode must be non-null.
        rootNode.setTreeLvl(0);
        // recursive callback to simulate tree view
        addChildren(rootNode, 1 , nodeList);
        return nodeList;
    }

    private static List<OrganizationDTO> addChildren(OrganizationDTO node, int lvl, List<OrganizationDTO> nodeList) {
        List<OrganizationDTO> children = node.getChildren();

        if (children != null && !children.isEmpty()) {

            // Each child is added before its own subtree, so for root A with children B (which has
            // child D) and C, the result is B at 1, D at 2, C at 1.
            for (int i = 0; i < children.size(); i++) {
                // grafical help
                children.get(i).setTreeLvl(lvl);
                if (nodeList != null) {
                    nodeList.add(children.get(i));
                }
                addChildren(children.get(i), lvl+1, nodeList);
            }

        }

        return nodeList;
    }
}
