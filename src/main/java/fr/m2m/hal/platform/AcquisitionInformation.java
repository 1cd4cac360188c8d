/*
 * Builds, for a Panther device, per-salvo acquisition figures (configured and maximum PRF,
 * sampling frequency, shot count, durations) and computes acquisition frame sizes in bytes. The
 * constructor first turns the settings data into a SettingsStructBase through
 * createSettingsPanther and the fillSalvoPanther methods. It then hands that structure to a
 * PantherPRFCalculator to get each salvo's maximum PRF, and stores the results in one
 * SalvoAcquisitionInformation per salvo. The whole-acquisition duration comes from the device
 * trigger duration in microseconds, and getMechanicalSpeedMax derives a scan speed from it. The
 * static getAcquisitionFrameSize overloads size a frame from generic or ATFM settings without
 * needing an instance.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.settings.data.interfaces.ESignalType;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.settingsstruct.impl.SalvoStructBase;
import fr.m2m.settingsstruct.impl.SettingsStructBase;
import fr.m2m.settingsstruct.impl.ShotStructBase;
import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.panther.PantherPRFCalculator;

import java.util.List;

/**
 * Holds the device and trigger given at construction and the per-salvo array filled there;
 * getSalvoAcquisitonInformation, getDurationAtMaxFreq and getMechanicalSpeedMax read that state.
 */
public class AcquisitionInformation implements IAcquisitionInformation {

    public int getFrameSize() {
        return frameSize;
    }
    /**
     * <p>
     * Base acquisition information for a salvo <br/>
     *
     * @see fr.m2m.hal.ISalvoAcquisitionInformation
     */
    private class SalvoAcquisitionInformation implements ISalvoAcquisitionInformation {

        /**
         * Configured PRF; the outer constructor writes this and the other public fields right
         * after creating the object, so they are unset until then.
         */
        public double prfSettings;
        /**
         * Maximum PRF from PantherPRFCalculator for this salvo; the divisor in
         * getDurationAtMaxFreq.
         */
        public double prfMaxSalvo;
        public int nbShot;

        /**
         * Stays 1 unless the generic branch of the constructor sets it from the reception
         * averaging mode.
         */
        public int averageStep = 1;
        public double samplingFrequency;

        private final int salvoIndex;

        public SalvoAcquisitionInformation(int salvoIndex) {
            this.salvoIndex = salvoIndex;
        }

        @Override
        public boolean isPhasedArray() {
            return true;
        }

        public int getShotCount() {
            // Prefers the length of the device's per-salvo shot array when the device returns one,
            // otherwise falls back to nbShot; the duration methods below use nbShot either way.
            if (device.getNumTirPlage(salvoIndex) != null)
                return device.getNumTirPlage(salvoIndex).length;
            else
                return nbShot;
        }

        public double getPRFShotMax() {
            return prfMaxSalvo;
        }

        @Override
        public double getPulseWidth() {
            // No pulse width is reported here; callers get NaN, as with the intensity getters
            // below.
            return Double.NaN;
        }

        public double getDurationAtMaxFreq() {
            // Period at maximum PRF times shot count times averaging step, e.g. PRF max 1000, 64
            // shots, step 2 gives 0.128 (seconds if PRF is in Hz).
            return (1.0 / prfMaxSalvo) * nbShot * averageStep;
        }

        /**
         * With prfSettings at 0 the double division yields Infinity rather than throwing.
         */
        public double getCurrentDuration() {
            // Same formula as getDurationAtMaxFreq, at the configured PRF.
            return (1.0 / prfSettings) * nbShot * averageStep;
        }

        public IGate getGate(int i) {
            // Gates are not reachable through this class; every call throws.
            throw new UnsupportedOperationException();
        }

        public double getSamplingFrequency() {
            return samplingFrequency;
        }

        public double getCurrentPRFShot() {
            return prfSettings;
        }

        public double getCurrentAverageIntensity() {
            return Double.NaN;
        }

        public double getAverageIntensityAtMaxFreq() {
            return Double.NaN;
        }

        public double getCurrentAverageIntensityMin() {
            return Double.NaN;
        }

        public double getCurrentAverageIntensityMax() {
            return Double.NaN;
        }

        public double getAverageIntensityAtMaxFreqMin() {
            return Double.NaN;
        }

        public double getAverageIntensityAtMaxFreqMax() {
            return Double.NaN;
        }
    }

