// Stand-in for the absent document framework (com.tallezo.mathdoc): makes the controller for the models of one tag.
package com.tallezo.mathdoc.controller;

public interface WmiControllerBuilder {
    WmiController createController();
}
