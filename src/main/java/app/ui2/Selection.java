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
		start = new Range();
		end = new Range();
		this.view = view;
	}
	
	private Selection(PagedView view, Selection orig)
	{
		this.view = view;
		start = new Range(orig.start);
		end = new Range(orig.end);
	}
	
	public final boolean isEmpty()
	{
		return start.isEmpty() && end.isEmpty();
	}
		
	/**
	 * Returns a copy ordered low to high. When the item range is reversed, the character offsets
	 * are swapped as well, so each offset stays with its own item.
	 */
	public final Selection normalize()
	{
		Selection norm = new Selection(view, this);
		if (norm.start.getLow() > norm.start.getHigh())
		{
			norm.start.normalize();
			norm.end.set(norm.end.getHigh(), norm.end.getLow());
		}
		else if (norm.start.isEmpty())
		{
			norm.end.normalize();
		}
		return norm;
	}
	
	private final PagedView view;
	Range start;
	Range end;
}
