/*
 * Stand-in for the FaceTec device SDK (com.facetec.sdk): not served here. Only the members the project calls; see FaceTecSDK.java.
 * Plain holders of the theme values the project sets; FaceTecSDK.setCustomization keeps them.
 */
package com.facetec.sdk;

public class FaceTecCustomization {
    public static String overrideResultScreenSuccessMessage = "";

    public FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
    public OverlayCustomization overlayCustomization = new OverlayCustomization();
    public CancelButtonCustomization cancelButtonCustomization = new CancelButtonCustomization();
    public GuidanceCustomization guidanceCustomization = new GuidanceCustomization();
    public ResultScreenCustomization resultScreenCustomization = new ResultScreenCustomization();
    public FeedbackCustomization feedbackCustomization = new FeedbackCustomization();
    public FrameCustomization frameCustomization = new FrameCustomization();
    public OvalCustomization ovalCustomization = new OvalCustomization();
    public IDScanCustomization idScanCustomization = new IDScanCustomization();

    public static class OverlayCustomization {
        public int backgroundColor;
        public boolean showBrandingImage;
        public int brandingImage;
    }

    public static class CancelButtonCustomization {
        public int customImage;
    }

    public static class GuidanceCustomization {
        public int backgroundColors;
        public int foregroundColor;
        public int buttonTextNormalColor;
        public int buttonTextHighlightColor;
        public int buttonTextDisabledColor;
        public int buttonBackgroundNormalColor;
        public int buttonBackgroundHighlightColor;
        public int buttonBackgroundDisabledColor;
        public int buttonBorderColor;
        public int buttonBorderWidth;
        public int buttonCornerRadius;
        public int readyScreenOvalFillColor;
        public int readyScreenTextBackgroundColor;
        public int readyScreenTextBackgroundCornerRadius;
        public int retryScreenImageBorderColor;
        public int retryScreenImageBorderWidth;
        public int retryScreenImageCornerRadius;
        public int retryScreenOvalStrokeColor;
        public int retryScreenSlideshowInterval;
        public boolean enableRetryScreenSlideshowShuffle;
    }

    public static class ResultScreenCustomization {
        public int backgroundColors;
        public int foregroundColor;
        public int activityIndicatorColor;
        public int resultAnimationBackgroundColor;
        public int resultAnimationForegroundColor;
        public int uploadProgressTrackColor;
        public int uploadProgressFillColor;
    }

    public static class FeedbackCustomization {
        public int backgroundColors;
        public int textColor;
        public int cornerRadius;
    }

    public static class FrameCustomization {
        public int backgroundColor;
        public int borderColor;
        public int borderWidth;
        public int cornerRadius;
        public int elevation;
    }

    public static class OvalCustomization {
        public int strokeColor;
        public int progressColor1;
        public int progressColor2;
    }

    public static class IDScanCustomization {
        public int buttonTextNormalColor;
        public int buttonTextHighlightColor;
        public int buttonTextDisabledColor;
        public int buttonBackgroundNormalColor;
        public int buttonBackgroundHighlightColor;
        public int buttonBackgroundDisabledColor;
        public int buttonBorderColor;
        public int buttonBorderWidth;
        public int buttonCornerRadius;
        public int selectionScreenDocumentImage;
        public int selectionScreenForegroundColor;
        public int selectionScreenBackgroundColors;
        public int captureScreenForegroundColor;
        public int captureScreenBackgroundColor;
        public int captureScreenTextBackgroundColor;
        public int captureFrameStrokeColor;
        public int reviewScreenBackgroundColors;
        public int reviewScreenTextBackgroundColor;
        public int reviewScreenTextBackgroundCornerRadius;
    }
}
