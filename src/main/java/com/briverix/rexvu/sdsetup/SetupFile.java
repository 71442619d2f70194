package com.briverix.rexvu.sdsetup;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class SetupFile {// setupfile을 관리하는 함수들입니다.

	private String mSDFilePath;
	private String mFileName;

	private String inResult;

	public SetupFile(String sdPath, String fName) {
		this.mSDFilePath = sdPath;
		this.mFileName = fName;
	}

	// 만일 원하는 섹션이 파일안에 있으면 true 를 리턴합니다
	public boolean findSection(String sec) {
		boolean findSection = false;
		boolean isFindValue = false;

		String gSection = null;
		File searchfile = new File(mSDFilePath + "/" + mFileName);
		try {
			FileInputStream fis = new FileInputStream(searchfile);
			DataInputStream dis = new DataInputStream(fis);

			String thisLine;

			while ((thisLine = dis.readLine()) != null) {
				gSection = "[" + sec + "]";
				// 현재 줄이 섹션 영역이면 다음과 같이 동작
				if (thisLine.startsWith("[") && thisLine.endsWith("]")) {
					if (gSection.equals(thisLine)) {
						findSection = true;
						isFindValue = true;
						Log.i("ji", "Section Name : " + gSection);
						Log.i("ji", "findSection : " + findSection);
					}
				}
			}
			Log.i("ji", "isFindValue : " + isFindValue);
			fis.close();
			dis.close();
		} catch (IOException e) {
			// Any I/O failure is only printed; the method then returns false, so an unreadable or
			// absent file looks the same as a missing section.
			e.printStackTrace();
		}

		return isFindValue;
	}

	// 만일 원하는 섹션의 특정키가 파일안에 있으면 true 를 리턴합니다
	public boolean checkSection(String sec, String key) {
		boolean findSection = false;
		boolean isFindValue = false;

		String gSection = null;
		File searchfile = new File(mSDFilePath + "/" + mFileName);
		try {
			FileInputStream fis = new FileInputStream(searchfile);
			DataInputStream dis = new DataInputStream(fis);

			String thisLine;

			while ((thisLine = dis.readLine()) != null) {
				gSection = "[" + sec + "]";
				// 현재 줄이 섹션 영역이면 다음과 같이 동작
				if (thisLine.startsWith("[") && thisLine.endsWith("]")) {
					// each header ends the section before it
					findSection = false;
					if (gSection.equals(thisLine)) {
						findSection = true;
						Log.i("ji", "Section Name : " + gSection);
						Log.i("ji", "findSection : " + findSection);
					}
				}
				// 찾은 섹션 안의 키=값 줄을 검사
				else if (findSection) {
					if (thisLine.indexOf('=') == -1) {
						continue;
					}

					// A line like "a=b=c" splits into ["a","b","c"], and a line "=x" gives an
					// empty key, so only the text before the first '=' is compared.
					String strArray[] = thisLine.split("=");

					if (strArray.length > 0) {
						// 만일 해당되는 섹션에 키값이 있으면 지나감.
						if (strArray[0].trim().equals(key)) {
							isFindValue = true;
							Log.i("ji", "Key Name : " + key);
							break;
						}
					}
				} else {
					continue;
				}
			}
			Log.i("ji", "isFindValue : " + isFindValue);
			fis.close();
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isFindValue;
	}

	// 채널의 총 갯수를 구합니다.
	public int getMaxchannel() {
		int count = 1, channelcount = 0;
		String gSection = null;
		ArrayList<String> sectionlist = new ArrayList<String>();
		File searchfile = new File(mSDFilePath + "/" + mFileName);
		try {
			FileInputStream fis = new FileInputStream(searchfile);
			DataInputStream dis = new DataInputStream(fis);

			String thisLine;

			while ((thisLine = dis.readLine()) != null) {
				// Only consecutive channels are counted: with sections [CH1], [CH2], [CH4] the
				// count stops at 2, because [CH4] is never compared with the expected "[CH3]".
				gSection = "[CH" + count + "]";
				// 현재 줄의 섹션명이 CH1, CH2, CH3... 일때 다음과 같이 동작
				if (thisLine.startsWith("[") && thisLine.endsWith("]")) {
					if (gSection.equals(thisLine)) {
						sectionlist.add(gSection);
						Log.i("setupfile", "Section Name : " + gSection
								+ "   Read Line : " + thisLine);
						count++;
						Log.i("setupfile", "count : " + count);
						Log.i("setupfile", "sectionlist : " + sectionlist);
					}
				}
				else {
					continue;
				}
			}
			channelcount = sectionlist.size();
			Log.i("setupfile", "channelcount : " + channelcount);
			fis.close();
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return channelcount;
	}

	public String getINI(String sec, String k) {
		// --- Open input file --------------------------------
		File inputFile = new File(mSDFilePath + "/" + mFileName);
		try {
			FileInputStream fis = new FileInputStream(inputFile);
			DataInputStream dis = new DataInputStream(fis);

			boolean bFindSection = false;
			inResult = null;

			String thisLine;

			// --- Making section name String ---
			String gSection = "[" + sec + "]";

			while ((thisLine = dis.readLine()) != null) {
				// 섹션을 발견 했을때
				if (thisLine.startsWith("[") && thisLine.endsWith("]")) {
					// each header ends the section before it
					bFindSection = thisLine.equals(gSection);
				}
				// 찾은 섹션 안에서 키에 해당하는 값을 읽음
				else if (bFindSection) {
					int index = thisLine.indexOf('=');
					if (index == -1)
						continue;
					// The value is all after the first '=', so "url=a=b" yields "a=b" and "k="
					// gives "".
					String strArray[] = thisLine.split("=");
					if (strArray.length > 0) {
						// 만일 해당되는 섹션에 키값이 있으면 값을 읽고 지나감.
						if (strArray[0].trim().equals(k)) {
							inResult = thisLine.substring(index + 1);
							break;
						}
					}
				} else
					continue;
			}
			fis.close();
			dis.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// A key that is not found gives null.
		return inResult;
	}

	public void setINI(String sec, String k, String v) {
		// --- Open input and output files --------------------------------
		File inputFile = new File(mSDFilePath + "/" + mFileName);
		// The edited copy is always written to this fixed name in the same folder and then renamed
		// over the original.
		File outputFile = new File(mSDFilePath + "/" + "wifisetup.ini");

		try {
			FileInputStream fis = new FileInputStream(inputFile);
			DataInputStream dis = new DataInputStream(fis);
			// readLine takes each byte as one char, so ISO-8859-1 writes the same bytes back.
			FileOutputStream fos = new FileOutputStream(outputFile);

			boolean bFindSection = false;
			boolean bNotFindItem = true;

			String thisLine;

			// --- Making section name String ---
			String sSection = "[" + sec + "]";

			// --- loop for reading and copying --------------------------------
			while ((thisLine = dis.readLine()) != null) {
				// ----- If current line is a section -----

				if (thisLine.startsWith("[") && thisLine.endsWith("]")) {

					// --- if current section is desired section,
					// --- and item is not found ---
					if (bFindSection) {
						bFindSection = false;
						bNotFindItem = false;
						// ----- add the item before the next section -----
						thisLine = k + "=" + v + '\n' + thisLine + '\n';
						fos.write(thisLine.getBytes(StandardCharsets.ISO_8859_1));
						continue;

					}
					// --- if desired section matches current line ---
					else {
						if (thisLine.equals(sSection)) {
							bFindSection = true;
						}
						thisLine += '\n';
						fos.write(thisLine.getBytes(StandardCharsets.ISO_8859_1));
						continue;
					}
				}

				// ----- If current line is not a section -----
				if (bFindSection) {
					// ----- and what is desired item -----

					int index = thisLine.indexOf('=');
					if (index != -1) {
						String strArray[] = thisLine.split("=");
						if (strArray.length > 0) {

							if (strArray[0].trim().equals(k)) {
								// The original key text, including any spaces, is kept, and
								// everything after its first '=' is replaced.
								thisLine = strArray[0] + "=" + v;
								bNotFindItem = false;
								bFindSection = false;
							}
						}

					}
					thisLine += '\n';
					fos.write(thisLine.getBytes(StandardCharsets.ISO_8859_1));
					continue;
				}

				// ----- else return this line -----
				else {
					thisLine += '\n';
					fos.write(thisLine.getBytes(StandardCharsets.ISO_8859_1));
					continue;
				}
			}

			// if item or section was not found in the file
			// then add the section and the item in the end of file
			if (bNotFindItem) {
				// bFindSection still true here means the section was the last one in the file, so
				// only the key line is appended, not another header.
				if (!bFindSection) {
					String temp = sSection + '\n';
					fos.write(temp.getBytes(StandardCharsets.ISO_8859_1));
				}

				String temp = k + "=" + v + '\n';
				fos.write(temp.getBytes(StandardCharsets.ISO_8859_1));

			}
			fis.close();
			dis.close();
			fos.close();
			// The original is deleted before the rename, so a failed rename leaves the data only
			// in the temporary file; neither return value is checked.
			inputFile.delete();
			outputFile.renameTo(new File(mSDFilePath + "/" + mFileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
