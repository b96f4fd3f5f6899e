// Stand-in for the player SDK's Constants (com.Player.Core), which is not to be had: the vendor
// ids that PlayerSearchCore hands to a cloud camera connection.
package com.Player.Core;

public class Constants {
    public static final int NPC_D_MON_VENDOR_ID_UMSP = 1009;
    public static final int NPC_D_MON_VENDOR_ID_HZXM = 2060;
}
