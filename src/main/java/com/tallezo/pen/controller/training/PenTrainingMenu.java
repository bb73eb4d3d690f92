/*
 * Builds the Training menu from the resource path defined on PenTrainingCommand.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.controller.WmiMenu;

public class PenTrainingMenu extends WmiMenu
{
    public PenTrainingMenu()
    {
        super("Training", PenTrainingCommand.RESOURCES);

        buildMenu();
    }
}
