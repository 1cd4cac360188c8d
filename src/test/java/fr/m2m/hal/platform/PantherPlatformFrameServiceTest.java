/*
 * Lays out acquisition folders by hand in temporary directories, opens them through
 * PantherPlatformFrameService.openDataEntry and checks the counts, addresses, sizes and bytes the
 * returned access reports. folder writes the file set, and twoTriggers fills it with the shared
 * two-trigger layout. Tests then open it, sometimes after replacing one file or swapping the data
 * entry for a mock. Every binary is written in native byte order so the values put here read back
 * as written. The tests also pin the behaviour after close and after a failed read, and that
 * merging and generating entries are refused.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.access.AcquireEntryDataAccess;
import fr.m2m.hal.access.IAcquireFileDataAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.resources.FolderImpactDataEntry;
import fr.m2m.resources.IEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

/**
 * Opening and reading recorded data, on folders written as README describes. Two triggers of two
 * shots: shot 0 saves coders (12 bytes), after-coders (4), an A-scan (8) and two element A-scans
 * (6 each), and a peak with its high-resolution distance in the AD record; shot 1 saves the TFM
 * image (16), echoes (4, 4), image 2 (8) and profile (4), and a peak. 72 data bytes and 10 AD
 * bytes a trigger.
 */
class PantherPlatformFrameServiceTest
{
	/**
	 * Each rafale matches one shot of a trigger, in the order of DESC's ShotDescSave elements. Two
	 * reception channels match the two element A-scans (code 6) of shot 0.
	 */
	private static final String ACQUI_INFO = "<acquiInfo>"
			+ "<rafale nbVoiesReception='2' nbTirTotal='1'><porte saveAD='true' distanceHR='true' saveAscan='true' saveAscanElem='true'/></rafale>"
			+ "<rafale nbVoiesReception='2' nbTirTotal='1'><porte saveAD='true' saveTFM='true'/></rafale></acquiInfo>";
	/**
	 * In an ADSave, an array of nbValue 2 takes 4 bytes and a plain entry takes 2. Shot 0's AD
	 * record is thus 4 + 2 = 6 bytes and shot 1's is 4, giving 10 bytes a trigger. Three coder
	 * positions come back although nbCodersInFrame is 2.
	 */
	private static final String DESC = "<ControlDataDescSaveEx nbCodersInFrame='2' nbCartoByShot='0'><ShotDescSave>"
			+ "<DataSave><DataDescSave code='2'/><DataDescSave code='3'/><DataDescSave code='5'/><DataDescSave code='6'/><DataDescSave code='6'/></DataSave>"
			+ "<ADSave><DataDescSave isArray='true' nbValue='2'/><DataDescSave/></ADSave></ShotDescSave><ShotDescSave>"
			+ "<DataSave><DataDescSave code='50'/><DataDescSave code='51'/><DataDescSave code='52'/><DataDescSave code='53'/><DataDescSave code='54'/></DataSave>"
			+ "<ADSave><DataDescSave isArray='true' nbValue='2'/></ADSave></ShotDescSave></ControlDataDescSaveEx>";
	/**
	 * Byte sizes of each shot's five data, in DESC order. Each row sums to 36, so shot 1 starts 36
	 * bytes into a trigger and a trigger takes 72 bytes.
	 */
	private static final int[][] SIZES = {{12, 4, 8, 6, 6}, {16, 4, 4, 8, 4}};

	private final PantherPlatformFrameService service = new PantherPlatformFrameService();

	private static ByteBuffer buffer(int size)
	{
		// Native order is the order the service reads the offsets, sizes and coder floats in, so
		// every buffer written to a file goes through here.
		return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}

