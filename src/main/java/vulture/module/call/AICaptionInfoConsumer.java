/*
 * Binds a CallController and a caption value into an RxJava Consumer, so each item it accepts is
 * handed, together with both bound values, to the static CallController.onAICaptionInfo.
 */
package vulture.module.call;

import com.ainemo.sdk.model.AICaptionInfo;

import io.reactivex.functions.Consumer;

final class AICaptionInfoConsumer implements Consumer {

    private final CallController target;
    private final AICaptionInfo aiCaptionInfo;

    private AICaptionInfoConsumer(CallController target, AICaptionInfo aiCaptionInfo) {
        this.target = target;
        this.aiCaptionInfo = aiCaptionInfo;
    }

    public static Consumer create(CallController target, AICaptionInfo aiCaptionInfo) {
        return new AICaptionInfoConsumer(target, aiCaptionInfo);
    }

    @Override
    public void accept(Object o) throws Exception {
        // The cast throws ClassCastException for a non-null item that is not an AICaptionInfo.
        CallController.onAICaptionInfo(target, aiCaptionInfo, (AICaptionInfo) o);
    }

}
