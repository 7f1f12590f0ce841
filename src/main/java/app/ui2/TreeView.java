package app.ui2;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.layout.DefaultLayoutParams;
import app.layout.GridLayout;
import app.ui.AbstractImage;
import app.ui.Defaults;
import app.ui.Dimension;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;
import app.xml.TreeNavigator;
import app.xml.TreeNode;
import app.xml.XmlElement;
import textflow.Style;
import textflow.TextFlow;
import textflow.TextStyle;
import unnamed.LayoutHelper;

/**
* это контейнер для отображения
* древовидной структуры объектов
*
* позволяет работать с таблицами и списками в виде деревьев
* при создании объекта указывается модель дерева
* реализованная как реализация интерфейса <source>app.xml.TreeNavigator</source>
*
* флаги дерева: 256 — раскрытие узлов, 512 — линии дерева,
* 1024 — значки +/-, 2048 — изображения узлов
*/
public final class TreeView extends ScrollContainer {

	/** ссылка на навигатор */
	private TreeNavigator model;

	/** вид отображения данных на экране */
	private TextStyle display;

	/** шрифт заголовка */
	private Style font;

	/** было ли нажатие на уже выбранном узле */
	private boolean pressed;

	/** прокручивать ли не помещающийся текст выбранного узла */
	private boolean autoScroll;

	/** флаг видимости подсказки */
	private boolean hintVisible;

	/** hint */
	private Decoration hint;

	/** область отображения tooltipа */
	private ScrollAnimator tooltip;
	
	/** цвет линий дерева */
	private int lineColor;

	/** размер значка +/- */
	private Dimension toggleSize;

	/**
	* количество пикселов для
	* расчета отступа текущего узла
	*/
	private byte indentStep;

	/** размеры изображения */
	private Dimension iconSize;

	/** значок слева свернутого узла */
	private AbstractImage collapsedIcon;

	/** значок слева развернутого узла */
	private AbstractImage expandedIcon;

	/** значок значка для терминального узла */
	private AbstractImage leafIcon;

	/** текущий лейаут дерева */
	private GridLayout treeLayout;

	/** узел под фокусом */
	private TreeNode focusedNode;

	/** кэш длин узлов */
	private Hashtable widthCache;

	/** tree shown by the given model, without scroll bars */
	public TreeView(TreeNavigator model, TextStyle display) {
		// The scroll bars are passed as null.
		this(model, display, null, null);
	}

	/**
	* дерево, отображаемое заданной моделью
	* @param xmlSource модель дерева
	* @param display вид отображения данных
	*/
	private TreeView(TreeNavigator xmlSource, TextStyle display,
	ScrollBar bar1, ScrollBar bar2) {
		super(null, null);
		
		this.verticalBar.setVisible(true);
		this.display = display;
		this.autoScroll = true;
		this.tooltip = new ScrollAnimator((byte) 2);

		this.treeLayout = new GridLayout(DefaultLayoutParams .createWithSize(false, 0,
				(byte) 4), 0, display.getFont().getHeight());

		this.font = new Style(isReversed(), (short) 2);

		setModel(xmlSource);

		this.indentStep = 20;
		this.iconSize = new Dimension();
		this.toggleSize = new Dimension();

		flags.setFlag(256);
		this.setFocusable(true);

		int color = Defaults.lineColor;
		flags.setFlag(512);
		if (color != 0) {
			lineColor = color;
		}
	}

	/**
	* пересчет раскладки при изменении размеров
	*/
	protected final void onLayoutChanged() {
		tooltip.cancel();
		super.onLayoutChanged();

		/*
		* растягивание колонок
		*/
		treeLayout.setExtent(getClipBounds().width);

		treeLayout.setItemSize(treeLayout.getExtent(), treeLayout.getItemHeight());

		fitView();

		/*
		* На тот случай, если вылезли за границы
		*/
		scrollBy(true, getMaxPosition(true));
	}

	/**
	* очищение кэша длин узлов
	* при смене дочерней модели
	* или при изменении шрифта
	*/
	public final void clearWidthCache() {
		if (widthCache != null) {
			widthCache.clear();
		}
		widthCache = null;

		if (model != null) {
			widthCache = new Hashtable(Math.min(model.getVisibleCount(),50));
		}

	}

