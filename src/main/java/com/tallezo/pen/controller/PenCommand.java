/*
 * Base for the pen application's commands, which adds mode gating on top of WmiCommand. Each
 * command declares, as bit flags, whether it is enabled in the normal application, the training
 * application or both. isEnabled checks those flags against whether PenDocumentManager reports a
 * training application. loadCommands constructs each command of the File, Edit, Insert, Format,
 * Recognition, Tool and Train menus once, and keeps no reference to them.
 */
package com.tallezo.pen.controller;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.controller.edit.PenEditClearCanvas;
import com.tallezo.pen.controller.edit.PenEditCopy;
import com.tallezo.pen.controller.edit.PenEditCut;
import com.tallezo.pen.controller.edit.PenEditDeletePage;
import com.tallezo.pen.controller.edit.PenEditDeleteSelection;
import com.tallezo.pen.controller.edit.PenEditPaste;
import com.tallezo.pen.controller.edit.PenEditRedo;
import com.tallezo.pen.controller.edit.PenEditSelectAll;
import com.tallezo.pen.controller.edit.PenEditSelectNone;
import com.tallezo.pen.controller.edit.PenEditSelectPage;
import com.tallezo.pen.controller.edit.PenEditUndo;
import com.tallezo.pen.controller.file.PenFileClose;
import com.tallezo.pen.controller.file.PenFileExit;
import com.tallezo.pen.controller.file.PenFileExportAs;
import com.tallezo.pen.controller.file.PenFileNew;
import com.tallezo.pen.controller.file.PenFileOpen;
import com.tallezo.pen.controller.file.PenFilePrint;
import com.tallezo.pen.controller.file.PenFilePrintPreview;
import com.tallezo.pen.controller.file.PenFilePrintSetup;
import com.tallezo.pen.controller.file.PenFileSave;
import com.tallezo.pen.controller.file.PenFileSaveAs;
import com.tallezo.pen.controller.format.PenFormatCanvasStyle;
import com.tallezo.pen.controller.insert.PenInsertExpressionCanvas;
import com.tallezo.pen.controller.insert.PenInsertMath;
import com.tallezo.pen.controller.insert.PenInsertPage;
import com.tallezo.pen.controller.insert.PenInsertText;
import com.tallezo.pen.controller.insert.PenInsertTrainingCanvas;
import com.tallezo.pen.controller.recognition.PenRecognitionCommit;
import com.tallezo.pen.controller.recognition.PenRecognitionGroupSelection;
import com.tallezo.pen.controller.recognition.PenRecognitionMath;
import com.tallezo.pen.controller.recognition.PenRecognitionText;
import com.tallezo.pen.controller.tool.PenToolEditStrokeStyles;
import com.tallezo.pen.controller.tool.PenToolSelectionCommand;
import com.tallezo.pen.controller.training.PenTrainingDrawPacketDetails;
import com.tallezo.pen.controller.training.PenTrainingExportXMLConfusionMatrix;
import com.tallezo.pen.controller.training.PenTrainingImportXMLConfusionMatrix;
import com.tallezo.pen.controller.training.PenTrainingOpenConfusionMatrix;
import com.tallezo.pen.controller.training.PenTrainingPruneCommand;
import com.tallezo.pen.controller.training.PenTrainingSaveConfusionMatrix;
import com.tallezo.pen.controller.training.PenTrainingShowConfusionMatrixWindow;
import com.tallezo.pen.controller.training.PenTrainingTrainAll;
import com.tallezo.pen.controller.training.PenTrainingTrainSelectionCharacter;

public abstract class PenCommand extends WmiCommand
{
    /**
     * The mode values are distinct bits, 1 and 2, so they can be OR-ed together into one flag set.
     */
    public static final int NORMAL_APP_MODE = 1;
    public static final int TRAINING_APP_MODE = 2;

    /**
     * Equals 3, both bits set; isEnabled treats it as "enabled in any mode".
     */
    protected static final int ENABLED_ALL = NORMAL_APP_MODE | TRAINING_APP_MODE;

    protected PenCommand(String description) {
        super(description);
    }

    /**
     * By default a pen command supplies no resource path.
     */
    protected String getResourcePath() {
        return null;
    }

    /**
     * Subclasses override this to restrict a command to one mode; the default enables it
     * everywhere.
     */
    protected int getEnabledFlags() {
        return ENABLED_ALL;
    }

    /**
     * The view argument is not used; the result depends only on the flags and the application
     * mode.
     */
    public boolean isEnabled(WmiView view) {
        boolean result = true;
        int flags = getEnabledFlags();

        // When all modes are allowed, the document manager is not consulted at all.
        if (flags != ENABLED_ALL) {
            PenDocumentManager docManager = PenDocumentManager.getInstance();
            // The command is enabled when one of its bits matches the current mode. For example,
            // flags of 2 in the normal application fail both tests, since 2 & 1 is 0 and this is
            // not the training application, so the result is false. Flags of 0 are never enabled.
            result = ((((flags & NORMAL_APP_MODE) != 0) && !docManager.isTrainingApp()) ||
                      (((flags & TRAINING_APP_MODE) != 0) && docManager.isTrainingApp()));
        }

        return result;
    }

    /**
     * Only calls each command's no-argument constructor and discards the result. Any effect comes
     * from those constructors, so calling this twice creates each command twice.
     */
    public static void loadCommands()
    {

        // File Menu
        new PenFileNew();
        new PenFileOpen();
        new PenFileClose();
        new PenFileSave();
        new PenFileSaveAs();
        new PenFileExportAs();
        new PenFilePrint();
        new PenFilePrintPreview();
        new PenFilePrintSetup();
        new PenFileExit();

        // Edit Menu
        new PenEditUndo();
        new PenEditRedo();
        new PenEditCut();
        new PenEditCopy();
        new PenEditPaste();
        new PenEditDeleteSelection();
        new PenEditDeletePage();
        new PenEditSelectAll();
        new PenEditSelectPage();
        new PenEditSelectNone();
        new PenEditClearCanvas();

        // Insert Menu
        new PenInsertMath();
        new PenInsertPage();
        new PenInsertTrainingCanvas();
        new PenInsertExpressionCanvas();
        new PenInsertText();

        // Format Menu
        new PenFormatCanvasStyle();

        // Recognition Menu
        new PenRecognitionMath();
        new PenRecognitionText();
        new PenRecognitionCommit();
        // The group and tool variants are nested classes, and each one is constructed separately.
        new PenRecognitionGroupSelection.ExpressionGroup();
        new PenRecognitionGroupSelection.SubscriptGroup();
        new PenRecognitionGroupSelection.SuperscriptGroup();

        // Tool Menu
        new PenToolSelectionCommand.PencilTool();
        new PenToolSelectionCommand.HiliteTool();
        new PenToolSelectionCommand.EraserTool();
        new PenToolSelectionCommand.SelectionTool();
        // The stroke-style editor is created with the tool commands, after the four tool
        // selectors.
        new PenToolEditStrokeStyles();
        
        // Train menu
        new PenTrainingOpenConfusionMatrix();
        new PenTrainingSaveConfusionMatrix();
        new PenTrainingImportXMLConfusionMatrix();
        new PenTrainingExportXMLConfusionMatrix();
        new PenTrainingShowConfusionMatrixWindow();
        new PenTrainingPruneCommand();
        new PenTrainingTrainSelectionCharacter();
        new PenTrainingTrainAll();
        // The Train menu commands are created along with all the others, whatever the application
        // mode; their availability is decided later by isEnabled.
        new PenTrainingDrawPacketDetails();
    }


}
