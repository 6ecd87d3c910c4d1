package com.bririzo.merp.ui.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;

/**
 * Collects keystrokes from a keyboard-wedge scanner in a hidden EditText and flushes them as one
 * scan, either on a terminator key or when the flush timer fires. A single numpad digit from a
 * source not known as a scanner goes to the fragment's numpad instead.
 */
public class ExternalScanner extends Scanner {

    private KeyEvent keyEvent;

    // shared classifier that tells scanner sources from keyboard sources
    private static ScanInputClassifier classifier = new ScanInputClassifier();

    /**
     * Hardware keyboard source identified by a committed numpad tap. Keys
     * with this device+source are handed to the numpad as keyboard input
     */
    private KeyEventSourceData hardKeySource;

    /**
     * Source of the last key event whose buffer was flushed as a scan
     */
    private KeyEventSourceData scannerSource;

    /**
     * Source of the last flushed scan. A terminator that arrives swiftly from
     * the same source right after is the scanner's suffix echo, not a user key press
     */
    private KeyEventSourceData lastFlushSource;

    private long lastFlushEventTime = NO_EVENT; // nothing flushed yet

    /**
     * Whether the last terminator ACTION_DOWN was consumed, so that its
     * ACTION_UP is swallowed too
     */
    private boolean terminatorConsumed;

    private ScannerActivity scannerActivity;
    private EditText scanEditText;

    private static final int FLUSH_MESSAGE = 1;
    /**
     * For sources without a terminator, 200 ms without a new character ends the scan.
     */
    private static final long FALLBACK_FLUSH_DELAY_MS = 200;

    // flush delay for sources that end their scans with a terminator themselves
    private static final long WATCHDOG_FLUSH_DELAY_MS = 2000;

    /**
     * A late flush message is retried after 50 ms, at most 4 times, before the flush runs
     * regardless.
     */
    private static final long DEFER_RETRY_MS = 50;
    private static final int MAX_DEFERRALS = 4;

    /**
     * Uptime ({@link android.os.SystemClock#uptimeMillis()}) at which the
     * currently armed flush message is due. A message handled more than
     * {@link #LATE_SLACK_MS} past it was delayed by a main-thread stall and is
     * deferred again, up to {@link #MAX_DEFERRALS} times
     */
    private long armedFireAt;

    //whether the current pending flush is a watch dog timer.
    private boolean armedAsWatchdog;
    private int lateDeferrals;
    private static final long LATE_SLACK_MS = 40;

    /**
     * Checked before any subtraction, so eventTime - NO_EVENT is never computed and cannot
     * overflow.
     */
    private static final long NO_EVENT = Long.MIN_VALUE;

    /**
     * Maximum time after a flush within which a terminator from the same
     * source is treated as the scanner's suffix echo
     */
    private static final long SUFFIX_ECHO_WINDOW_MS = 100;

    ExternalScanner(BaseScannerFragment scannerFragment) {
        super(scannerFragment);
    }

    /**
     * The activity variant builds the scan EditText right away. Fragments get it in onViewCreated.
     */
    ExternalScanner(ScannerActivity scannerActivity) {
        this.scannerActivity = scannerActivity;
        initEditText(scannerActivity);
    }

    /**
     * Forgets the learnt roles for all instances at once.
     */
    static void resetClassifier() {
        classifier = new ScanInputClassifier();
    }

    @Override
    public void onCreate() {
        // The hidden scan EditText takes focus, so the soft keyboard is kept hidden.
        if (mFragment != null) {
            mFragment.mActivity.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else if (scannerActivity != null) {
            scannerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void initEditText(Context context) {
        scanEditText = new EditText(context);
        scanEditText.setSingleLine(true);
        // The key listener sees a key before the EditText inserts its character. Returning true
        // stops the insertion.
        scanEditText.setOnKeyListener((v, keyCode, event) -> onKey(keyCode, event));
        scanEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // setText("") also triggers this callback. The length check keeps a cleared buffer
                // from arming a flush.
                if (s.length() > 0) {
                    lateDeferrals = 0; // a fresh key restores a fresh deferral budget
                    // Each new character pushes the flush back, so the delay counts from the last
                    // key.
                    armFlush();
                }
            }
        });
    }