	/**
	 * array() writes the whole backing array whatever the buffer's position, so both absolute and
	 * relative puts end up in the file. AD byte i holds 100 + i, so bytes read back show their
	 * file offset.
	 */
	private static Path folder(Path dir, String acquiInfo, String descXml, ByteBuffer desc, ByteBuffer data, int adSize) throws IOException
	{
		Files.createDirectories(dir.resolve("acq_files"));
		Files.writeString(dir.resolve("acquiInfo.xml"), acquiInfo);
		Files.writeString(dir.resolve("acq_files/acq_desc.xml"), descXml);
		Files.write(dir.resolve("acq_files/acq_desc.bin"), desc.array());
		Files.write(dir.resolve("acq_files/acq_data.bin"), data.array());
		byte[] ad = new byte[adSize];
		for (int i = 0; i < adSize; i++) {
			ad[i] = (byte) (100 + i);
		}
		Files.write(dir.resolve("acq_files/acq_ad.bin"), ad);
		return dir;
	}

	/** Bytes of acq_data.bin are their index, but for each trigger's coders 1.5, 2.5, 3.5 then 4.5, 5.5, 6.5. */
	private static Path twoTriggers(Path dir) throws IOException
	{
		// Each shot descriptor holds a 20-byte header (shot number, data offset, a zero long) and
		// five 4-byte sizes, 40 bytes in all. Four of them fill the 160 bytes, 80 per trigger.
		ByteBuffer desc = buffer(160);
		ByteBuffer data = buffer(144);
		for (int i = 0; i < 144; i++) {
			data.put(i, (byte) i);
		}
		for (int trigger = 0; trigger < 2; trigger++) {
			for (int shot = 0; shot < 2; shot++) {
				// The data offset is 72 per trigger plus 36 for shot 1; trigger 1's shot 1, for
				// example, starts at 72 + 36 = 108.
				desc.putInt(shot).putLong(72L * trigger + 36 * shot).putLong(0);
				for (int size : SIZES[shot]) {
					desc.putInt(size);
				}
			}
			// These absolute puts overwrite the first 12 bytes of each trigger, the coder datum.
			// Trigger 1 gets 4.5, 5.5 and 6.5 at bytes 72 to 83.
			for (int c = 0; c < 3; c++) {
				data.putFloat(72 * trigger + 4 * c, 1.5f + 3 * trigger + c);
			}
		}
		return folder(dir, ACQUI_INFO, DESC, desc, data, 20);
	}

	private IFrameAccess open(Path dir) throws IOException
	{
		return service.openDataEntry(new FolderImpactDataEntry(dir), null);
	}

