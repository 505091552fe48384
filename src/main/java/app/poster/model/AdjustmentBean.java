/*
 * Holds six optional image-adjustment values as boxed integers, so each can be null when unset,
 * and formats them into one line of text.
 */
package app.poster.model;

public class AdjustmentBean {

    public Integer brightness;

    public Integer colorTemperature;

    public Integer contrastHue;

    public Integer contrastRatio;

    public Integer saturation;

    public Integer sharpening;

    @Override
    public String toString() {
        return "AdjustmentBean{" +
                "brightness=" + brightness +
                ", colorTemperature=" + colorTemperature +
                ", contrastHue=" + contrastHue +
                ", contrastRatio=" + contrastRatio +
                ", saturation=" + saturation +
                ", sharpening=" + sharpening +
                '}';
    }
}