    private boolean onKey(int keyCode, KeyEvent keyEvent) {
        KeyEventSourceData source = KeyEventSourceData.fromKeyEvent(keyEvent);
        if (isTerminator(keyCode)) {
            return onTerminatorKey(keyEvent, source);
        }
        if (isContentKey(keyEvent)) {
            // Every fresh key press feeds the classifier's scanner/keyboard decision.
            classifier.onContentKey(source.deviceId(), source.source(), keyEvent.getEventTime());
            if (source.equals(hardKeySource)
                    && classifier.roleOf(source.deviceId(), source.source()) == ScanInputClassifier.Role.SCANNER) {
                // the source turned out to be a scanner: it is no keyboard any more
                hardKeySource = null;
            }
        }
        // With an empty buffer, Delete and keys from the known keyboard go to the numpad. Once a
        // scan has started, every key joins the buffer.
        if (mFragment != null // numPad is only available in fragments
                && scanEditText.length() == 0
                && (keyCode == KeyEvent.KEYCODE_DEL // the delete key
                || source.equals(hardKeySource))) { // or any key from the source known as keyboard
            return mFragment.handleNumPadKeyEvent(keyEvent);
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // The last key down is kept. Its source later decides numpad routing, flush delay and
            // scannerSource.
            this.keyEvent = keyEvent;
            char separator = separatorOf(keyEvent);
            if (separator != '\0') {
                // the key listener produces no character for separators, so append it here
                scanEditText.getText().append(separator);
                return true;
            }
        }
        return false;
    }

