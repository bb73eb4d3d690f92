package com.tallezo.pen.recognition.character.training;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.controller.file.PenFileOpen;
import com.tallezo.pen.controller.training.PenTrainingCommand;
import com.tallezo.pen.controller.training.PenTrainingControllerManager;
import com.tallezo.pen.controller.training.PenTrainingOpenConfusionMatrix;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.io.xml.PenXMLImportParser;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.database.PenRecognitionDataStore;
import com.tallezo.util.ResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This class trains a character recognizer from an input file as a batch process. 
 */
public class PenCharacterBatchTrainer
{
	/**
	 * Used by testCharacterRecognizer() and as the default for -s. A value of 5 tests indices 0,
	 * 5, 10 and so on.
	 */
	public static final int DEFAULT_TEST_SPARSITY = 5;

	/**
	 * Ends with a slash because bundle and file names are appended to the path with no separator.
	 */
	private static final String DEFAULT_TRAINING_PATH = "com/tallezo/pen/trainingdata/character/penmath/";

	private static final String TRAINING_FILES_RESOURCE = "files";

	private static final String TRAINING_FILES_KEY = "character.training.files";
	
	
	/**
	 * The frequency with which the trainer displays updated status information, in milliseconds.
	 */
	private static final int UPDATE_DELAY = 15000;
	
	
	/**
	 * These symbol names are skipped during training
	 */
	private static final String[] EXCLUDED_NAMES_FOR_SYMBOL_PALETTE =
		new String[] {
			"0","1","2","3","4","5","6","7","8","9",
			"\u03DC","\u03DD",
			"sqrt", "sum", "prod", "int",
			"alpha", "beta", "gamma", "pi"
		};
		
	/**
	 * The pen character training controller, which trains the recognizer, runs the recognition, and 
	 * tallies its performance, as well as at any given time, providing access to the underlying recognizer.
	 */
	private PenCharacterTrainingController trainer;
	
	/**
	 * The names of the training files
	 */
	private String[] fileNameArray;
	
	/**
	 * docArray is an array of documents that are used for training or testing 
	 */
	private WmiMathDocumentModel[] docArray = null;
	
	
	/**
	 * Every sparsity-th sample is held out of training and used for testing; 0 trains on all samples.
	 */
	private int sparsity = 0;
	
	
	/**
	 * The phase of the sparsity that is used
	 */
	private int startIndex = 0;
	
	
	/**
	 * The name of a training database to use for tests.  
	 * When specified, tests make use of this database instead of training it anew for each test. 
	 */
	private String testInputDatabase;
	
	
	/**
	 * The name of the file to which a newly trained database is written before testing
	 */
	private String testOutputDatabase;
	
	
	/**
	 * flag indicating whether a training database is already loaded.  Initially false.
	 */
	private boolean databaseLoaded = false;
	
	/**
	 * A set of symbol names to ignore during training
	 */
	private Set excludedNames = null;

	/**
	 * Creates a new pen character batch trainer
	 */
	public PenCharacterBatchTrainer()
	{
		this.trainer = new PenCharacterTrainingController();
		this.trainer.setVerboseRecognition( false );
		// Registered as the active controller before this instance does any training or testing.
		PenTrainingControllerManager.setActiveController( this.trainer );
		
		excludedNames = new HashSet();
		for( int i=0; i<EXCLUDED_NAMES_FOR_SYMBOL_PALETTE.length; i++ )
			excludedNames.add( EXCLUDED_NAMES_FOR_SYMBOL_PALETTE[i] );
	}
	
	
	/**
	 * Specified a path from which to read training data.
	 * 
	 * @param inputPath
	 *            path within the class path from which training data is read.
	 */
	public void setTrainingInputFilePath( String inputPath )
	{
		// The bundle name is inputPath followed by "files", so inputPath needs its trailing
		// separator. A missing bundle or key throws MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle( inputPath + TRAINING_FILES_RESOURCE );
		// File names are separated by single spaces; two adjacent spaces yield an empty name.
		this.fileNameArray = bundle.getString( TRAINING_FILES_KEY ).split( " " );
		docArray = new WmiMathDocumentModel[fileNameArray.length];
		for (int i=0; i<fileNameArray.length; i++) {
			// All documents are read up front and reused by every training and test pass. A
			// document whose lock failed is stored as null.
			docArray[i] = readFile( inputPath, fileNameArray[i] );
		}
	}
	

	/**
	 * Trains the character recognizer
	 */
	public void trainCharacterRecognizer()
	{
		for (int i=0; i<fileNameArray.length; i++) {
			System.out.println( "Training from file: " + fileNameArray[i] + " ("+(i+1)+"/"+fileNameArray.length+")" );
			trainDocument( docArray[i] );
		}
		// A later test with an input file then keeps this trained data instead of loading the
		// file.
		databaseLoaded = true;
	}
	

