package unnamed;

/**
 * ActCtrlN's fly commands: the panel's sticks, trims and buttons become DitherCurve's slots and
 * switch bits. Slot 0 is the aileron (right stick X), 1 the elevator (right stick Y), 2 the throttle
 * (left stick Y) and 3 the rudder (left stick X); the speed level picks the curve.
 */
public class CmdBuilder extends DitherCurve {
    public float trXPercent, trYPercent, eaXPercent, eaYPercent;
    public float tTuningV, rTuningV, aTuningV, eTuningV;
    public boolean upBtn, downBtn, stopBtn, rollBtn, backBtn, headlessBtn, gyoCheckBtn, hlBtn, handFlow, following;
    // ptzUpDn: 0 still, 1 gimbal up, 2 gimbal down
    public int ptzUpDn, speedBtn;
    public boolean ptzVisible = false;

    public CmdBuilder() {
        reset();
    }

    public void reset() {
        trXPercent = trYPercent = eaXPercent = eaYPercent = 0.5f;
        tTuningV = rTuningV = aTuningV = eTuningV = 0.5f;
        upBtn = downBtn = stopBtn = rollBtn = backBtn = headlessBtn = gyoCheckBtn = handFlow = following = false;
        hlBtn = true;
        ptzUpDn = 0;
        speedBtn = 0;
        ptzVisible = false;
    }

    private void update() {
        slot0X = eaXPercent;
        slot0Y = aTuningV;
        slot1X = eaYPercent;
        slot1Y = eTuningV;
        slot2X = trYPercent;
        slot2Y = tTuningV;
        slot3X = trXPercent;
        slot3Y = rTuningV;
        curveSlot = speedBtn;
        // altitude hold: the throttle stick rests in the middle
        slot2Centered = hlBtn;
        switchBit0 = upBtn;
        switchBit1 = downBtn;
        switchBit2 = stopBtn;
        switchBit3 = rollBtn;
        switchBit4 = headlessBtn;
        switchBit5 = backBtn;
        switchBit7 = gyoCheckBtn;
        longSwitchBit2 = ptzUpDn == 1;
        longSwitchBit7 = ptzUpDn == 2;
    }

    public byte[] buildBasic() {
        update();
        return buildShortHeader();
    }

    public byte[] buildExtended() {
        update();
        return buildLongHeader();
    }

    // Y axis (elevator byte); ext 1 for the extended frame
    public void applyAxisA(byte[] frame, byte value, int ext) {
        setSecondHeaderByte(frame, value, ext);
    }

    // X axis (aileron byte)
    public void applyAxisB(byte[] frame, byte value, int ext) {
        setHeaderByte(frame, value, ext);
    }

    // 0x88 flight-controller reply: 0x88, length, state, features; features bit 0 reports a gimbal.
    public void handleReply(byte[] reply) {
        if (reply.length > 3) {
            ptzVisible = (reply[3] & 0x01) != 0;
        }
    }

    public boolean isPtzVisible() {
        return ptzVisible;
    }
}
