/*
 * Stand-in for the OCR engine (exocr), which no package registry serves. It holds no recognition
 * engine: initEngine and finishEngine only mark it as started and released.
 */
package exocr.engine;

import android.content.Context;

public class EngineManager {
    private static final EngineManager INSTANCE = new EngineManager();
    private boolean started;

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    public void initEngine(Context context) {
        started = true;
    }

    public void finishEngine() {
        started = false;
    }
}
