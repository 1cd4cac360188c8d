// Stand-in for the capture API's acquisition model (fr.m2m.acquire.captureapi), not served by any registry.
package fr.m2m.acquire.captureapi.model;

import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;

import java.util.Set;

/**
 * The acquisition model of a runtime configuration: a rafale per salvo, a porte per gate.
 */
public class AcquireInfoAcqui implements IAcquiInfo
{
	private record Gate(Set<String> saves) implements IPorteAcquiInfo
	{
		public boolean getSaveAD()
		{
			return saves.contains("AD");
		}

		public boolean hasDistanceHR()
		{
			return saves.contains("DistanceHR");
		}

		public boolean getSaveAscan()
		{
			return saves.contains("Ascan");
		}

		public boolean getSaveAscanElem()
		{
			return saves.contains("AscanElem");
		}

		public boolean getSaveTFM()
		{
			return saves.contains("TFM");
		}
	}

	private record Rafale(IPorteAcquiInfo[] getPorteAcqui, int getNbVoiesReception, int getNbTirTotal)
			implements IRafaleAcquiInfo
	{
	}

	private final IRafaleAcquiInfo[] rafales;

	public AcquireInfoAcqui(IM2kData data)
	{
		rafales = new IRafaleAcquiInfo[data.getSalvoCount()];
		for (int i = 0; i < rafales.length; i++) {
			IPorteAcquiInfo[] gates = data.getGateSaves(i).stream().map(Gate::new).toArray(IPorteAcquiInfo[]::new);
			rafales[i] = new Rafale(gates, data.getReceptionChannelCount(i), data.getShotCount(i));
		}
	}

	@Override
	public IRafaleAcquiInfo[] getRafales()
	{
		return rafales;
	}
}
