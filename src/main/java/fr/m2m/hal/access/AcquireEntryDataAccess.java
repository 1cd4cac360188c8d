/*
 * Gives random access to a binary acquisition recording: an XML descriptor plus three binary
 * streams holding per-trigger descriptors, per-trigger AD (peak) values and per-trigger data. open
 * parses the XML and opens the three channels. It then runs init, which derives the per-trigger
 * descriptor and AD sizes, the trigger count and, from the first trigger's descriptor, the offset
 * and size of every data item inside a trigger. initUsData must run next to map each burst, shot
 * and gate onto those offsets before the gate getters or the gathering path of readAD are used.
 * readDesc, readData and getCoderPos share the channels and one offset buffer; they serialize on
 * one lock and reopen channels that an interrupt closed.
 */
package fr.m2m.hal.access;

import fr.deli.application.errtrace.AppliException;
import fr.deli.xml.dtd2java.XmlClassLoader;
import fr.deli.xml.dtd2java.XmlReader;
import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.m2kapi.acqaccessor.DataDescSave;
import fr.m2m.m2kapi.acqaccessorextend.ControlDataDescSaveEx;
import fr.m2m.resources.IEntry;
import fr.m2m.resources.IImpactDataEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SeekableByteChannel;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class AcquireEntryDataAccess implements IAcquireFileDataAccess {
	/**
	 * Set by openDescXML; init and initUsData take every layout count and descriptor index from
	 * it.
	 */
	public ControlDataDescSaveEx descXml = null;

	/**
	 * The interrupt handlers in readDesc and readData may set the descriptor and data channels to
	 * null; the getValidChannel methods reopen any null or closed channel from its entry.
	 */
	private SeekableByteChannel chAcqDesc;
	private SeekableByteChannel chAcqAD;
	private SeekableByteChannel chAcqData;
	private IImpactDataEntry impactDataEntry;
	private IEntry acqAdEntry;
	private IEntry acqDataEntry;
	private IEntry acqDescEntry;



	/**
	 * Whole triggers in the descriptor stream, e.g. 1000 bytes at 200 bytes per trigger gives 5;
	 * integer division drops a trailing partial trigger.
	 */
	private int nbTrigger;
	/**
	 * Sum of all shot descriptor sizes; it is the stride used to seek to a trigger in the
	 * descriptor stream.
	 */
	private int descTriggerSize = 0;
	/**
	 * Two bytes per scalar AD item and two per value of an array item, summed over every shot;
	 * readAD uses it as the per-trigger stride.
	 */
	private long adTriggerSize = 0L;

	private int codersSize;
	/**
	 * Set by initUsData only when the descriptor reports coders in the frame; getCoderPosInFrame
	 * adds it to the trigger's data offset.
	 */
	private int offsetCoderInTrigger;

	private int nbShot;



	/**
	 * Eight-byte native-order buffer that receives a trigger's data-stream offset; readData and
	 * getCoderPosInFrame both use it, so they use it only under the lock.
	 */
	private ByteBuffer bufferForOffset;
	private int[] shotDescSize;

	/**
	 * Indexed by shot, then item; offsets are relative to the start of a trigger's data block and,
	 * like the sizes, are read from trigger 0 and applied to every trigger.
	 */
	private int[][] dataOffsetsInTrigger;
	private int[][] dataSizeInTrigger;
	private long dataSize = 0L;

	/**
	 * Serializes readDesc, readData and getCoderPos, which reposition the shared channels and
	 * buffers.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Read at the top of each read method, which then returns without reading.
	 */
	private boolean closed = false;

	/**
	 * Indexed by burst, then gate; built by initUsData.
	 */
	private GateDataAccessInfo[][] infoGate;

	/**
	 * closed is reset only after openDescXML returns, so if that throws the previous state stays.
	 */
	public void open(IImpactDataEntry file) {
		this.impactDataEntry = file;
		openDescXML(file);
		closed = false;
	}

	/**
	 * The channels are opened and init runs only after the XML is parsed, since init needs both.
	 * An AppliException is passed to its process method and not rethrown, so open returns without
	 * channels or layout; I/O failures are rethrown unchecked.
	 */
	private void openDescXML(IImpactDataEntry file) {
		try {
			XmlClassLoader cl = new XmlClassLoader();
			XmlReader xmlReader = new XmlReader(cl);
			try (InputStream iss = file.getAcqDescXmlEntry().read()) {
				descXml = (ControlDataDescSaveEx) xmlReader.read("", new InputStreamReader(iss));
			}

			openChannels(file);
			init();

		} catch (AppliException e) {
			e.process();
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void openChannels(IImpactDataEntry file) {
		try {
			this.acqDescEntry = file.getAcqDescEntry();
			this.chAcqDesc = acqDescEntry.readBinary();

			this.acqAdEntry = file.getAcqAdEntry();
			this.chAcqAD = acqAdEntry.readBinary();



			this.acqDataEntry = file.getAcqDataEntry();
			this.chAcqData = acqDataEntry.readBinary();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Setting closed first makes later read calls return before touching the channels.
	 */
	@Override
	public void close() throws IOException {
		closed = true;
		// An interrupted read leaves the descriptor and data channels null.
		if (this.chAcqDesc != null)
			this.chAcqDesc.close();
		this.chAcqDesc = null;
		this.chAcqAD.close();
		this.chAcqAD = null;
		if (this.chAcqData != null)
			this.chAcqData.close();
		this.chAcqData = null;
	}

	/**
	 * Works shot by shot, summing descriptor sizes and AD item sizes and sizing the per-shot item
	 * tables. It then measures the trigger count, picks the coder frame size, reads trigger 0's
	 * descriptor into a native-order buffer for computeDataOffset, and finally sums the
	 * recording's file sizes.
	 */
	private void init() throws IOException {
		nbShot = descXml.getShotDescSavesLength();
		shotDescSize = new int[nbShot];

		int nbDataPerShot;
		dataOffsetsInTrigger = new int[nbShot][];
		this.dataSizeInTrigger = new int[nbShot][];

		descTriggerSize = 0;
		adTriggerSize = 0;
		for (int iShot = 0; iShot < nbShot; iShot++) {
			shotDescSize[iShot] = this.descXml.getBinDescShotSize(iShot);
			this.descTriggerSize += shotDescSize[iShot];

			nbDataPerShot = descXml.getShotDescSaves(iShot).getDataSave().getDataDescSavesLength();
			dataOffsetsInTrigger[iShot] = new int[nbDataPerShot];
			dataSizeInTrigger[iShot] = new int[nbDataPerShot];
			int nbDataAD = 0;

			if (descXml.getShotDescSaves(iShot).getADSave() != null) {
				nbDataAD = descXml.getShotDescSaves(iShot).getADSave().getDataDescSavesLength();
				DataDescSave[] dataDescSaves = descXml.getShotDescSaves(iShot).getADSave().getDataDescSaves();

				for (int iDataAD = 0; iDataAD < nbDataAD; iDataAD++) {
					// An array item of 8 values adds 16 bytes; a scalar item adds 2.
					if (dataDescSaves[iDataAD].getIsArray())
						adTriggerSize += dataDescSaves[iDataAD].getNbValue() * 2;
					else
						adTriggerSize += 2;
				}
			}
		}

		// The stream is measured through a separate channel that the try block closes.
		try (SeekableByteChannel des = impactDataEntry.getAcqDescEntry().readBinary()) {
			nbTrigger = (int) (des.size() / this.descTriggerSize);
		}

		// A negative coder count means coders are stored as one float per carto value; otherwise 3
		// coders give (1 + 3) * 4 = 16 bytes.
		if (descXml.getNbCodersInFrame() < 0) {
			codersSize = descXml.getNbCartoByShot() * 4;
		} else {
			codersSize = (1 + descXml.getNbCodersInFrame()) * 4;
		}

		bufferForOffset = ByteBuffer.allocateDirect(8);
		bufferForOffset.order(ByteOrder.nativeOrder());
		// Only trigger 0's descriptor is read; the item sizes in it define the layout for every
		// trigger.
		ByteBuffer bb = ByteBuffer.allocateDirect(this.descTriggerSize);
		bb.order(ByteOrder.nativeOrder());

		chAcqDesc.position(0);
		chAcqDesc.read(bb);
		bb.rewind();
		this.computeDataOffset(bb);
		computeSize();

	}

	/**
	 * Fills dataOffsetsInTrigger and dataSizeInTrigger from a trigger descriptor. Each shot's
	 * descriptor holds a 20-byte header, four bytes per carto value, then one int size per data
	 * item. The running data offset carries across shots, so offsets are relative to the whole
	 * trigger's data block. Example with two carto values: the first size is read at byte 28;
	 * sizes 100 and 50 give offsets 0 and 100, and the next shot's first item sits at 150.
	 */
	public void computeDataOffset(ByteBuffer bb) {
		int maxSize = -1;
		int ii = 0;
		int offset = (4 + 4 * 4) + 4 * descXml.getNbCartoByShot();
		int dataOffset = 0;

		for (int iShot = 0; iShot < nbShot; iShot++) {
			int offsetTmp = offset;
			int tab[] = dataOffsetsInTrigger[iShot];
			int[] sizes = dataSizeInTrigger[iShot];
			for (int iTmp : tab) {
				tab[ii++] = dataOffset;
				int size = bb.getInt(offsetTmp);
				sizes[ii - 1] = size;
				if (size > maxSize)
					maxSize = size;
				dataOffset += size;
				offsetTmp += 4;
			}
			ii = 0;
			// The next shot's size table starts one full shot descriptor later.
			offset += this.shotDescSize[iShot];
		}
	}

	/**
	 * Per-gate location tables inside a trigger; peak, Ascan and element tables are per shot,
	 * while the TFM fields hold one shot's values.
	 */
	private class GateDataAccessInfo {

		public int[] ascanOffsetInTrigger;
		public int[] ascanSize;

		public int[] peakOffsetInTrigger;
		public int[] peakSize;

		public int[][] ascanElemOffsetInTrigger;
		public int[][] ascanElemSize;

		/**
		 * Slot 0 comes from descriptor code 50 and slot 1 from code 53; each shot overwrites them,
		 * so the last shot's values remain.
		 */
		public int[] imageTFMAddressInTrigger;
		public int[] imageTFMSizeInTrigger;

		public int[] echoHTFMAddressInTrigger;
		public int[] echoHTFMSizeInTrigger;
		public int[] echoVTFMAddressInTrigger;
		public int[] echoVTFMSizeInTrigger;

		public int profileATFMAddressInTrigger;
		public int profileATFMSizeInTrigger;

	}

	/**
	 * Maps each AD offset assigned to a gate peak to that gate, so readAD can recognise a gate's
	 * first peak offset.
	 */
	private final HashMap<Integer, GateDataAccessInfo> mapGate = new HashMap<>();

	/**
	 * Shared float buffer for coder reads; it is allocated when getCoderPos is called with a null
	 * array.
	 */
	public ByteBuffer coderBB;

	/**
	 * Walks bursts, then shots, then gates in the recording's order and records where each gate's
	 * data sits. AD offsets are assigned sequentially across the whole walk; other items are found
	 * by descriptor code and occurrence number and looked up in the offset tables built by init.
	 * Any failure is rethrown as IOException.
	 */
	public void initUsData(IRafaleAcquiInfo[] infoRafale) throws IOException {

		try {
			// Counts shots across all bursts in order; it is the shot index passed to descXml and
			// to the offset tables.
			int triggerCount = 0;
			this.infoGate = new GateDataAccessInfo[infoRafale.length][];

			int adOffset = 0;
			for (int rafale = 0; rafale < infoRafale.length; rafale++) {
				IPorteAcquiInfo[] porteInfo = infoRafale[rafale].getPorteAcqui();
				int nbPortes = 0;

				if (porteInfo != null)
					nbPortes = porteInfo.length;

				int nbVoiesReception = infoRafale[rafale].getNbVoiesReception();

				this.infoGate[rafale] = new GateDataAccessInfo[nbPortes];
				int nbTirs = infoRafale[rafale].getNbTirTotal();

				// The coder frame is located once, from shot 0: its item (code 2) is expected to
				// be immediately followed by code 3, otherwise only a warning is printed and the
				// offset is still used.
				if ((triggerCount == 0) && (descXml.getNbCodersInFrame() > 0)) {
					int posDescCoder = descXml.getBinDescIndex(triggerCount, 2, 0);
					int posNextDesc = descXml.getBinDescIndex(triggerCount, 3, 0);

					if ((posNextDesc - posDescCoder) != 1)
						System.out.println("Probl\ufffdme format trame codeurs");

					offsetCoderInTrigger = dataOffsetsInTrigger[triggerCount][posDescCoder];
				}

				for (int iTir = 0; iTir < nbTirs; iTir++) {
					// Occurrence counters restart for each shot, so the n-th gate saving a kind of
					// data maps to that kind's n-th descriptor in the shot.
					int ascanCodeocc = 0;
					int imageTFMCodeocc = 0;
					int profileTFMCodeocc = 0;
					int echoTFMCodeocc = 0;
					int image2TFMCodeocc = 0;

					descXml.getShotDescSaves(triggerCount);

					for (int iPorte = 0; iPorte < nbPortes; iPorte++) {
						// Restarts at 0 for each gate.
						int elemCodeocc = 0;
						GateDataAccessInfo gateAcqInfo = this.infoGate[rafale][iPorte];
						// The gate's info is created on the first shot, with peak tables sized for
						// all shots of the burst.
						if (gateAcqInfo == null) {
							gateAcqInfo = new GateDataAccessInfo();
							this.infoGate[rafale][iPorte] = gateAcqInfo;
							gateAcqInfo.peakOffsetInTrigger = new int[nbTirs];
							gateAcqInfo.peakSize = new int[nbTirs];
						}

						IPorteAcquiInfo tmpPorteInfo = porteInfo[iPorte];
						// Each AD-saving gate takes 4 bytes, plus 2 when it has a distance value;
						// e.g. gate A with distance and gate B without get offsets 0 and 6.
						if (tmpPorteInfo.getSaveAD()) {
							gateAcqInfo.peakOffsetInTrigger[iTir] = adOffset;
							gateAcqInfo.peakSize[iTir] = 4;

							this.mapGate.put(adOffset, gateAcqInfo);
							adOffset += gateAcqInfo.peakSize[iTir];

							if (tmpPorteInfo.hasDistanceHR()) {
								adOffset += 2;
							}
						}

						if (tmpPorteInfo.getSaveAscan()) {
							if (gateAcqInfo.ascanOffsetInTrigger == null) {
								gateAcqInfo.ascanOffsetInTrigger = new int[nbTirs];
								gateAcqInfo.ascanSize = new int[nbTirs];
							}

							// Code 5 is looked up by occurrence; the offset and size come from the
							// tables built by computeDataOffset.
							int index = descXml.getBinDescIndex(triggerCount, 5, ascanCodeocc++);
							int offsetAscan = dataOffsetsInTrigger[triggerCount][index];
							gateAcqInfo.ascanOffsetInTrigger[iTir] = offsetAscan;
							gateAcqInfo.ascanSize[iTir] = dataSizeInTrigger[triggerCount][index];
						}

						if (tmpPorteInfo.getSaveAscanElem()) {

							if (gateAcqInfo.ascanElemOffsetInTrigger == null) {
								gateAcqInfo.ascanElemOffsetInTrigger = new int[nbTirs][nbVoiesReception];
								gateAcqInfo.ascanElemSize = new int[nbTirs][nbVoiesReception];
							}

							// One code-6 item per receive channel, taken in channel order.
							for (int iVoieRecep = 0; iVoieRecep < nbVoiesReception; iVoieRecep++) {
								int indice = descXml.getBinDescIndex(triggerCount, 6, elemCodeocc++);
								int offsetAscan = dataOffsetsInTrigger[triggerCount][indice];
								gateAcqInfo.ascanElemOffsetInTrigger[iTir][iVoieRecep] = offsetAscan;
								gateAcqInfo.ascanElemSize[iTir][iVoieRecep] = dataSizeInTrigger[triggerCount][indice];
							}
						}

						if (tmpPorteInfo.getSaveTFM()) {

							int index = descXml.getBinDescIndex(triggerCount, 50, imageTFMCodeocc++);
							// A negative index means the descriptor has no such item for this
							// occurrence, and the slot is left untouched.
							if (index >= 0) {
								if (gateAcqInfo.imageTFMAddressInTrigger == null) {
									gateAcqInfo.imageTFMAddressInTrigger = new int[2];
									gateAcqInfo.imageTFMSizeInTrigger = new int[2];
								}
								int offsetImage = dataOffsetsInTrigger[triggerCount][index];

								gateAcqInfo.imageTFMAddressInTrigger[0] = offsetImage;
								gateAcqInfo.imageTFMSizeInTrigger[0] = dataSizeInTrigger[triggerCount][index];
							}

							// horizontal and vertical echoes share the same occurrence number
							index = descXml.getBinDescIndex(triggerCount, 51, echoTFMCodeocc);
							if (index >= 0) {
								if (gateAcqInfo.echoHTFMAddressInTrigger == null) {
									gateAcqInfo.echoHTFMAddressInTrigger = new int[1];
									gateAcqInfo.echoHTFMSizeInTrigger = new int[1];
								}
								int offsetEcho = dataOffsetsInTrigger[triggerCount][index];
								gateAcqInfo.echoHTFMAddressInTrigger[0] = offsetEcho;
								gateAcqInfo.echoHTFMSizeInTrigger[0] = dataSizeInTrigger[triggerCount][index];
							}

							index = descXml.getBinDescIndex(triggerCount, 52, echoTFMCodeocc++);
							if (index >= 0) {
								if (gateAcqInfo.echoVTFMAddressInTrigger == null) {
									gateAcqInfo.echoVTFMAddressInTrigger = new int[1];
									gateAcqInfo.echoVTFMSizeInTrigger = new int[1];
								}
								int offsetEcho = dataOffsetsInTrigger[triggerCount][index];
								gateAcqInfo.echoVTFMAddressInTrigger[0] = offsetEcho;
								gateAcqInfo.echoVTFMSizeInTrigger[0] = dataSizeInTrigger[triggerCount][index];
							}

							index = descXml.getBinDescIndex(triggerCount, 53, image2TFMCodeocc++);
							if (index >= 0) {
								if (gateAcqInfo.imageTFMAddressInTrigger == null) {
									gateAcqInfo.imageTFMAddressInTrigger = new int[2];
									gateAcqInfo.imageTFMSizeInTrigger = new int[2];
								}
								int offsetImage = dataOffsetsInTrigger[triggerCount][index];

								gateAcqInfo.imageTFMAddressInTrigger[1] = offsetImage;
								gateAcqInfo.imageTFMSizeInTrigger[1] = dataSizeInTrigger[triggerCount][index];

							}

							index = descXml.getBinDescIndex(triggerCount, 54, profileTFMCodeocc++);
							if (index >= 0) {
								int offsetProfile = dataOffsetsInTrigger[triggerCount][index];
								gateAcqInfo.profileATFMAddressInTrigger = offsetProfile;
								gateAcqInfo.profileATFMSizeInTrigger = dataSizeInTrigger[triggerCount][index];
							}
						}
					}
					// Advances once per shot, after all of its gates.
					triggerCount++;
				}
			}
		} catch (Exception e) {
			// A missing descriptor leaves the gate tables half built, so the entry can't be read.
			throw new IOException(e);
		}
	}

	@Override
	public int getNbTriggers() {
		return nbTrigger;
	}

	/**
	 * Gate getters index burst, then gate, then shot; they rely on initUsData having run and on
	 * that gate saving that kind of data, since the tables exist only then.
	 */
	@Override
	public int getPeakGateDataAddress(int nRafale, int nTir, int iPorte) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.peakOffsetInTrigger[nTir];
	}

	@Override
	public int getPeakGateDataSize(int nRafale, int nTir, int iPorte) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.peakSize[nTir];
	}

	@Override
	public int getAscanGateDataAddress(int nRafale, int nTir, int iPorte) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.ascanOffsetInTrigger[nTir];
	}

	@Override
	public int getAscanGateDataSize(int nRafale, int nTir, int iPorte) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.ascanSize[nTir];
	}

	@Override
	public int getVoieElemGateDataAddress(int nRafale, int nTir, int iPorte, int nVoieRecep) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.ascanElemOffsetInTrigger[nTir][nVoieRecep];
	}

	/**
	 * Returns the size recorded for receive channel 0.
	 */
	@Override
	public int getVoieElemGateDataSize(int nRafale, int nTir, int iPorte) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.ascanElemSize[nTir][0];
	}

	/**
	 * nData selects slot 0 (code 50) or slot 1 (code 53).
	 */
	@Override
	public int getImageGateDataAddress(int nRafale, int iPorte, int nData ) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.imageTFMAddressInTrigger[nData];
	}

	@Override
	public int getImageGateDataSize(int nRafale, int iPorte, int nData ) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.imageTFMSizeInTrigger[nData];
	}

	@Override
	public int getEchoHGateDataAddress(int nRafale, int iPorte, int nData ) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.echoHTFMAddressInTrigger[nData];
	}

	@Override
	public int getEchoHGateDataSize(int nRafale, int iPorte, int nData ) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.echoHTFMSizeInTrigger[nData];
	}

	@Override
	public int getEchoVGateDataAddress(int nRafale, int iPorte, int nData ) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.echoVTFMAddressInTrigger[nData];
	}

	@Override
	public int getEchoVGateDataSize(int nRafale, int iPorte, int nData ) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.echoVTFMSizeInTrigger[nData];
	}

	/**
	 * nData is not used; a gate holds one profile location.
	 */
	@Override
	public int getProfileEchoDataAddress(int nRafale, int iPorte, int nData ) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.profileATFMAddressInTrigger;
	}

	@Override
	public int getProfileEchoDataSize(int nRafale, int iPorte, int nData ) {
		GateDataAccessInfo gateInfo = this.infoGate[nRafale][iPorte];
		return gateInfo.profileATFMSizeInTrigger;
	}

	/**
	 * Returns coderPos unchanged when closed. With a negative coder count, it reads one float per
	 * carto value from the descriptor right after the 20-byte header; otherwise getCoderPosInFrame
	 * reads them from the data stream. A null array allocates both it and coderBB, so a reused
	 * array must come from an earlier call.
	 */
	@Override
	public double[] getCoderPos(int trigger, double coderPos[]) throws IOException {

		if (closed)
			return coderPos;
		// The lock keeps readDesc and readData from moving the shared channels and buffer meanwhile.
		lock.lock();
		try {
			if (descXml.getNbCodersInFrame() < 0) {

				if (coderPos == null) {
					coderPos = new double[descXml.getNbCartoByShot()];
					coderBB = ByteBuffer.allocateDirect(4 * coderPos.length);
					coderBB.order(ByteOrder.nativeOrder());
				}

				// coder positions follow the 20-byte trigger header of the descriptor
				chAcqDesc = getValidChannelDesc();
				chAcqDesc.position(this.descTriggerSize * (long) trigger + 20);
				coderBB.rewind();
				chAcqDesc.read(coderBB);
				for (int i = 0; i < coderPos.length; i++) {
					coderPos[i] = coderBB.getFloat(i * 4);

				}
			} else {
				return getCoderPosInFrame(trigger, coderPos);
			}
			return coderPos;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Runs under getCoderPos's lock. It reads the trigger's data offset from descriptor byte 4,
	 * adds offsetCoderInTrigger and reads coder count + 1 floats from the data stream. Example:
	 * trigger 3 with a 120-byte descriptor reads the offset at byte 364.
	 */
	private double[] getCoderPosInFrame(int trigger, double coderPos[]) throws IOException {
		if (coderPos == null) {
			coderPos = new double[descXml.getNbCodersInFrame() + 1];
			coderBB = ByteBuffer.allocateDirect(4 * coderPos.length);
			coderBB.order(ByteOrder.nativeOrder());
		}

		final int nbCodeurs = coderPos.length;
		long descPos = 4 + trigger * (long) this.descTriggerSize;
		bufferForOffset.rewind();
		chAcqDesc = getValidChannelDesc();
		chAcqData = getValidChannelData();


		chAcqDesc.position(descPos);
		chAcqDesc.read(bufferForOffset);
		long codersPosAddr = bufferForOffset.getLong(0) + offsetCoderInTrigger;
		coderBB.rewind();
		chAcqData.position(codersPosAddr);
		chAcqData.read(coderBB);

		coderBB.rewind();
		for (int i = 0; i < nbCodeurs; i++) {
			coderPos[i] = coderBB.getFloat();
		}

		return coderPos;
	}

	/**
	 * Reads k bytes of trigger's descriptor, starting startPos bytes after its 20-byte header,
	 * into bb at its current position. The limit is narrowed only for the read, then restored.
	 */
	public void readDesc(int trigger, ByteBuffer bb , int startPos, int k ) throws IOException {
		try {
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}

			if (closed)
				return;

			lock.lockInterruptibly();
			try {
				chAcqDesc = getValidChannelDesc();

				chAcqDesc.position((this.descTriggerSize * (long) trigger) + 20 + startPos);
				int limit = bb.limit();
				bb.limit(bb.position() + k);
				chAcqDesc.read(bb);
				bb.limit(limit);
			} catch (ClosedByInterruptException e) {
				// The interrupt closed only the channel being read; the other one is closed here.
				chAcqDesc.close();
				chAcqDesc = null;
				if (chAcqData != null)
					chAcqData.close();
				chAcqData = null;

				bb.clear();
			} catch (ClosedChannelException e) {
				// ClosedByInterruptException is a subclass, so it must be caught first. This
				// branch handles a channel closed by close(), which is reported as an interruption
				// when the instance is closed and rethrown otherwise.
				if (closed)
					throw new InterruptedException();

				throw e;
			} finally {
				lock.unlock();
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.interrupted cleared or lockInterruptibly
			// reported, and resets bb's position and limit so no partial read is returned.
			Thread.currentThread().interrupt();

			bb.clear();
		}
	}

	/**
	 * Direct buffer in native byte order, matching how this class reads every stream.
	 */
	public static ByteBuffer allocateBufferNative(int capacity) {
		ByteBuffer bb = ByteBuffer.allocateDirect(capacity);
		bb.order(ByteOrder.nativeOrder());
		return bb;
	}

	/**
	 * Takes no lock and uses only the AD channel. When offset is a gate's first peak offset, it
	 * gathers that gate's 4-byte peak from each shot into bb consecutively and stops once k bytes
	 * are read. Any other offset reads k contiguous bytes at trigger * adTriggerSize + offset.
	 */
	@Override
	public void readAD(int trigger, ByteBuffer bb, int offset , int k) throws IOException {
		int savLimit = bb.limit();

		if (closed)
			return;

		chAcqAD = getValidChannelAD();

		GateDataAccessInfo gateInfo = this.mapGate.get(offset);

		// mapGate holds every shot's offset, but only a match on the first shot's offset takes the
		// gathering path.
		if ((gateInfo != null) && (gateInfo.peakOffsetInTrigger[0] == offset)) {
			int nLec = gateInfo.peakOffsetInTrigger.length;
			long adTriggerPos = adTriggerSize * (long) trigger;
			long totalSize = 0;
			for (int i = 0; i < nLec; i++) {
				// E.g. peaks at 0 and 10 with k = 8 read 4 bytes at trigger base + 0 and 4 bytes
				// at base + 10, leaving bb advanced by 8.
				int peakEnd = bb.position() + gateInfo.peakSize[i];
				bb.limit(peakEnd);

				long position = adTriggerPos + gateInfo.peakOffsetInTrigger[i];
				chAcqAD.position(position);
				chAcqAD.read(bb);
				// Moves the position to the slot's end even if the read returned fewer bytes,
				// keeping the next peak in its slot.
				bb.position(peakEnd);
				totalSize += gateInfo.peakSize[i];
				if (totalSize == k)
					break;
			}
		}
		else {
			bb.limit(bb.position() + k);
			long position = adTriggerSize * (long) trigger + offset;
			chAcqAD.position(position);
			chAcqAD.read(bb);
		}
		bb.limit(savLimit);
	}

	/**
	 * Looks up the trigger's data-stream offset in its descriptor, then reads k bytes from that
	 * offset plus startPos into bb. Interrupt and close handling matches readDesc.
	 */
	@Override
	public void readData(int trigger, ByteBuffer bb, int startPos, int k) throws IOException {
		try {
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}

			if (closed)
				return;

			lock.lockInterruptibly();
			try {

				// the data offset of the trigger is stored at byte 4 of its descriptor
				long descPos = this.descTriggerSize * (long) trigger + 4;
				bufferForOffset.rewind();
				chAcqDesc = getValidChannelDesc();
				chAcqData = getValidChannelData();

				chAcqDesc.position(descPos);
				chAcqDesc.read(bufferForOffset);

				long offset = bufferForOffset.getLong(0) + startPos;

				int limit = bb.limit();
				bb.limit(bb.position() + k);
				chAcqData.position(offset);
				chAcqData.read(bb);
				bb.limit(limit);
			} catch (ClosedByInterruptException e) {
				// The interrupt closed only the channel being read; the other one is closed here.
				chAcqDesc.close();
				chAcqDesc = null;
				if (chAcqData != null)
					chAcqData.close();
				chAcqData = null;

				bb.clear();
			} catch (ClosedChannelException e) {
				if (closed)
					throw new InterruptedException();

				throw e;
			} finally {
				lock.unlock();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			bb.clear();
		}
	}

	/**
	 * Reopens lazily, e.g. after an interrupt handler set the channel to null, so the next read
	 * works without reopening the whole entry.
	 */
	private SeekableByteChannel getValidChannelDesc() throws IOException {
		if ((chAcqDesc == null) || (chAcqDesc.isOpen() == false)) {
			chAcqDesc = acqDescEntry.readBinary();
		}
		return chAcqDesc;
	}

	private SeekableByteChannel getValidChannelData() throws IOException {
		if ((chAcqData == null) || (chAcqData.isOpen() == false)) {
			chAcqData = acqDataEntry.readBinary();
		}
		return chAcqData;
	}

	private SeekableByteChannel getValidChannelAD() throws IOException {
		if ((chAcqAD == null) || (chAcqAD.isOpen() == false)) {
			chAcqAD = acqAdEntry.readBinary();
		}
		return chAcqAD;
	}

	@Override
	public int getCodersSize() {
		return codersSize;
	}


	/**
	 * Total size in bytes of every file under the parent directory of the data entry's root path.
	 */
	private void computeSize() {
		this.dataSize = computeSize(impactDataEntry.getDataEntry().getRootPath().toFile().getParentFile());
	}

	/**
	 * Recurses into subdirectories; a plain file contributes its own length.
	 */
	private long computeSize(File f) {
		if (!f.isDirectory())
			return f.length();

		long sum = 0;
		for (File f1 : f.listFiles())
			sum += computeSize(f1);

		return sum;
	}

	/**
	 * Value computed once by init.
	 */
	public long getBinDataSize() {
		return dataSize;
	}

}
