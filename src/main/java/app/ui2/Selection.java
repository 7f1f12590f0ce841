package app.ui2;

import app.ui.Range;

/**
 * A selection given by a low/high item range and the character
 * positions within its first and last item.
 */
public final class Selection
{
	/**
	 * Create empty selection
	 */
	public Selection(PagedView view)
	{
		items = new Range();
		offsets = new Range();
		this.view = view;
	}
	
	private Selection(PagedView view, Selection orig)
	{
		this.view = view;
		items = new Range(orig.items);
		offsets = new Range(orig.offsets);
	}
	
	public final boolean isEmpty()
	{
		return items.isEmpty() && offsets.isEmpty();
	}
		
	/**
	 * Returns a copy ordered low to high. When the item range is reversed, the character offsets
	 * are swapped as well, so each offset stays with its own item.
	 */
	public final Selection normalize()
	{
		Selection norm = new Selection(view, this);
		if (norm.items.getLow() > norm.items.getHigh())
		{
			norm.items.normalize();
			norm.offsets.set(norm.offsets.getHigh(), norm.offsets.getLow());
		}
		else if (norm.items.isEmpty())
		{
			norm.offsets.normalize();
		}
		return norm;
	}
	
	private final PagedView view;
	Range items;
	Range offsets;
}