	/**
	 * Tests the character recognizer using the default sparsity.  See testCharacterRecognizer(int) for details. 
	 */
	public void testCharacterRecognizer()
	{
		testCharacterRecognizer( DEFAULT_TEST_SPARSITY );
	}
	
	
	/**
	 * Tests the character recognizer.  If no input database was specified, the recognizer is first trained on all
	 * samples except the test samples; otherwise the input database is loaded if it is not loaded already.  One
	 * sample out of each sparsity samples of every document is tested.
	 * 
	 * @param sparsity
	 *            the spacing between tested samples.
	 */
	public void testCharacterRecognizer( int sparsity )
	{
		// Sparsity must be positive, because testDocument divides by it and steps by it. It is set
		// before training so that trainDocument skips the held-out samples.
		this.sparsity = sparsity;
		this.startIndex = 0;
		
		// if no input database was specified, then we are testing against 
		// a newly trained database.  Else, we are inputting from file
		if (this.testInputDatabase == null) {
			
			// With sparsity 5, training uses indices 1 to 4, 6 to 9 and so on, and testing uses 0,
			// 5, 10.
			this.trainCharacterRecognizer();
			
			if (this.testOutputDatabase != null) {
				// save the newly trained database to the specified file
				PenRecognitionData database = this.getDatabase();
				PenRecognitionDataStore.writeToSerializedFile( this.testOutputDatabase, database );
				System.out.println( "Writing training database to file: " + this.testOutputDatabase );
			}
		}
		else if (!this.databaseLoaded) {
			// read the specified training database from file, only if its not already loaded
			System.out.println( "Reading training database from file: " + this.testInputDatabase );
			File file = new File( this.testInputDatabase );
			try {
				PenRecognitionData database = PenRecognitionDataStore.loadFromSerializedResource( new FileInputStream( file ) );
				trainer.setRecognitionData( database );
			} catch (PenRecognizerInitializationException | FileNotFoundException e) {
				e.printStackTrace();
				// A load failure ends the run with an unchecked exception, and databaseLoaded
				// stays false.
				throw new RuntimeException( "recognizer initialization exception" );
			}
			System.out.println( "   ... done." );
			this.databaseLoaded = true;
		}

		// Needs docArray and fileNameArray from setTrainingInputFilePath.
		for (int i=0; i<docArray.length; i++) {
			System.out.println( "Testing file: " + fileNameArray[i] + " ("+(i+1)+"/"+fileNameArray.length+")" );
			testDocument( docArray[i] );
		}

		// print the results
		this.trainer.outputTally();
		// Counts are not cleared here. Call resetTest between runs to get separate figures.
		System.out.println( this.getStatisticsDescription() );
		
		// reset member variables, for consistency
		this.sparsity = 0;
		this.startIndex = 0;
	}
	
	
	/**
	 * Sets the filename from which to read the test training database.
	 * @param filename
	 */
	public void setTestInputFilename(String filename)
	{
		this.testInputDatabase = filename;
		
	}
	
	
	/**
	 * Sets the filename to which a newly trained test database is written.
	 * @param filename
	 */	
	public void setTestOutputFilename( String filename )
	{
		this.testOutputDatabase = filename;
		
	}

	/**
	 * Resets the recognition counts for a new test.
	 */
	public void resetTest()
	{
		this.trainer.resetRecognitionCount();
	}
	
	/**
	 * Gets a reference to the recognition database
	 * @return the abstract recognition database, to be cast to a more specific type as needed. 
	 */
	public PenRecognitionData getDatabase()
	{
		return this.trainer.getRecognitionData();
	}
	
	/**
	 * Gets a description of the test statistics.
	 * @return a human-readable string indicating the number of total test items, the number of correct results,
	 * and the percentages for each.
	 */
	public String getStatisticsDescription()
	{
		int total = this.trainer.getTotalRecognitionCount();
		int correct = this.trainer.getCorrectRecognitionCount();
		int correctAsBest = this.trainer.getCorrectAsBestRecognitionCount();
		
		return "Total: " + total + " Correct: " + correct + " ("+percent(correct, total)+"%)" +
			" Best: " + correctAsBest +" ("+percent(correctAsBest, total)+"%)";
	}
	
	public int getTotalRecognitionCount()
	{
		return this.trainer.getTotalRecognitionCount();
	}
	
	public int getCorrectRecognitionCount()
	{
		return this.trainer.getCorrectRecognitionCount();
	}
	
