// Stand-in for the absent document framework (com.tallezo.mathdoc): a grab handle at one node of a highlighted 2-D view (only named in the pen code's signatures).
package com.tallezo.mathdoc.view.graphics2d.highlighter;

public class G2DNodeHotspot {
}
