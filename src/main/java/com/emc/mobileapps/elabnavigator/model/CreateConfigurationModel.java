package com.emc.mobileapps.elabnavigator.model;

import java.util.ArrayList;

/**
 * Rows of the nested, expandable list of configuration tables: a category holds sub-categories
 * (configuration tables), which hold sub-sub-categories (component types).
 */
public class CreateConfigurationModel {

    /** A category row, e.g. "Storage". */
    public static class Category {
        public String categoryName;
        public String description;
        public ArrayList<SubCategory> children;

        /**
         * children is stored as passed, not copied, so later changes to that list show here.
         */
        public Category(String categoryName, String description, ArrayList<SubCategory> children) {
            this.categoryName = categoryName;
            this.description = description;
            this.children = children;
        }
    }

    /** A configuration table inside a category. */
    public static class SubCategory {
        public String category;
        public String configTypeName;
        public String description;
        /**
         * An int here, while ConfigureTableData carries the config type id as text.
         */
        public int configTypeId;
        public ArrayList<SubSubCategory> children;

        public SubCategory(String category, String configTypeName, String description, int configTypeId,
                           ArrayList<SubSubCategory> children) {
            this.category = category;
            this.configTypeName = configTypeName;
            this.description = description;
            this.configTypeId = configTypeId;
            this.children = children;
        }
    }

    /** A component type inside a configuration table. */
    public static class SubSubCategory {
        public String componentTypeId;
        public String name;
        /**
         * isNeed marks a component type that must be filled in for its table.
         */
        public boolean isNeed;

        public SubSubCategory(String componentTypeId, String name, boolean isNeed) {
            this.componentTypeId = componentTypeId;
            this.name = name;
            this.isNeed = isNeed;
        }
    }

    /** A top-level row of the list: a category, expanded or not ({@code type} 0 is a category row). */
    public static class RowModel {
        public int type;
        public Category category;
        /**
         * Whether the category's sub-categories are currently shown below it.
         */
        public boolean isExpanded;

        public RowModel(int type, Category category, boolean isExpanded) {
            this.type = type;
            this.category = category;
            this.isExpanded = isExpanded;
        }
    }
}
