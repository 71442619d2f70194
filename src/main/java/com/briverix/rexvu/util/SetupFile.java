/*
 * Reads and rewrites key=value entries in an INI-style text file on the SD card, located by base
 * path, folder and file name. Both methods scan line by line, note each [section] header, and
 * match keys once the wanted header is seen. setINI copies every line to an output file, swapping
 * in the new value on the matching key. The scan state lives in fields, so calls on one instance
 * share it.
 */
package com.briverix.rexvu.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetupFile{
	
	// SD카드의 기본 위치 저장
	private String mSDFilePath = null;
	// SD설정 파일이 있는 위치
	private String mFilePath = null;
	// SD설정 파일의 이름 저장	
	private String mFileName = null;
	
	/**
	 * Only ever set to true here, so once the wanted header matches it stays set for later
	 * sections and later calls on the same object.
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
					}
					continue;
				}
				
				if (bFindsection)
				{
					if(line.indexOf('=')==-1)
					{				
						continue;
					}
					// Pieces after the first are joined back without the '=' signs; "TIMEOUT = 30"
					// yields " 30", leading space kept. If no key matches, the value from an
					// earlier call, or null, is returned.
					strArray = line.split("=");
					if( strArray.length > 0)
					{	
						if( strArray[0].trim().equals(key))
						{
							inResult = "";
							for(int i=1; i<strArray.length; i++)
							{
								inResult = inResult + strArray[i];
							}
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
		// The space keeps the "key = value" layout: on "TIMEOUT = 30", strArray[1] is " 30" and
		// replace gives "TIMEOUT = 60".
		String val = ' '+sValue;
		try
		{
			FileInputStream fis = new FileInputStream(mSDFilePath + mFilePath + "/" + mFileName);
			DataInputStream dis = new DataInputStream(fis);
			// The copy goes to a path built from the base path and folder plus wifisetup.ini, not
			// to the file being read.
			FileOutputStream fos = new FileOutputStream(mSDFilePath + mFilePath + "wifisetup.ini");
			sSection = "[" + Section + "]";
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
						fos.write(line.getBytes());
						continue;
					}
					else
					{
						line=line+'\n';
						fos.write(line.getBytes());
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
								outResult = "";	
								if( strArray[0].trim().equals(key))
								{
									line = line.replace(strArray[1], val);							
									line=line+'\n';
									fos.write(line.getBytes());								
									strArray[1] = val;
									outResult = strArray[1];																
									continue;
								}					
							}
						}	
					}
					line=line+'\n';
					fos.write(line.getBytes());		
				}
			}
			fis.close();
			dis.close();
			fos.close();
		}catch(IOException e){e.printStackTrace();}
		return outResult;
	}	

}
