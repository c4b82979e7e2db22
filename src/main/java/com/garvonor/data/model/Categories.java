/*
 * Holds an ordered list of categories and compares two lists item by item, with each Category
 * compared on name, text and image.
 */
package com.garvonor.data.model;

import java.util.ArrayList;
import java.util.List;

public class Categories {
    private List<Category> categories;

    public List<Category> getCategories() {
        // Null and empty both become a new empty list, so callers never get null.
        if (categories == null || categories.size() == 0){
            categories = new ArrayList<>();
        }
        return categories;
    }

    @Override
    public boolean equals(Object o){
        try{
            Categories c = (Categories) o;
            // The lists are equal only when they have the same size and equal items at each index,
            // so order matters.
            if (categories.size() == c.getCategories().size()){
                int cnt = 0;
                for (Category category : categories){
                    if (category.equals(c.getCategories().get(cnt ++))){
                        continue;
                    } else {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e){
            // Any exception, such as a failed cast of another type, falls back to Object's
            // identity check.
            return super.equals(o);
        }

    }

    public class Category{

        private String name;
        private String text;
        private String image;

        public String getName() {
            return name;
        }

        public String getText() {
            // Null text becomes "", which lets equals call getText().equals without a null test.
            if (text == null) {
                text = "";
            }
            return text;
        }

        public String getImage() {
            return image;
        }

        @Override
        public boolean equals(Object o) {
            try {
                Category c = (Category) o;
                if ((getName() == null ? c.getName() == null : getName().equals(c.getName())) && getText().equals(c.getText())
                        && (getImage() == null ? c.getImage() == null : getImage().equals(c.getImage()))){
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e){
                return super.equals(o);
            }

        }
    }
}
