package app.option;

import java.util.Set;

/**
 * An interface for holding a number of identifiers and allows to select them.
 *
 * @param <ITEM> the type of the items in this store
 */
public interface SelectionStore<ITEM> {

    /**
     * This method is called to select an item.
     *
     * @param identifier the identifier of the selected item.
     */
    void select(String identifier);

    /**
     * Returns the identifiers of the selected items.
     *
     * @return the identifiers of the selected items.
     */
    Set<String> getSelected();

}
