/*
 * Lists the kinds of adjustment control, each declared with a code from 11 to 17.
 */
package app.ui.popup.crop;

public enum AdjustType {
    SHADOW(11),LIGHT(12),REEFACT(13),SCALE(14),CARDWIDTH(15),FRAMECOLOR(16),BGCOLOR(17);
    AdjustType(int typeCode){

    }
}
