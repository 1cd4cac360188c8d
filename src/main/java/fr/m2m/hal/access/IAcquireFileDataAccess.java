/*
 * Reads an acquisition's recorded triggers. The per-kind getters take nRafale, nTir, iPorte or
 * nData indices and give where that data lies and how many bytes it spans. readData, readAD and
 * getCoderPos fetch one trigger's bytes or coder positions. Being Closeable, it is opened for one
 * recording and closed after use.
 */
package fr.m2m.hal.access;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads the recorded triggers of an acquisition: addresses and sizes are byte offsets in a
 * trigger's data or AD record.
 */
public interface IAcquireFileDataAccess extends Closeable {
	int getNbTriggers();

	int getPeakGateDataAddress(int nRafale, int nTir, int iPorte);

	int getPeakGateDataSize(int nRafale, int nTir, int iPorte);

	int getAscanGateDataAddress(int nRafale, int nTir, int iPorte);

	int getAscanGateDataSize(int nRafale, int nTir, int iPorte);

	int getVoieElemGateDataAddress(int nRafale, int nTir, int iPorte, int nVoieRecep);

	int getVoieElemGateDataSize(int nRafale, int nTir, int iPorte);

	int getImageGateDataAddress(int nRafale, int iPorte, int nData);

	int getImageGateDataSize(int nRafale, int iPorte, int nData);

	int getEchoHGateDataAddress(int nRafale, int iPorte, int nData);

	int getEchoHGateDataSize(int nRafale, int iPorte, int nData);

	int getEchoVGateDataAddress(int nRafale, int iPorte, int nData);

	int getEchoVGateDataSize(int nRafale, int iPorte, int nData);

	int getProfileEchoDataAddress(int nRafale, int iPorte, int nData);

	int getProfileEchoDataSize(int nRafale, int iPorte, int nData);

	/**
	 * Takes a trigger index and an optional array; the example passes null and prints the array
	 * returned.
	 */
	double[] getCoderPos(int trigger, double coderPos[]) throws IOException;

	void readAD(int trigger, ByteBuffer bb, int offset, int k) throws IOException;

	void readData(int trigger, ByteBuffer bb, int startPos, int k) throws IOException;

	int getCodersSize();
}