	@Test
	void recordedTriggersReadBack(@TempDir Path dir) throws IOException
	{
		IFrameAccess frames = open(twoTriggers(dir));
		assertEquals(2, frames.getAcquiInfo().getRafales().length);
		AcquireEntryDataAccess data = (AcquireEntryDataAccess) frames.getDataAccess();

		// Two triggers fit both the 160 descriptor bytes at 80 per trigger and the 144 data bytes
		// at 72 per trigger.
		assertEquals(2, data.getNbTriggers());
		assertEquals(12, data.getCodersSize());
		// DESC is ASCII, so its length is its byte count. It is added to the three binary files,
		// while acquiInfo.xml does not count.
		assertEquals(DESC.length() + 160 + 144 + 20, data.getBinDataSize());

		// Peak addresses are offsets within a trigger's AD record, with the shot as first
		// argument. Shot 1's peak follows shot 0's 4-byte peak and its 2-byte distance, so it sits
		// at 6.
		assertEquals(0, data.getPeakGateDataAddress(0, 0, 0));
		assertEquals(6, data.getPeakGateDataAddress(1, 0, 0));
		assertEquals(4, data.getPeakGateDataSize(1, 0, 0));
		// Data addresses count from the start of the trigger's data block. Shot 0 puts coders at
		// 0, after-coders at 12, the A-scan at 16 and the element A-scans at 24 and 30, so channel
		// 1 is at 30.
		assertEquals(16, data.getAscanGateDataAddress(0, 0, 0));
		assertEquals(8, data.getAscanGateDataSize(0, 0, 0));
		assertEquals(30, data.getVoieElemGateDataAddress(0, 0, 0, 1));
		assertEquals(6, data.getVoieElemGateDataSize(0, 0, 0));
		// Shot 1 starts at 36: the TFM image spans 36 to 51, the echoes sit at 52 and 56, image 2
		// (last argument 1) at 60 and the profile at 68, ending at 72.
		assertEquals(36, data.getImageGateDataAddress(1, 0, 0));
		assertEquals(16, data.getImageGateDataSize(1, 0, 0));
		assertEquals(60, data.getImageGateDataAddress(1, 0, 1));
		assertEquals(8, data.getImageGateDataSize(1, 0, 1));
		assertEquals(52, data.getEchoHGateDataAddress(1, 0, 0));
		assertEquals(56, data.getEchoVGateDataAddress(1, 0, 0));
		assertEquals(4, data.getEchoVGateDataSize(1, 0, 0));
		assertEquals(68, data.getProfileEchoDataAddress(1, 0, 0));
		assertEquals(4, data.getProfileEchoDataSize(1, 0, 0));

		ByteBuffer bb = buffer(10);
		// Offset 16 in trigger 1 is file byte 72 + 16 = 88. The 8 bytes fill 88 to 95, and the
		// last two buffer bytes stay zero.
		data.readData(1, bb, 16, 8);
		assertArrayEquals(new byte[]{88, 89, 90, 91, 92, 93, 94, 95, 0, 0}, bb.array());

		// trigger 1's AD record: the first gate's peak, its distance, the second gate's peak
		bb.clear();
		// Trigger 1's AD record starts at file byte 10, so its bytes hold 110 to 119. Each read
		// writes at the buffer's position and moves it on.
		data.readAD(1, bb, 0, 4);
		data.readAD(1, bb, 4, 2);
		data.readAD(1, bb, 6, 4);
		assertArrayEquals(new byte[]{110, 111, 112, 113, 114, 115, 116, 117, 118, 119}, bb.array());

		bb.clear();
		// Of trigger 1's 80 descriptor bytes, the int 8 stands only at 28 (shot 0's A-scan size)
		// and at 72 (image 2's size). Reading 8 at offset 8 therefore counts from the end of the
		// trigger's first 20-byte header.
		data.readDesc(1, bb, 8, 4);
		assertEquals(8, bb.getInt(0));

		assertArrayEquals(new double[]{4.5, 5.5, 6.5}, data.getCoderPos(1, null));

		// Once closed, every read leaves the buffer untouched instead of throwing, and getCoderPos
		// returns the array it was given, unchanged.
		data.close();
		ByteBuffer untouched = buffer(4);
		data.readData(0, untouched, 0, 4);
		data.readAD(0, untouched, 0, 4);
		data.readDesc(0, untouched, 0, 4);
		assertEquals(0, untouched.position());
		double[] coders = {9};
		assertSame(coders, data.getCoderPos(0, coders));
		assertEquals(9, coders[0]);
	}

	@Test
	void closeAfterAnInterruptedRead(@TempDir Path dir) throws IOException
	{
		// ClosedByInterruptException is an IOException. readData absorbs it, as the buffer
		// position staying 0 shows, and close must not throw afterwards either.
		SeekableByteChannel interrupted = mock(SeekableByteChannel.class);
		when(interrupted.read(any())).thenThrow(ClosedByInterruptException.class);
		IEntry dataEntry = mock(IEntry.class);
		when(dataEntry.readBinary()).thenReturn(interrupted);
		when(dataEntry.getRootPath()).thenReturn(dir.resolve("acq_files/acq_data.bin"));
		// The spy keeps the folder's other files and swaps only the data entry, whose root path
		// still names acq_data.bin.
		FolderImpactDataEntry entry = spy(new FolderImpactDataEntry(twoTriggers(dir)));
		doReturn(dataEntry).when(entry).getAcqDataEntry();

		IAcquireFileDataAccess data = service.openDataEntry(entry, null).getDataAccess();
		ByteBuffer bb = buffer(8);
		data.readData(0, bb, 0, 8);
		assertEquals(0, bb.position());
		assertDoesNotThrow(data::close);
	}