	/**
	* рисование линий для выпадающей группы
	*/
	private void paintGroupLines(Graphics g, TreeNode ref, Point viewportOffset) {
		/*
		* если узел объекта не раскрыт
		* выпадающая группа не нужна
		*/
		if (!model.isExpanded(ref))
			return;

		/*
		* отступ текущего узла от левого края
		*/
		int offset = model.getLevel(ref);

		
		// getLevel gives the nesting level here; getExpanderX turns it into the x of the box
		// centre, e.g. level 2 with boxes on and indentStep 20 gives 3*20 plus half the box width.
		offset = getExpanderX(offset);

		// In right-to-left layout the offset is measured from the right edge, so the sign flips
		// before it is added to getRight().
		if(isReversed()){
			offset = -offset;
		}

		Rectangle nodeBounds = getNodeBounds(ref);

		int xBranch = nodeBounds.getRight() + offset + viewportOffset.x;

		int yBranch = nodeBounds.getCenterY(false) + viewportOffset.y;

		/**
		 * Рисуем вертикальные линии от узла к узлу одного уровня
		 */
		int height = nodeBounds.height;
		int heightBranch = yBranch;
		// число строк до следующего узла
		int rows = 1;
		int halficon = flags.hasFlag(1024) ? toggleSize.height >> 1 : 0;

		Rectangle clip = getClipBounds();

		for (TreeNode node = model.getNextNode(ref); node != null;
				node = XmlElement.nextSibling(ref)) {
			int startY = heightBranch;
			heightBranch += rows * height;
			// With the +/- box on, the line starts half a box below a non-leaf and ends half a box
			// above one, so it does not cross the box; leaves have no box and the line runs to the
			// row centre.
			LayoutHelper.drawLine(g, xBranch, startY + (model.isLeaf(ref) ?
					0 : halficon), xBranch, heightBranch - (model.isLeaf(node) ?
					0 : halficon), lineColor, 1);
			// Drawing stops once the line passes the bottom of the visible area, so long sibling
			// chains cost nothing off screen.
			if(heightBranch > clip.getBottom()){
				break;
			}
			ref = node;
			rows = model.countVisible(ref) + 1;
		}
	}