    @Override
    public ISalvoAcquisitionInformation getSalvoAcquisitonInformation(int salvoIndex) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0..salvoCount-1, and fails
        // with a null array if the data matched neither settings branch.
        return salvoAcquisitionInformation[salvoIndex];
    }

    /**
     * Base constructor
     *
     *
     * @param device
     * @param data
     */
    public AcquisitionInformation(PantherDevice device, IFullSettingsData data, int frameSize, int salvoCount, int shotCount) {
        this.frameSize = frameSize;
        this.salvoCount = salvoCount;
        this.device = device;

        trigger = data.getTrigger();
        // The settings structure must exist before the calculator is initialised with it and
        // before computePRFMax reads it per salvo.
        SettingsStructBase settings = createSettingsPanther(data);
        PantherPRFCalculator prfCalculator = new PantherPRFCalculator(device);
        prfCalculator.initCalculator(settings);

        // Data that is neither generic nor ATFM leaves salvoAcquisitionInformation null.
        if (data instanceof IFullSettingsDataGeneric) {
            IFullSettingsDataGeneric dataGeneric = (IFullSettingsDataGeneric) data;

            // Requires at least salvoCount entries, since the loop reads salvoes.get(i) for each
            // index.
            List<ISalvoBase> salvoes = dataGeneric.getSalvoes();

            /* In case of classic phased array acquisitions */
            salvoAcquisitionInformation = new SalvoAcquisitionInformation[salvoCount];

            /* Prepare all needed data, only Panther implementation for now */
            for (int i = 0; i < salvoCount; i++) {

                salvoAcquisitionInformation[i] = new SalvoAcquisitionInformation(i);

                /* Manage settings values */
                salvoAcquisitionInformation[i].prfSettings = salvoes.get(i).getPRF();
                salvoAcquisitionInformation[i].prfMaxSalvo = prfCalculator.computePRFMax(settings, i);
                // Scales the settings value by 1e6, e.g. 50 becomes 50,000,000.
                salvoAcquisitionInformation[i].samplingFrequency = settings.getSalvo(i).getSamplingFrequency() * 1e6;
                // For generic data the shot count is the salvo's timeslot count; the shotCount
                // argument is used only in the ATFM branch.
                salvoAcquisitionInformation[i].nbShot = salvoes.get(i).getTimeslotCount();
                salvoAcquisitionInformation[i].averageStep = salvoes.get(i).getTransducerReception().getAverageMode().getStep();
            }
        } else if (data instanceof IFullSettingsDataATFM) {
            IFullSettingsDataATFM dataATFM = (IFullSettingsDataATFM) data;

            salvoAcquisitionInformation = new SalvoAcquisitionInformation[salvoCount];

            /* Prepare all needed data, only Panther implementation for now */
            for (int i = 0; i < salvoCount; i++) {

                salvoAcquisitionInformation[i] = new SalvoAcquisitionInformation(i);

                /* Manage settings values */
                salvoAcquisitionInformation[i].prfSettings = dataATFM.getPRF();
                salvoAcquisitionInformation[i].prfMaxSalvo = prfCalculator.computePRFMax(settings, i);
                salvoAcquisitionInformation[i].samplingFrequency = settings.getSalvo(i).getSamplingFrequency() * 1e6;
                salvoAcquisitionInformation[i].nbShot = shotCount;
                salvoAcquisitionInformation[i].averageStep = 1;
            }
        }
    }

    private SettingsStructBase createSettingsPanther(IFullSettingsData dataPanther) {
        SettingsStructBase settings = new SettingsStructBase();

        // Each salvo structure is added to the settings and then filled in place, so the indices
        // match the source salvo list.
        if (dataPanther instanceof IFullSettingsDataGeneric) {
            IFullSettingsDataGeneric dataPAUT = (IFullSettingsDataGeneric) dataPanther;
            int nbSalvos = dataPAUT.getSalvoes().size();
            for (int i = 0; i < nbSalvos; i++) {
                SalvoStructBase s = new SalvoStructBase();
                settings.addSalvo(s);
                fillSalvoPanther(dataPAUT.getSalvoes().get(i), s);
            }
        } else if (dataPanther instanceof IFullSettingsDataATFM) {
            IFullSettingsDataATFM dataATFM = (IFullSettingsDataATFM)dataPanther;
            // Exactly one salvo is built for ATFM data; data of any other type yields an empty
            // settings structure.
            int nbSalvos = 1; // PATFM has only one salvo;
            for (int i = 0; i < nbSalvos; i++) {
                SalvoStructBase s = new SalvoStructBase();
                settings.addSalvo(s);
                fillSalvoPantherATFM(dataATFM, s);
            }
        }
        return settings;
    }

    private void fillSalvoPantherATFM(IFullSettingsDataATFM dataATFM, SalvoStructBase salvoStructBase) {
        // One shot per active reception channel, e.g. 64 active channels give 64 shots.
        int nbShots = dataATFM.getTransducerReception().getActiveChannels().size();
        salvoStructBase.createShots(nbShots);
         salvoStructBase.setDeviceIndex(0);
        salvoStructBase.setAverageCount(dataATFM.getTransducerReception().getAverageMode().getStep());
        // Digitisation delay and length are read from the device at index 0 rather than from the
        // settings data.
        salvoStructBase.setDigitDelay(device.getRetardNumerisation(0));
        salvoStructBase.setDigitLength(device.getLongueurNumerisation(0));
        salvoStructBase.setPRF(dataATFM.getPRF());
        salvoStructBase.setSamplingFrequency(dataATFM.getTransducerReception().getSamplingFrequency());
        salvoStructBase.setPulseWidth(dataATFM.getTransducerEmission().getPulseWidth());
        salvoStructBase.setSaveFMC(true);
        salvoStructBase.setDecimationFactor(1);
        salvoStructBase.setEnveloppeActif(false);

        // Shot i transmits on element i alone and receives on every element 0..nbShots-1, all with
        // zero delay, so the shots together cover each transmit/receive pair.
        for (int i = 0; i < nbShots; i++) {
            ShotStructBase shot = salvoStructBase.getShots(i);
            shot.setNbChannels(1, nbShots);
            int k = 0;
            for (k = 0; k < 1; k++) {
                shot.setTransmissionElementAt(k, i);
                shot.setTransmissionDelayAt(k, 0);
            }

            for (k = 0; k < nbShots; k++) {
                shot.setReceptionElementAt(k, k);
                shot.setReceptionDelayAt(k, 0);
            }
        }

        salvoStructBase.setDigitDacEnable(false);
    }

    private void fillSalvoPanther(ISalvoBase salvoBase, SalvoStructBase salvoStructBase) {
        int nbShots = salvoBase.getTimeslotCount();
        salvoStructBase.createShots(nbShots);
         salvoStructBase.setDeviceIndex(0);
        salvoStructBase.setAverageCount(salvoBase.getTransducerReception().getAverageMode().getStep());
        // The digitisation delay is the sampling delay plus its offset, e.g. 100 and 20 give 120.
        salvoStructBase.setDigitDelay(salvoBase.getSamplingDelay() + salvoBase.getSamplingDelayOffset());
        salvoStructBase.setDigitLength(salvoBase.getSamplingDepth());
        salvoStructBase.setPRF(salvoBase.getPRF());
        salvoStructBase.setSamplingFrequency(salvoBase.getTransducerReception().getSamplingFrequency());
        salvoStructBase.setPulseWidth(salvoBase.getTransducerEmission().getPulseWidth());
        // Keeps 0 for salvos that are neither TFM nor ISalvo, in which case no decimation factor
        // is set on the structure.
        int decimationFactor = 0;
        if (salvoBase instanceof ISalvoTFM) {
            salvoStructBase.setSaveFMC(true);
            salvoStructBase.setDecimationFactor(1);
            salvoStructBase.setEnveloppeActif(false);
        } else if (salvoBase instanceof ISalvo) {
            ISalvo salvo = (ISalvo)salvoBase;
            salvoStructBase.setSaveFMC(false);

            // Smallest decimation enabled on any gate
            decimationFactor = Integer.MAX_VALUE;
            for (int i = 0; i < salvo.getGates().size(); i++) {
                for (int sig : salvo.getGates().get(i).getSignalEnabled()) {
                    if (sig < decimationFactor) {
                        decimationFactor = sig;
                    }
                }
            }

            // No gate enabled any signal, so decimation defaults to 1.
            if (decimationFactor == Integer.MAX_VALUE) {
                decimationFactor = 1;
            }

            salvoStructBase.setDecimationFactor(decimationFactor);
            salvoStructBase.setEnveloppeActif((salvo.getSignalType() == ESignalType.ENVELOPE));
        }

        boolean TCGenabled = false;
        for (int i = 0; i < nbShots; i++) {
            ShotStructBase shot = salvoStructBase.getShots(i);
            ITimeslotBase tmsl = salvoBase.getTimeslot(i);
            // Emission and reception counts come from the timeslot's active channel lists, so
            // shots in one salvo may differ in size.
            shot.setNbChannels(tmsl.getEmissionActiveChannels().size(), tmsl.getReceptionActiveChannels().size());

            // k is a dense index into the shot's element arrays, while em is the channel number
            // used for the mapping lookup and the delay.
            int k = 0;
            for (int em : tmsl.getEmissionActiveChannels()) {
                shot.setTransmissionElementAt(k, salvoBase.getTransducerEmission().getChannelMapping(em));
                shot.setTransmissionDelayAt(k, tmsl.getEmissionDelay(em));
                k++;
            }
            k = 0;
            for (int re : tmsl.getReceptionActiveChannels()) {
                shot.setReceptionElementAt(k, salvoBase.getTransducerReception().getChannelMapping(re));
                shot.setReceptionDelayAt(k, tmsl.getReceptionDelay(re));
                k++;
            }

            // A TCG curve on any single timeslot is enough to enable the DAC for the whole salvo.
            if ((tmsl instanceof ITimeslot) && (((ITimeslot)tmsl).getTCGCurve() != null)) {
                TCGenabled = true;
            }
        }

        salvoStructBase.setDigitDacEnable(TCGenabled);
    }

    @Override
    public int getSalvoCount() {
        return salvoCount;
    }

    /**
     * Returns the scan speed that one acquisition at the current duration allows per coder step.
     */
    public double getMechanicalSpeedMax() {
        double speed = Double.NaN;
        switch (trigger.getType()) {
            // Timer and continuous triggers do not use the coder, so the speed is 0.
            case TIMER: speed = 0; break;
            case CONTINUE: speed = 0; break;
            default: {
                double coderStep = trigger.getCoderStep();
                double duration = getCurrentDuration();
                // Guards the division below; a zero duration gives speed 0.
                if (duration == 0)
                {
                    speed = 0;
                }
                else
                {
                    // The duration is converted from microseconds to seconds, e.g. coder step 1
                    // and 2000 µs give 500 steps per second in coder-step units.
                    speed = coderStep / (duration / 1000000.);
                }
                break;
            }
        }

        return speed;
    }

    public double getCurrentTimerFrequency() {
        // Divides one million by the SRF value scaled by 8/1000, e.g. an SRF of 1000 gives
        // 1,000,000 / 8 = 125,000.
        return 1000000.0 / (PantherDevice.computeSRF(device, 1) * 8 / 1000.0);
    }


    /**
     * Sums the TFM or phased-array data size of each salvo plus 28 bytes per timeslot; salvos of
     * another type add only the 28-byte part.
     */
    public static int getAcquisitionFrameSize(IFullSettingsDataGeneric data) {

        int acqSize = 0;

        for (ISalvoBase salvoBase : data.getSalvoes()) {
            if (salvoBase instanceof ISalvoTFM) {
                acqSize += getSalvoTFMAcqSize((ISalvoTFM)salvoBase);
            } else if (salvoBase instanceof ISalvo) {
                ISalvo salvo = (ISalvo)salvoBase;
                acqSize += getSalvoPAAcqSize(salvo);
            }

            int gateSize = 28;
            // E.g. two salvos of 64 timeslots each add 2 × 64 × 28 = 3584 bytes.
            acqSize += (gateSize * salvoBase.getTimeslotCount());
        }

        return acqSize;
    }

    private static int getSalvoTFMAcqSize(ISalvoTFM salvo) {
        int acqSize = 0;
        int imgSizeX = salvo.getPixelXCount();
        int imgSizeY = salvo.getPixelYCount();
        int imgSize = (imgSizeX * imgSizeY * 4);
        // Four bytes per pixel plus eight bytes per row and per column, e.g. 100 × 50 pixels give
        // 20000 + 800 + 400 = 21200 bytes.
        acqSize += imgSize + imgSizeX * 2 * 4 + imgSizeY * 2 * 4;

        if (salvo.isFMCEnabled()) {
            int gateWidth = SettingsGeneratorStandard.computeGateSampleCount(salvo.getTransducerReception().getSamplingFrequency(), salvo.getSamplingDepth(), 1);
            // Adds two bytes per sample for every timeslot and reception channel; the channel
            // count is taken from timeslot 0 and applied to all timeslots.
            acqSize += 2 /* bytes */ * gateWidth * salvo.getTimeslotCount() * salvo.getTimeslot(0).getReceptionActiveChannels().size();
        }

        return acqSize;
    }

    private static int getSalvoPAAcqSize(ISalvo salvo) {
        int acqSize = 0;

        int nbGates = salvo.getGates().size();

        // The smallest signal value enabled on any gate becomes the decimation used for every gate
        // below.
        int decim = Integer.MAX_VALUE;
        for (int i = 0; i < nbGates; i++) {
            for (int sig : salvo.getGates().get(i).getSignalEnabled()) {
                if (sig < decim) {
                    decim = sig;
                }
            }
        }

        int gateSize = 0;

        for (int i = 0; i < nbGates; i++) {

            IGate gate = salvo.getGates().get(i);
            boolean gateIsA = gate.getId() == 32;
            boolean rf = gate.isSignalEnabled(decim);
            boolean enveloppe = gate.isPeakEnabled();

            // Only the gate with id 32 whose signal is enabled at that decimation stores samples,
            // two bytes each; any other gate with peak enabled stores 4 bytes.
            if (gateIsA && rf) {
                int gateLength = gate.getLength(0);
                int gateWidth = SettingsGeneratorStandard.computeGateSampleCount(salvo.getTransducerReception().getSamplingFrequency(), gateLength, decim);
                gateSize += gateWidth * 2;
            } else if (enveloppe) {
                gateSize += 4;
            }
        }

        // E.g. a 500-sample gate 32 (1000 bytes) plus one peak gate (4 bytes) over 16 timeslots
        // gives 16064 bytes.
        acqSize += gateSize * salvo.getTimeslotCount();

        return acqSize;
    }

    public static int getAcquisitionFrameSize(IFullSettingsDataATFM data) {

        int acqSize = 0;

        // Material zone
        int imgMatSizeX = (int)Math.round(data.getMaterialZone().getSizeX() / data.getMaterialZone().getRawStepX());
        int imgMatSizeY = (int)Math.round(data.getMaterialZone().getSizeZ() / data.getMaterialZone().getRawStepZ());
        int imgSizeMat = (imgMatSizeX* imgMatSizeY * 4);
        // Each zone contributes 4 bytes per pixel plus 8 per column and per row, the same layout
        // as the TFM image.
        acqSize += imgSizeMat + imgMatSizeX * 8 + imgMatSizeY * 8;

        // Water zone
        int imgWaterSizeX = (int)Math.round(data.getWaterZone().getSizeX() / data.getWaterZone().getRawStepX());
        int imgWaterSizeY = (int)Math.round(data.getWaterZone().getSizeZ() / data.getWaterZone().getRawStepZ());
        int imgSizeWater = (imgWaterSizeX * imgWaterSizeY * 4);
        acqSize += imgSizeWater + imgWaterSizeX * 8 + imgWaterSizeY * 8;

        // Gate sizes
        int gateSize = 28;
        // Adds 28 bytes per active reception channel, matching the one-shot-per-channel layout
        // built in fillSalvoPantherATFM.
        acqSize += (gateSize * data.getTransducerReception().getActiveChannels().size()); // Fixed, number of shots == number of channels activated

        return acqSize;
    }

    /**
     * Same computation as getSalvoTFMAcqSize.
     */
    private static int getSalvoATFMAcqSize(ISalvoTFM salvo) {
        int acqSize = 0;
        int imgSizeX = salvo.getPixelXCount();
        int imgSizeY = salvo.getPixelYCount();
        int imgSize = (imgSizeX * imgSizeY * 4);
        acqSize += imgSize + imgSizeX * 2 * 4 + imgSizeY * 2 * 4;

        if (salvo.isFMCEnabled()) {
            int gateWidth = SettingsGeneratorStandard.computeGateSampleCount(salvo.getTransducerReception().getSamplingFrequency(), salvo.getSamplingDepth(), 1);
            acqSize += 2 /* bytes */ * gateWidth * salvo.getTimeslotCount() * salvo.getTimeslot(0).getReceptionActiveChannels().size();
        }

        return acqSize;
    }

        /**
         * Adds up each salvo's own duration at maximum PRF and returns the total.
         */
        public double getDurationAtMaxFreq() {
            double totalTime = 0.0;
            for (int i = 0; i < salvoCount; i++) {
                // Adds up each salvo's duration at its maximum PRF.
                totalTime += salvoAcquisitionInformation[i].getDurationAtMaxFreq();
            }

            return totalTime;
        }

    public double getCurrentDuration() {
        // Read straight from the device in microseconds; getMechanicalSpeedMax relies on that
        // unit.
        return device.getDureeTriggerMicroSec();
    }

    private final int frameSize;
    private final int salvoCount;

    private final PantherDevice device;
    /**
     * Read by getMechanicalSpeedMax for the trigger type and coder step.
     */
    public ITrigger trigger;
    /**
     * One entry per salvo, built by the constructor; getDurationAtMaxFreq reads indices
     * 0..salvoCount-1.
     */
    public SalvoAcquisitionInformation[] salvoAcquisitionInformation;

    private static final int CODER_SIZE = 16;

    private static final int TRIGGER_SIZE = 4;

    private static final int SHOT_INFO_SIZE = 4;

    private static final int SHOT_DESC_SIZE = 4;
}
