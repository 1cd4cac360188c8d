/*
 * Builds Mockito mocks of the settings interfaces through small factories, hands them to
 * AcquisitionInformation, and checks its per-salvo timing, trigger duration, mechanical speed and
 * frame size. Factories stub only what the figures need, so any other call returns Mockito's
 * defaults such as 0, false or null. Expected values are written as the arithmetic behind them.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.settings.data.interfaces.ESignalType;
import fr.m2m.hal.settings.data.interfaces.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.IAverageMode;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.IZone;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.multi2000.deviceextend.PantherDevice;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Acquisition timing and frame sizes. Phased-array salvo: PRF 1000 Hz, 2 timeslots, window 10 + 2
 * + 38 = 50 µs, 50 MHz, averaging 2. TFM salvo: PRF 500 Hz, 3 timeslots, window 100 µs, 25 MHz,
 * 10 x 20 pixels.
 */
class AcquisitionInformationTest {

    /**
     * Quotients such as 1 / 0.006 are not exact in binary, so doubles are compared within this
     * tolerance.
     */
    private static final double EPS = 1e-9;

    /**
     * JUnit Jupiter creates a new test instance for each method by default, so no device state
     * carries from one test to another.
     */
    private final PantherDevice device = new PantherDevice(null, PantherDevice.ESoftwarePlatform.Capture);

    /**
     * Coder step 1 makes the expected mechanical speed equal the trigger rate: 1 over 0.01 s =
     * 100.
     */
    private static ITrigger trigger(ETriggerType type) {
        ITrigger trigger = mock(ITrigger.class);
        when(trigger.getType()).thenReturn(type);
        when(trigger.getCoderStep()).thenReturn(1.0);
        return trigger;
    }

    private static ITransducerReception reception(double samplingFrequency, int averageStep, List<Integer> channels) {
        IAverageMode average = mock(IAverageMode.class);
        when(average.getStep()).thenReturn(averageStep);
        ITransducerReception reception = mock(ITransducerReception.class);
        when(reception.getAverageMode()).thenReturn(average);
        when(reception.getSamplingFrequency()).thenReturn(samplingFrequency);
        when(reception.getActiveChannels()).thenReturn(channels);
        return reception;
    }

    /**
     * All timeslot indices share one mock, with one emission and two reception channels; the fixed
     * offset 2.0 adds to delay and depth, so 10 and 38 give a 50 µs window.
     */
    private static <T extends ISalvoBase> T salvo(Class<T> type, double prf, int timeslots, double delay, double depth,
            ITransducerReception reception) {
        ITimeslot timeslot = mock(ITimeslot.class);
        when(timeslot.getEmissionActiveChannels()).thenReturn(List.of(0));
        when(timeslot.getReceptionActiveChannels()).thenReturn(List.of(0, 1));
        when(timeslot.getTCGCurve()).thenReturn(new double[]{1, 2});
        T salvo = mock(type);
        when(salvo.getPRF()).thenReturn(prf);
        when(salvo.getTimeslotCount()).thenReturn(timeslots);
        when(salvo.getTimeslot(anyInt())).thenReturn(timeslot);
        when(salvo.getSamplingDelay()).thenReturn(delay);
        when(salvo.getSamplingDelayOffset()).thenReturn(2.0);
        when(salvo.getSamplingDepth()).thenReturn(depth);
        when(salvo.getTransducerReception()).thenReturn(reception);
        when(salvo.getTransducerEmission()).thenReturn(mock(ITransducerEmission.class));
        return salvo;
    }

    /**
     * isSignalEnabled answers from the same set as getSignalEnabled, so both views agree; only
     * getLength(0) is stubbed, and any other timeslot gets Mockito's 0.
     */
    private static IGate gate(int id, Set<Integer> signal, boolean peak) {
        IGate gate = mock(IGate.class);
        when(gate.getId()).thenReturn(id);
        when(gate.getSignalEnabled()).thenReturn(signal);
        when(gate.isSignalEnabled(anyInt())).thenAnswer(call -> signal.contains(call.<Integer>getArgument(0)));
        when(gate.isPeakEnabled()).thenReturn(peak);
        when(gate.getLength(0)).thenReturn(10);
        return gate;
    }

    private static ISalvo phasedArray(IGate... gates) {
        ITransducerReception reception = reception(50, 2, List.of());
        ISalvo salvo = salvo(ISalvo.class, 1000, 2, 10, 38, reception);
        when(salvo.getGates()).thenReturn(List.of(gates));
        when(salvo.getSignalType()).thenReturn(ESignalType.ENVELOPE);
        return salvo;
    }

