/*
 * Reads and rewrites key=value entries in an INI-style text file on the SD card, located by base
 * path, folder and file name. Both methods scan line by line, note each [section] header, and
 * match keys once the wanted header is seen. setINI copies every line to an output file, swapping
 * in the new value on the matching key, and then puts the copy in place of the file. The scan
 * state lives in fields and is reset at each call and each header.
 */
package com.briverix.rexvu.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SetupFile{
	
	// SD카드의 기본 위치 저장
	private String mSDFilePath = null;
	// SD설정 파일이 있는 위치
	private String mFilePath = null;
	// SD설정 파일의 이름 저장	
	private String mFileName = null;
	
	/**
	 * True while the scan is inside the wanted section.
	 */
	private boolean bFindsection = false;
	private String section;
	private String sSection;
	private String[] strArray;
	private String inResult;
	private String outResult;
	
	public SetupFile(String sdfilepath, String filepath, String filename){
		mSDFilePath = sdfilepath;
		mFileName = filename;
		mFilePath = filepath;
		
	}
	
	public String getINI(String Section, String key){
		try
		{
			FileInputStream fis = new FileInputStream(mSDFilePath + mFilePath + "/" + mFileName);
			DataInputStream dis = new DataInputStream(fis);
			sSection = "[" + Section + "]";
			bFindsection = false;
			inResult = null;
			while(true)
			{
				String line = dis.readLine();
				if (line == null) break;
				
				if (line.startsWith("[") && line.endsWith("]"))
				{
					section = line;
					bFindsection = section.equals(sSection);
					continue;
				}
				
				if (bFindsection)
				{
					if(line.indexOf('=')==-1)
					{				
						continue;
					}
					// The value is all after the first '='; "TIMEOUT = 30" yields " 30", leading space
					// kept. If no key matches, null is returned.
					strArray = line.split("=");
					if( strArray.length > 0)
					{	
						if( strArray[0].trim().equals(key))
						{
							inResult = line.substring(line.indexOf('=') + 1);
							break;
						}
					}		
				}
			}
			fis.close();
			dis.close();
		}catch(IOException e){e.printStackTrace();}
		return inResult;
	}
	
	public String setINI(String Section, String key, String sValue){
		// The space keeps the "key = value" layout: "TIMEOUT = 30" becomes "TIMEOUT = 60".
		String val = ' '+sValue;
		try
		{
			FileInputStream fis = new FileInputStream(mSDFilePath + mFilePath + "/" + mFileName);
			DataInputStream dis = new DataInputStream(fis);
			// The copy goes to wifisetup.ini in the same folder and then replaces the file read.
			// readLine takes each byte as one char, so ISO-8859-1 writes the same bytes back.
			FileOutputStream fos = new FileOutputStream(mSDFilePath + mFilePath + "/" + "wifisetup.ini");
			sSection = "[" + Section + "]";
			bFindsection = false;
			outResult = "";
			while(true)
			{
				String line = dis.readLine();
				
				if (line == null) break;
				if (line.startsWith("[") && line.endsWith("]"))
				{
					section = line;
					if (section.equals(sSection))
					{
						bFindsection = true;
						line=line+'\n';
						fos.write(line.getBytes(StandardCharsets.ISO_8859_1));
						continue;
					}
					else
					{
						bFindsection = false;
						line=line+'\n';
						fos.write(line.getBytes(StandardCharsets.ISO_8859_1));
						continue;
					}
				}
				else
				{
					if(bFindsection)
					{					
						if(line.indexOf('=')!=-1)
						{
							strArray = line.split("=");					
							if( strArray.length > 0)
							{
								if( strArray[0].trim().equals(key))
								{
									// The key text is kept and all after its '=' replaced, an
									// empty value too.
									line = strArray[0] + "=" + val;
									line=line+'\n';
									fos.write(line.getBytes(StandardCharsets.ISO_8859_1));								
									outResult = val;
									continue;
								}					
							}
						}	
					}
					line=line+'\n';
					fos.write(line.getBytes(StandardCharsets.ISO_8859_1));		
				}
			}
			fis.close();
			dis.close();
			fos.close();
			new File(mSDFilePath + mFilePath + "/" + "wifisetup.ini").renameTo(new File(mSDFilePath + mFilePath + "/" + mFileName));
		}catch(IOException e){e.printStackTrace(); outResult = null;}
		return outResult;
	}	

}
