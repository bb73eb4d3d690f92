package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.io.xml.WmiXMLBlockExportAction;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.util.Base64Encoder;
import com.tallezo.util.WheelerCompression;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.io.IOException;

/**
 * During export, a {@link PenStrokeModel} will perform the actions necessary
 * to write its contents to a file.
 */
public class PenStrokeExportAction extends WmiXMLBlockExportAction
{

	/**
	 * The stroke model for a Pen document is quite simple. First, a tag is written
	 * surrounding the model's contents. Second, the model's packet data is inserted,
	 * compressed and encoded.
	 * @see WmiXMLBlockExportAction#openModel(com.tallezo.mathdoc.io.WmiExportFormatter, com.tallezo.mathdoc.model.WmiModel)
	 */
	public void openModel(WmiExportFormatter formatter, WmiModel model) throws WmiNoReadAccessException, IOException
	{
		// When either argument is null, nothing is written, not even the tag.
		if (formatter == null || model == null)
		{
			return;
		}

		// Registers the open composite with the formatter before the tag text is written by hand
		// below.
		formatter.openCompositeModel(PenModelTag.STROKE);

		StringBuffer buffer = new StringBuffer();

		buffer.append("<");
		buffer.append(PenModelTag.STROKE.toString());
		formatter.writeBinary(buffer.toString());

		// process all the attributes of the current model and write them back out as XML attributes
		WmiAttributeSet attributes = model.getAttributesForRead();

		// Attributes must go inside the opening tag, before the '>' written next.
		if (attributes != null && attributes.getAttributeCount() > 0)
		{
			this.processAttributes(attributes, formatter);
		}

		formatter.writeBinary(">");

		// Only a stroke model gets packet text; any other model gets an opening tag with no body.
		if (model instanceof PenStrokeModel)
		{
			PenStrokeModel data = (PenStrokeModel) model;

		// append each of the packets into the buffer 
		buffer = new StringBuffer();
			// Each packet becomes "[x,y]". For example, (1.5,2.0) and (3.0,4.25) give
			// "[1.5,2.0][3.0,4.25]", the form PenStrokeImportAction parses.
			for (int i = 0; i < data.getPacketCount(); i++)
		{
			buffer.append("[");
			buffer.append(data.getPacket(i).x);
			buffer.append(",");
			buffer.append(data.getPacket(i).y);
			buffer.append("]");
		}

		// compress and encode the data
		String encodedData = buffer.toString();

		try
		{
			// The UTF-8 bytes are compressed, slashified, then Base64-encoded. If any step throws,
			// the error is logged and encodedData keeps the uncompressed text.
			encodedData = Base64Encoder.encode(Base64Encoder.slashify(WheelerCompression.compress(new ByteArraySeekableStream(encodedData.getBytes("UTF-8")))));
		}
		catch (Exception e)
		{
			WmiErrorLog.log(e);
		}

			formatter.writeBinary(encodedData);
		}
	}

}
