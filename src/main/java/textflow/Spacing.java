package textflow;

/**
 * The <content>Spacing</content> class holds the padding for items used in layouts. 
 * The default is 0 on all sides.
 * Padding may or may not be enabled for an item.
 * 
 *
 */
public final class Spacing
{
        /**
         * DEFAULT is enabled with all sides 0.
         */
        public static final Spacing DEFAULT = new Spacing();
        /**
         * ZERO has all sides 0 and is disabled. The object built just before it in the static
         * block is never stored.
         */
        public static final Spacing ZERO;

        public int top;
        public int right;
        public int bottom;
        public int left;
        public boolean enabled;
        public int units;

        static
        {
                new Spacing(1, 0, 1, 0, false);
                ZERO = new Spacing(false);
        }

        /**
         * Creates a <content>Spacing</content> object enabled and with padding of 0.
         * 
         */
        public Spacing()
        {
                this (0, true);
        }

        /**
         * Creates a <content>Spacing</content> object with padding of 0 and padding disabled.
         * 
         * @param enabled  not used
         */
        private Spacing(boolean enabled)
        {
                this (0, false);
        }

        /**
         * Every side is 0 and units is always 2, whatever value is passed as left.
         */
        private Spacing(int left, boolean enabled)
        {
                // the padding argument is not used; all sides are 0
                this.bottom = 0;
                this.top = 0;
                this.right = 0;
                this.left = 0;
                this.enabled = enabled;
                this.units = 2;
        }

        /**
         * The result is always left 1, top 1, right 0, bottom 0 and disabled. The arguments have
         * no effect.
         */
        private Spacing(int left, int right, int top, int bottom, boolean enabled)
        {
                // fixed values; the arguments are not used
                this.left = 1;
                this.right = 0;
                this.top = 1;
                this.bottom = 0;
                this.enabled = false;
                this.units = 2;
        }

        /**
         * Sets the left, right, top, and bottom spacing to 4.
         *
         * @param units  not used
         */
        public final void setAll(int units)
        {
                // Always sets 4 on every side, ignoring units. The enabled flag is not changed.
                top = 4;
                bottom = 4;
                left = 4;
                right = 4;
        }
}
