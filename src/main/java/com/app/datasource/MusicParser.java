/*
 * SAX handler that collects a list of Music entries plus single Index, Header and Disc strings for
 * the document. A Music start tag opens an entry, characters fills a shared buffer, and endElement
 * stores the trimmed text. Index, Header and Disc are checked apart from the Title, URL and Music
 * chain, whose Music close tag adds the entry to the list.
 */
package com.app.datasource;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MusicParser extends DefaultHandler
{
	//Strings
    public StringBuilder buffer;
    private  String text= new String();

    //Tags
    private static final String TAG_MUSIC = "Music";
    private static final String TAG_INDEX = "Index";
    private static final String TAG_HEADER = "Header";
    private static final String TAG_TITLE = "Title";
    private static final String TAG_URL = "URL";
    private static final String TAG_DISC = "Disc";
    
    //Custom Classes
    private  ArrayList<Music> musicList = new ArrayList<Music>();
    private Music music;
    /**
     * One value per document: each stays null if its tag never appears, and a repeated tag keeps
     * its last value.
     */
    private String index;
    private String header;
    private String disc;
    //Getters
    public String getHeader()
    {
        return header;
    }
    public String getIndex()
    {
        return index;
    } 
    public String getDisc()
    {
        return disc;
    }
    /**
     * Live list, not cleared in startDocument, so a reused handler keeps its earlier entries.
     */
    public ArrayList<Music> getMusicList()
    {
        return musicList;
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

        if (localName.equalsIgnoreCase(TAG_MUSIC))
        {
            music= new Music();
        }
       
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        text= new String(ch,start,length);
        // Appended, as one text node may arrive over several calls.
        buffer.append(text);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        

        if (localName.equalsIgnoreCase(TAG_INDEX))
        {
            index= buffer.toString().trim();
            buffer.setLength(0);
            
        }
        if (localName.equalsIgnoreCase(TAG_HEADER))
        {
            header= buffer.toString().trim();
            buffer.setLength(0);
            
        }
        // Here Disc is read as a plain text value, not as an element holding fields as in
        // DiscParser.
        if (localName.equalsIgnoreCase(TAG_DISC))
        {
            disc= buffer.toString().trim();
            buffer.setLength(0);
            
        }
        //Music
       if (localName.equalsIgnoreCase(TAG_TITLE))
        {
            // Written into the current entry, so a Title before any Music start tag finds music
            // null.
            music.Title= buffer.toString().trim();
            buffer.setLength(0);
           
        }
        else if(localName.equalsIgnoreCase(TAG_URL))
        {
        	music.URL= buffer.toString().trim();
            buffer.setLength(0);
        }
        else if (localName.equalsIgnoreCase(TAG_MUSIC))
        {
        	// Prints each title to standard output before storing the entry.
        	System.out.println(music.Title);
        	
        	musicList.add(music);
        }
        text="";
        // Clearing at every end tag leaves only the text since the previous end tag, and trim
        // strips its surrounding whitespace.
        buffer.setLength(0);
    }

    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
        // Logs the entry count at error level.
        Log.e("Music Size",""+musicList.size());
    	
    }
}
