/*
 * When Config.helper reports not active, calls checkLicense(false), but only if the seed window's
 * start and the current epoch seconds plus 5 map to the same second of the day.
 */
package app.editor.text;

public final class ExpiryChecker implements Runnable {
    final Window seed;

    ExpiryChecker(Window seed) {
        super();
        this.seed = seed;
    }

    @Override
    public void run() {
        if (!Config.helper.isActive()) {
            int startSecond = ToggleEditorAction.companion.secondOfDay(this.seed.getStart());
            int nowSecond = ToggleEditorAction.companion.secondOfDay(Config.helper.currentEpochSeconds() + 5);
            if (startSecond == nowSecond) {
                LicenseChecker.INSTANCE.checkLicense(false);
            }
        }
    }
}
