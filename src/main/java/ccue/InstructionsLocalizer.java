package ccue;

import android.content.Context;

import com.selrodor.live.model.CUEInstruction;

public final class InstructionsLocalizer {
    private InstructionsLocalizer() {
    }

    /**
     * The instructions with texts that name a string resource in the current language, and each
     * image name resolved to its drawable id (0 when not bundled).
     */
    public static CUEInstruction[] localizedDependantValues(Context context, CUEInstruction[] instructions) {
        CUEInstruction[] localized = new CUEInstruction[instructions != null ? instructions.length : 0];
        for (int i = 0; i < localized.length; i++) {
            CUEInstruction instruction = instructions[i];
            localized[i] = new CUEInstruction(ResourceUtils.getLocalizedString(context, instruction.getTitle()),
                    ResourceUtils.getLocalizedString(context, instruction.getSubtitle()),
                    instruction.getImageName(), ResourceUtils.getDrawableId(context, instruction.getImageName()));
        }
        return localized;
    }
}