    private static ISalvoTFM tfm(boolean fmc) {
        ITransducerReception reception = reception(25, 1, List.of());
        // Delay -2 cancels the offset 2, leaving a 100 µs window: 25 MHz × 100 µs = 2500 samples
        // per channel.
        ISalvoTFM salvo = salvo(ISalvoTFM.class, 500, 3, -2, 100, reception);
        when(salvo.getPixelXCount()).thenReturn(10);
        when(salvo.getPixelYCount()).thenReturn(20);
        when(salvo.isFMCEnabled()).thenReturn(fmc);
        return salvo;
    }

    private static IFullSettingsDataGeneric generic(ETriggerType triggerType, ISalvoBase... salvoes) {
        ITrigger trigger = trigger(triggerType);
        IFullSettingsDataGeneric data = mock(IFullSettingsDataGeneric.class);
        when(data.getTrigger()).thenReturn(trigger);
        when(data.getSalvoes()).thenReturn(List.of(salvoes));
        return data;
    }

    private static IZone zone(double sizeX, double sizeZ, double step) {
        IZone zone = mock(IZone.class);
        when(zone.getSizeX()).thenReturn(sizeX);
        when(zone.getSizeZ()).thenReturn(sizeZ);
        when(zone.getRawStepX()).thenReturn(step);
        when(zone.getRawStepZ()).thenReturn(step);
        return zone;
    }

    /** PRF 2000 Hz, 4 channels at 100 MHz averaged by 4, material 20 x 10 pixels, water 10 x 2. */
    private static IFullSettingsDataATFM atfm() {
        // Pixels are size over step: the material zone is 10 / 0.5 by 5 / 0.5 and the water zone
        // 10 / 1 by 2 / 1; four active channels give four shots.
        ITrigger trigger = trigger(ETriggerType.TIMER);
        ITransducerReception reception = reception(100, 4, List.of(0, 1, 2, 3));
        IZone material = zone(10, 5, 0.5);
        IZone water = zone(10, 2, 1);
        IFullSettingsDataATFM data = mock(IFullSettingsDataATFM.class);
        when(data.getTrigger()).thenReturn(trigger);
        when(data.getPRF()).thenReturn(2000.0);
        when(data.getTransducerReception()).thenReturn(reception);
        when(data.getTransducerEmission()).thenReturn(mock(ITransducerEmission.class));
        when(data.getMaterialZone()).thenReturn(material);
        when(data.getWaterZone()).thenReturn(water);
        return data;
    }

    /**
     * Rates are in Hz and salvo durations in seconds, while trigger durations elsewhere are
     * checked in µs.
     */
    private static void assertSalvo(double prf, double prfMax, double samplingFrequency, int shots, double duration,
            double durationAtMax, ISalvoAcquisitionInformation salvo) {
        assertEquals(prf, salvo.getCurrentPRFShot(), EPS);
        assertEquals(prfMax, salvo.getPRFShotMax(), EPS);
        assertEquals(samplingFrequency, salvo.getSamplingFrequency(), EPS);
        assertEquals(shots, salvo.getShotCount());
        assertEquals(duration, salvo.getCurrentDuration(), EPS);
        assertEquals(durationAtMax, salvo.getDurationAtMaxFreq(), EPS);
    }

    /**
     * Here a salvo's duration is shots × averaging / PRF and its PRF max is 1e6 over its window:
     * the phased-array salvo gives 2 × 2 / 1000 = 4 ms, and the trigger sums both salvoes.
     */
    @Test
    void genericSettingsGiveEachSalvoTiming() {
        IGate gateA = gate(32, Set.of(2), true);
        AcquisitionInformation info = new AcquisitionInformation(device,
                generic(ETriggerType.CODER, phasedArray(gateA), tfm(true)), 123, 2, 0);

        assertEquals(2, info.getSalvoCount());
        // PRF max: one shot per window, 1e6 / 50 and 1e6 / 100
        assertSalvo(1000, 20000, 50e6, 2, 2 * 2 / 1000.0, 2 * 2 / 20000.0, info.getSalvoAcquisitonInformation(0));
        // TFM: 3 shots at averaging 1, so 3 / 500 = 6 ms now and 3 / 10000 = 0.3 ms at its
        // maximum.
        assertSalvo(500, 10000, 25e6, 3, 3 / 500.0, 3 / 10000.0, info.getSalvoAcquisitonInformation(1));
        // 0.2 ms + 0.3 ms = 0.5 ms, the two salvoes' fastest durations summed.
        assertEquals(2 * 2 / 20000.0 + 3 / 10000.0, info.getDurationAtMaxFreq(), EPS);

        // trigger: 4000 µs + 6000 µs; the coder moves 1 per trigger
        assertEquals(10000, info.getCurrentDuration(), EPS);
        assertEquals(100, info.getMechanicalSpeedMax(), EPS);
        // The inverse of the 10000 µs trigger is 100 Hz.
        assertEquals(100, info.getCurrentTimerFrequency(), EPS);
    }