	/**
	 * Сворачивание узла
	 */
	private boolean collapseNode(TreeNode node) {
		// model.collapseNode hides the children; this only acts when flag 256 (expanding) is on.
		if (flags.hasFlag(256)) {
			if (model != null && model.collapseNode(node)) {
				/*
				 * Фитим, выравниваем по курсору
				 */
				tooltip.cancel();
				
				// In right-to-left mode the scroll position is shifted by the change in maximum
				// scroll, so content anchored on the right stays under the cursor after the width
				// changes.
				if(isReversed()){
					int offsetStart = getPosition(true);
					int max = getMaxPosition(true);
					
					fitView();
					int dX = getMaxPosition(true) - max;
					setScrollPosition(true, (byte) 1,dX + offsetStart);
				}else{
					fitView();
				}
				
				repaintBounds();
				// Children of nodes at level 0 or 1 are unloaded after collapsing, so they are
				// rebuilt on the next expand.
				if (model.getLevel(node) <= 1) {
					node.unload();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Раскрытие узла
	 */
	private void expandNode(TreeNode node) {
		if (flags.hasFlag(256) && model != null
				&& model.expandNode(node)) {
			/*
			 * Фитим, выравниваем по курсору
			 */
			if(isReversed()){
				int offsetStart = getPosition(true);
				int max = getMaxPosition(true);
				
				fitView();
				int dX = getMaxPosition(true) - max;
				setScrollPosition(true, (byte) 1,dX + offsetStart);
			}else{
				fitView();
			}
			
			repaintBounds();
		}
	}

	/**
	 * Размеры развернутого дерева
	 */
	public final Dimension getContentSize() {
		Rectangle rect = getClipBounds();

		treeLayout.setFixedCount(getItemCount());

		Dimension size = treeLayout.getContentSize();

		TreeNode first = getNodeAt(rect.getTopCenter(false)), last = getNodeAt(
				rect.getBottomCenter(false));

		// Width is taken as the widest node between the first and last visible rows only, so
		// horizontal range follows what is on screen.
		for (TreeNode node = first; node != null; node = model
				.getNextNode(node)) {
			size.width = Math.max(size.width, getNodeWidth(node));

			if (node == last) {
				break;
			}
		}
		return size;
	}

	/**
	 * Получить узел под фокусом
	 * 
	 * @return TreeNode - узел под фокусом
	 */
	public final TreeNode getFocusedNode() {
		return focusedNode;
	}

	private TreeNode getNodeAt(Point pos) {
		// Points outside the visible area yield null, which callers use as "no node".
		if (!getClipBounds().containsPoint(pos)) {
			return null;
		}

		pos = translatePoint(pos);
		pos.subtract(getClipBounds().getTopLeft());

		/**
		 * Находим относительный индекс узла дерева
		 */
		int index = treeLayout.findItemAt(pos.x, pos.y, false);

		/**
		 * Преобразуем его в указатель на узел дерева
		 */
		return model.advance(model.getRoot(), index);
	}

	/**
	 * Same as getNodeAt but without the bounds check, so page keys can look up rows above or below
	 * the visible area.
	 */
	private TreeNode findNodeAt(Point pos) {
		pos = translatePoint(pos);
		pos.subtract(getClipBounds().getTopLeft());

		/**
		 * Находим относительный индекс узла дерева
		 */
		int index = treeLayout.findItemAt(pos.x, pos.y, false);

		/**
		 * Преобразуем его в указатель на узел дерева
		 */
		return model.advance(model.getRoot(), index);
	}

	private Rectangle getNodeBounds(TreeNode node) {
		Rectangle nodeBounds = new Rectangle();

		int index;
		// A node outside the visible range gets an empty rectangle rather than null, so callers
		// can translate and repaint it without a check.
		if (model != null
				&& Range
						.inRange(
								(index = model.distance(model.getRoot(), node)),
								0, model.getVisibleCount() - 1)) {

			nodeBounds = treeLayout.getItemRect(index);
			nodeBounds.translateBy(getClipBounds().getTopLeft());
			
			nodeBounds = untranslateRect(nodeBounds);
			
			int width =  getNodeWidth(node);
			
			// Right-to-left rows are right aligned: x is moved so the node keeps its width ending
			// at the row's right edge, then shifted by the maximum horizontal scroll.
			if(isReversed()){
				nodeBounds.x = nodeBounds.getRight() - width + 1;
				nodeBounds.translate(getMaxPosition(true), 0);
			}
			
			nodeBounds.width = width;
		}
		return nodeBounds;
	}

	/**
	 * Отступ текста от экранного края при отображении
	 * @param level уровень вложенности в дереве
	 * @return количество экранных пикселей
	 */
	private int getLevelOffset(int level) {
		// Flag 1024 reserves one extra indent step for the +/- box; e.g. level 1 with boxes and
		// step 20 gives 40 pixels.
		return (level + (flags.hasFlag(1024) ? 1 : 0)) * indentStep;
	}

	/**
	 * Отступ текста от экранного края при отображении
	 * @param level уровень вложенности в дереве
	 * @return количество экранных пикселей
	 * @see getLevelOffset()
	 */
	private int getContentOffset(int level) {
		return getLevelOffset(level)
				+ (flags.hasFlag(2048) ? iconSize.width : 0);
	}

	private int getExpanderX(int level) {
		return (level + (flags.hasFlag(1024) ? 1 : 0)) * indentStep
				+ (flags.hasFlag(1024) ? toggleSize
						.getHalfWidth(false) : 5);
	}

	/**
	* содержимое узла
	* <p><b>Внимание!</b> при изменении содержимого узла
	* необходимо сбросить кэш длин {@link #clearWidthCache()}
	*/
	public final String getNodeLabel(TreeNode node) {
		return node.toString();
	}

	/**
	* длина узла в пикселях
	*
	* @param node узел объекта
	* @return длина узла в пикселях
	*/
	private int getNodeWidth(TreeNode node) {
		if (node == null) {
			return 0;
		}

		// widthCache is only null when there is no model, and with no model this method is not
		// reached from painting.
		Integer width = (Integer) widthCache.get(node);

		if (width == null) {
			TextFlow flow = TextFlow.createFromModel(getNodeLabel(node), 0,
					font, display, false);

			int level = model.getLevel(node);
			
			// Cached width includes the indent and icon space, so it must be cleared when level,
			// icons or label change.
			width = new Integer(flow.getLayout().width
					+ getContentOffset(level));

			widthCache.put(node, width);
		}

		return width.intValue();
	}

	/**
	* модель
	* @return модель дерева
	*/
	public final TreeNavigator getModel() {
		return model;
	}

	/**
	* обработка нажатой клавиши
	*
	* @param code код клавиши
	* @return <code>true</code> если событие было обработано
	*/
	public final boolean handleKeyPressed(int code) {

		/*
		* если дочерний объект пустой - выйти
		*/
		if (getItemCount() > 0) {

			Point pos;
			
			switch (code) {

			/* вверх */
			case Canvas.UP:
				selectNode(model.getPrevNode(focusedNode),(byte) 2);
				return true;

			/* вниз */
			case Canvas.DOWN:
				selectNode(model.getNextNode(focusedNode),(byte) 4);
				return true;

			/* влево */
			case Canvas.LEFT:
				// Left and right swap meaning in right-to-left layout: the arrow pointing into the
				// text expands or steps into the first child, the other collapses or steps to the
				// parent.
				if(isReversed()){
					if(!model.isLeaf(focusedNode)){
						if(!model.isExpanded(focusedNode)){
							expandNode(focusedNode);
						} else{
							selectNode(focusedNode.firstChild(),(byte) 4);
						}
					}
				}else{
					if (model.isExpanded(focusedNode)) {
						collapseNode(focusedNode);
					} else {
						selectNode(model.getParent(focusedNode),(byte) 2);
					}
				}
				return true;

			/* вправо */
			case Canvas.RIGHT:
				if(isReversed()){
					if (model.isExpanded(focusedNode)) {
						collapseNode(focusedNode);
					} else {
						selectNode(model.getParent(focusedNode),(byte) 2);
					}
				}else{
					if(!model.isLeaf(focusedNode)){
						if(!model.isExpanded(focusedNode)){
							expandNode(focusedNode);
						} else{
							selectNode(focusedNode.firstChild(),(byte) 4);
						}
					}
				}
				return true;

			/* вверх на страницу */
			case Canvas.KEY_NUM1:
				// The first press jumps to the top visible row; a press while already there moves
				// one screen height up.
				TreeNode node = findNodeAt(getClipBounds().getTopCenter(true));
				if (focusedNode != node) {
					selectNode(node, (byte) 2);
				} else {
					pos = getNodeBounds(node).getBottomCenter(false);
					pos.translate(0, -getClipBounds().height);
					selectNode(findNodeAt(pos), (byte) 2);
				}

				return true;

			/* вниз на страницу */
			case Canvas.KEY_NUM7:
				// Same as key 1 but downward, starting from the bottom visible row.
				node = findNodeAt(getClipBounds().getBottomCenter(false));

				if (focusedNode != node) {
					selectNode(node, (byte) 4);
				} else {
					pos = getNodeBounds(node).getBottomCenter(false);
					pos.translate(0, getClipBounds().height);
					selectNode(findNodeAt(pos),(byte) 4);
				}

				return true;

			/* на первый элемент */
			case Canvas.KEY_NUM3:
				selectNode(model.getFirst(), (byte) 2);
				return true;

			/* на последний элемент */
			case Canvas.KEY_NUM9:
				selectNode(model.getLast(),(byte) 4);
				return true;

			/* выбор элемента */
			case Canvas.FIRE:
				if(focusedNode!=null){
					notifyEvent(10);
				}
				return true;
			default:
				break;
			}
		}
		return super.handleKeyPressed(code);
	}

	protected final void hideNotify() {
		super.hideNotify();
		tooltip.cancel();
	}

	/**
	* рисование данных
	*
	* @param g контекст рисования
	* @param viewportOffset смещение области просмотра
	*/
	protected final void paintContent(Graphics g, Point viewportOffset) {
		super.paintContent(g, viewportOffset);

		/* если нет объектов, то выйти */
		if (getItemCount() <= 0) {
			return;
		}

		Rectangle bounds = getClipBounds();

		/*
		* определение первого и последнего видимых объектов
		*/
		TreeNode firstNode = getNodeAt(bounds.getTopCenter(false)), lastNode = getNodeAt(bounds
				.getBottomCenter(false));

		Point anchor;
		AbstractImage icon;
		Rectangle nodeBounds;

		bounds.translateBy(viewportOffset);

		/*
		* если видим хотя бы один узел
		*/
		if (firstNode != null) {
			TreeNode node;
			// The old clip is restored at the end so the surrounding container keeps painting with
			// its own clip.
			Rectangle oldClip = LayoutHelper.clipOf(g);

			LayoutHelper.clipToRect(g, bounds);
			bounds.intersect(oldClip);

			/*
			* рисование линий родительских узлов
			*/
			if (flags.hasFlag(512)) {
				// Lines of ancestor groups are drawn first, so vertical lines of groups that start
				// above the visible area still show.
				for (node = firstNode; (node = model.getParent(node)) != null;) {
					paintGroupLines(g, node, viewportOffset);
				}
			}
			/*
			* рисование видимых узлов
			*/
			for (node = firstNode; node != null; node = model
					.getNextNode(node)) {

				if ((nodeBounds = getNodeBounds(node)) != null) {

					nodeBounds.translateBy(viewportOffset);

					int level = model.getLevel(node);
					int indent = getLevelOffset(level);

					int x = nodeBounds.getRight();
					int y = nodeBounds.getCenterY(false);
					
					if (flags.hasFlag(512)) {
						paintGroupLines(g, node, viewportOffset);
					}

					/*
					* рисование самого узла
					*/
					if (LayoutHelper.clipOf(g).intersects(nodeBounds)) {

						/*
						* рисование изображения узла
						*/
						if (flags.hasFlag(2048)) {
							// Icon sits just left of the indent from the row's right edge; its y
							// uses half the width, so non-square icons are centred by width.
							anchor = new Point(x - indent - iconSize.width, y
									- iconSize.getHalfWidth(false));
							icon = model.isExpanded(node) ? expandedIcon
									: !model.isLeaf(node) ? collapsedIcon
											: leafIcon;
							if (icon != null)
								g.drawImage(icon.getImage(), anchor.x,
										anchor.y, 0);
						}

						// The +/- box uses only the level indent, without the reserved step, so it
						// sits one step further out than the icon.
						int toggleIndent = level * indentStep;

						/*
						* рисование значка +/-
						*/
						if (flags.hasFlag(1024)
								&& !model.isLeaf(node)) {
							anchor = new Point(x - toggleIndent - toggleSize.width, y
									- toggleSize.getHalfWidth(false));

							LayoutHelper.drawRoundRectOutline(g, anchor.x, anchor.y,
									toggleSize.width, toggleSize.height, 1, 1,
									lineColor, 0);

							LayoutHelper.drawLine(g, anchor.x + 2, anchor.y
									+ toggleSize.getHalfHeight(false), anchor.x
									+ toggleSize.width - 3, anchor.y + toggleSize.getHalfHeight(false),
									lineColor, 0);

							if (!model.isExpanded(node)) {
								LayoutHelper.drawLine(g, anchor.x + toggleSize.getHalfWidth(false), anchor.y + 2, anchor.x
										+ toggleSize.getHalfWidth(false), anchor.y
										+ toggleSize.height - 3, lineColor,
										0);
							}

							if (flags.hasFlag(512)) {
								LayoutHelper.drawLine(g, x - indent + 2, y, anchor.x, y,
										lineColor,
										1);
							}
						} else if (level > 0
								&& flags.hasFlag(512)) {

							// Leaf rows without a box draw a short horizontal line from the
							// parent's expander line to the text.
							LayoutHelper.drawLine(g, x - indent + 2, y, x
									- getExpanderX(level - 1), y, lineColor, 1);
						}

						/**
						 * Устанавливаем отступ содержимого
						 */
						nodeBounds.shrinkEdges(0, 0, getContentOffset(level), 0);

						/*
						* если объект текущий
						* и имеется подсказка - рисуем
						*/
						if (hintVisible && node == focusedNode && hint != null)
							hint.paint(g, nodeBounds);

						/*
						* рисуем текст узла
						*/
						TextFlow flow = TextFlow.createFromModel(getNodeLabel(node),
								nodeBounds.width, font, display, false);

						flow.paintAt(g, nodeBounds.getTopLeft());

						/*
						* Если полный текст не помещается, то
						* запускаем прокрутку tooltipа
						*/
						if(autoScroll&&!tooltip.isRunning()&&(node==focusedNode)){
							Rectangle tipNodeBounds=new Rectangle(nodeBounds);

							Rectangle tipRect=getClipBounds();
							tipRect.translateBy(viewportOffset);

							tipNodeBounds.intersect(tipRect);

							if (flow.getLayout().width > tipNodeBounds.width) {
								flow = TextFlow.createFromModel(getNodeLabel(node),
										tipNodeBounds.width, font, display, false);
								// Reversed text scrolls in direction 4, other text in direction 1.
								tooltip.start(getRootContainer(), flow, tipNodeBounds, flow.isReversed()?(byte) 4:(byte) 1);
							}
						}
					}
				}

				if (node == lastNode)
					break;
			}
			LayoutHelper.setClipToRect(g, oldClip);
		}
		tooltip.paint(g);
	}

	/**
	* количество видимых объектов
	* @return количество элементов
	*/
	public final int getItemCount() {
		return model != null ? model.getVisibleCount() : 0;
	}

	public final Position pointerPressed(int dX, int dY) {
		Point origin = new Point(dX, dY);
		origin=toLocalPoint(origin);
		TreeNode node = getNodeAt(origin);
		
		if (node != null) {
			Rectangle nodeToggleBounds;
			if (!flags.hasFlag(1024) 
					|| model.isLeaf(node)) {
				nodeToggleBounds= null;
			}else{
				nodeToggleBounds = getNodeBounds(node);
				// The toggle hit box is toggleSize placed left of the row's right edge minus the
				// level indent and vertically centred, matching where the box is painted.
				nodeToggleBounds.shrinkEdges(0, 0,
						model.getLevel(node) * indentStep, 0);
				nodeToggleBounds
						= new Rectangle(new Point(nodeToggleBounds.getRight(), nodeToggleBounds.getCenterY(false)),
								toggleSize);

				nodeToggleBounds.translate(-toggleSize.width, -toggleSize.getHalfHeight(false));
			}
			if (nodeToggleBounds != null 
					&& nodeToggleBounds.containsPoint(origin)) {
				/*
				* нажатие на значок +/- переключает узел
				*/
				if(model.isExpanded(node)){
					collapseNode(node);
				}else{
					expandNode(node);
				}
			} else {
				/*
				* выбираем узел и запоминаем,
				* был ли он уже выбран
				*/
				pressed=node==focusedNode;
				selectNode(node,(byte) 1);
			}
		}

		return super.pointerPressed(dX, dY);
	}
	
	public final boolean pointerReleased(int dX, int dY) {
		if (isPointerOver()) {
			TreeNode node = getNodeAt(toLocalPoint(new Point(dX, dY)));

			if (node != null && node == focusedNode) {
				// A second tap on a focused non-leaf toggles it only on a double click; on a leaf
				// it sends event 10 with the node's visible index.
				if(pressed){					
					if(!model.isLeaf(node)){
						if(FocusManager.isDoubleClick()){
							if(model.isExpanded(focusedNode)){
								collapseNode(node);
							}else{
								expandNode(node);
							}
						}
					} else {
						notifyListeners(10,model.distance(model.getRoot(),focusedNode));
					}
					
					return true;
				}
			}
		}
		return super.pointerReleased(dX, dY);
	}
	
	/**
	* выбор узла
	*
	* @param mode 1 — указателем, 2 — вверх, 4 — вниз
	*/
	public final boolean selectNode(TreeNode selectedNode,byte mode) {
		if (selectedNode == null) {
			return false;
		}

		tooltip.cancel();
		
		// After the swap selectedNode holds the previously focused node, so the first repaint
		// clears the old highlight and the last one paints the new.
		if (this.focusedNode != selectedNode) {
			TreeNode tmp = selectedNode;
			selectedNode = this.focusedNode;
			this.focusedNode = tmp;
		}

		propagateDamageRect(getNodeBounds(selectedNode));
		
		Rectangle viewableBounds = getClipBounds();

		/*
		* прокрутка к выбранному узлу
		*/
		if (focusedNode != null) {
			Rectangle nodeBounds = getNodeBounds(focusedNode);

			if (nodeBounds.y < viewableBounds.y
					|| nodeBounds.getBottom() > viewableBounds.getBottom()) {

				int dY = 0;

				// Mode 1 aligns with the top if the node is above, centres it otherwise, and falls
				// through to bottom alignment when the node sticks out below.
				switch (mode) {
				/* указателем */
				case 1:
					if (nodeBounds.getBottom() <= viewableBounds.getBottom()) {
						if (nodeBounds.y < viewableBounds.y) {

							/*
							* выравнивание с верхом
							*/
							dY = nodeBounds.y - viewableBounds.y;
							break;
						}

						/*
						* центрирование
						*/
						dY = nodeBounds.getCenterY(true) - viewableBounds.getCenterY(true);
						break;
					}
					// иначе выравнивание с низом
				/* вниз  */
				case 4:
					dY = nodeBounds.getBottom() - viewableBounds.getBottom();
					break;
				/* вверх  */
				case 2:
					dY = nodeBounds.y - viewableBounds.y;
					break;
				default:
					break;
				}
				scrollBy(false, dY);

			}

			//если на устройстве нет указателя
			//прокручиваем по горизонтали
			if(getRootContainer()!=null){
				// Devices without pointer events cannot drag horizontally, so right-to-left views
				// scroll to keep the focused node's text in view.
				if(!getRootContainer().hasPointerEvents()&&isReversed()){
					nodeBounds=getNodeBounds(this.focusedNode);
					
					int dX=nodeBounds.getRight()-viewableBounds.getRight()-indentStep*model.getLevel(focusedNode);
					if(nodeBounds.x<viewableBounds.x){
						dX=Math.max(dX,nodeBounds.x-viewableBounds.x);
					}else{
						dX=Math.min(nodeBounds.x,nodeBounds.getRight()-viewableBounds.getRight());
					}

					scrollBy(true,dX);
				}
			}

		}

		propagateDamageRect(getNodeBounds(this.focusedNode));
		
		notifyEvent(7);
		return true;
	}

	/**
	* установка подсказки
	* @param hintName строка для подсказки
	*/
	public final void setHint(String hintName) {
		if (hint == null) {
			hint = new Decoration(hintName);
		} else {
			hint.setImageName(hintName);
		}
		tooltip.setBackgroundSkin(hintName);

		repaintBounds();

	}

	/**
	* задаёт направление текста справа налево
	*
	* @param rtl направление справа налево
	*/
	public final void setRightToLeft(boolean rtl) {
		super.setRightToLeft(rtl);
		// The style is rebuilt so it follows the current text direction.
		font = new Style(isReversed(), (short) 2);
	}

	/**
	* установка изображений
	* 
	* @param isTriangle не используется
	* @param collapsedIcon значок свернутого узла
	* @param expandedIcon значок развернутого узла
	* @param leafIcon значок терминального узла
	*/
	public final void setIcons(boolean isTriangle,
			AbstractImage collapsedIcon, AbstractImage expandedIcon,
			AbstractImage leafIcon) {
		flags.setFlag(2048);

		this.collapsedIcon = collapsedIcon;
		this.expandedIcon = expandedIcon;
		this.leafIcon = leafIcon;

		// Icon size becomes the largest width and height of the three icons, so rows stay aligned
		// whichever icon is drawn.
		this.iconSize.setSize(0, 0);

		if (collapsedIcon != null)
			this.iconSize.setSize(collapsedIcon.getWidth(), collapsedIcon
					.getHeight());

		if (expandedIcon != null)
			this.iconSize.expandTo(expandedIcon.getWidth(), expandedIcon
					.getHeight());

		if (leafIcon != null)
			this.iconSize.expandTo(leafIcon.getWidth(), leafIcon.getHeight());

		clearWidthCache();
	}

	/**
	 * Замена модели дерева: сбрасывается кэш длин
	 * и фокус переходит на первый узел
	 */
	public final void setModel(TreeNavigator model) {

		// Setting the same model again keeps focus, scroll and cached widths.
		if (model == this.model)
			return;

		this.model = model;

		// сбрасываем все длины, они уже не верные
		clearWidthCache();

		if (model != null) {
			focusedNode = model.getFirst();
		} else {
			focusedNode = null;
		}

		//подгоняем размеры под новую модель
		fitView();

		//если перескочили за края
		scrollBy(true, getMaxPosition(true));

		// перерисовываем место экрана под дерево
		repaintBounds();

		// Selecting with mode 1 scrolls the first node into view and sends event 7.
		selectNode(focusedNode,(byte) 1);
	}

	public final boolean setHintVisible(boolean visible) {
		boolean oldVisible = hintVisible;
		
		// Showing the hint requires setHint to have been called first, since hint is used here.
		if (hintVisible = visible) {
			tooltip.setBackground(hint.getDrawable());
		} else {
			tooltip.setBackground(null);
		}
		
		propagateDamageRect(getNodeBounds(focusedNode));
		return oldVisible;
	}
	
	public final void setAutoScroll(boolean autoScroll) {
		tooltip.cancel();
		this.autoScroll=autoScroll;
		propagateDamageRect(getNodeBounds(focusedNode));
	}
}
