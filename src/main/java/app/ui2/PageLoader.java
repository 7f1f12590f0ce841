package app.ui2;

import app.ui.Rectangle;
import textflow.Paragraph;
import textflow.TextFlow;

/**
 * This class loads pages from a PagedView in
 * a threaded fashion.
 */
public final class PageLoader implements Runnable
{
	public PageLoader(PagedView pV)
	{
		this.pagedView = pV;
	}

	/**
	 * The old worker is detached before the join so that its loop sees it is no longer current and
	 * stops. Pages are cleared only after it has finished, so the new worker starts from zero.
	 */
	public final void restart()
	{
		Thread oldWorker = worker;
		worker = null;
		try
		{
			if (oldWorker != null)
			{
				oldWorker.join();
			}
		}
		catch (InterruptedException _ex)
		{
		}
		// this will clear us, bring new text flows
		pagedView.clear();
		worker = new Thread(this);
		worker.start();
	}

	public final void run()
	{
		if (pagedView.isWindowed() || pagedView.getItemCount() <= 0)
		{
			return;
		}
		int i, k, scrollHeight;
		boolean appending;

		appending = true;
		k = pagedView.getItemCount();
		i = pagedView.pages.size();
		scrollHeight = 0;
		Rectangle area = pagedView.getClipBounds();
		// The loop ends once this thread is replaced by restart.
		for (; Thread.currentThread() == worker && i < k; i++)
		{
			Paragraph paragraph = pagedView.getItem(i);

			TextFlow textFlow = TextFlow.createFromParagraph(paragraph, area.width, pagedView.wrapLines);

			// stop if that one fails
			if (textFlow == null)
			{
				break;
			}
			pagedView.pages.add(textFlow);
			scrollHeight += textFlow.getLayout().height;

			// grow the extent only once the client area is filled
			if (appending)
			{
				if (scrollHeight < area.height)
				{
					continue;
				}
				scrollHeight -= area.height;
				appending = false;
			}
			pagedView.setExtent(false, scrollHeight, false);
		}
		if (pagedView.isShown())
		{
			pagedView.repaintBounds();
		}
	}

	private Thread worker;
	private final PagedView pagedView;
}
