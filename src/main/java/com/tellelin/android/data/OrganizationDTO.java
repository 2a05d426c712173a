package com.tellelin.android.data;

import java.io.Serializable;
import java.util.List;

/**
 * A customer or group, as a node of the organization tree. An id of 0 means no id was set.
 */
public class OrganizationDTO implements Serializable {

    /**
     * Kind of organization node.
     */
    public enum OrganizationType {
        GROUP,
        CUSTOMER
    }

    /**
     * Primitive, so it is 0 until set, which means no id.
     */
    private long organizationId;
    private String name;
    /**
     * Boxed, unlike organizationId, so it can hold null.
     */
    private Long parentOrganizationId;
    private OrganizationType organizationType;
    private List<OrganizationDTO> children;
    /**
     * Not derived from children. Whoever builds the tree must set the depth of every node.
     */
    private int treeLvl;

    public long getOrganizationId() {
        return organizationId;
    }

    /**
     * Takes a Long but stores a long, so a null argument throws NullPointerException on unboxing.
     */
    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentOrganizationId(Long parentOrganizationId) {
        this.parentOrganizationId = parentOrganizationId;
    }

    public void setOrganizationType(OrganizationType organizationType) {
        this.organizationType = organizationType;
    }

    /**
     * @return the child nodes, null when the node has none.
     */
    public List<OrganizationDTO> getChildren() {
        return children;
    }

    public void setChildren(List<OrganizationDTO> children) {
        this.children = children;
    }

    /**
     * @return the depth of the node in the tree, 0 for the root.
     */
    public int getTreeLvl() {
        return treeLvl;
    }

    public void setTreeLvl(int treeLvl) {
        this.treeLvl = treeLvl;
    }
}
