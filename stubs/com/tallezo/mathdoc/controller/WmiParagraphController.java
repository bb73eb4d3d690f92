// Stand-in for the absent document framework (com.tallezo.mathdoc): default paragraph controller; it has no input handling of its own.
package com.tallezo.mathdoc.controller;

public class WmiParagraphController implements WmiController {
}
