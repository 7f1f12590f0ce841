package app.ui2;

/**
 * Plain component with no content of its own; the base of the text and scroll widgets.
 */
public class Label extends Component {

    /**
     * Paints only the background from Component; content comes from subclasses.
     */
    public Label() {
    }
}
