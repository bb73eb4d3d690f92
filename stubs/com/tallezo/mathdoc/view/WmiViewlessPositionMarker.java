// Stand-in for the absent document framework (com.tallezo.mathdoc): base of a position marker that belongs to no view (a composite marker supplies every method).
package com.tallezo.mathdoc.view;

public abstract class WmiViewlessPositionMarker implements WmiPositionMarker {
}
