// Stand-in for the absent document framework (com.tallezo.mathdoc): a composite of ranked alternatives.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

public interface WmiCandidateModel extends WmiCompositeModel {

    WmiModel getBestCandidate() throws WmiNoReadAccessException;
}
