package app.xml;

/**
 * Combines the Item and ItemCollection interfaces, useful for categories.
 *
 */

public interface ItemList extends Item, ItemCollection {
}