	public int getCorrectAsBestRecognitionCount()
	{
		return this.trainer.getCorrectAsBestRecognitionCount();
	}
	
	/**
	 *  This will compute a percentage given an integer total and fractional part
	 * @param part the fractional part
	 * @param total the total
	 * @return part/total expressed as a percentage between 0 to 100
	 */
	private int percent( int part, int total )
	{
		// The result is truncated, not rounded: percent(2, 3) is 66. With part and total both 0
		// the NaN casts to 0.
		return (int)(((float)part / (float)total) * 100);
	}

	/**
	 * Loads a file of training data
	 * 
	 * @param inputPath
	 *            path within the class path for training data
	 * @param fileName
	 *            the name of the training data file to load
	 */
	private WmiMathDocumentModel readFile( String inputPath, String fileName )
	{
		System.out.print( "Reading file: " + fileName );
		PenDocumentModel importDoc = new PenDocumentModel();

		try {
			// The resource name is inputPath + fileName + ".mpn".
			InputStream resourceInput = ResourceLoader.getResourceAsStream( inputPath + fileName + ".mpn" );
			InputStreamReader input = new InputStreamReader( resourceInput );
			// read the contents of the file
			WmiModelLock.writeLock( importDoc, true);
			// If parsing reports failure, the sample count is not printed but the document is
			// still returned.
			if( PenFileOpen.readFromReader( input, importDoc, new PenXMLImportParser() ) ){
				System.out.print( " (" + importDoc.getChildCount() + " samples)" );
			}
			
		} catch (WmiNoReadAccessException e) {
			WmiErrorLog.log( e );
			// On a lock failure the caller receives null instead of a document.
			importDoc = null;
			
		} catch (WmiNoWriteAccessException e) {
			WmiErrorLog.log( e );
			importDoc = null;
			
		} finally {
			WmiModelLock.writeUnlock( importDoc );
		}
		System.out.println();
		return importDoc;
	}

	/**
	 * This method adds the given document to the training database
	 * 
	 * @param doc
	 *            The document to train from
	 */
	private void trainDocument( WmiMathDocumentModel doc )
	{
		System.out.println( "    training ..." );
		try {
			// The lock is held across all samples and released in finally, even if reading fails.
			WmiModelLock.writeLock( doc, true );
			long time = System.currentTimeMillis();
			int childCount = doc.getChildCount();
			for (int i = 0; i < childCount; i++) {
				// skip the samples that are held out for testing
				if (sparsity == 0 || i % sparsity != this.startIndex) {
					WmiModel item = doc.getChild( i );
					// items whose name is in the excluded set are skipped and not trained with
					String data = (String) item.getAttributesForRead().getAttribute( "training-data" );
					// A sample without a training-data attribute is not excluded and is trained
					// on.
					if (this.excludedNames != null && this.excludedNames.contains( data )) {
						System.out.print( "*** IGNORING: " + data + " (" );
						// Code points are printed in hex so that non-ASCII names can be told apart
						// in the log.
						for (int j=0;j<data.length();j++) {
							System.out.print( "0x" );
							System.out.print( Integer.toHexString( data.charAt(j) ) );
							if (j < data.length()-1) {
								System.out.print( " " );
							}
						}
						System.out.println( ")" );
					}
					else {
						PenTrainingCommand.trainModel( item, trainer );
					}
				}

				// periodically update the user on progress
				long time2 = System.currentTimeMillis();
				// Progress prints at most once per UPDATE_DELAY. The percentage is by index, so
				// skipped samples count toward it.
				if ((time2 - time) >= UPDATE_DELAY) {
					System.out.println( "     - " + percent( i, childCount ) + "% (" + i + "/" + childCount + ")" );
					time = time2;
				}
			}	
			
		} catch (WmiNoReadAccessException e) {
			WmiErrorLog.log( e );

		} finally {
			WmiModelLock.writeUnlock( doc );
		}
		System.out.println( "    ... done" );
	}

