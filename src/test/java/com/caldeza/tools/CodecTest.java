/*
 * Checks the two ciphers the app relies on. TextCodec must round-trip a type 6 address under the
 * app's AES key and pass null text through as null. TripleDes.decryptFile must write the plain
 * channel file and must answer false for a null key, a missing file or an empty file.
 */
package com.caldeza.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norletia.looltv.Fixtures;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TextCodec (type 6 addresses, stored links) and TripleDes.decryptFile (channel.xml). */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {
	@Test
	public void textCodecRoundTripUnderThePaddedKey() throws Exception {
		// encode always uses AppTools.getAesKey(), so decrypting with that same key must give the
		// text back.
		String address = TextCodec.encode("film7@srv2@link3");
		assertNotEquals("film7@srv2@link3", address);
		assertEquals("film7@srv2@link3", TextCodec.decrypt(address, AppTools.getAesKey()));
		// the key is padded with "0" to 16 bytes, as TripleDes pads to 24
		assertEquals("film7@srv2@link3", TextCodec.decrypt(address, AppTools.getAesKey() + "000"));
		// Null text returns before any key is used, so even a one-letter key gives null here.
		assertNull(TextCodec.encode(null));
		assertNull(TextCodec.decrypt(null, "k"));
	}

	@Test
	public void tripleDesDecryptsTheChannelFile() throws Exception {
		File in = File.createTempFile("channel", ".xml");
		File out = new File(in.getPath() + ".tmp");
		// The temp file holds the channel text encrypted under epgkey, as a real channel file
		// would.
		Fixtures.write(in.getPath(), Fixtures.encrypt("<response method=\"x\"/>", "epgkey"));
		assertTrue(TripleDes.decryptFile(in.getPath(), out.getPath(), "epgkey"));
		assertEquals("<response method=\"x\"/>", new String(Files.readAllBytes(out.toPath())));
		// A null key fails with false instead of throwing.
		assertFalse(TripleDes.decryptFile(in.getPath(), out.getPath(), null));
		assertFalse(TripleDes.decryptFile(in.getPath() + ".none", out.getPath(), "epgkey"));
		// Text that cannot be decrypted yields null rather than an exception.
		assertNull(TripleDes.decrypt("zz", "epgkey"));
		// An emptied file is refused as well.
		Fixtures.write(in.getPath(), "");
		assertFalse(TripleDes.decryptFile(in.getPath(), out.getPath(), "epgkey"));
		in.delete();
		out.delete();
	}
}
