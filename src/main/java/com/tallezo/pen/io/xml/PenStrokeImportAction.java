package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.io.xml.WmiXMLBlockImportAction;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.util.Base64Encoder;
import com.tallezo.util.WheelerCompression;

import java.io.ByteArrayOutputStream;

/**
 * Upon XML input, an instance of {@link PenStrokeModel} must be created and
 * populated according to the input tags.
 */
public class PenStrokeImportAction extends WmiXMLBlockImportAction
{

	/**
	 * @see WmiXMLBlockImportAction#createModel()
	 */
	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		return new PenStrokeModel(doc);
	}

    
    
    /**
     * Given a stroke model and the XML data used to populate it, fill it in
     * according to this data.
     * 
     * @param model		The model to populate
     * @param data			The XML data to use to populate
     */
    public static void processStroke(WmiModel model, String data)
    {
        // make sure we're dealing with a stroke model
        if (!(model.getTag().equals(PenModelTag.STROKE)))
        {
            // The check uses the tag rather than the class, so a model with any other tag fails
            // here before the cast below.
            throw new IllegalArgumentException();
        }
            
        // decode the XML data
        String value;
        // Reverses the Base64 step of PenStrokeExportAction; the result is then decompressed.
        value = Base64Encoder.decode(data);
        
        // translate it into the strokes
        PenStrokeModel strokeModel = (PenStrokeModel) model;
        // A null or empty decoded value adds no packets.
        if ((value == null) || (value.length() == 0))
        {
        	return;
        }
        
        ByteArrayOutputStream buf = WheelerCompression.decompress(value);
        String strData = null;
		try
		{
			strData = new String(buf.toByteArray(), "UTF-8");

	        if(strData != null)
	        {
		        // Reads "[x,y]" groups in order. For example, "[1.5,2.0][3,4]" adds (1.5,2.0) then
		        // (3,4). Text after the last ']' is ignored.
		        while (strData.length() > 0)
	            {
	                int indx = strData.indexOf(']');
	                if (indx == -1)
	                {
	                    break;
	                }
	
	                // The first character of each group is taken to be '[' and skipped without a
	                // check.
	                String pointText = strData.substring(1, indx);
	                strData = strData.substring(indx + 1);
	                float x = Float.parseFloat(pointText.substring(0, pointText.indexOf(
	                    ',')));
	                float y = Float.parseFloat(pointText.substring(pointText.indexOf(
	                    ',') + 1));
	                strokeModel.addPacket(new PenStrokePacket(x, y));
	            }
	        }
		}
		catch (Exception e)
		{
			// Parse or decode failures are logged; packets added before the failure stay in the
			// model.
			WmiErrorLog.log(e);
		}

    }
    
}
