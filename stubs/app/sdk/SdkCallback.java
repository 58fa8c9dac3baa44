// Stand-in for the social, payment and sign-in SDK's callback (see SocialSdk): each answer does nothing
// until overridden.
package app.sdk;

public class SdkCallback {

    public void onAuthResult(boolean login, String msg) {
    }

    public void onPayResult(boolean paid, String msg) {
    }

    public void onCustomMessage(String message) {
    }
}
