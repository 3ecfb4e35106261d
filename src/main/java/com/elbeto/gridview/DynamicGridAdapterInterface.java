/*
 * Contract a grid adapter meets to reorder items and report columns.
 */
package com.elbeto.gridview;

public interface DynamicGridAdapterInterface {

    void reorderItems(int originalPosition, int newPosition);

    boolean canReorder(int position);

    int getColumnCount();

}
