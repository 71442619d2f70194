package com.briverix.rexvu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.os.storage.StorageManager;

import com.briverix.rexvu.stubs.DvrStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Plays the phone's removable storage: a DVR card put in as an SD card or USB drive. */
public final class Card
{
	private Card()
	{
	}

	/** Puts a fresh DVR card in; description names the kind, such as "SD card" or "USB drive". */
	public static File insert(String description) throws IOException
	{
		File card = Files.createTempDirectory("card").toFile();
		DvrStandIn.fillCard(card);
		StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("card", card, description, Process.myUserHandle(), "mounted")
				.setIsRemovable(true).build());
		return card;
	}
}
