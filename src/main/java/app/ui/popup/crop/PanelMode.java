package app.ui.popup.crop;

/**
 * FRAME:画框模式
 * CARDPAPER:卡纸模式
 * COLOR:背景-纯色模式
 * WALL:背景-墙面模式
 * SCENE:背景-场景模式
 */
public enum PanelMode {
    /**
     * Codes run 1 to 5 in declaration order.
     */
    FRAME(1), CARDPAPER(2), COLOR(3), WALL(4), SCENE(5);
    
    PanelMode(int typeCode) {
    
    }
}
