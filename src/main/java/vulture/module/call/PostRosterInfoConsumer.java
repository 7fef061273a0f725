/*
 * Binds a CallController and a roster value into an RxJava Consumer; each item it accepts is
 * passed, with both bound values, to the static CallController.onPostRosterInfo.
 */
package vulture.module.call;

import io.reactivex.functions.Consumer;

import vulture.module.call.sdk.CallSdkJniListener;

final class PostRosterInfoConsumer implements Consumer {

    private final CallController target;
    private final CallSdkJniListener.PostRosterInfo rosterInfo;

    private PostRosterInfoConsumer(CallController target, CallSdkJniListener.PostRosterInfo rosterInfo) {
        this.target = target;
        this.rosterInfo = rosterInfo;
    }

    /**
     * The constructor is private, so instances come only from this factory; the returned raw
     * Consumer takes any Object, so the item's type is checked only by the cast in accept.
     */
    public static Consumer create(CallController target, CallSdkJniListener.PostRosterInfo rosterInfo) {
        return new PostRosterInfoConsumer(target, rosterInfo);
    }

    @Override
    public void accept(Object o) throws Exception {
        CallController.onPostRosterInfo(target, rosterInfo, (CallSdkJniListener.PostRosterInfo) o);
    }
}
