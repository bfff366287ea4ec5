package ccue;

import android.content.Context;

import com.selrodor.live.model.CUEFaq;

public final class FaqLocalizer {
    private FaqLocalizer() {
    }

    /**
     * The FAQs with each title and body that names a string resource replaced by that string in
     * the current language.
     */
    public static CUEFaq[] localize(Context context, CUEFaq[] faqs) {
        CUEFaq[] localized = new CUEFaq[faqs != null ? faqs.length : 0];
        for (int i = 0; i < localized.length; i++) {
            localized[i] = new CUEFaq(ResourceUtils.getLocalizedString(context, faqs[i].getTitle()),
                    ResourceUtils.getLocalizedString(context, faqs[i].getBody()));
        }
        return localized;
    }
}
