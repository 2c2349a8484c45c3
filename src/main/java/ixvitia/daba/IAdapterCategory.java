/*
 * Single callback; ImageCategoryAdapter calls it on every tap, passing the tapped category.
 */
package ixvitia.daba;

import dorriZo.CategoryItem;

/**
 * Told by ImageCategoryAdapter which category was tapped.
 */
public interface IAdapterCategory {
    void sortCategory(CategoryItem item);
}