	/**
	 * This method recognizes each symbol in the given document
	 * 
	 * @param doc
	 *            The document to test with
	 */
	private void testDocument( WmiMathDocumentModel doc )
	{
		System.out.println( "    testing ..." );
		try {
			WmiModelLock.writeLock( doc, true );
			long time = System.currentTimeMillis();

			int childCount = doc.getChildCount();
			// Total is rounded down and can fall short of the samples visited. With 12 samples and
			// sparsity 5, indices 0, 5 and 10 are visited but total is 2.
			int total = childCount / this.sparsity;
			int count = 0;
			for (int i = this.startIndex; i < childCount; i+=this.sparsity) {
				PenCanvasModel canvas = (PenCanvasModel)doc.getChild( i );

				PenStrokeCollectionModel lines = (PenStrokeCollectionModel) canvas.getCompositeLayer( PenCanvasModel.STROKE_LAYER ).getChild( 0 );
				// Canvases with no strokes are skipped and not counted.
				if (lines.getChildCount() > 0) {
					try {
						trainer.sendRecognitionRequest( lines );
						count++;
					}
					catch (Exception e) {
						// A failing sample is reported with its training attributes, and the batch
						// continues with the next sample.
						System.err.println( "Exception caught during recogition: " + e + " at index " + i ); 
						WmiAttributeSet attributes = canvas.getAttributesForRead();
						Object item = attributes.getAttribute( "training-data" );
						System.err.println( "Training data: " + item );
						item = attributes.getAttribute( "training-details" );
						System.err.println( "Training data details: " + item );
						e.printStackTrace();
					}
				}

				// periodically update the user on progress
				long time2 = System.currentTimeMillis();
				if ((time2 - time) >= UPDATE_DELAY) {
					// Count includes only samples recognized without an exception.
					System.out.println( "     - " + percent( i, childCount ) + "% (" + count + "/" + total + ")" );
					time = time2;
				}
			}
			
		} catch (WmiNoReadAccessException e) {
			WmiErrorLog.log( e );

		} finally {
			WmiModelLock.writeUnlock( doc );
		}
		System.out.println( "    ... done" );
	}
	
	
	
	private static void printUsage()
	{
		System.out.println( "Usage: PenCharacterBatchTrainer [-o <output-file>] [-p <input-path>]" );
		System.out.println( "       PenCharacterBatchTrainer -test [-i <input-file>] [-o <output-file>] [-s <sparsity>]" );
	}
	
	
	/**
	 * Runs the batch trainer, using for training data the files specified in the
	 * <code>files</code> resource bundle of the input path. Each file listed there is processed in sequence.
	 * 
	 * @param args
	 *            the command flags: an optional leading <code>-test</code>, then <code>-i</code> input database,
	 *            <code>-o</code> output database, <code>-s</code> sparsity and <code>-p</code> input path.
	 */
	public static void train(String[] args) 
	{
		// 0 means training mode and 1 means test mode.
		int mode = 0;
		String inputFilename = null;
		String outputFilename = null;
		String charactersPath = DEFAULT_TRAINING_PATH;
		int sparsity = DEFAULT_TEST_SPARSITY;

		if (args != null && args.length > 0) {
			// process the flags, if any
			int start=0;
			// -test is recognized only as the first argument.
			if (args[0].equals( "-test" )) {
				System.out.println( "test" );
				mode = 1;
				start++;
			}

			try {
				for (int i=start; i<args.length; i++) {
					// A flag with no following value is ignored, as is any unknown argument.
					if (args[i].equals( "-i" ) && i<args.length-1) {
						inputFilename = args[++i];
					}
					else if (args[i].equals( "-o" ) && i<args.length-1) {
						outputFilename = args[++i];
					}
					else if (args[i].equals( "-s" ) && i<args.length-1) {
						// A non-numeric value throws NumberFormatException, which is not caught
						// here.
						sparsity = Integer.parseInt(args[++i]);
					}
					else if (args[i].equals( "-p" ) && i<args.length-1) {
						charactersPath = args[++i];
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException exception) {
				printUsage();
				System.exit(1);
			}
		}

		// create and run the training application
		PenCharacterBatchTrainer trainer = new PenCharacterBatchTrainer();
		
		if (mode != 0) {
			// test mode
			if(inputFilename != null){
				trainer.setTestInputFilename( inputFilename );
			}
			// The samples are read in either case: they are the test input.
			trainer.setTrainingInputFilePath( charactersPath );
			// A null name means the newly trained test database is not written.
			trainer.setTestOutputFilename( outputFilename );
			trainer.testCharacterRecognizer( sparsity );
		}
		else {
			// training mode
			// train from the default list of files
			trainer.setTrainingInputFilePath( charactersPath );
			// Training mode leaves sparsity at 0, so -s has no effect and every sample is trained
			// on.
			trainer.trainCharacterRecognizer();
			
			PenRecognitionData database = trainer.getDatabase();
			if (outputFilename == null) {
				// The default name takes its extension from the database type.
				outputFilename = "RecognitionData." + database.getSerializedFileExtension();
			}
			PenRecognitionDataStore.writeToSerializedFile( outputFilename, database );
			System.out.println( "Database written to: " + outputFilename );
		}
		
		// Ends the JVM even on success, so control never returns to the caller.
		System.exit(0);
	}
}
