package unnamed;

/**
 * The values DitherCurve packs into a control frame: four stick slots (X the stick position, Y its
 * trim, both 0..1 with 0.5 centred), the speed curve slot and the switch bits.
 */
public abstract class HeaderState {
    public int headerMode = 0;
    public float slot0X = 0.5f, slot0Y = 0.5f;
    public float slot1X = 0.5f, slot1Y = 0.5f;
    public float slot2X = 0.5f, slot2Y = 0.5f;
    public float slot3X = 0.5f, slot3Y = 0.5f;
    public int curveSlot = 0;
    public boolean slot2Centered = true;
    public boolean switchBit0, switchBit1, switchBit2, switchBit3, switchBit4, switchBit5, switchBit7;
    public boolean longSwitchBit2, longSwitchBit7;
}