    /**
     * The ATFM settings carry no sampling window; the expected PRF max of 20000 is 1e6 over the 50
     * µs window of the phased-array settings built first on the same device.
     */
    @Test
    void atfmSettingsTakeTheDeviceWindowAndOneShotPerChannel() {
        // The result is unused: only its effect on device matters to the next line.
        new AcquisitionInformation(device, generic(ETriggerType.TIMER, phasedArray()), 0, 1, 0);
        AcquisitionInformation info = new AcquisitionInformation(device, atfm(), 0, 1, 4);

        assertEquals(1, info.getSalvoCount());
        // Four channels give four shots at 2000 Hz, 2 ms now and 0.2 ms at 20000 Hz; averaging 4
        // stays out of this duration.
        assertSalvo(2000, 20000, 100e6, 4, 4 / 2000.0, 4 / 20000.0, info.getSalvoAcquisitonInformation(0));
        // Four times the 2000 µs salvo gives 8000 µs.
        assertEquals(4 * 4 * 1e6 / 2000, info.getCurrentDuration(), EPS);
    }

    /**
     * Speed stays 0 for TIMER and CONTINUE, and for CODER with no salvo, rather than a quotient by
     * a zero duration.
     */
    @Test
    void onlyCoderTriggersGiveAMechanicalSpeed() {
        assertEquals(0, new AcquisitionInformation(device, generic(ETriggerType.TIMER, tfm(false)), 0, 1, 0).getMechanicalSpeedMax());
        assertEquals(0, new AcquisitionInformation(device, generic(ETriggerType.CONTINUE, tfm(false)), 0, 1, 0).getMechanicalSpeedMax());
        // 3 shots at 500 Hz: 6000 µs a trigger
        assertEquals(1 / 0.006, new AcquisitionInformation(device, generic(ETriggerType.CODER, tfm(false)), 0, 1, 0).getMechanicalSpeedMax(), EPS);
        // no salvo: a zero trigger duration
        assertEquals(0, new AcquisitionInformation(device, generic(ETriggerType.CODER), 0, 0, 0).getMechanicalSpeedMax());
    }

    /**
     * Each shot counts its saved gate bytes plus a fixed 28; TFM adds its image and, when enabled,
     * the full matrix. A gate saving its signal counts its samples, not its peak.
     */
    @Test
    void frameSizeCountsGatesImagesAndFullMatrix() {
        // gate 32: 50 MHz x 10 µs / 2 = 250 samples of 2 bytes; a peak gate 4; a gate saving nothing 0
        IGate peakOnly = gate(1, Set.of(), true);
        IGate none = gate(2, Set.of(), false);
        // 2 × (500 + 4) + 56 = 1064: gate 32's peak adds nothing while its signal is saved.
        assertEquals(2 * (500 + 4) + 2 * 28,
                AcquisitionInformation.getAcquisitionFrameSize(generic(ETriggerType.TIMER, phasedArray(gate(32, Set.of(2), true), peakOnly, none))));
        // With no saved decimation, gate 32 counts its 4 peak bytes: 2 × (4 + 4) + 56 = 72.
        assertEquals(2 * (4 + 4) + 2 * 28,
                AcquisitionInformation.getAcquisitionFrameSize(generic(ETriggerType.TIMER, phasedArray(gate(32, Set.of(), true), peakOnly, none))));

        // image 10 x 20 x 4 + 10 x 8 + 20 x 8; FMC 2500 samples x 2 bytes x 3 timeslots x 2 channels
        int image = 800 + 80 + 160;
        assertEquals(image + 3 * 28, AcquisitionInformation.getAcquisitionFrameSize(generic(ETriggerType.TIMER, tfm(false))));
        // The 2 channels come from the shared timeslot mock's reception list: 1040 + 30000 + 84 =
        // 31124.
        assertEquals(image + 30000 + 3 * 28, AcquisitionInformation.getAcquisitionFrameSize(generic(ETriggerType.TIMER, tfm(true))));

        // Material 20 × 10 gives 800 + 20 × 8 + 10 × 8; water 10 × 2 gives 80 + 10 × 8 + 2 × 8;
        // then 28 for each of the 4 shots.
        assertEquals((800 + 160 + 80) + (80 + 80 + 16) + 4 * 28, AcquisitionInformation.getAcquisitionFrameSize(atfm()));
    }
}