    /**
     * Maps Ctrl key combinations to the GS/FS/RS/US separator characters, which
     * have no key code of their own; '\0' if the event is none of them.
     */
    private static char separatorOf(KeyEvent keyEvent) {
        // E.g. Ctrl+9 and Ctrl+] both give GS (0x1D). Ctrl+6 or Ctrl+- without Shift give nothing.
        if (!keyEvent.isCtrlPressed()) {
            return '\0';
        }
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                return 0x1D; // GS
            case KeyEvent.KEYCODE_BACKSLASH:
                return 0x1C; // FS
            case KeyEvent.KEYCODE_6:
                return keyEvent.isShiftPressed() ? (char) 0x1E : '\0'; // Ctrl+^ = RS
            case KeyEvent.KEYCODE_MINUS:
                return keyEvent.isShiftPressed() ? (char) 0x1F : '\0'; // Ctrl+_ = US
            default:
                return '\0';
        }
    }

    /**
     * @return whether the terminator key event is consumed
     */
    private boolean onTerminatorKey(KeyEvent keyEvent, KeyEventSourceData source) {
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return terminatorConsumed; // swallow a consumed terminator's ACTION_UP; pass a normal Enter's through
        }
        // Reported with the pending length before anything is flushed. When the returned flag is
        // set, a one-character buffer is flushed as a scan instead of going to the numpad.
        boolean framedDevice = classifier.onTerminator(source.deviceId(), source.source(),
                keyEvent.getEventTime(), scanEditText.length());
        if (scanEditText.length() == 0) {
            if (isSuffixEcho(source, keyEvent.getEventTime())) {
                // arrived right after this same source's flushed scan:
                // its scanner's suffix, not a user keystroke
                return terminatorConsumed = true;
            }
            // nothing pending: hand the key to the fragment's numpad handler
            return terminatorConsumed = mFragment != null && mFragment.handleNumPadKeyEvent(keyEvent);
        }
        if (!framedDevice && isPendingNumPadInput()) {
            // a single pending numpad digit: commit it as keyboard input now,
            // then route this terminator to the numpad handler as well
            mHandler.removeMessages(FLUSH_MESSAGE);
            commitPendingNumPadInput(true);
            markFlushed(source, keyEvent.getEventTime());
            return terminatorConsumed = mFragment != null && mFragment.handleNumPadKeyEvent(keyEvent);
        }
        // The timer is cancelled first so it cannot flush the buffer a second time.
        mHandler.removeMessages(FLUSH_MESSAGE);
        // An empty result (e.g. a buffer holding only "\t") is not marked as flushed, yet the
        // terminator is still consumed.
        if (flushBufferAsScan()) {
            markFlushed(source, keyEvent.getEventTime());
        }
        // Always swallow the terminator at this point
        return terminatorConsumed = true;
    }

    /**
     * Whether this terminator is the suffix of the scan just flushed from the
     * same source, rather than a key pressed by the user.
     */
    private boolean isSuffixEcho(KeyEventSourceData source, long eventTime) {
        if (lastFlushEventTime == NO_EVENT // nothing flushed yet
                || !source.equals(lastFlushSource)) {
            return false;
        }
        // Example: a flush at 1000 ms and a terminator at 1060 give 60, which is an echo. A
        // terminator at 1150 gives 150 and counts as a real key. A negative delta is never an
        // echo.
        long delta = eventTime - lastFlushEventTime;
        return delta >= 0 && delta <= SUFFIX_ECHO_WINDOW_MS;
    }

    private void markFlushed(KeyEventSourceData source, long eventTime) {
        lastFlushSource = source;
        lastFlushEventTime = eventTime;
    }

    /**
     * Counts only first presses: repeats, ACTION_UP and keys producing no character (other than
     * the separators) are ignored.
     */
    private static boolean isContentKey(KeyEvent keyEvent) {
        return keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && keyEvent.getRepeatCount() == 0
                && (keyEvent.getUnicodeChar() != 0
                || separatorOf(keyEvent) != '\0');
    }

    /**
     * Whether the buffer holds a single numpad digit that came from a source
     * not known as a scanner, so it is rather a key tap than a scan.
     */
    private boolean isPendingNumPadInput() {
        // Exactly one buffered numpad digit qualifies. Two characters, or a non-numpad last key,
        // never do.
        if (keyEvent == null || scanEditText.length() != 1 || !NumPadComponent.isNumpadEvent(keyEvent)) {
            return false;
        }
        KeyEventSourceData source = KeyEventSourceData.fromKeyEvent(keyEvent);
        if (classifier.roleOf(source.deviceId(), source.source()) == ScanInputClassifier.Role.SCANNER) {
            // a known scanner's digit belongs to a scan
            return false;
        }
        // Before any keyboard is known, any non-scanner source qualifies; afterwards only that
        // keyboard does. The source of the last flushed scan is always excluded.
        return (hardKeySource == null || source.equals(hardKeySource)) && !source.equals(scannerSource);
    }

    private void commitPendingNumPadInput(boolean classifyAsKeyboard) {
        // Requires a non-null keyEvent. Both callers check isPendingNumPadInput first, which
        // ensures it.
        KeyEventSourceData source = KeyEventSourceData.fromKeyEvent(keyEvent);
        if (mFragment != null) {
            mFragment.handleNumPadKeyEvent(keyEvent);
        }
        scanEditText.setText("");
        if (classifyAsKeyboard) {
            // The first keyboard identified is kept. Later ones are only marked in the classifier.
            if (hardKeySource == null) {
                hardKeySource = source;
            }
            classifier.markKeyboard(source.deviceId(), source.source());
        }
        // Cleared so the committed digit is not seen as pending again.
        keyEvent = null;
    }

    private boolean flushBufferAsScan() {
        String result = stripTrailingControlChars(scanEditText.getText().toString());
        // The buffer is cleared even when the result turns out empty.
        scanEditText.setText("");
        if (result.isEmpty()) {
            return false;
        }
        if (keyEvent != null) {
            // From now on, single digits from this source stay out of the numpad path.
            scannerSource = KeyEventSourceData.fromKeyEvent(keyEvent);
        }
        processScanCode(result);
        return true;
    }

    /** Removes trailing newline, carriage return and tab characters. */
    private static String stripTrailingControlChars(String s) {
        // Example: "ABC\r\n\t" becomes "ABC", while "A\tB" is kept whole. An all-control string
        // becomes empty.
        int end = s.length();
        while (end > 0) {
            char c = s.charAt(end - 1);
            if (c != '\n' && c != '\r' && c != '\t') {
                break;
            }
            end--;
        }
        return s.substring(0, end);
    }

    private void armFlush() {
        // wait longer for terminator-framed sources, which end their scans themselves
        armedAsWatchdog = keyEvent != null
                && classifier.isTerminatorFramed(keyEvent.getDeviceId(), keyEvent.getSource());
        armDelayed(armedAsWatchdog ? WATCHDOG_FLUSH_DELAY_MS : FALLBACK_FLUSH_DELAY_MS);
    }

    /**
     * (Re-)arms the flush message {@code delayMs} from now, recording the due
     * instant for the stall check in {@code mHandler}.
     */
    private void armDelayed(long delayMs) {
        // Uses uptimeMillis, the clock Handler delays run on, so handleMessage can measure how
        // late it is.
        armedFireAt = SystemClock.uptimeMillis() + delayMs;
        mHandler.removeMessages(FLUSH_MESSAGE); // replace any pending flush
        mHandler.sendEmptyMessageDelayed(FLUSH_MESSAGE, delayMs);
    }

    private void processScanCode(String code) {
        scanEditText.requestFocus(); // point to the scan window to receive later possible keys from the scanner
        if (mFragment != null) { // BaseScannerFragment
            mFragment.onScan(code);
        } else if (scannerActivity != null) { //Scan activity
            scannerActivity.onScan(code);
        }
    }

    @Override
    void onViewCreated(View rootView) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootView.setFocusable(false);
            rootView.setFocusableInTouchMode(false);
            rootView.setClickable(false);
        } else {
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.setClickable(true);
        }
        // Fragment hosts create the scan EditText here. Until then, dispatchKeyEvent returns
        // false.
        initEditText(rootView.getContext());
    }

    @Override
    void onDestroy() {
        // Cancels a pending flush so it cannot deliver to a destroyed host.
        mHandler.removeMessages(FLUSH_MESSAGE);

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // route events to the scan editor
        return scanEditText != null && scanEditText.dispatchKeyEvent(event);
    }

    /**
     * Tab counts as a terminator too, so a tab suffix ends a scan.
     */
    private static boolean isTerminator(int keyCode) {
        // keys that end a scan
        return keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                || keyCode == KeyEvent.KEYCODE_TAB;
    }

    /**
     * Runs on the main looper, the same thread as the key callbacks, so the shared fields see no
     * concurrent access.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Example: due at 1000 and handled at 1060 is 60 ms late, over the 40 ms slack. It is
            // re-armed for 50 ms unless 4 deferrals have already happened.
            long late = SystemClock.uptimeMillis() - armedFireAt;
            if (late > LATE_SLACK_MS && lateDeferrals < MAX_DEFERRALS) {
                // the message arrived late after a main-thread stall; keys
                // delivered meanwhile may be mixed up, so retry shortly instead
                lateDeferrals++;
                armDelayed(DEFER_RETRY_MS); // re-stamps armedFireAt to now
                return;
            }
            // After the 4th deferral the flush runs anyway. That forced flush neither marks a
            // keyboard nor reports a missing terminator.
            boolean watchdogFired = lateDeferrals >= MAX_DEFERRALS;
            lateDeferrals = 0;
            if (isPendingNumPadInput()) {
                // a single pending digit goes to the numpad; it only marks the
                // source as keyboard when the deferrals were not exhausted
                commitPendingNumPadInput(!watchdogFired);
                return;
            }
            KeyEvent kEvent = keyEvent;
            // Only a regular 2000 ms watchdog expiry is reported to the classifier.
            boolean framedArmed = armedAsWatchdog && !watchdogFired;
            if (flushBufferAsScan() && kEvent != null) {
                markFlushed(KeyEventSourceData.fromKeyEvent(kEvent), kEvent.getEventTime());
                if (framedArmed) {
                    // the framed source sent no terminator before the watchdog flush
                    classifier.onWatchdogFlush(kEvent.getDeviceId(), kEvent.getSource());
                }
            }
        }
    };

    /**
     * Identifies the input source and device of a key event.
     */
    private record KeyEventSourceData(int source, int deviceId) {

        /**
         * Source comes first, then the device id, matching the record's component order.
         */
        public static KeyEventSourceData fromKeyEvent(KeyEvent keyEvent) {
            return new KeyEventSourceData(keyEvent.getSource(), keyEvent.getDeviceId());
        }
    }
}
