// Stand-in for the absent document framework (com.tallezo.mathdoc): a tool bar whose buttons scroll sideways when the window is too narrow.
package com.tallezo.mathdoc.components;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class WmiScrollableToolBar extends WmiToolBar {
    public WmiScrollableToolBar(int sizeIndex, boolean vertical) {
        super(sizeIndex);
        remove(toolBarPnl);
        JScrollPane scroller = new JScrollPane(toolBarPnl,
                vertical ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                vertical ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
            public Dimension getPreferredSize() {
                Dimension d = toolBarPnl.getPreferredSize();
                return new Dimension(d.width, d.height + 2);
            }

            public Dimension getMinimumSize() {
                Dimension d = getPreferredSize();
                return new Dimension(10, d.height);
            }
        };
        scroller.setBorder(BorderFactory.createEmptyBorder());
        add(scroller, BorderLayout.CENTER);
    }
}