	@Test
	void coderPositionsInTheDescriptor(@TempDir Path dir) throws IOException
	{
		// The descriptor holds the 20-byte header, then the two carto floats 7.5 and 8.5
		// (nbCartoByShot 2), then the A-scan size 8. That makes 20 + 8 + 4 = 32 bytes for one
		// shot, hence one trigger.
		ByteBuffer desc = buffer(32).putInt(0).putLong(0).putLong(0).putFloat(7.5f).putFloat(8.5f).putInt(8);
		// With nbCodersInFrame negative, the coder positions come from the descriptor, so the
		// coder size is 8, two 4-byte floats. There is no ADSave, so the AD file can be empty.
		folder(dir, "<acquiInfo><rafale nbVoiesReception='1' nbTirTotal='1'><porte saveAscan='true'/></rafale></acquiInfo>",
				"<ControlDataDescSaveEx nbCodersInFrame='-1' nbCartoByShot='2'><ShotDescSave><DataSave><DataDescSave code='5'/></DataSave>"
						+ "</ShotDescSave></ControlDataDescSaveEx>", desc, buffer(8), 0);

		IAcquireFileDataAccess data = open(dir).getDataAccess();
		assertEquals(1, data.getNbTriggers());
		assertEquals(8, data.getCodersSize());
		assertArrayEquals(new double[]{7.5, 8.5}, data.getCoderPos(0, null));
	}

	@Test
	void m2kConfigWinsOverAcquiInfo(@TempDir Path dir) throws IOException
	{
		Files.writeString(twoTriggers(dir).resolve("M2kConfig.xml"), "<M2kConfig>"
				+ "<Salvo receptionChannels='3' shots='1'><Gate saves='AD'/></Salvo>"
				+ "<Salvo receptionChannels='2' shots='1'><Gate saves='AD'/></Salvo></M2kConfig>");

		IFrameAccess frames = open(dir);
		// M2kConfig.xml is read in place of acquiInfo.xml: salvo 0 now has 3 reception channels,
		// and its gate saves only AD. Shot 1's peak thus moves from 6 to 4.
		assertEquals(3, frames.getAcquiInfo().getRafales()[0].getNbVoiesReception());
		// no distance after the first peak here
		assertEquals(4, frames.getDataAccess().getPeakGateDataAddress(1, 0, 0));
	}

	@Test
	void malformedModelIsABadFileFormat(@TempDir Path dir) throws IOException
	{
		twoTriggers(dir);
		// The first 40 characters cut acquiInfo.xml inside its first element. The parse error is
		// reported as IOException "Bad file format." with the parser's error kept as cause.
		Files.writeString(dir.resolve("acquiInfo.xml"), ACQUI_INFO.substring(0, 40));
		IOException e = assertThrows(IOException.class, () -> open(dir));
		assertEquals("Bad file format.", e.getMessage());
		assertNotNull(e.getCause());

		// acquiInfo.xml is whole again, so this second failure comes from M2kConfig.xml alone: its
		// Salvo lacks receptionChannels.
		Files.writeString(dir.resolve("acquiInfo.xml"), ACQUI_INFO);
		Files.writeString(dir.resolve("M2kConfig.xml"), "<M2kConfig><Salvo shots='1'/></M2kConfig>");
		e = assertThrows(IOException.class, () -> open(dir));
		assertEquals("Bad file format.", e.getMessage());
		assertNotNull(e.getCause());

		assertThrows(UnsupportedOperationException.class, () -> service.mergeDataEntries(null, null, null));
		assertThrows(UnsupportedOperationException.class, () -> service.generateNewDataEntries(null, Set.of(), null));
	}
}
