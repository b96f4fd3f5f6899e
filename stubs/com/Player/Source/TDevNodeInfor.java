// Stand-in for the player SDK's TDevNodeInfor (com.Player.Source), which is not to be had: the
// channel information of a connected camera.
package com.Player.Source;

public class TDevNodeInfor {
    public int iChNo;
}
