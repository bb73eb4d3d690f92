// Stand-in for the absent document framework (com.tallezo.mathdoc): default math controller; it has no input handling of its own.
package com.tallezo.mathdoc.controller;

public class WmiMathController implements WmiController {
}
