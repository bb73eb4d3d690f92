// Stand-in for the absent document framework (com.tallezo.mathdoc): a tool bar whose buttons scroll sideways when the window is too narrow.
package com.tallezo.mathdoc.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class WmiScrollableToolBar extends WmiToolBar {
    /** vertical: the pen code builds horizontal tool bars only (false), so that is all this lays out. */
    public WmiScrollableToolBar(int sizeIndex, boolean vertical) {
        super(sizeIndex);
        remove(toolBarPnl);
        JScrollPane scroller = new JScrollPane(toolBarPnl, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
            public Dimension getPreferredSize() {
                Dimension d = toolBarPnl.getPreferredSize();
                int h = d.height + 2;
                if (needsBar(this)) {
                    // room for the sideways scrollbar below the buttons
                    h += getHorizontalScrollBar().getPreferredSize().height;
                }
                return new Dimension(d.width, h);
            }

            public Dimension getMinimumSize() {
                Dimension d = getPreferredSize();
                return new Dimension(10, d.height);
            }

            // A taller button row must re-lay the tool bar too, not stop at the scroll pane.
            public boolean isValidateRoot() {
                return false;
            }
        };
        scroller.setBorder(BorderFactory.createEmptyBorder());
        // A width change that shows or hides the scrollbar changes the tool bar's height.
        scroller.addComponentListener(new ComponentAdapter() {
            private boolean hadBar;

            public void componentResized(ComponentEvent e) {
                if (needsBar(scroller) != hadBar) {
                    hadBar = !hadBar;
                    revalidate(); // the tool bar's, as the scroll pane is a validate root
                }
            }
        });
        add(scroller, BorderLayout.CENTER);
    }

    private boolean needsBar(JScrollPane scroller) {
        int w = scroller.getWidth();
        return w > 0 && w < toolBarPnl.getPreferredSize().width;
    }
}
