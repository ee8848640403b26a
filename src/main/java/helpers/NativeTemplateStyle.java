package helpers;

/**
 * The look of a TemplateView's native ad; the app builds it with the defaults.
 */
public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
