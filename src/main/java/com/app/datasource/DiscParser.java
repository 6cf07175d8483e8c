/*
 * SAX handler that builds a list of Disc objects: a Disc start tag opens a new Disc, characters
 * gathers text into a shared buffer, and endElement copies the trimmed text into the matching
 * field or, at the Disc close tag, stores the Disc. The buffer exists only once startDocument has
 * run.
 */
package com.app.datasource;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DiscParser extends DefaultHandler
{
	//Strings
    public StringBuilder buffer;
    private  String text= new String();

    //Tags
    private static final String TAG_DISC = "Disc";
    private static final String TAG_TITLE = "Title";
    private static final String TAG_THUMBNAIL = "Thumbnail";
        
    private static final String TAG_DIR="Dir";
    
    private static final String TAG_SOURCE="Source";
    
    //Custom Classes
    private  ArrayList<Disc> discList = new ArrayList<Disc>();
    /**
     * Created only at a Disc start tag, so field tags outside any Disc find this null.
     */
    private Disc disc;

    //Getters
    public ArrayList<Disc> getDiscList()
    {
        // Live list, never cleared, so reusing this handler appends to the earlier results.
        return discList;
    }

    //Parsed XML

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        buffer = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equalsIgnoreCase(TAG_DISC))
        {
            disc= new Disc();
        }
       
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        text= new String(ch,start,length);
        // Appended because a parser may split one text node over several calls.
        buffer.append(text);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        //Disc
        if (localName.equalsIgnoreCase(TAG_TITLE))
        {
            // Tag names match ignoring case, and a repeated tag in one Disc overwrites the earlier
            // value.
            disc.Title= buffer.toString().trim();
            buffer.setLength(0);
           
        }
        else if(localName.equalsIgnoreCase(TAG_THUMBNAIL))
        {
        	disc.Thumbnail= buffer.toString().trim();
            buffer.setLength(0);
        }
        else if(localName.equalsIgnoreCase(TAG_DIR))
        {
        	disc.Dir= buffer.toString().trim();
            buffer.setLength(0);
        }
         else if(localName.equalsIgnoreCase(TAG_SOURCE))
        {
        	disc.Source= buffer.toString().trim();
            buffer.setLength(0);
        }
        else if (localName.equalsIgnoreCase(TAG_DISC))
        {
           discList.add(disc);
        }
        text="";
        // Clearing at each end tag keeps only the text since the previous one, so a newline and
        // indent before <Title> A </Title> give a buffer of the newline, indent and " A ", which
        // trim turns into "A".
        buffer.setLength(0);
    }

    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
        // Logs the disc count at error level.
        Log.e("Disc Size",""+discList.size());
    	
    }
}
